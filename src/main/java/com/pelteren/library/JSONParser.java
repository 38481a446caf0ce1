/*
 * Sends a form-encoded POST and turns the reply body into a JSONObject, returning null on any
 * failure, so callers must check for null.
 */
package com.pelteren.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Posts the params form-encoded to url and returns the reply parsed as a JSONObject, or null
	 * when the request or the parse fails.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// Each pair after the first is preceded by '&', so an empty list sends an empty
				// body.
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are URL-encoded as UTF-8; a null name or value throws here and
				// ends in the null return.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so one newline is put back per line; the JSON
				// parser ignores it.
				reply.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(reply.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error posting to " + url, e);
			return null;
		}
	}
}
