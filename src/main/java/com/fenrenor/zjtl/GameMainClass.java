/*
 * Turns game-side calls into Android work. Most methods wrap their arguments in a Message and post
 * it to GameMainActivity.messageHandler, so the activity acts on its handler's thread. Other
 * methods forward directly to native JniLib calls or to the TDGA analytics classes. Shared state
 * is kept in GlobalInfo's static fields. Login runs in order: pressLogin checks the server and
 * starts the SDK login; LoginCallback then stores the user id and posts MSG_LOGIN_CALLBACK; setUid
 * later passes the uid to native code and registers the analytics account with the selected
 * server's name.
 */
package com.fenrenor.zjtl;

import android.os.Message;
import android.util.Log;

import com.fenrenor.DMUserCenterSDK;
import com.fenrenor.DMcallBack;
import com.fenrenor.collect.CollectUserStep;
import com.fenrenor.data.GlobalInfo;
import com.fenrenor.data.ServerInfo;
import com.fenrenor.data.WebData;
import com.fenrenor.data.ZjtlOrderInfo;
import com.fenrenor.data.ZjtlSQLiteHelper;
import com.fenrenor.macinfo.OsInfo;
import com.fenrenor.macinfo.TelephonyInfo;
import com.fenrenor.serverlist.ServerListManager;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

public class GameMainClass {

	/**
	 * On success the username becomes GlobalInfo.userId and is posted as MSG_LOGIN_CALLBACK. On
	 * failure only the progress bar is reset.
	 */
	class LoginCallback implements DMcallBack {

		// 登陆成功给的内容
		public void onSuccess(String username, String md5psw, int code) {

			Log.v("LoginCallback", "LoginCallback  success");
			GameMainActivity.setLoadingProgressBar(0);
			GlobalInfo.userId = username;

			Message m = new Message();
			m.what = GameMainActivity.MSG_LOGIN_CALLBACK;
			m.obj = username;
			GameMainActivity.messageHandler.sendMessage(m);
		}

		// 登陆失败给的内容
		public void onFailure(String content, int code) {
			GameMainActivity.setLoadingProgressBar(0);
		}

	}

	/**
	 * Static, so it holds the last value given to nowNewGayState, shared across all instances.
	 */
	public static int newGayState = 0;

	/**
	 * Forwards to native code first and logs after the call returns.
	 */
	public void sendRequestJson(final int command, final String json, String method) {
		JniLib.sendCommand(command, json, method);
		Log.v("requestData", " Command=" + command + " method=" + method + " json=" + json);
	}

	public void changePage(String pagename) {

		Message m = new Message();
		m.what = GameMainActivity.MSG_CHANGE_PAGE;
		m.obj = pagename;
		GameMainActivity.messageHandler.sendMessage(m);
	}

	/**
	 * GlobalInfo.selectServerId must be in ServerListManager's list, or si is null when its name
	 * is read. The lookup also saves that sid as the last-login server.
	 */
	public void setUid(int uid){
		JniLib.setUid(uid);

		ServerInfo si = ServerListManager.getInstance().getServer(GlobalInfo.selectServerId);
		UserInfoLogin(String.valueOf(uid),si.name);

	}
	
	/**
	 * Does not call JniLib.startBattle. The command goes in arg1 and the json and method go in a
	 * WebData object, and the activity handles MSG_START_BATTLE.
	 */
	public void startBattle(int command, String json, String method){
		Log.v("startBattle", "startBattle Command=" + command + " json=" + json);
		Log.v("startBattle", "startBattle Command=" + command + " method=" + method);
		
		
		WebData wdata = new WebData();
		wdata.json = json;
		wdata.mth = method;
		
		Message m = new Message();
		m.arg1 = command;
		m.obj = wdata;
		m.what = GameMainActivity.MSG_START_BATTLE;
		GameMainActivity.messageHandler.sendMessage(m);
	}

	/**
	 * An unknown sid returns silently. Even for a server under maintenance, the lookup has already
	 * saved the sid as the last-login server.
	 */
	public void pressLogin(int serverSid) {
		
		Log.v("zjtl", "serid:" + serverSid);

		ServerInfo si = ServerListManager.getInstance().getServer(serverSid);
		if (si == null)
			return;

		// A status of 0 or below is treated as maintenance. The notice is posted as
		// MSG_ALERT_NOTHING and login is not attempted.
		if (si.status <= 0) {

			Message m = new Message();
			m.what = GameMainActivity.MSG_ALERT_NOTHING;
			m.arg1 = serverSid;
			m.obj = "服务器维护中,请稍后重试";
			GameMainActivity.messageHandler.sendMessage(m);
			return;

		} else {
			
			// MSG_PRESS_LOGIN is queued before the SDK login starts, and user step 4 is reported
			// after the SDK login call.
			Message m = new Message();
			m.what = GameMainActivity.MSG_PRESS_LOGIN;
			m.arg1 = serverSid;
			GameMainActivity.messageHandler.sendMessage(m);
			
			DMUserCenterSDK.getInstance().login(new LoginCallback(), GlobalInfo.utype);
			
			CollectUserStep.httpCollect(GameMainActivity.getInstance(), 4);
		}

	}

