package cn.xs8.app.network;

import android.content.Context;

import cn.xs8.app.global.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls one API method on the server at AppConfig.getApiUrl() and returns the reply's text, or
 * null when the server cannot be reached. Account and money calls (secure) send their params in a
 * POST body; public content calls send them in the URL of a GET.
 */
public class Xapi {
	Context mContext;
	StringBuilder mParams = new StringBuilder();

	public void setContext(Context context) {
		mContext = context;
	}

	public void addParam(String key, String value) {
		try {
			mParams.append('&').append(key).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String run(String method) {
		return run(method, false);
	}

	public String run(String method, boolean secure) {
		String query = "method=" + method + mParams;
		HttpURLConnection conn = null;
		try {
			String url = AppConfig.getApiUrl() + (secure ? "" : "?" + query);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (secure) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
