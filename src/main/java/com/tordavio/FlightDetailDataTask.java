/*
 * Fetches one flight's details with JSONParser's cookie call and copies them into the caller's
 * ClassFlightDetailDesc. The airline name is looked up through DatabaseHelper from the response's
 * airline code. A non-cancelable progress dialog is shown whenever context is non-null. It is
 * dismissed after the task finishes or when the task is cancelled.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.custom.ClassFlightDetailDesc;
import com.custom.DatabaseHelper;
import com.custom.JSONParser;
import com.soltedex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightDetailDataTask extends AsyncTask<String[], Void, Void> 
{
	private ProgressDialog mDialog;
	private String Url = "";
	private Context context;
	private String dialogTitle = "";
	private ClassFlightDetailDesc classFlightDetailDesc;
	private DatabaseHelper databaseHelper;

	public FlightDetailDataTask(Context context,String Url, String title,ClassFlightDetailDesc 
			classFlightDetailDesc) 
	{
		this.dialogTitle = title;
		this.context = context;
		this.Url = Url;
		this.classFlightDetailDesc = classFlightDetailDesc;
		// The helper is built once in the constructor, then opened and closed around each parse.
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
			if (mDialog != null)
			{
				mDialog.dismiss();
			}
		super.onCancelled();

	}

	@Override
	protected Void doInBackground(String[]... params) 
	{
		// A null response leaves classFlightDetailDesc unchanged.
		String result = JSONParser.getJSONResponseFromUrl(Url, context);
		if (result != null)
		{

			parceJsonResponse(result);
		}
		
		return null;
		
	}

	private void parceJsonResponse(String result)
	{
		try 
		{
			Log.w("log_tag", "result = "+result);
			JSONObject jsonObject = new JSONObject(result);
			
			// A missing key ends parsing in the catch, which closes the database. Fields set before
			// it stay filled, and later ones keep their old values.
			databaseHelper.openDataBase();
			// The airline name comes from the local database, keyed by airlineCode, not from the
			// JSON itself.
			classFlightDetailDesc.airline = databaseHelper.getAirlineName(jsonObject.getString("airlineCode"));
			classFlightDetailDesc.airportfromcode = jsonObject.getString("departureAirportCode");
			classFlightDetailDesc.airporttocode = jsonObject.getString("arrivalAirportCode");
			// For airlineCode "AB" and flightNumber "123", flightcode becomes "AB-123".
			classFlightDetailDesc.flightcode = jsonObject.getString("airlineCode")
												+ "-" + jsonObject.getString("flightNumber");
			classFlightDetailDesc.flightInstanceID = jsonObject.getString("instanceID");
			classFlightDetailDesc.arrivaltime = jsonObject.getString("arrivalTime");
			classFlightDetailDesc.departuretime = jsonObject.getString("departureTime");
			databaseHelper.close();
		} 
		catch (JSONException e)
		{
			// The database is closed on this path too, so a JSONException does not leave it open.
			databaseHelper.close();
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		// Dismissal errors are ignored by the empty catch.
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
