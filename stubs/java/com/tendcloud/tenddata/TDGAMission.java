/*
 * Stand-in for TalkingData's mission events: each is written to the log.
 */
package com.tendcloud.tenddata;

public class TDGAMission {

	public static void onBegin(String missionId) {
		TalkingDataGA.log("mission begin " + missionId);
	}

	public static void onCompleted(String missionId) {
		TalkingDataGA.log("mission completed " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		TalkingDataGA.log("mission failed " + missionId + ": " + cause);
	}
}
