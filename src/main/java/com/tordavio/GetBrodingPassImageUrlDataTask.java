/*
 * Sends one request to Url with JSONParser's cookie call while a non-cancelable progress dialog
 * with a fixed message is shown. It returns the raw response string unparsed, or null when there
 * is no response. onPostExecute only dismisses the dialog, so the string reaches a caller through
 * get() or an overriding onPostExecute.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.custom.ClassFlightDetailDesc;
import com.custom.DatabaseHelper;
import com.custom.JSONParser;
import com.soltedex.R;

public class GetBrodingPassImageUrlDataTask extends AsyncTask<String[], Void, String> 
{
	private ProgressDialog mDialog;
	private String Url = "";
	private Context context;
	/**
	 * The dialog message is fixed; no constructor sets it.
	 */
	private String dialogTitle = "Request for get boarding pass";
	private ClassFlightDetailDesc classFlightDetailDesc;
	private DatabaseHelper databaseHelper;

	public GetBrodingPassImageUrlDataTask(Context context,String Url) 
	{
		this.context = context;
		this.Url = Url;
		this.databaseHelper = new DatabaseHelper(context);
	}

	@Override
	protected void onPreExecute() 
	{
		if (context != null)
		{
			mDialog = new ProgressDialog(context);
			mDialog.setTitle(context.getResources().getString(R.string.app_name));
			mDialog.setMessage(dialogTitle);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.show();
		}

	}

	@Override
	protected void onCancelled() 
	{
			// Cancelling must dismiss the dialog here, because onPostExecute does not run after a
			// cancel.
			if (mDialog != null)
			{
				mDialog.dismiss();
			}
		super.onCancelled();

	}

	@Override
	protected String doInBackground(String[]... params) 
	{
		String result = JSONParser.getJSONResponseFromUrl(Url, context);
		return result;
		
	}

	@Override
	protected void onPostExecute(String result) 
	{
		try 
		{
			if (mDialog != null)
			{
				mDialog.dismiss();
			}
		} catch (Exception e) 
		{

		}
	}

}
