/*
 * Sends a form-encoded POST to the configured server base URL plus an action name, and parses the
 * reply body as a JSON object. Parameters are URL-encoded in UTF-8, and entries with a null value
 * are dropped. The body is read for error statuses as well as successful ones. A reply that
 * carries a time field also updates the shared clock offset in AppConfig as a side effect.
 */
package com.mitarel.android.util;

import com.mitarel.android.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 与服务器通讯：表单POST到 AppConfig.serverUrl + action，返回JSON
 * 回复格式 {"code":200,"msg":"...","time":服务器时间,"data":...}
 */
public class HttpUtil {

	/**
	 * This method blocks on network I/O, which Android does not allow on the main thread.
	 * Connection failures surface as IOException, and a body that is not a JSON object surfaces as
	 * JSONException.
	 */
	public static JSONObject post(String action, Map params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (entry.getValue() == null) {
					continue;
				}
				// The separator goes only between pairs, so {a=1, b=null, c=2} becomes a=1&c=2 in
				// iteration order.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + action).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Statuses of 400 and above are read from the error stream, so the server's JSON error
		// reply still reaches the caller.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int n;
		while ((n = in.read(bytes)) > 0) {
			buffer.write(bytes, 0, n);
		}
		in.close();
		conn.disconnect();
		JSONObject reply = new JSONObject(buffer.toString("UTF-8"));
		if (reply.has("time")) {
			// The offset is local milliseconds minus server milliseconds, so subtracting it from
			// the local clock gives the server's current time.
			AppConfig.serverTimeOffset = System.currentTimeMillis() - reply.getLong("time");
		}
		return reply;
	}
}
