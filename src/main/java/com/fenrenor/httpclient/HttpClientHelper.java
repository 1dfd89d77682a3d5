/*
 * Lazily builds one DefaultHttpClient on a PoolingClientConnectionManager and hands the same
 * instance to every caller, such as CollectUserStep.
 */
package com.fenrenor.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HttpClient that the app's requests share; it serves several threads at once.
 */
public class HttpClientHelper {
	private static HttpClient httpClient = null;

	/**
	 * synchronized so that two racing first calls cannot each build a client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null)
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		return httpClient;
	}
}
