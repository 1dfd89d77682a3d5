/*
 * Sends one fire-and-forget GET per reported step on a new thread. It uses the shared HttpClient
 * from HttpClientHelper and query values read from GlobalInfo when the call is made.
 */
package com.fenrenor.collect;

import android.content.Context;
import android.util.Log;

import com.fenrenor.data.GlobalInfo;
import com.fenrenor.httpclient.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Reports how far the player got (1 launch, 2 server list, 4 login, 5 in game) to the stats
 * service.
 */
public class CollectUserStep {

	public static void httpCollect(Context context, final int step) {
		// The URL is built before the thread starts, so later GlobalInfo changes do not alter a
		// queued report. For example, utype 1, versionCode 204 and step 4 give
		// ?utype=1&ver=204&step=4.
		final String url = GlobalInfo.collectUserStepUrl + "?utype=" + GlobalInfo.utype
				+ "&ver=" + GlobalInfo.versionCode + "&step=" + step;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
					// Consuming the entity frees the pooled connection, so later reports can reuse
					// it.
					EntityUtils.consume(httpResponse.getEntity());
				} catch (Exception e) {
					// Failures are only logged; the caller is never told.
					Log.e("CollectUserStep", "step " + step + ": " + e);
				}
			}
		}).start();
	}
}
