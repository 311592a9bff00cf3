// Stand-in for the Facebook sign-in and posting helper, a sign-in service out of reach here: nobody is
// ever logged in, so a post answers "post_login_notfound".
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookHelper {
	public static final String LOGIN_ABORT_ERROR = "login_abort_error";
	public static final String FRIENDLIST_ABORT_ERROR = "friendlist_abort_error";
	public static final String LOGIN_SUCESS = "login_sucess";
	public static final String LOGOUT_SUCESS = "logout_sucess";
	public static final String FRIENDLIST_SUCESS = "friendlist_sucess";

	private FacebookHelperListerner listener;

	public interface FacebookHelperListerner {
		public void onComplete(String result, int countMerge);
	}

	public FacebookHelper(Activity activity) {
	}

	public void setFBHelperListerner(FacebookHelperListerner listener) {
		this.listener = listener;
	}

	public boolean isLogin() {
		return false;
	}

	public void postLink(String message, String name, String caption, String description, String link, String picture) {
		listener.onComplete("post_login_notfound", 0);
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onSavedInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
