/*
 * Bridges the page shown in JoyCenterActivity to the SDK, and its only state is the activity given
 * to the constructor. login and register run the network call on a new thread and react to the
 * returned msgid. initLogin, pay and the rest act at once. Results go back to the page by loading
 * javascript: URLs into centerLayout.centerView. A successful login also stores the user through
 * UserCenterDbHelper, forwards the answer to Joy88SDK's callbackLinsten and closes the activity.
 */
package com.melbera.sdk;

import android.os.Bundle;
import android.util.Log;

import com.melbera.sdk.data.UserCenterDbHelper;
import com.melbera.sdk.data.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class JavascriptInterface {
	//activity
	JoyCenterActivity _joyCenter;
	public JavascriptInterface(JoyCenterActivity joyCenterView)
	{
		_joyCenter = joyCenterView;
	}
	
	public void login(final String username,final String password)
    {
        Log.i("joy88", "js call java login : username: " + username);

        // The callback runs on the worker thread started below, synchronously inside
        // Joy88SDK.login. msgid is always present because string2json only returns a filled Bundle
        // when msgid parsed.
        Runnable loginRunnable = new LoginRunnable(username,password,new CallbackListenner() {
            @Override
            public void onSuccess(Bundle rs) {
                String msgid = rs.getString("msgid");
                // On 1001 the user is saved with "0" as the third value, and the answer goes to
                // the callback set by startLoginDialog or pay before the activity closes. Other
                // listed msgids only show a tip, and unlisted ones do nothing.
                if (msgid.equals("1001"))
                {//登陆成功，插入用户
                    UserCenterDbHelper db = UserCenterDbHelper.getInstance(_joyCenter.getApplicationContext());
                    db.init();
                    db.addUser(username,password,"0");
                    db.closeDb();
                    Joy88SDK.getInstance().callbackLinsten.onSuccess(rs);
                    _joyCenter.finish(); 
                }
                if (msgid.equals("1101"))
                    Utils.showTip(_joyCenter.getApplicationContext(),"用户名不合法！");
                if (msgid.equals("1102"))
                    Utils.showTip(_joyCenter.getApplicationContext(), "密码不合法！");
                if (msgid.equals("1104"))
                    Utils.showTip(_joyCenter.getApplicationContext(), "用户名或密码有误！");

            }

            @Override
            public void onError(Bundle rs) {

            }
        });

        // A separate thread is used because Joy88SDK.login returns only after HttpUtil.post has
        // produced the reply.
        new Thread(loginRunnable).start();
    }
    
    public void register(String username,String password)
    {
        Log.i("joy88sdk", "js call java reg : username: " + username);
        Runnable registerRunnable = new RegisterRunnable(username,password,new CallbackListenner(){
            @Override
            public void onSuccess(Bundle rs) {
                String msgid = rs.getString("msgid");
                // On 1105 the page is told through regSuccess(), and the activity stays open so
                // the user can then log in.
                if (msgid.equals("1105"))
                {
                    Utils.showTip(_joyCenter.getApplicationContext(),"注册成功，现在可以登陆了！");
                    _joyCenter.centerLayout.centerView.loadUrl("javascript:regSuccess()");
                }
                if (msgid.equals("1107"))
                    Utils.showTip(_joyCenter.getApplicationContext(),"用户名已经存在！");
                if (msgid.equals("1101"))
                    Utils.showTip(_joyCenter.getApplicationContext(),"用户名不合法！");
                if (msgid.equals("1102"))
                    Utils.showTip(_joyCenter.getApplicationContext(), "密码不合法！");

            }

            @Override
            public void onError(Bundle rs) {
                //此api目前暂未抛出此异常
            }
        });
        new Thread(registerRunnable).start();
    }

    public void initLogin()
    {
        String jsonUser = "";

        UserCenterDbHelper db = UserCenterDbHelper.getInstance(_joyCenter.getApplicationContext());
        db.init();
        ArrayList<UserInfo> userInfos = db.getUserList();
        db.closeDb();
        // Builds a script-style list such as [{id:"bob",password:"pw",time:"0"},] for one stored
        // user, or [] when there are none. Keys are unquoted, each value goes through
        // JSONObject.quote, and every entry is followed by a comma.
        jsonUser += "[";
        for(int i=0;i<userInfos.size();i++)
        {
            jsonUser += "{id:" + JSONObject.quote(userInfos.get(i).getId()) + ",password:" + JSONObject.quote(userInfos.get(i).getPassword()) + ",time:" + JSONObject.quote(userInfos.get(i).getTime()) + "},";
        }
        // The whole list is quoted once more, so initLoginList receives it as one string argument,
        // not as an array.
        jsonUser += "]";
        //加载已将用户列表到前端js
        _joyCenter.centerLayout.centerView.loadUrl("javascript:initLoginList(" + JSONObject.quote(jsonUser) + ")");

        Log.i("joy88","jsonUser count:"+userInfos.size());
    }

    public void pay(String num, String payway)
    {
        //处理付款地址
        Log.i("joy88","pay Nul: "+num+" payway:"+payway);
        // Uses the order and uid stored by Joy88SDK.pay, so pay must have run first. The returned
        // gateway address replaces the pay page in the same web view.
        String getwayUrl = Joy88SDK.getInstance().getPayGetway(num, payway);
        Log.i("joy88","getwayUrl:"+getwayUrl);
        _joyCenter.centerLayout.centerView.loadUrl(getwayUrl);
    }

    /**
     * Returns the login host followed by a path ending in username/, with no username appended
     * here.
     */
    public String getEmailBindUrl()
    {
        //获取email bind的url
        return Joy88SDK.getInstance().getLoginHost().toString()+"index.php/Login/emailBind/username/";
    }

    public void showTip(String msg)
    {
        Utils.showTip(_joyCenter.getApplicationContext(),msg);
    }

    public void jsLog(String msg)
    {
        Log.i("joy88","JsLog:"+msg);
    }
	
}
