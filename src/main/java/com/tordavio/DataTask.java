package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;

import com.soltedex.R;

/**
 * Runs a request with the session cookie and returns the raw response text, showing a progress
 * dialog with the title while it runs.
 */
public class DataTask extends DataTaskForAirportCode
{
	private ProgressDialog mDialog;
	private Context context;
	private String dialogTitle = "";
	private boolean showDialog;

	public DataTask(Context context, String Url, String title, boolean showDialog)
	{
		super(context, Url, title, true);
		this.context = context;
		this.dialogTitle = title;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute()
	{
		if (context != null && showDialog)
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
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}
}
