/*
 * Shows a splash layout, starts crash reporting and, when Google Play Services is usable and no
 * GCM registration ID is stored, registers for one in the background. A one-second delayed task
 * then opens the login screen if the stored user id is 0. Otherwise it makes sure the service is
 * running and opens the home screen. Either way this activity finishes with no transition
 * animation, and the back button is ignored until then.
 */
package com.soltedex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.custom.MyService;
import com.custom.MySharedPrefrence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Splash screen that registers for GCM and then opens the login or home screen.
 */
public class SplashActivity extends Activity {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleCloudMessaging gcm;
	private final int SPLASH_DISPLAY_LENGTH = 1000;
	private String TAG = "log_Tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Crashlytics.start(this);
		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(this);
			String regid = MySharedPrefrence.getGCMID(SplashActivity.this);
			// Registration runs only when no ID is stored, so the ID logged next is the stored
			// one, not the result of the background task.
			if (regid.isEmpty()) {
				registerInBackground();
			}
			Log.w("log_tag", "Gcm Id..." + regid);

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		// The Handler is created on the main thread, so the navigation runs there about 1000 ms
		// later, whether or not GCM setup succeeded.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (MySharedPrefrence.getUserId(SplashActivity.this) == 0) {
					Intent mainIntent = new Intent(SplashActivity.this,
							LogInActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					// Passing 0 for both animations, right after startActivity, suppresses the
					// transition.
					SplashActivity.this.overridePendingTransition(0, 0);
					SplashActivity.this.finish();
				} else {
					callService();
					Intent mainIntent = new Intent(SplashActivity.this,
							HomeActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.overridePendingTransition(0, 0);
					SplashActivity.this.finish();
				}

			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Any non-success code returns false, which skips GCM; only unrecoverable errors also
		// close this screen.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		// The register call blocks on the network, so it runs on a worker thread; after an
		// IOException nothing is saved and the next launch tries again.
		new AsyncTask<String[], Void, Void>() {
			@Override
			protected Void doInBackground(String[]... params) {
				String msg = "";

				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
					}
					String regid = gcm
							.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;
					MySharedPrefrence.setGCMID(SplashActivity.this, regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return null;
			}

		}.execute();
	}

	private void callService() {
		// This check avoids a redundant start request for a service already listed as running.
		if (!isMyServiceRunning(MyService.class)) {
			startService(new Intent(SplashActivity.this, MyService.class));
		}

		Log.w("log_tag", "is service running..."
				+ isMyServiceRunning(MyService.class));
	}

	private boolean isMyServiceRunning(Class<MyService> myService) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; matching uses the fully qualified
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (myService.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	 /**
	  * The empty override consumes the back press, so the user cannot leave before the delayed
	  * navigation runs.
	  */
	 @Override
	 public void onBackPressed() {
	 }
}
