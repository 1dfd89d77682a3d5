package com.melbera.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melbera.sdk.JavascriptInterface;
import com.melbera.sdk.Joy88SDK;
import com.melbera.sdk.JoyCenterActivity;

@SuppressLint("SetJavaScriptEnabled") //此注解用与允许webview执行js
public class UserCenterView extends LinearLayout {
	public WebView centerView;
	public JoyCenterActivity _joycenter;
	
	public UserCenterView(Context context, JoyCenterActivity joycenter) {
		super(context);
		this._joycenter = joycenter;
		initUI();
		initEvent();
	}

	private void initUI() {
		LinearLayout.LayoutParams fillParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);//控件宽高全部填充
		this.setLayoutParams(fillParms);
		// Built on the activity passed in, not on the constructor's context.
		centerView = new WebView(_joycenter); //实例化WebView
		centerView.getSettings().setJavaScriptEnabled(true); //设置加载JS
		centerView.setWebChromeClient(new WebChromeClient() { //对javascript的事件做出响应
			// android要调试javascript，需要先继承WebChromeClient，
			// 此后可重写三个函数来监听javascript日志打印、tip、alert，
			// 快速便捷地完成javascript调试
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) { // 打印javascript日志 重写此函数,可以实时打印HTML5
										// JavaScript页面的JS console错误信息
				Log.d("excute", message + " -- From line " + lineNumber
						+ " of " + sourceID);
			}
		});
		// Scripts in the page reach this object through the name Joy88.
		centerView.addJavascriptInterface(new JavascriptInterface( _joycenter),"Joy88"); 
        //javascript接口功能完成加载
        //由加载的HTML调用javascript接口
		centerView.setLayoutParams(fillParms);
		centerView.setVerticalScrollBarEnabled(false);
		centerView.setHorizontalScrollBarEnabled(false);
		this.addView(centerView);//添加控件
	}
	
	public void initEvent() {
		centerView.setWebViewClient(new WebViewClient(){   //使webview自行处理链接点击事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) //控件重写自身函数
			{	
				boolean res = false;
				Log.i("overrideUrl:",url);
				// Only these message URLs are handled here; any other URL goes to the default
				// WebViewClient behaviour.
				if(url.startsWith("http://msg_")){
					centerView.setVisibility(View.GONE);		//如果是客户端控制消息则隐藏并finish
					Log.i("recev msg:",url);
					Bundle bundle = new Bundle();
					String statusPart = url.substring(8, url.length()-1);
					String[] msg = statusPart.split("_");
					// The URL must have at least three "_"-separated parts, or reading msg[1] or
					// msg[2] throws ArrayIndexOutOfBoundsException.
					bundle.putString("status", msg[1]);
					//如果是登陆成功消息回调成功，如果登陆失败消息回调失败
					if(msg[2].equals("6001")){
						bundle.putString("msgid", "6001");
						Joy88SDK.getInstance().callbackLinsten.onSuccess(bundle);
					}else if(msg[2].equals("6003")){
						bundle.putString("msgid", "6003");
						Joy88SDK.getInstance().callbackLinsten.onError(bundle);
					}else{
						bundle.putString("msgid", "6900");
						Joy88SDK.getInstance().callbackLinsten.onError(bundle);
					}
					// Every message URL ends the activity, whatever its code.
					_joycenter.finish();
					res = true; //handled here: the WebView does not load the message
				}else{
					//由于点击后打开的是站内的地址,所以需要再此类中重写这个方法，才能使点击后依旧在webview中打开新页面
					res = super.shouldOverrideUrlLoading(view, url);
				}
				return res;
			}
			
			@Override
			public void onLoadResource(WebView view, String url){ 
				Log.i("UrlFromLoadResource:",url);
				super.onLoadResource(view, url);
			}
			
			// Does the same work as shouldOverrideUrlLoading for a message URL whose load fails,
			// so the listener is still called and the activity still ends.
			@Override
			public void onReceivedError(WebView view,int errorCode,String description,String url) {
				Log.i("Error Url:",url);
				if(url.startsWith("http://msg_")){
					centerView.setVisibility(View.GONE);			//如果是客户端控制消息则隐藏并finish
					Log.i("recev msg:",url);
					Bundle bundle = new Bundle();
					String statusPart = url.substring(8, url.length()-1);
					String[] msg = statusPart.split("_");
					bundle.putString("status", msg[1]);
					//如果是登陆成功消息回调成功，如果登陆失败消息回调失败
					if(msg[2].equals("6001")){
						bundle.putString("msgid", "6001");
						Joy88SDK.getInstance().callbackLinsten.onSuccess(bundle);
					}else if(msg[2].equals("6003")){
						bundle.putString("msgid", "6003");
						Joy88SDK.getInstance().callbackLinsten.onError(bundle);
					}else{
						bundle.putString("msgid", "6900");
						Joy88SDK.getInstance().callbackLinsten.onError(bundle);
					}
					_joycenter.finish();
				}else{
					super.onReceivedError(view, errorCode, description, url);
				}
			}
		});
	}
}
