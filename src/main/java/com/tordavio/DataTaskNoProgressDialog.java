package com.tordavio;

import android.content.Context;

/**
 * Runs a request without any dialog and returns the raw response text.
 */
public class DataTaskNoProgressDialog extends DataTaskForAirportCode
{
	public DataTaskNoProgressDialog(Context context, String Url, boolean isSetCookie)
	{
		super(context, Url, "", isSetCookie);
	}
}
