/*
 * Downloads an ad list with JSONParser's cookie call and turns each array element into a
 * ClassAdsDetail. Each one is appended to HomeActivity.arrayList on the background thread. A
 * non-cancelable progress dialog is shown in onPreExecute only when showDialog is set and context
 * is non-null. It is dismissed in onPostExecute, or in onCancelled when the task is cancelled.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.custom.ClassAdsDetail;
import com.custom.ClassResponseDetail;
import com.custom.JSONParser;
import com.soltedex.HomeActivity;
import com.soltedex.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTaskListAds extends AsyncTask<String[], Void, Void> 
{
	private ProgressDialog mDialog;
	private Context context;
	private boolean showDialog;
	private ClassResponseDetail classResponseDetail;
	private String dialogTitle = "";
	private String Url="";

	private String userId;

	public static ArrayList<ClassAdsDetail> arrayListAdsDetails;

	
	public DataTaskListAds(Context context, String Url, String title , boolean showDialog)
	{
		this.showDialog = showDialog;
		this.dialogTitle = title;
		this.context = context;
		this.Url=Url;
	}

	@Override
	protected void onPreExecute() 
	{
  		// Without a context or with showDialog off, mDialog stays null, and both dismiss checks
  		// rely on that.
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
		if (showDialog && mDialog != null)
		{
			mDialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(String[]... params) 
	{
		Log.e("request","requesting");
		// A null response skips parsing and leaves HomeActivity.arrayList as it was.
		String result = JSONParser.getJSONResponseFromUrl(Url, context);
		if (result != null)
		{
			parceJsonResponse(result);
		}
		
		return null;
	}

	/**
	 * Expects a top-level JSON array whose elements each hold label, type, url_pic, url_ad and
	 * keywords. A missing key throws JSONException at that element, and the elements before it
	 * stay added.
	 */
	private void parceJsonResponse(String result) 
	{
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ClassAdsDetail classAdsDetail = new ClassAdsDetail();
				classAdsDetail.label = jsonObject.getString("label");
				classAdsDetail.type = jsonObject.getString("type");
				classAdsDetail.url_pic = jsonObject.getString("url_pic");
				classAdsDetail.url_ad = jsonObject.getString("url_ad");
				classAdsDetail.keywords = jsonObject.getString("keywords");
				// Items are only appended here, never cleared, so running the task twice adds the
				// same ads twice.
				HomeActivity.arrayList.add(classAdsDetail);
			}
		}
		 catch (JSONException e)
		 {
			Log.e("masla","masla");
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		// Errors from dismiss are swallowed by the empty catch.
		try
		{
			if (showDialog && mDialog != null)
			{
				mDialog.dismiss();
			}
		}
		catch(Exception e)
		{
			
		}
	}

}
