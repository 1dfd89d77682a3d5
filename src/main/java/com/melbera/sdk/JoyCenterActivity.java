/*
 * Full-screen activity that hosts the SDK's web pages. It shows the login page or the pay page
 * according to the "flag" extra set by Joy88SDK.startLoginDialog or Joy88SDK.pay. The orientation
 * comes from Joy88SDK._screenOrientation, and centerLayout is public so JavascriptInterface can
 * reach its web view.
 */
package com.melbera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.melbera.sdk.view.UserCenterView;

public class JoyCenterActivity extends Activity {
	public UserCenterView centerLayout;
	
    @SuppressLint("SetJavaScriptEnabled") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        int screenOrg = Joy88SDK._screenOrientation;
        if (screenOrg == 0)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        centerLayout =  new UserCenterView(getApplicationContext(),this);
        setContentView(centerLayout);
        //获取启动的模式 是登录模式 还是支付模式
        Intent intent = getIntent();
        // A missing flag defaults to 1, the login page; any other value opens the pay page.
        int startFlag = intent.getIntExtra("flag", 1);
        if (startFlag == 1)
        {
        	centerLayout.centerView.loadUrl("file:///android_asset/joy88/main.html");
        }
        else
        {
            //加载充值页面html
            String pay_num = intent.getStringExtra("pay_num").trim();
        	centerLayout.centerView.loadUrl("file:///android_asset/joy88/pay.html");
        	// pay_num is trimmed, so " 0 " still counts as an open amount. Any other value is
        	// written unquoted into the script, so 30 becomes var setMoneyNum = 30.
        	if (pay_num.equals("0") == false)
        	{//对于固定金额不允许修改
        		Log.i("joy88","设置金额："+pay_num);
        		centerLayout.centerView.loadUrl("javascript:var isSetMoney = "+1);
        		centerLayout.centerView.loadUrl("javascript:var setMoneyNum = "+pay_num);
        	}
        }
    }
}
