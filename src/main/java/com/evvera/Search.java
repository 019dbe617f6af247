/*
 * Base of the searches: holds the shared connection pool and the helpers that the engines and the
 * parser call, md5 for keys, escapeSql for quoted LIKE values and getHtml for fetching a page.
 */
package com.evvera;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Search {
	static {
		// java.net only sends a Host header that it is given when this is set
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	}

	public static ConnectionPool pool = new ConnectionPool();

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String escapeSql(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static String getHtml(String url, String host, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (host != null) {
			conn.setRequestProperty("Host", host);
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
