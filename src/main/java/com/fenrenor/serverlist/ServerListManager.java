/*
 * Holds one shared list of game servers, looks servers up by sid, and turns the list into a JSON
 * string. getInstance creates the single manager lazily. clean and addServer fill the list.
 * getServerList sorts it from highest sid to lowest, writes each server as a JSON object and adds
 * the object of the last-login server. Both getServer and getServerList go through
 * ZjtlSQLiteHelper: one writes the last-login sid, the other reads it.
 */
package com.fenrenor.serverlist;

import android.util.Log;

import com.fenrenor.data.ServerInfo;
import com.fenrenor.data.ZjtlSQLiteHelper;
import com.fenrenor.tools.jsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ServerListManager {

	public static ServerListManager instance;

	public Vector<ServerInfo>	serverList = new Vector<ServerInfo>();

	private ServerListManager() {
	}

	public static ServerListManager getInstance() {
		if (instance == null)
			instance = new ServerListManager();
		return instance;
	}

	public void clean() {
		serverList.clear();
	}

	public void addServer(ServerInfo info) {
		serverList.add(info);
	}

	/**
	 * A linear scan that returns the first server whose sid matches, or null. A match is also
	 * saved as the last-login server, so even a lookup changes what getServerList reports later.
	 */
	public ServerInfo getServer(int serverSid) {
		ServerInfo serverinfo = null;
		for (int i = 0; i < serverList.size(); i++) {
			serverinfo = serverList.get(i);
			if (serverinfo.sid == serverSid) {
				ZjtlSQLiteHelper.getInstance().updateLastLoginServer(serverSid);
				return serverinfo;
			}
		}
		return null;
	}

	private void sortServerList() {
		Collections.sort(serverList, new ServerListComparator());
	}

	// Orders servers by sid, highest first
	private class ServerListComparator implements Comparator<ServerInfo> {
		@Override
		public int compare(ServerInfo object1, ServerInfo object2) {
			if (object1.sid < object2.sid) {
				return 1;
			} else if (object1.sid > object2.sid) {
				return -1;
			} else {

				return 0;
			}
		}
	}

	/**
	 * Sorting is done in place, so serverList itself stays in descending sid order afterwards.
	 * With sids 1 and 3 and last login 3, the result is {"serverlist":[{sid 3...},{sid
	 * 1...}],"lastserver":{sid 3...}}.
	 */
	public String getServerList() {
		String list = null;

		sortServerList();

		int lastLoginServer = ZjtlSQLiteHelper.getInstance()
				.getLastLoginServer();

		Map<String, Object> serverJsonMap;

		String lastLoginJson = null;
		List<Object> server_list = new ArrayList<Object>();
		for (int i = 0; i < serverList.size(); i++) {
			serverJsonMap = new HashMap<String, Object>();
			ServerInfo si = serverList.get(i);
			serverJsonMap.put("ip", si.ip);
			serverJsonMap.put("sname", si.name);
			serverJsonMap.put("port", si.port);
			// The server's status is written under the key "type".
			serverJsonMap.put("type", si.status);
			serverJsonMap.put("sid", si.sid);
			server_list.add(serverJsonMap);
			if (si.sid == lastLoginServer) {
				lastLoginJson = jsonData.map2json(serverJsonMap);
			}
			Log.v("zjtl", "sid:" + si.sid);
		}

		// If no listed sid matches the saved last login, an empty object keeps the JSON valid.
		if (lastLoginJson == null) {
			lastLoginJson = "{}";
		}
		list = "{\"serverlist\":" + jsonData.list2json(server_list)
				+ ",\"lastserver\":" + lastLoginJson + "}";

		return list;
	}
}
