package com.custom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service SplashActivity starts for a logged-in user.
 */
public class MyService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
