/*
 * Holds the process-wide SDK state and talks to the game center service. init stores the app id,
 * key and context in static fields. login and register post signed form data through HttpUtil and
 * turn the JSON reply into a Bundle with string2json. startLoginDialog and pay open
 * JoyCenterActivity and keep the caller's callback in callbackLinsten for JavascriptInterface to
 * use. pay also records the order and uid that getPayGetway builds into the payment address, so
 * init must precede both, and pay must precede getPayGetway.
 */
package com.melbera.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Joy88SDK {
	private final String _payHostUrl; 
	private final String _loginHostUrl; 
	private final String _regHostUrl; 
	private static Context _context;
	
	public static int _screenOrientation = 0; // 0 为横屏，其他为竖屏
	
	/**
	 * Created lazily by getInstance, which every caller in the SDK's own classes goes through.
	 */
	private static Joy88SDK _instance = null;
	
	private static String _appid = null;
	private static String _appkey = null;
	
	/**
	 * _uid and _order are written by pay and read by getPayGetway, and they stay null until pay
	 * runs.
	 */
	private static String _uid = null;
	private static String _order = null;
	
	/**
	 * Set by startLoginDialog and pay. JavascriptInterface forwards a successful login answer to
	 * it.
	 */
	public CallbackListenner callbackLinsten;

	public Joy88SDK()
	{
		_payHostUrl = "http://api.gamecenter.example/index.php/Pay/go_pay";//设置pay的host
		_loginHostUrl = "http://api.gamecenter.example/";
		_regHostUrl = "http://api.gamecenter.example/";
	}
	
	/**
	 * Writes static fields, so the values are shared by every instance.
	 */
	public Joy88SDK init(Context context, String appid, String appkey)
	{
		this._appid = appid;
		this._appkey = appkey;
		this._context = context;
		
		return this._instance;
	}
	
	public static Joy88SDK getInstance() 
	{
		if (_instance == null)
			_instance = new Joy88SDK();
		return _instance;
	}
	
	public void login(String username, String password, CallbackListenner callback) 
	{
		//生成登录授权地址
		String urlHost = _loginHostUrl + "index.php/Login";
		Map<String,String> postData = new HashMap<String, String>();
		postData.put("username", username);
		postData.put("password", password);
		postData.put("appid", _appid);
		
		// The sign is the MD5 of username, password, appid and appkey joined with no separator;
		// for example a, b, 7 and k give MD5("ab7k"). The key itself is not among the posted
		// fields.
		String loginSign = Utils.MD5(username+password+_appid+_appkey);
		postData.put("sign", loginSign);
		// Runs on the caller's thread, and the callback below is called on that same thread before
		// login returns.
		String rs = HttpUtil.post(urlHost,postData);
		Bundle jsonBundle = string2json(rs);
		// string2json returns an empty Bundle for any unusable reply, and that emptiness is what
		// routes it to onError.
		if (jsonBundle.isEmpty())
			callback.onError(jsonBundle);
		else
			callback.onSuccess(jsonBundle);
	}
	
	public void setScreenOrientation(int orientation)
	{
		this._screenOrientation = orientation;
	}
	
	public void startLoginDialog(CallbackListenner callback)
	{
		//打开登录窗口
		this.callbackLinsten = callback;
		// FLAG_ACTIVITY_NEW_TASK lets the stored context, which need not be an Activity, start the
		// activity. flag 1 selects the login page.
		Intent intent = new Intent(Joy88SDK._context,JoyCenterActivity.class);
		intent.putExtra("flag", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Joy88SDK._context.startActivity(intent);
	}
	
	public void register(String username,String password, CallbackListenner callback)
	{
		//生成注册地址
		String urlHost = _regHostUrl + "index.php/Reg";
		Map<String,String> postData = new HashMap<String, String>();
		postData.put("username", username);
		postData.put("password", password);
		postData.put("appid", _appid);
		
		String loginSign = Utils.MD5(username+password+_appid+_appkey);
		postData.put("sign", loginSign);
		// Registration differs from login only by this optional vendor field taken from the
		// assets.
		String vendor = this.getVendor();
		if (vendor != null)
			postData.put("vendor", vendor);
		String rs = HttpUtil.post(urlHost,postData);
		Bundle jsonBundle = string2json(rs);
		if (jsonBundle.isEmpty())
			callback.onError(jsonBundle);
		else
			callback.onSuccess(jsonBundle);
	}

	/**
	 * Reads assets/vendor.txt and joins its lines with no separator, so "ab" and "cd" on two lines
	 * give "abcd". Returns null when the file can't be read or holds only whitespace, and
	 * otherwise returns the untrimmed text.
	 */
	public String getVendor()
	{
		try {
			
			InputStream is = this._context.getResources().getAssets().open("vendor.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
	        StringBuilder total = new StringBuilder();
	        String line;
	        while ((line = r.readLine()) != null) {
	        	total.append(line);
	        }
	        r.close();
	        if (!total.toString().trim().equals(""))
	        {
	        	Log.i("Vendor:",total.toString());
	        	return total.toString();
	        }
		}
		catch (IOException e) {			
			e.printStackTrace();
		}
		return null;
	}
	
	public void pay(String order_no,String uid,String pay_num, CallbackListenner callback)
	{
		//开启pay dialog
		callbackLinsten = callback;
		// Kept for getPayGetway, which the pay page reaches through JavascriptInterface.pay.
		this._uid = uid;
		this._order = order_no;
		
		Intent intent = new Intent(Joy88SDK._context,JoyCenterActivity.class);
		// flag 2 selects the pay page. A pay_num of "0" leaves the amount open, and any other
		// value fixes it in JoyCenterActivity.
		intent.putExtra("flag", 2);
		intent.putExtra("pay_num", pay_num);
		intent.addFlags(
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|
				Intent.FLAG_ACTIVITY_NEW_TASK
				);
		Joy88SDK._context.startActivity(intent);
	}

	public String getPayGetway(String num, String way)
	{
		String payHostUrl = _payHostUrl;
		// For example, order O1, num 6, uid u and appid 7 give
		// /order/O1/pay_num/6/uid/u/appid/7/sign/ followed by MD5("O16u7" + appkey). The way
		// segment comes after the sign and is not part of it.
		payHostUrl +="/order/"+_order+"/pay_num/"+num+"/uid/"+_uid+"/appid/"+_appid+"/sign/";
		payHostUrl += Utils.MD5(_order+num+_uid+_appid+_appkey);
		payHostUrl += "/way/"+way;
		return payHostUrl;
	}
    
    public Bundle string2json(String jsonStr)
    {
        Bundle bundle = new Bundle();
        
        JSONTokener jsonTokener = new JSONTokener(jsonStr);
		try {
			
			JSONObject jsonObject= (JSONObject) jsonTokener.nextValue();
			
			// The local code holds msgid, while the Bundle's "code" key holds the reply's separate
			// code field.
			String code = jsonObject.getString("msgid");
			bundle.putString("code", jsonObject.getString("code"));
			bundle.putString("msgid", jsonObject.getString("msgid"));
			Log.i("msgid:",""+ jsonObject.getString("msgid"));

			Log.i("code:",code);
			// Only answers with msgid 1001 carry token, uid and email_status, and only 1109
			// carries img and sid. If any of these fields is missing, the catch empties the whole
			// Bundle.
			if(code.equals("1001"))
    		{
    			bundle.putString("token", jsonObject.getString("token"));

    			Log.i("uid:",""+ jsonObject.getString("uid"));
    			bundle.putString("uid", jsonObject.getString("uid"));
    			
    			bundle.putString("email_status", jsonObject.getString("email_status"));
    		}
            if(code.equals("1109"))
    		{
        		bundle.putString("img", jsonObject.getString("img"));
        		bundle.putString("sid", jsonObject.getString("sid"));
    		}
		} catch (JSONException | ClassCastException e) {
			// not an answer of the service, or one without its fields: nothing of it is passed on
			bundle.clear();
			e.printStackTrace();
		}

        return bundle;
    }
	
	public void destory()
	{
		
	}
	
	/**
	 * Also the base of getEmailBindUrl; it ends with a slash, so paths are appended directly.
	 */
	public String getLoginHost()
	{
		return this._loginHostUrl;
	}
	
}
