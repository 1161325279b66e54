/*
 * Sends one blocking form POST and returns the body as a string. It must therefore be called off
 * the main thread, as OrderRechargeActivity does from doInBackground.
 */
package com.tortabex.lmn.city.pay.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpRequest {

	/**
	 * Used both for connecting and for reading, so a silent server fails after about 20 seconds of
	 * waiting on either step.
	 */
	private static final int TIMEOUT_MS = 20000;

	/** POSTs the pairs as UTF-8 form fields and returns the answer's body. */
	public static String httpRequest(String url, List<NameValuePair> params, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The pairs become name=value joined by '&' and URL-encoded as UTF-8, e.g. METHOD=x
			// with an empty SESSIONID gives METHOD=x&SESSIONID=.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 is reported as IOException, the same as a network
				// failure, so callers cannot tell the two apart.
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
