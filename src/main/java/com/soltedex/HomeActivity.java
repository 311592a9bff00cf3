/*
 * Adds a MenuMessageFragment as the whole content only on first creation. On re-creation the saved
 * fragment is restored instead, so the check keeps a second one from being added.
 */
package com.soltedex;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.custom.ClassAdsDetail;

import java.util.ArrayList;

/**
 * The home screen: shows the message list.
 */
public class HomeActivity extends SherlockFragmentActivity {
	/** Ads loaded by DataTaskListAds. */
	public static ArrayList<ClassAdsDetail> arrayList = new ArrayList<ClassAdsDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MenuMessageFragment()).commit();
		}
	}
}
