/*
 * Wraps one private preferences file with static getters and setters keyed by the constants below.
 * Each setter uses commit, which writes synchronously, so the value is stored when the call
 * returns. Missing values fall back to 0, an empty string or false.
 */
package com.custom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, all in one SharedPreferences file. A login stores the user id, the
 * image base URL and the session cookie here; a user id of 0 means nobody is logged in.
 */
public class MySharedPrefrence {
	/**
	 * Renaming this file or any key leaves values stored earlier unread.
	 */
	public static final String PREF_NAME = "SolteDex";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_IMAGE_BASE_URL = "imageBaseUrl";
	public static final String KEY_COOKIE = "cookie";
	public static final String KEY_GCM_ID = "gcmId";
	/**
	 * Stores "viewed", which isDisplayCheckin4InfoView inverts.
	 */
	public static final String KEY_CHECKIN_INFO_VIEWED = "checkIn4Viewed";
	public static final String KEY_FACEBOOK_SHARE_CHECKIN = "facebookShareCheckIn";
	public static final String KEY_TWITTER_SHARE_CHECKIN = "twitterShareCheckIn";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getUserId(Context context) {
		return getPreferences(context).getInt(KEY_USER_ID, 0);
	}

	public static void setUserId(Context context, int userId) {
		getPreferences(context).edit().putInt(KEY_USER_ID, userId).commit();
	}

	public static String getImageBaseUrl(Context context) {
		return getPreferences(context).getString(KEY_IMAGE_BASE_URL, "");
	}

	public static String getCookie(Context context) {
		// An empty cookie makes JSONParser send no Cookie header, since it checks for a length
		// above 0.
		return getPreferences(context).getString(KEY_COOKIE, "");
	}

	public static void setCookie(Context context, String cookie) {
		getPreferences(context).edit().putString(KEY_COOKIE, cookie).commit();
	}

	public static String getGCMID(Context context) {
		return getPreferences(context).getString(KEY_GCM_ID, "");
	}

	public static void setGCMID(Context context, String gcmId) {
		getPreferences(context).edit().putString(KEY_GCM_ID, gcmId).commit();
	}

	/**
	 * True until the check-in info view has been closed once.
	 */
	public static boolean isDisplayCheckin4InfoView(Context context) {
		// Example: with nothing stored, the stored value reads false and this returns true; after
		// setDisplayCheckIn4Viewed(context, true) it returns false.
		return !getPreferences(context).getBoolean(KEY_CHECKIN_INFO_VIEWED, false);
	}

	public static void setDisplayCheckIn4Viewed(Context context, boolean isViewed) {
		getPreferences(context).edit().putBoolean(KEY_CHECKIN_INFO_VIEWED, isViewed).commit();
	}

	public static boolean getFacebookShareCheckIn(Context context) {
		return getPreferences(context).getBoolean(KEY_FACEBOOK_SHARE_CHECKIN, false);
	}

	public static boolean getTwitterShareCheckIn(Context context) {
		return getPreferences(context).getBoolean(KEY_TWITTER_SHARE_CHECKIN, false);
	}
}
