/*
 * Fetches a response string from requestString on a background thread and returns it unparsed as
 * the task result. isSetCookie picks between JSONParser's cookie and no-cookie calls.
 * onPostExecute is empty, so the string reaches a caller only through get() or an overriding
 * onPostExecute.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.custom.JSONParser;
import com.soltedex.R;

public class DataTaskForAirportCode extends AsyncTask<String[], Void, String>
{
	private ProgressDialog mDialog;
	private Context context;
	private String requestString = "";
	boolean showDialogContinue = false;
    boolean showCustomDialog = false;
    boolean isSetCookie = false;

	public DataTaskForAirportCode(Context context, String Url, String title,boolean isSetCookie)
	{
		this.isSetCookie = isSetCookie;
		this.showDialogContinue = false;
		this.showCustomDialog = false;
		this.context = context;
		this.requestString = Url;
	}
	
	/**
	 * Dialog must not be null, because its title is set at once; the first constructor leaves
	 * mDialog null and both dialog flags false.
	 */
	public DataTaskForAirportCode(Context context , String Url, boolean showCustomDialog , boolean showDialog, ProgressDialog Dialog,boolean isSetCookie)
	{
		this.isSetCookie = isSetCookie;
		this.context = context ;
		this.requestString = Url;
		this.showCustomDialog = showCustomDialog;
		this.showDialogContinue = showDialog;
		this.mDialog = Dialog;
		this.mDialog.setTitle(context.getResources().getString(R.string.app_name));
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String[]... params)
	{
		String result = null;
		try
		{
			// The flag fixed at construction is the only thing that picks which JSONParser call
			// runs.
			if(isSetCookie)
			{
				result = JSONParser.getJSONResponseFromUrl(requestString, context);
			}
			else
			{
				result = JSONParser.getJSONResponseFromUrlWithOutCookie(requestString, context);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{	
		
	}

	
}
