/*
 * Sends GET or form-encoded POST requests to a URL built from the server_url string resource, the
 * request type and the action. It returns the response body decoded as UTF-8. Both requests open
 * their connection through open, which sets a 10 s connect and a 20 s read timeout. They read the
 * reply through read, which closes the stream and disconnects.
 */
package com.belnelia.photoweaver.tool;

import android.content.Context;

import com.belnelia.photoweaver.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP against the content server: {server_url}{req_type}/{action}, answering the response body.
 */
public class NetworkTool {

	public static String get(String req_type, String action, String parameter, Context context) throws IOException {
		String url = context.getString(R.string.server_url) + req_type + "/" + action;
		StringBuilder query = new StringBuilder();
		// Callers build "a=1&b=2" with or without a leading "&"; each value is encoded.
		for (String pair : parameter == null ? new String[0] : parameter.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			query.append(query.length() == 0 ? "?" : "&");
			// Only the text after the first '=' is encoded; the key is not, and a pair with no '='
			// is copied as it stands. For example, "&name=a b" becomes "?name=a+b".
			query.append(eq < 0 ? pair : pair.substring(0, eq + 1) + URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
		}
		return read(open(url + query));
	}

	public static String post(String req_type, String action, List<String> keys, List<String> values, Context context) throws IOException {
		StringBuilder form = new StringBuilder();
		// Keys and values are paired by index, so values must have at least as many entries as
		// keys.
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) form.append('&');
			form.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=').append(URLEncoder.encode(values.get(i), "UTF-8"));
		}
		HttpURLConnection conn = open(context.getString(R.string.server_url) + req_type + "/" + action);
		conn.setRequestMethod("POST");
		// getOutputStream writes only when doOutput is set, so this must come before the body is
		// written.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// HttpURLConnection throws an IOException here for an HTTP error status, so callers get
		// error replies as exceptions, not as a body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
