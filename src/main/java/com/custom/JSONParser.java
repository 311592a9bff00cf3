package com.custom;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL and returns the response body, or null when the request fails.
 */
public class JSONParser {

	/**
	 * Sends the stored session cookie and keeps any cookie the server sets.
	 */
	public static String getJSONResponseFromUrl(String url, Context context) {
		return getResponse(url, context, true);
	}

	public static String getJSONResponseFromUrlWithOutCookie(String url, Context context) {
		return getResponse(url, context, false);
	}

	private static String getResponse(String url, Context context, boolean isSetCookie) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			String cookie = MySharedPrefrence.getCookie(context);
			if (isSetCookie && cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie);
			}
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (isSetCookie && setCookie != null) {
				// Only "name=value" is sent back; attributes such as Path stay behind.
				MySharedPrefrence.setCookie(context, setCookie.split(";")[0]);
			}
			return outputStream.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
