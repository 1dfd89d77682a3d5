/*
 * Stand-in for TalkingData's item events: each is written to the log.
 */
package com.tendcloud.tenddata;

public class TDGAItem {

	public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
		TalkingDataGA.log("purchase " + item + " x" + number + " for " + priceInVirtualCurrency);
	}

	public static void onUse(String item, int number) {
		TalkingDataGA.log("use " + item + " x" + number);
	}
}
