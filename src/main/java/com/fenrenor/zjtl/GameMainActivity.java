/*
 * Runs a Cocos2d-x game whose menus live in a WebView and whose battles run in the native GL view.
 * Native code calls the static entry points, such as reciveJsonCommand, battleOver and
 * socketDisconnect, which only post a Message to messageHandler. Its handleMessage then does the
 * work on the UI thread: it calls page functions through javascript: URLs, switches the GL
 * surface, plays music or shows dialogs. Startup shows no.htm, and a polling thread counts
 * time_index down before swapping in realLogin.htm. Login needs two events in either order, the
 * UUID callback and the socket-connected signal, and onCreate must have set instance and
 * messageHandler before any static entry point is used.
 */
package com.fenrenor.zjtl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrenor.DMUserCenterSDK;
import com.fenrenor.collect.CollectUserStep;
import com.fenrenor.data.GlobalInfo;
import com.fenrenor.data.HTMLPageInfo;
import com.fenrenor.data.ServerInfo;
import com.fenrenor.data.WebData;
import com.fenrenor.data.ZjtlOrderInfo;
import com.fenrenor.data.ZjtlSQLiteHelper;
import com.fenrenor.download.DownloadActivity;
import com.fenrenor.download.DownloadInfo;
import com.fenrenor.download.PreferencesUtils;
import com.fenrenor.httpclient.HttpClientManage;
import com.fenrenor.serverlist.ServerListManager;
import com.fenrenor.tools.BackgroundMusic;
import com.fenrenor.tools.DMSoundPool;
import com.fenrenor.tools.DMTools;
import com.fenrenor.zjtl.hy.R;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMainActivity extends Cocos2dxActivity implements View.OnClickListener {

	static {
		// The static block runs when the class loads, so the native library is present before any
		// JniLib call.
		System.loadLibrary("zjtl"); 
	}
	/**
	 * Set in onCreate and static, so native callbacks and helper classes can reach the live
	 * activity without holding a reference.
	 */
	public static GameMainActivity instance = null;
	public static GameMainActivity getInstance() {
		return instance;
	}
	
	
	private WebSettings webSettings;
	private DMSoundPool soundPool;
	BackgroundMusic bgMusic;
	BackgroundMusic actorSound;
	
	/**
	 * Message codes read by MessageHandler.handleMessage. A code with no case there, such as
	 * MSG_MEMORY_LOG, falls through the switch and does nothing.
	 */
	private static final int RECV_FROM_SERVER = 0;
	public static final int MSG_CHANGE_PAGE = 1;
	public static final int MSG_START_BATTLE = 2;
	public static final int MSG_END_BATTLE = 3;
	public static final int MSG_LOGIN_CALLBACK = 4;
	public static final int MSG_SET_LOADING_PROGESS_STATUS = 5;
	public static final int MSG_PLAY_POOL_SOUND = 6;
	public static final int MSG_SET_WEB_LOADING_PROGESS_STATUS = 7;
	public static final int MSG_CLEAR_LOADING_COVER = 8;
	public static final int MSG_SOCKET_DISCONNECT = 9;
	public static final int MSG_SYN_LOGIN = 10;
	public static final int MSG_DOWNLOAD_TIPS = 11;
	public static final int MSG_RECIVE_SERVER_LIST = 12;
	public static final int MSG_MEMORY_LOG = 13;
	public static final int MSG_SOCKET_CONNECTED = 14;
	public static final int MSG_PRESS_LOGIN = 15;
	public static final int MSG_GET_SERVER_LIST = 16;
	public static final int MSG_ALERT_NOTHING = 17;
	public static final int MSG_PLAY_ACROR_SOUND = 18;
	public static final int MSG_PAY_REQUEST = 19;
	public static final int MSG_SHOW_NOTICE = 20;
	public static final int MSG_LOGIN_LOAD_FINISH = 21;
	public static final int MSG_NO_PAGE_FINISH = 22;	
	public static final int MSG_DOWNLOAD_URL_FALSE = 23;
	public static final int MSG_DOWNLOAD_URL_TRUE = 24;
	
	int logtemp = 25;
	/**
	 * Volatile because every RecvRunnable thread reads it while onDestroy clears it on the UI
	 * thread. A thread may still finish one recvCommand call and one 200 ms sleep after it turns
	 * false.
	 */
	volatile boolean isloop = true;
	private RelativeLayout progressBarLayout;
	private RelativeLayout webprogressBarLayout;
	RelativeLayout loadCoverLayout;
	/**
	 * Static so the static callbacks from native code can post to it. It is created on the UI
	 * thread in onCreate, so every message it receives is handled there.
	 */
	public static Handler messageHandler;
	
    /**
     * While this is nonzero, reciveJsonCommand drops command 1085 and passes every other command
     * on as usual.
     */
    public static  int onChating = 0;
	RelativeLayout adLayout;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mWebView and framelayout are inherited and used immediately below, so this call must
		// stay before any use of them.
		super.onCreate(savedInstanceState);
		
		instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		webSettings = mWebView.getSettings();

		webSettings.setLoadWithOverviewMode(true);
		// Every page update goes through javascript: URLs and the GameMainClass bridge, so script
		// must be enabled for the UI to work at all.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        
        webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		webSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.setWebChromeClient(new WebChromeClient(){
	public void onProgressChanged(WebView view, int progress) {
				
				super.onProgressChanged(view, progress);				
			}			
			
		});
		mWebView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished page load hides the native spinner. It goes through a posted
				// message with status 0 instead of calling setLoadingGone directly.
				setLoadingProgressBar(0);
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// Page script can call into GameMainClass by that name. The WebView runs such calls on its
		// own background thread, not the UI thread.
		mWebView.addJavascriptInterface(new GameMainClass(), "GameMainClass");
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView shows no selection or
				// context menu.
				return true;
			}
		});
		
		// The handler has to exist before the sendMessage further down and before native code can
		// call any static entry point.
		messageHandler = new MessageHandler();
		DMUserCenterSDK.getInstance().init(this);
		
		// showLoading and webshowLoading create the overlay layouts that setLoading* and
		// websetLoading* touch, so they must run before websetLoadingVisible below and before any
		// status message arrives.
		init();
		showLoading();
		webshowLoading();
		
		soundPool = new DMSoundPool(this);
		
		//Android Init Music From SQLiteDB 
		ZjtlSQLiteHelper zs = ZjtlSQLiteHelper.getInstance();
		// Loads the stored music setting into GlobalInfo.music so the native side starts with the
		// same setting.
		zs.getMusic();
		JniLib.setMusic(GlobalInfo.music);
		
		// Two players: bgMusic plays looping scene tracks, and actorSound plays one-shot voice
		// clips started by MSG_PLAY_ACROR_SOUND.
		bgMusic = new BackgroundMusic();
		bgMusic.init(this);
		bgMusic.playBackgroundMusic("bmusic/login1.mp3" , true);
		actorSound = new BackgroundMusic();
		actorSound.init(this);
		
		// The first page is no.htm. It is queued rather than loaded directly, so it loads after
		// onCreate returns.
		Message m = new Message();
		m.what = MSG_CHANGE_PAGE;
		m.obj = "no.htm";
		messageHandler.sendMessage(m);
		
		// The web spinner stays over no.htm until MSG_GET_SERVER_LIST hides it.
		websetLoadingVisible();
		
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", String.valueOf(GlobalInfo.utype));
		
		// The countdown thread idles while time_index is -1. It acts only after noPageFinish sets
		// time_index to 6.
		Thread thd = new Thread(new noPageRunnable());
		thd.start();
				
		// The cover goes on top of every view added so far. MSG_CLEAR_LOADING_COVER or
		// finishLoginLoad removes it.
		startLoadCover();
		
			    TalkingDataGA.DEBUG = true;
	}

	/**
	 * Builds a full-screen translucent black overlay (alpha 0x70) with a centred spinner, adds it
	 * to framelayout and hides it at once. While visible it is clickable, so it takes the touches
	 * meant for the views below.
	 */
	private void showLoading(){

		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);

		progressBarLayout = new RelativeLayout(this);
		progressBarLayout.setLayoutParams(framelayout_params);
		progressBarLayout.setBackgroundColor(0x70000000);

		framelayout.addView(progressBarLayout);

		ProgressBar progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams framelayout_params1 =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		framelayout_params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		framelayout_params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		progressBar.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.progress_sending)); 
		progressBar.setLayoutParams(framelayout_params1);

		progressBarLayout.addView(progressBar);
		setLoadingGone(); 
	}
	
	
	/**
	 * Same as showLoading but with the web spinner drawable. It lives in its own layout so the two
	 * spinners can be shown and hidden independently.
	 */
	private void webshowLoading(){

		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);

		webprogressBarLayout = new RelativeLayout(this);
		webprogressBarLayout.setLayoutParams(framelayout_params);
		webprogressBarLayout.setBackgroundColor(0x70000000);

		framelayout.addView(webprogressBarLayout);

		ProgressBar progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams framelayout_params1 =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		framelayout_params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		framelayout_params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		progressBar.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.web_progress_sending)); 
		progressBar.setLayoutParams(framelayout_params1);

		webprogressBarLayout.addView(progressBar);
		websetLoadingGone(); 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

	/**
	 * Every page change from the handler reads from the APK assets. changePageOnSDCard is a
	 * separate path.
	 */
	public void changePage(String name){
		changePageAssets(name);
	}
	
	/**
	 * Reads the page from dm/assets on external storage. The base URL points at that folder, so
	 * relative links in the page resolve next to the file.
	 */
	public void changePageOnSDCard(String name){
		String path = DMTools.getSDPath() + "/dm/assets/" + name;
		
		String webData = readWebData(path);
		
		Log.v("webData","webData:"+webData);

		try {
			mWebView.clearView();
			mWebView.loadDataWithBaseURL("file://"+DMTools.getSDPath()+"/dm/assets/", webData, "text/html", "utf-8", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void changePageAssets(String name){
		String webData = null;
		try {
			webData = readFile(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v("webData","webData:"+webData);

		try {
			mWebView.clearView();
			mWebView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "utf-8", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up "/assets/"+fileName on the class path, so "no.htm" becomes "/assets/no.htm" inside
	 * the APK. It reads UTF-8 text in 4096-char chunks until read returns -1, and returns null
	 * when the resource is absent.
	 */
	public String readFile(String fileName) throws Exception {
		char[] buff = new char[4096];
		String s = "/assets/" + fileName;
		InputStream is = GameMainActivity.class.getResourceAsStream(s);
		Log.v("fileName","fileName:"+s);
		if(is != null){
			StringBuffer sb = new StringBuffer();
			Reader reader = new InputStreamReader(is, "UTF-8");
			while(true) {
				int i = reader.read(buff);
				if(i == -1)break;
				sb.append(buff, 0, i);
			}
			is.close();
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Returns null only when the file cannot be opened. If reading fails midway, it returns
	 * whatever text was read before the error.
	 */
	private String readWebData(String path){
		char[] buff = new char[4096];
		
		InputStream is = null;
		try {
			is = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(is == null)return null;
		StringBuffer sb = new StringBuffer();
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			while(true) {
				int i = reader.read(buff);
				if(i == -1)break;
				sb.append(buff, 0, i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
		
	}
	
	
	
	@Override
	protected void onResume() {
		// Music resumes and pauses together with the activity, so the looping track stops while
		// the game is in the background.
		bgMusic.resumeBackgroundMusic();
		super.onResume();
		
		TalkingDataGA.onResume(this);
	}
	
	protected void onPause() {
		bgMusic.pauseBackgroundMusic();
		super.onPause();
		
		TalkingDataGA.onPause(this);
	}
	
	/**
	 * Closes the native socket, then clears both loop flags so RecvRunnable and noPageRunnable
	 * stop at their next loop check.
	 */
	protected void onDestroy() {
		Log.v("HelloCpp","onDestroy");
		soundPool.onDestroy();
		bgMusic.stopBackgroundMusic();
		bgMusic.end();
		JniLib.socketCloseAndExit();
		super.onDestroy();
		isloop = false;
		noPageRunnableloop = false;

	}

	/**
	 * C++底层收到服务器下来的json命令
	 * @param json
	 */
	public static void reciveJsonCommand(String json,String mtd,int cmd){
		if(cmd == 1049){//检测到是重复登陆
			synchronizedLogin(json);
		}else{
			if(onChating == 0){
				HTMLPageInfo pageInfo = new HTMLPageInfo(json, mtd, cmd);
				Message m = new Message();
				m.what = RECV_FROM_SERVER;
				m.obj = pageInfo;
				messageHandler.sendMessage(m);
			}else{
				if(cmd != 1085){
					HTMLPageInfo pageInfo = new HTMLPageInfo(json, mtd, cmd);
					Message m = new Message();
					m.what = RECV_FROM_SERVER;
					m.obj = pageInfo;
					messageHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * This and the following static helpers may be called from any thread. They only post a code,
	 * and the real work runs later on the UI thread.
	 */
	public static void battleOver(){
		Message m = new Message();
		m.what = MSG_END_BATTLE;
		messageHandler.sendMessage(m);
	}
	
	/**
	 * Status 0 hides the spinner and 1 shows it. Any other value is posted but matches neither
	 * branch in the handler.
	 */
	public static void setLoadingProgressBar(int status){
		Message m = new Message();
		m.arg1 = status;
		m.what = MSG_SET_LOADING_PROGESS_STATUS;
		messageHandler.sendMessage(m);
		Log.v("setLoadingProgressBar","status:"+status);
	}

	public static void clearLoadingCover(){
		Message m = new Message();
		m.what = MSG_CLEAR_LOADING_COVER;
		messageHandler.sendMessage(m);
	}
	
	public static void socketDisconnect(){
		Message m = new Message();
		m.what = MSG_SOCKET_DISCONNECT;
		messageHandler.sendMessage(m);
		
	}
	
	public static void socketConnected(){
		Message m = new Message();
		m.what = MSG_SOCKET_CONNECTED;
		messageHandler.sendMessage(m);
	}
	
	public static void synchronizedLogin(String info){
		Message m = new Message();
		m.what = MSG_SYN_LOGIN;
		m.obj = info;
		messageHandler.sendMessage(m);
	}
	
	
	/**
	 * Does all UI work for the activity. The type of msg.obj depends on msg.what, so every cast
	 * below relies on the sender pairing them correctly.
	 */
	class MessageHandler extends Handler{
    	public void handleMessage(Message msg) {
	    	switch(msg.what){
	    	case MSG_PAY_REQUEST: //请求支付
	    		// obj must be a ZjtlOrderInfo. Only money and PayNo are passed on to the payment
	    		// call, and the other fields are just printed.
	    		ZjtlOrderInfo order = (ZjtlOrderInfo)msg.obj;
	    		System.out.println("jin=="+order.money+"==="+order.PayNo+"==="+order.title+"==="+order.detail+"==="+order.url);
	    		DMUserCenterSDK.getInstance().joy88PayFor(order.money, order.PayNo);
	    		break;
	    	case MSG_SYN_LOGIN:
	    		synLogin((String)msg.obj);
	    		break;
	    	case RECV_FROM_SERVER:
	    		HTMLPageInfo pageInfo = (HTMLPageInfo)msg.obj;
	    		// Calls the page function the server named, then checks whether this command is
	    		// the one GameMainClass.newGayState is waiting for.
	    		CallPageJsProcess(pageInfo.method,pageInfo.jsonData);
	    		newGayState(pageInfo.cmd);
	    		break;
			case MSG_CHANGE_PAGE:
				String pagename = (String)msg.obj;
				changePage(pagename);
				// Only city.htm gets a fresh cover and the city track. Other pages keep whatever
				// music is already playing.
				if(pagename.equals("city.htm")){
					startLoadCover();
					bgMusic.playBackgroundMusic("bmusic/city1.mp3" , true);
				}
				break;
			case MSG_START_BATTLE:
				// arg1 is the command id and obj a WebData. Music follows the id: 1128 or 165
				// plays bossbattle, 150 picks battle2 or battle3 with even odds, and 134, 188 and
				// any other id play battle1.
				startLoadCover();
				WebData wdata = (WebData)msg.obj;
				setGLSurfaceViewVisible();
				int cmd = msg.arg1;
				
				Log.e("MSG_END_BATTLE","json:" + wdata.json);
				JniLib.startBattle(msg.arg1,wdata.json,wdata.mth);
				
				if(cmd == 134){
					bgMusic.playBackgroundMusic("bmusic/battle1.mp3" , true);
				}else if(cmd == 1128 || cmd == 165){
					bgMusic.playBackgroundMusic("bmusic/bossbattle.mp3" , true);
				}else if(cmd == 188){
					bgMusic.playBackgroundMusic("bmusic/battle1.mp3" , true);
				}else if(cmd == 150){
					Random random = new Random();
					if(random.nextBoolean()){
						bgMusic.playBackgroundMusic("bmusic/battle2.mp3" , true);
					}else{
						bgMusic.playBackgroundMusic("bmusic/battle3.mp3" , true);
					}
				}else{
					bgMusic.playBackgroundMusic("bmusic/battle1.mp3" , true);
				}
			
				break;
			case MSG_END_BATTLE:
				// Hides the GL view so the WebView is visible again, and switches back to the city
				// track.
				setGLSurfaceViewGone();
				bgMusic.playBackgroundMusic("bmusic/city1.mp3" , true);
				break;
			case MSG_LOGIN_CALLBACK:
				// obj is the UUID string. It is stored before connecting, so login() can find it
				// once MSG_SOCKET_CONNECTED arrives.
				GlobalInfo.UUID = (String)msg.obj;
				connectSocket();
				setLoadingProgressBar(1);
				break;
			case MSG_SET_LOADING_PROGESS_STATUS:
				if(msg.arg1==0) //0是关闭，1是打开
					setLoadingGone();
				else if(msg.arg1==1)
					setLoadingVisible();
				break;
			case MSG_PLAY_POOL_SOUND:
				soundPool.playSoundPool((String)msg.obj);
				break;
			case MSG_SET_WEB_LOADING_PROGESS_STATUS:
				if (msg.arg1 == 0) // 0是关闭，1是打开
					websetLoadingGone();
				else if (msg.arg1 == 1)
					websetLoadingVisible();
				break;

			case MSG_CLEAR_LOADING_COVER:
				cleanLoadCover();
				break;
				
			case MSG_SOCKET_DISCONNECT:
				disconnect_dialog();
				break;
				
			case MSG_RECIVE_SERVER_LIST:
				setServerList((String)msg.obj);
				break;
				
			case MSG_PRESS_LOGIN:
				// Only records the chosen server id. The socket opens later, when
				// MSG_LOGIN_CALLBACK calls connectSocket().
				connectSocket(msg.arg1);
				break;
			case MSG_GET_SERVER_LIST:
				// Hides the web spinner shown since onCreate, then hands the list to the page.
				websetLoadingGone();
				getServerList((String)msg.obj);
				break;	
				
			case MSG_SOCKET_CONNECTED:
				// login() runs only when the UUID has also arrived, so the two events may come in
				// either order.
				GlobalInfo.socketConnected=true;
				login();
				Log.v("MSG_SOCKET_CONNECTED","MSG_SOCKET_CONNECTED");
				break;	
				
			case MSG_ALERT_NOTHING:
				alertDialogWithNothing((String)msg.obj);
				break;

			case MSG_PLAY_ACROR_SOUND:
				// obj is a bare clip name: "a1" plays res/music/a1.mp3 once, not looped.
				String musicFileName = "res/music/" + msg.obj+".mp3";
				actorSound.playBackgroundMusic(musicFileName , false);
				break;	
			case MSG_SHOW_NOTICE:{
				showNotcie((String)msg.obj);
				}
				break;
			case MSG_LOGIN_LOAD_FINISH:{
				finishLoginLoad();
				}
				break;
			case MSG_NO_PAGE_FINISH:{
					noPageFinish();
					}
				break;
			case MSG_DOWNLOAD_TIPS:
				// arg1 is the server's version code, compared with the installed versionCode. If
				// the lookup fails, the installed value stays 0, so any positive arg1 counts as
				// newer. For example, arg1 12 against installed 11 starts the URL check.
				int currentVersion = 0;
				try {
					currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				System.out.println(msg.arg1+"====="+currentVersion);
				if(msg.arg1 > currentVersion){
					//放在runnable里面后msg的指针变化
					setLoadingProgressBar(1);
					final String downloadUrl = ((DownloadInfo)msg.obj).url;
					final String downloadMsg = ((DownloadInfo)msg.obj).msg;
					final int isMustDown = ((DownloadInfo)msg.obj).isMustDown;
					final int downloadVersion = msg.arg1;
					// The download URL is probed on its own thread to keep network work off the UI
					// thread. Only HTTP 200 posts MSG_DOWNLOAD_URL_TRUE with a fresh DownloadInfo;
					// any other status, a malformed URL or an IO error posts
					// MSG_DOWNLOAD_URL_FALSE.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								URL url = new URL(downloadUrl);
								HttpURLConnection conn = (HttpURLConnection)url.openConnection();
								conn.connect();
								if(conn.getResponseCode()==200){
									//更新到界面上
									DownloadInfo di = new DownloadInfo();
									di.url = downloadUrl;
									di.msg = downloadMsg;
									di.isMustDown = isMustDown;
									Message m = new Message();
									m.what = MSG_DOWNLOAD_URL_TRUE;
									m.arg1 = downloadVersion;
									m.obj = di;
									messageHandler.sendMessage(m);
								}else{
									downUrlFalse();
								}
								conn.disconnect();
							} catch (MalformedURLException e) {
								downUrlFalse();
								e.printStackTrace();
							} catch (IOException e) {
								downUrlFalse();
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					System.out.println("jin=====非更新");
					// No newer version, so any stored "downloadId" preference is removed.
					PreferencesUtils.deleteLongPreferences(instance, "downloadId");
				}
				break;
			case MSG_DOWNLOAD_URL_TRUE:
				setLoadingProgressBar(0);
				// Hides the spinner shown during the probe. arg1 widens from int to the float
				// versionsID of goToDownload.
				goToDownload(msg.arg1, ((DownloadInfo)msg.obj).isMustDown, ((DownloadInfo)msg.obj).url, ((DownloadInfo)msg.obj).msg);
			break;
			case MSG_DOWNLOAD_URL_FALSE:
				setLoadingProgressBar(0);
				// The dialog cannot be cancelled, and its only button ends the process.
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("亲，更新下载地址错误，请联系客服MM");	    	
				builder.setCancelable(false);
				builder.setIcon(R.drawable.icon);
				builder.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								System.exit(0);
							}
						});
				builder.create().show();
			break;
	    	}
		}
    }
	
	
	/**
	 * Called from the probe thread. Posting the message keeps the dialog creation on the UI
	 * thread.
	 */
	private void downUrlFalse(){
		Message m = new Message();
		m.what = MSG_DOWNLOAD_URL_FALSE;
		messageHandler.sendMessage(m);
		
	}
	/**
	 * Reached when the login page reports that it has finished loading. It removes the cover and
	 * reports step 2.
	 */
	private void finishLoginLoad(){
		Log.e("zjtl", "loginLoadFinish-------");
		new HttpClientManage();
		cleanLoadCover();
		CollectUserStep.httpCollect(instance, 2);
	}
	/**
	 * The countdown thread lowers this by one every 200 ms pass. From 6 it reaches 0 after six
	 * passes and posts on the next, so realLogin.htm is requested roughly 1.2 to 1.4 seconds
	 * later.
	 */
	private  void noPageFinish() {
		time_index=6;		
	}
	private void activityChange() {
		
	}
	/**
	 * Only records the id. connectSocket() reads it later through ServerListManager.
	 */
	private void connectSocket(int serverSid) {
		GlobalInfo.selectServerId = serverSid;
	}
	
	/**
	 * Polls native recvCommand every 200 ms for as long as isloop holds. Each connectSocket() call
	 * that finds a server starts another one of these threads.
	 */
	public class RecvRunnable implements Runnable {
		@Override
		public void run() {	
			while (isloop) {
				try {
					JniLib.recvCommand();
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}//接受服务器来的指令
			}
		}
	}
	
	public void showNotcie(String json) {
			Log.v("NewGuideClassLoadNewGuide","loginShowNotice:"+json);
			CallPageJsProcess("loginShowNotice", json);
		
	}
	/**
	 * Fires only when the command equals GameMainClass.newGayState. It then runs
	 * NewGuideClass.LoadNewGuide() in the page and resets the field to 0.
	 */
	public void newGayState(int commad){
		if(commad == GameMainClass.newGayState){
			Log.v("NewGuideClassLoadNewGuide","NewGuideClassLoadNewGuide"+GameMainClass.newGayState);
			mWebView.loadUrl("javascript:NewGuideClass.LoadNewGuide()");	
			GameMainClass.newGayState = 0;
		}
	}
	
	/**
	 * -1 means idle, a positive value means counting down, and 0 means fire. It is volatile
	 * because the UI thread writes it and the countdown thread reads it.
	 */
	volatile int time_index = -1;
	/**
	 * Adds a full-screen cover image over everything. The field holds only the most recent cover,
	 * and that is the one cleanLoadCover removes.
	 */
	public void startLoadCover(){
		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		loadCoverLayout = new RelativeLayout(this);
		loadCoverLayout.setLayoutParams(framelayout_params);
		loadCoverLayout.setBackgroundColor(0x1F1F1F);
		
		framelayout.addView(loadCoverLayout);
		ImageView cover = new ImageView(this);

		RelativeLayout.LayoutParams framelayout_params1 =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		framelayout_params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		framelayout_params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
  		cover.setBackgroundColor(0x1F1F1F);	
		cover.setLayoutParams(framelayout_params1);
		cover.setBackgroundResource(R.drawable.loading_cover);
		
		loadCoverLayout.addView(cover);
		
	}
	
	public void cleanLoadCover(){
		framelayout.removeView(loadCoverLayout);
	}
	public void setServerList(String listJson){
		CallPageJsProcess("setServerList", listJson);
	}
	
	/**
	 * Builds one javascript: URL that passes json as a single quoted string argument. For example,
	 * ("setServerList","[1]") becomes javascript:setServerList("[1]"), so the page receives a
	 * string to parse. A name with any other character is dropped without notice.
	 */
	public void CallPageJsProcess(String methodName, String json){
		// The server names the page's function: only a plain name, dotted or not, is called.
		if(!methodName.matches("[\\w$.]+"))return;
		String js = "javascript:"+methodName+"("+JSONObject.quote(json)+")";
		Log.v("CallPageJsProcess",js);
		mWebView.loadUrl(js);
	}
	
	public void getServerList(String json){
		CallPageJsProcess("getServerList", json);
	}
	
	/**
	 * Looks up the server chosen through MSG_PRESS_LOGIN. If there is none, it shows an alert and
	 * stops. Otherwise it starts the native connection and a receive loop; success arrives later
	 * as MSG_SOCKET_CONNECTED.
	 */
	public void connectSocket() {
		ServerInfo si = ServerListManager.getInstance().getServer(GlobalInfo.selectServerId);
		if(si == null){
			alertDialogWithNothing("服务器错误,请从新选择");
		}else{
			Log.v("connectSocket","UserInfoLogin");
			JniLib.socketConnect(si.ip,si.port);
			Thread thread = new Thread(new RecvRunnable());
			thread.start();
		}
	}
	
	/**
	 * Needs both the UUID and the connected flag. After calling the page's fetch and reporting
	 * step 5, it clears both, so another login needs a new callback and a new connection signal.
	 */
	public void login(){
		if(GlobalInfo.UUID!=null&&GlobalInfo.socketConnected){
			Log.v("CallPageJsProcess","javascript:fetch('"+ GlobalInfo.UUID +"',"+ GlobalInfo.utype +")");
			mWebView.loadUrl("javascript:fetch('"+ GlobalInfo.UUID +"',"+ GlobalInfo.utype +")");
			
			CollectUserStep.httpCollect(this, 5);
			GlobalInfo.UUID = null;
			GlobalInfo.socketConnected=false;
		}
	}
	
	public void getExitInfo(){
		Log.v("CallPageJsProcess","javascript:getExitInfo()");
		mWebView.loadUrl("javascript:getExitInfo()");
	}
	/**
	 * Stores the device id and the version of GlobalInfo.packagename in GlobalInfo. If the package
	 * lookup fails, the version fields keep their previous values.
	 */
	public void init(){
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		GlobalInfo.imei=tm.getDeviceId();
		PackageInfo pinfo;
		try {
			pinfo = this.getPackageManager().getPackageInfo(GlobalInfo.packagename, PackageManager.GET_CONFIGURATIONS);  
			GlobalInfo.versionName = pinfo.versionName;
			GlobalInfo.versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These four toggles touch views, so they must run on the UI thread. Other threads reach them
	 * through the status messages.
	 */
	public void setLoadingGone(){
		progressBarLayout.setVisibility(View.GONE);
		progressBarLayout.setClickable(false);
	}
	public void setLoadingVisible(){
		progressBarLayout.setVisibility(View.VISIBLE);
		progressBarLayout.setClickable(true);
	}
	public void websetLoadingGone() {
		webprogressBarLayout.setVisibility(View.GONE);
		webprogressBarLayout.setClickable(false);
	}

	public void websetLoadingVisible() {
		webprogressBarLayout.setVisibility(View.VISIBLE);
		webprogressBarLayout.setClickable(true);
	}
	
	
	/**
	 * Cleared by the countdown thread after it fires once, and by onDestroy.
	 */
	private volatile boolean noPageRunnableloop = true;
	/**
	 * Checks time_index every 200 ms and logs it on each pass, even while idle at -1.
	 */
	private class noPageRunnable implements Runnable{
		public void run() {
			while(noPageRunnableloop){
				Log.v("zjtl","time_index:"+time_index);
				if(time_index > 0){
					time_index--;
				}else if(time_index == 0){
					time_index = -1;
					Message m = new Message();
					m.what = MSG_CHANGE_PAGE;
					m.obj = "realLogin.htm";
					messageHandler.sendMessage(m);
					noPageRunnableloop = false;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * The dialog cannot be cancelled. Reconnect asks native code to reconnect, and Exit finishes
	 * the activity.
	 */
	private void disconnect_dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("主公,你的网络不给力哦");
		builder.setTitle("网络异常");	    	
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("重连", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				JniLib.socketReconnect();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GameMainActivity.this.finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows the server's "info" text. If parsing fails, msg stays null and the dialog shows no
	 * message. Its only button finishes the activity.
	 */
	private void synLogin(String info){
		String msg=null;
		try {
			JSONObject json=new JSONObject(info);
			msg=json.getString("info");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");	    	
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GameMainActivity.this.finish();
			}
		});
		builder.create().show();
		
	}
	
	
	/**
	 * Hands the version and download details to DownloadActivity, built on this activity, and
	 * starts it with init.
	 */
	private void goToDownload(float versionsID,int isMustDown,String url,String msg){
		DownloadActivity down = new DownloadActivity(this);
		down.setInfo(isMustDown,versionsID,url,msg);
		down.init();
	}
	
	/**
	 * Confirming calls System.exit(0), which ends the process directly, so onDestroy's cleanup
	 * does not run on this path.
	 */
	private void exitGame() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出游戏？");
		builder.setTitle("游戏退出提示");	    	
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows a plain alert that the user can dismiss only with its single button.
	 */
	private void alertDialogWithNothing(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");	    	
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		switch(keyCoder){
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			if(event.getRepeatCount() == 0){
				exitGame();
				return true;
			}
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	
	// 显示当前设备的物理内存
	private void displayBriefMemory() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Shifting right by 10 turns bytes into KB: 2097152 >> 10 = 2048.
		Log.e("displayBriefMemory","系统剩余内存:" + (info.availMem >> 10) + "k");
		Log.e("displayBriefMemory",	"系统是否处于低内存运行：" + info.lowMemory);
		Log.e("displayBriefMemory",	"当系统剩余内存低于" + info.threshold	+ "时就看成低内存运行");
	}
	
	
	
	/**
	 * Adds a full-screen translucent layer showing the icon image. adLayout keeps only the most
	 * recently added layer.
	 */
	public  void addAd() {
		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		adLayout = new RelativeLayout(this);
		adLayout.setLayoutParams(framelayout_params);
		adLayout.setBackgroundColor(0x70000000);
		framelayout.addView(adLayout);
		ImageView ad = new ImageView(this);
		RelativeLayout.LayoutParams framelayout_params1 =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		framelayout_params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		framelayout_params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ad.setBackgroundColor(0x1F1F1F);	
		ad.setLayoutParams(framelayout_params1);
		ad.setBackgroundResource(R.drawable.icon);
		
		adLayout.addView(ad);
	}
	
}
