/*
 * Sends one HTTP request per call on a new background thread and reports back on the activity's UI
 * thread through a two-method listener. setParams stores a copy of the form and its mode.
 * startRequestNetwork prefixes the path with Lanrator's base URL, so Lanrator.init must run first.
 * It URL-encodes the form on the calling thread, writes it as the body, then reads the whole reply
 * as UTF-8 and collects the headers.
 */
package com.lanrator.khelobd;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestNetwork {
	
	private HashMap<String, Object> params = new HashMap<>();
	/**
	 * Only 0 is acted on; with any other value no body is written.
	 */
	private int requestType = 0;
	private Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	/* requestType 0: the params are sent as an application/x-www-form-urlencoded body. */
	public void setParams(HashMap<String, Object> params, int requestType) {
		// A copy, so the caller may clear or reuse its own map after this call.
		this.params = new HashMap<>(params);
		this.requestType = requestType;
	}
	
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener requestListener) {
		final String address = Lanrator.getApiUrl().concat(url);
		final StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) body.append("&");
				// Both keys and values are URL-encoded and joined with &; a null value becomes the
				// text null.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure is reported synchronously on the caller's thread, and no thread
			// is started.
			requestListener.onErrorResponse(tag, e.getMessage());
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod(method);
					// Connecting and reading each get 15 seconds; a timeout throws and is reported
					// through onErrorResponse.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					if (requestType == 0 && body.length() > 0) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(body.toString().getBytes("UTF-8"));
						out.close();
					}
					final int code = connection.getResponseCode();
					// Error statuses become an exception so they share the error path, with a
					// message such as HTTP 404.
					if (code >= 400) {
						throw new Exception("HTTP " + code);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) bytes.write(buffer, 0, n);
					in.close();
					final String response = bytes.toString("UTF-8");
					final HashMap<String, Object> headers = new HashMap<>();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// HttpURLConnection lists the status line under a null key, which is
						// skipped; repeated headers are joined with commas.
						if (header.getKey() != null) headers.put(header.getKey(), String.join(",", header.getValue()));
					}
					// Callbacks run on the UI thread, so listeners may update views directly.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestListener.onResponse(tag, response, headers);
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a missing message into the text null.
							requestListener.onErrorResponse(tag, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		void onErrorResponse(String tag, String message);
	}
}
