package com.soltedex;

import android.app.Activity;

public class EditUserActivity extends Activity {
	/** The next page of Facebook album photos; "" on the last page. */
	public static String nextPageUrl = "";
}
