/*
 * Fetches the server list on a background thread started by the constructor and passes the parsed
 * pieces to GameMainActivity's handler as messages. The response body is treated as the inside of
 * a JSON object, so each parser wraps it in braces before parsing. Three parsers run on the same
 * text in a fixed order: parseServerListJson sends version and update info, pushBackServerList
 * rebuilds ServerListManager and sends the list, and parseServerInfo sends notice data. Network
 * failures post an alert message instead.
 */
package com.fenrenor.httpclient;

import android.os.Message;
import android.util.Log;

import com.fenrenor.collect.CollectUserStep;
import com.fenrenor.data.GlobalInfo;
import com.fenrenor.data.ServerInfo;
import com.fenrenor.download.DownloadInfo;
import com.fenrenor.serverlist.ServerListManager;
import com.fenrenor.zjtl.GameMainActivity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientManage
{
	/**
	 * Built once when the instance is created, from GlobalInfo statics plus utype and ver query
	 * parameters.
	 */
	private String url = GlobalInfo.getServerListUrl +"?utype="+GlobalInfo.utype
			+"&ver="+GlobalInfo.versionCode;
	public HttpClientManage(){
		 		// The constructor keeps no reference to the thread, so results arrive only through
		 		// handler messages.
		 		new Thread(new ServerRunnable()).start();
				
	}
	private void parseServerInfo(String json){
		// Defaults to 1, so the notice message is sent unless the response sets isshow to another
		// value.
		int isshow = 1;
		String noticeJson = null;
		try {
			// 得到jsonObject,该object封装着key--value对的map结构,下标访问方式不能获得值
			JSONObject jsonObj = new JSONObject("{"+json+"}");

			JSONArray datajson = jsonObj.getJSONArray("data");
			// Rewraps the array under "data", e.g. a data array [a,b] becomes {"data":[a,b]}, and
			// that string is what the notice message carries.
			noticeJson = "{\"data\":"+datajson.toString()+"}";
			Log.e("zjtl", "datajson:       "+datajson.toString());
			isshow = jsonObj.getInt("isshow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 if(isshow == 1){
			 Message m = new Message();
			 m.obj = noticeJson;
			 m.what = GameMainActivity.MSG_SHOW_NOTICE;
			 GameMainActivity.messageHandler.sendMessage(m);
		}
		

	}
	private class ServerRunnable implements Runnable
	{
		@Override
		public void run()
		{
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(httpGet);
				// A non-200 status posts the same failure alert that the catch blocks send.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					requestFail();
				}
				byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
				// Bytes are decoded with the platform default charset.
				String result = new String(bytes);
				// Update tips go out first, then the server list, then the notice, each as a
				// separate handler message.
				parseServerListJson(result);
				pushBackServerList(result);
				parseServerInfo(result);
				//统计服务器列表
				CollectUserStep.httpCollect(GameMainActivity.getInstance(), 2);
			} catch (ClientProtocolException e) {
				 Message m = new Message();
		            m.what = GameMainActivity.MSG_ALERT_NOTHING;
		            m.obj = "获取服务器列表失败,请重新登录";
		            GameMainActivity.messageHandler.sendMessage(m);
				e.printStackTrace();
			} catch (IOException e) {
				 Message m = new Message();
		            m.what = GameMainActivity.MSG_ALERT_NOTHING;
		            m.obj = "获取服务器列表失败,请重新登录";
		            GameMainActivity.messageHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
	private void requestFail()
	{
		Message m = new Message();
		m.what = GameMainActivity.MSG_ALERT_NOTHING;
		m.obj = "获取服务器列表失败,请重新登录";
		GameMainActivity.messageHandler.sendMessage(m);
	}
	public void pushBackServerList(String json){
		// Cleared first so the manager holds only servers from this response; if parsing throws
		// midway, the entries added so far stay and no list message is sent.
		ServerListManager.getInstance().clean();
		try {
			// 得到jsonObject,该object封装着key--value对的map结构,下标访问方式不能获得值
			JSONObject jsonObj = new JSONObject("{"+json+"}");

			// 得到数组,该jsonArray数据里面是一个个的json
			JSONArray jsonArray = jsonObj.getJSONArray("serverlist");

				// 遍历组,得到每个jsonArray
				for (int i = 0; i < jsonArray.length(); i++) {
					// 通过下标得到每一个对象
					JSONObject serverJson = (JSONObject) jsonArray.opt(i);
					ServerInfo serverInfo = new ServerInfo();
					// Each entry must have ip, sname, port, sid and type, with type stored as
					// status; a missing key throws and skips the remaining entries.
					serverInfo.ip = serverJson.getString("ip");
					serverInfo.name= serverJson.getString("sname");
					serverInfo.port= serverJson.getInt("port");
					serverInfo.sid = serverJson.getInt("sid");
					serverInfo.status = serverJson.getInt("type");
					ServerListManager.getInstance().addServer(serverInfo);
				}
			// The manager's serialized list, not the raw JSON, becomes the message payload.
			String server_json = ServerListManager.getInstance().getServerList();
			Log.v("zjtl", "server_json====="+server_json);
			System.out.println("jin=================2");
            Message m = new Message();
            m.what = GameMainActivity.MSG_GET_SERVER_LIST;
            m.obj = server_json;
            GameMainActivity.messageHandler.sendMessage(m);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void parseServerListJson(String json)
	{
		Log.v("parseServerListJson", "serverlist====="+json);
		try {
			System.out.println("jin=================1");
			// 得到jsonObject,该object封装着key--value对的map结构,下标访问方式不能获得值
			JSONObject jsonParser = new JSONObject("{"+json+"}");
			
			// gameinfo is read as a string and parsed again, so it works whether the value is a
			// nested object or a JSON-encoded string.
			JSONObject gameInfoJson = new JSONObject(jsonParser.getString("gameinfo"));
			int versionCode = gameInfoJson.getInt("v");
			String urlStr = gameInfoJson.getString("url");	
			int isMustDownLoad = gameInfoJson.getInt("t");
			String dmsg = gameInfoJson.getString("msg");
		
			System.out.println(versionCode+"=="+urlStr+"=="+isMustDownLoad+"=="+dmsg);
			

			DownloadInfo di = new DownloadInfo();
			di.url = urlStr;
			di.msg = dmsg;
			di.isMustDown = isMustDownLoad;
				
	            Message m = new Message();
	            m.what = GameMainActivity.MSG_DOWNLOAD_TIPS;
	            // The server's version code travels in arg1, and the URL, message and mandatory
	            // flag "t" travel in the DownloadInfo object.
	            m.arg1 = versionCode;
	            m.obj = di;
	            GameMainActivity.messageHandler.sendMessage(m);	
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
	}

}
