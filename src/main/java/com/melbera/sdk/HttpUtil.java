/*
 * Sends one blocking form POST over HttpURLConnection and reads the whole reply as UTF-8 text. Any
 * failure, including an HTTP error status that makes getInputStream throw, is logged and turned
 * into an empty string.
 */
package com.melbera.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Posts the fields as an URL-encoded form and returns the answer's body, or "" when the
	 * request fails.
	 */
	public static String post(String url, Map<String, String> fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// An ampersand goes before every pair but the first, in the map's iteration order.
				// For example, a=1 and b="x y" give a=1&b=x+y.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream, which sends the request body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((n = is.read(buff)) != -1)
				body.write(buff, 0, n);
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("joy88", "post " + url + ": " + e);
			return "";
		}
	}
}
