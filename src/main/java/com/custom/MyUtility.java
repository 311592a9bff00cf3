/*
 * Static helpers for screens: a connectivity check and three dialogs with only an OK button, one
 * of which logs the user out when confirmed.
 */
package com.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltedex.LogInActivity;
import com.soltedex.R;

public class MyUtility {

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Null when no network is active, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void setAlertMessage(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void setInternetAlertMessage(Context context) {
		new AlertDialog.Builder(context).setTitle(Global.AlertDialogNetworkTitle)
				.setMessage(Global.AlertDialogNetworkMessage)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the message; its OK forgets the stored user and opens the login screen.
	 */
	public static void setAlertMessageAndGoToLogInScreen(final Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A user id of 0 is the stored sign that nobody is logged in.
						MySharedPrefrence.setUserId(context, 0);
						Intent intent = new Intent(context, LogInActivity.class);
						// NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP drops
						// any activities above an existing login screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}).show();
	}
}