	/**
	 * Reports any step number, while pressLogin always reports 4 and StartActivity reports 1.
	 */
	public void CollectUserStep(int step) {
		CollectUserStep.httpCollect(GameMainActivity.getInstance(), step);
	}

	public String getUserImei() {
		return GlobalInfo.imei;
	}

	public String getUserLoginId() {
		return GlobalInfo.userId;
	}
	
	public int getUtype(){
		return GlobalInfo.utype;
	}

	public void setLoading(int status) {
		Message m = new Message();
		m.arg1 = status;
		m.what = GameMainActivity.MSG_SET_WEB_LOADING_PROGESS_STATUS;
		GameMainActivity.messageHandler.sendMessage(m);
		Log.v("setLoadingProgressBar", "status:" + status);
	}

	public void playEffectSound(String name) {
		Message m = new Message();
		m.what = GameMainActivity.MSG_PLAY_POOL_SOUND;
		m.obj = name;
		GameMainActivity.messageHandler.sendMessage(m);
		Log.v("playEffectSound", "playEffectSound:" + name);

	}

	public void palyActorSound(String name) {
		Message m = new Message();
		m.what = GameMainActivity.MSG_PLAY_ACROR_SOUND;
		m.obj = name;
		GameMainActivity.messageHandler.sendMessage(m);

	}

	public void nowNewGayState(int commad) {

		Log.v("nowNewGayState", "face diao me de zhiling:" + commad);

		newGayState = commad;

	}

	/**
	 * Builds eight fields joined by "|" in this fixed order: imei, imsi, operator, SDK, release,
	 * resolution, model, network type. A null field appears as the text "null".
	 */
	public String getPhoneInfo() {

		String phoneInfo_Begin = "";

		phoneInfo_Begin += TelephonyInfo.device_id_imei;
		phoneInfo_Begin += "|" + TelephonyInfo.subscriber_id_imsi;
		phoneInfo_Begin += "|" + TelephonyInfo.sim_operator_name;

		phoneInfo_Begin += "|" + OsInfo.SDK;
		phoneInfo_Begin += "|" + OsInfo.RELEASE;
		phoneInfo_Begin += "|" + OsInfo.RESOLUTION;
		phoneInfo_Begin += "|" + OsInfo.getModel();

		phoneInfo_Begin += "|" + TelephonyInfo.network_type;

		Log.e("getPhoneInfo", phoneInfo_Begin);

		return phoneInfo_Begin;

	}

	public int getVersionCode() {

		return GlobalInfo.versionCode;
	}

	public String getVersionName() {

		// For example, versionName "1.2" with utype 5 gives "v1.2(5)".
		return "v" + GlobalInfo.versionName + "(" + GlobalInfo.utype + ")";
	}

	public int getMusicState() {

		return GlobalInfo.music;

	}

	/**
	 * Only 0 and 1 do anything. Either value is saved through SQLite and applied to the background
	 * music, but native code is passed GlobalInfo.music rather than state.
	 */
	public void setMusicState(int state) {

		if (state == 0) {
			ZjtlSQLiteHelper.getInstance().setMusic(0);
			GameMainActivity.getInstance().bgMusic.stopBackgroundMusic();
			JniLib.setMusic(GlobalInfo.music);

		} else if (state == 1) {
			ZjtlSQLiteHelper.getInstance().setMusic(1);
			GameMainActivity.getInstance().bgMusic.playBackgroundMusic(
					"bmusic/city1.mp3", true);
			JniLib.setMusic(GlobalInfo.music);
		}

	}

	/**
	 * vip < 3 and level < 20 gives speed 1; vip 3 to 5 gives 2; vip 6 or more gives 3. The
	 * remaining case, vip < 3 with level 20 or more, also gives 2: for example, vip 2 at level 25
	 * gives 2.
	 */
	public void setBattleSpeed(int viplevel, int playerlevel) {

		if ((viplevel < 3) && (playerlevel < 20)) {
			JniLib.setBattleSpeed(1);
		} else if ((viplevel >= 3) && (viplevel < 6)) {
			JniLib.setBattleSpeed(2);
		} else if (viplevel >= 6) {
			JniLib.setBattleSpeed(3);
		} else {
			JniLib.setBattleSpeed(2);
		}

	}

	public void pay(int cost) {

	}

