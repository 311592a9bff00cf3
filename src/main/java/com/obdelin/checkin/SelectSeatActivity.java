/*
 * Keeps the most recently created instance in a static field so other screens can close it through
 * FinishActivity.
 */
package com.obdelin.checkin;

import android.app.Activity;
import android.os.Bundle;

public class SelectSeatActivity extends Activity {
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	public static void FinishActivity() {
		activity.finish();
	}
}
