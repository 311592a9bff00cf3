package com.soltedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackEndServer;

import com.custom.Global;
import com.custom.MySharedPrefrence;

import java.io.File;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Joins the app to the back-end stand-in as a device joins it to its server: Global.URL points at
 * the stand-in, and background tasks run in line so that the main looper delivers their results.
 */
public class AppTestSupport {
	public static final String SESSION = "session=user1-session";

	public static BackEndServer startBackEnd() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BackEndServer server = BackEndServer.start(new File(System.getProperty("user.dir"),
				"../stubs/backend/backend-data.json"), "127.0.0.1", 0);
		Global.URL = "http://127.0.0.1:" + server.getPort() + "/app/api.php?";
		return server;
	}

	/** Stores what a login leaves behind. */
	public static void logIn(Context context, int userId, String cookie) {
		context.getSharedPreferences(MySharedPrefrence.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt(MySharedPrefrence.KEY_USER_ID, userId)
				.putString(MySharedPrefrence.KEY_COOKIE, cookie).commit();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
