/*
 * initTelephonyInfo copies four TelephonyManager values into static fields, which stay null until
 * it runs.
 */
package com.fenrenor.macinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's ids, operator and network type, read once at launch.
 */
public class TelephonyInfo {
	public static String device_id_imei = null;
	public static String subscriber_id_imsi = null;
	public static String sim_operator_name = null;
	public static String network_type = null;

	public static void initTelephonyInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		device_id_imei = tm.getDeviceId();
		subscriber_id_imsi = tm.getSubscriberId();
		sim_operator_name = tm.getSimOperatorName();
		// Stored as the decimal text of TelephonyManager's int network-type constant.
		network_type = String.valueOf(tm.getNetworkType());
	}
}
