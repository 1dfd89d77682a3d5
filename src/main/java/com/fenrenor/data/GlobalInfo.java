/*
 * Public static fields shared across the process; ZjtlSQLiteHelper's getMusic and setMusic
 * overwrite music.
 */
package com.fenrenor.data;

public class GlobalInfo {
	public static int utype = 204;
	public static String userId = null;
	public static String imei = null;
	
	public static String collectUserStepUrl = "http://stats.example:1081/SetStep.ashx";
	public static String getServerListUrl = "http://stats.example:1081/GetServers.ashx";
	/**
	 * Starts at 1, the same value getMusic stores when tb_setup has no row.
	 */
	public static int music = 1;
	
	public static String UUID = null;
	
	public static boolean socketConnected = false;
	
	public static int selectServerId = 0;
	
	public static String versionName ;
	
	// 下载更新相关
	public static String packagename = "com.fenrenor.zjtl.hy";
	/*** 版本号 */
	public static int versionCode = 0;
}