	/**
	 * The order goes to the activity as MSG_PAY_REQUEST.
	 */
	public void payOrder(int cost,String payNo,String title,String detail,String url) {
		
		Log.v("zjtl", "payOrder:"+cost+" payNo:"+payNo+"  title:"+title+"  detail:"+detail+"  url:"+url  );
		
		// The order is handed to the activity as MSG_PAY_REQUEST. Nothing is sent to the server from
		// here.
		ZjtlOrderInfo order = new ZjtlOrderInfo(cost,payNo,title,detail,url);

		Message m = new Message();
		m.obj = order;
		m.what = GameMainActivity.MSG_PAY_REQUEST;
		GameMainActivity.messageHandler.sendMessage(m);

				
	}
	
	
	
	/**
	 * The page change is only queued, so the socket is closed before the activity switches to the
	 * login page.
	 */
	public void returnToLogin() {
		changePage("realLogin.htm");
		JniLib.socketClose();
	}

	/**
	 * The same userId is used as both the account id and the account name, and the account is
	 * marked registered on the given server.
	 */
	public void UserInfoLogin(String userId,String server){
		
			Log.v("UserInfoLogin", "UserInfoLogin " + userId + "  "+ server );
		
		    TDGAAccount account = TDGAAccount.setAccount(userId);
		    account.setAccountName(userId);
		    account.setAccountType(TDGAAccount.AccountType.REGISTERED);
		    account.setGameServer(server);
	}
	
	/**
	 * setAccount with the same id gives the account object whose level is then set.
	 */
	public void UpdateLevel(String userId,int level){
		Log.v("zjtl","TDGAAccount  UpdateLevel   userid:"+userId+"   level:"+level);
		TDGAAccount account = TDGAAccount.setAccount(userId);
		account.setLevel(level);
	}
	
	public void OnChargeRequest(String orderId,String iapid,double currencyAmount,String currencyType,double virtualCurrencyAmount,String paymentType){
		Log.v("zjtl", "TDGAAccount  OnChargeRequest   orderId:"+orderId+"   iapid:"+iapid+" currencyAmount:"+currencyAmount+"    virtualCurrencyAmount:"+virtualCurrencyAmount );
		 TDGAVirtualCurrency.onChargeRequest(orderId, iapid, currencyAmount,
			        		currencyType, virtualCurrencyAmount, paymentType);
	}
	
	public void onChargeSuccess(String orderId){
		
		System.out.println("payFor Success");
		
		Log.v("zjtl", "TDGAAccount  onChargeSuccess   orderId:"+orderId);
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}
	
	public void onReward(double virtualCurrencyAmount,String reason){
		Log.v("zjtl", "TDGAAccount  onReward   virtualCurrencyAmount:"+virtualCurrencyAmount+"reason:"+reason);
		TDGAVirtualCurrency.onReward(virtualCurrencyAmount,reason);
	}
	
	public void onUse(String item,int itemNumber){
		Log.v("zjtl", "TDGAAccount  onUse   item:"+item+"   itemNumber:"+itemNumber);
		TDGAItem.onUse(item, itemNumber);
	}
	
	public void onPurchase(String item,int itemNumber,double priceInVirtualCurrency){
		Log.v("zjtl", "TDGAAccount  onPurchase   userid:"+item+"   level:"+itemNumber);
		TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
	}
	
	public void MissiononBegin(String missionId){
		Log.v("zjtl", "TDGAAccount  MissiononBegin   userid:"+missionId);
		TDGAMission.onBegin(missionId);
	}
	
	public void MissiononCompleted(String missionId){
		Log.v("zjtl", "TDGAAccount  MissiononCompleted   missionId:"+missionId);
		TDGAMission.onCompleted(missionId);
	}
	
	public void MissiononFailed(String missionId,String cause){
		Log.v("zjtl", "TDGAAccount  MissiononFailed   missionId:"+missionId+"   cause:"+cause);
		TDGAMission.onFailed(missionId, cause);
	}
	
	
	/**
	 * The three page-finish methods below only post a message with no data. cityPageFinish posts
	 * MSG_CLEAR_LOADING_COVER.
	 */
	public void loginLoadFinish() {
		Log.e("zjtl", "loginLoadFinish");
		Message m = new Message();
		m.what = GameMainActivity.MSG_LOGIN_LOAD_FINISH;
		GameMainActivity.messageHandler.sendMessage(m);
	}
	
	public void noPageFinish() {
		Message m = new Message();
		m.what = GameMainActivity.MSG_NO_PAGE_FINISH;
		GameMainActivity.messageHandler.sendMessage(m);
	}
	
	public void cityPageFinish() {    
		Message m = new Message();
		m.what = GameMainActivity.MSG_CLEAR_LOADING_COVER;
		GameMainActivity.messageHandler.sendMessage(m);
	}
	
	/**
	 * Writes the activity's static field directly on the caller's thread, without going through
	 * the handler.
	 */
	public void onChating(int val){
		GameMainActivity.onChating = val;
	}

}
