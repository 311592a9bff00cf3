/*
 * Fetches a seat map and fills arrayListSeatDetails with ClassSeatDetail entries sorted by seat
 * code, or stores a server message in classResponseDetail. Those two objects either come from the
 * caller (first constructor) or are created fresh for a subclass to read (second constructor). The
 * raw response string is also returned as the task result, but onPostExecute does nothing with it.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.custom.ClassResponseDetail;
import com.custom.ClassSeatDetail;
import com.custom.Global;
import com.custom.JSONParser;
import com.custom.MySharedPrefrence;
import com.soltedex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTaskSeatMapCode extends AsyncTask<String[], Void, String>
{
	private ProgressDialog mDialog;
	private Context context;
	boolean showDialogContinue = false;
    boolean showCustomDialog = false;
	private String requestString = "";	
	boolean isSetCookie = false;
	protected ClassResponseDetail classResponseDetail;
	protected ArrayList<ClassSeatDetail> arrayListSeatDetails;
	
	/**
	 * Seats and messages go into the caller's own list and holder, so the caller sees them once
	 * the task finishes; mDialog stays null here.
	 */
	public DataTaskSeatMapCode(Context context  ,String Url , String title,boolean isSetCookie,ArrayList<ClassSeatDetail> arrayList,ClassResponseDetail classResponseDetail)
	{
		this.isSetCookie = isSetCookie;
		this.showDialogContinue = false;
		this.showCustomDialog = false;
		this.context = context;
		this.requestString = Url;
		this.arrayListSeatDetails = arrayList;
		this.classResponseDetail = classResponseDetail;
	}
	
	/**
	 * Dialog must not be null, because its title is set here. The seats and any message go to a
	 * new list and response holder, which a subclass reads.
	 */
	public DataTaskSeatMapCode(Context context , String Url, boolean showCustomDialog , boolean showDialog, ProgressDialog Dialog,boolean isSetCookie)
	{
		this.isSetCookie = isSetCookie;
		this.context = context ;
		this.requestString = Url;
		this.showCustomDialog = showCustomDialog;
		this.showDialogContinue = showDialog;
		this.mDialog = Dialog;
		this.mDialog.setTitle(context.getResources().getString(R.string.app_name));
		this.arrayListSeatDetails = new ArrayList<ClassSeatDetail>();
		this.classResponseDetail = new ClassResponseDetail();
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
			if(isSetCookie)
			{
				result = JSONParser.getJSONResponseFromUrl(requestString, context);
			}
			else
			{
				result = JSONParser.getJSONResponseFromUrlWithOutCookie(requestString, context);
			}
			// Parsing runs on the background thread, so the list and holder are written off the
			// main thread.
			if (result != null)
			{
				parceJsonResponse(result);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The raw text is returned even when parsing failed, so a non-null result does not mean
		// seats were read; classResponseDetail.isAnyMessage says which.
		return result;
	}

	private void parceJsonResponse(String result)
	{
		// The branch depends on a '[' appearing anywhere in the text, not only at the start. An
		// object whose text holds '[' goes down the array path, fails as an array and ends with
		// the generic fail message.
		if(result.contains("["))
    	{
			
	        try 
	        {
	        	// Cleared first, so a fully parsed array leaves isAnyMessage false.
	        	classResponseDetail.isAnyMessage = false;
	        	String baseUrl = MySharedPrefrence.getImageBaseUrl(context);
	        	JSONArray jsonArray = new JSONArray(result);
	        	for (int i = 0; i < jsonArray.length(); i++)
    			{
    				JSONObject jsonObject = jsonArray.getJSONObject(i);
    				ClassSeatDetail classSeatDetail = new ClassSeatDetail();
    				// A URL containing "facebook" is kept as given; any other value is trimmed and
    				// appended to the trimmed image base URL from MySharedPrefrence.
    				if(jsonObject.getString("pictureURL").contains("facebook"))
    				{
    					classSeatDetail.pictureURL = jsonObject.getString("pictureURL");
    				}
    				else
    				{
    					classSeatDetail.pictureURL = baseUrl.trim()+jsonObject.getString("pictureURL").trim();	
    				}
    				
    				classSeatDetail.userId = jsonObject.getString("userId");
    				classSeatDetail.firstName = jsonObject.getString("firstName");
    				classSeatDetail.lastName = jsonObject.getString("lastName");
    				
    				classSeatDetail.seatCode = jsonObject.getString("seatCode");
    				classSeatDetail.city = jsonObject.getString("city");
    				// Seat code "X" skips the split, so seatCharacter and seatNumber keep
    				// ClassSeatDetail's defaults. For "12c", stripping digits gives "C" and
    				// stripping non-digits gives 12.
    				if(!classSeatDetail.seatCode.equals("X"))
    				{
    					classSeatDetail.seatCharacter = jsonObject.getString("seatCode").replaceAll("[0-9]", "").toUpperCase();
    					// parseInt throws NumberFormatException if no digits remain. The catch below
    					// then reports the failure; the seats added so far stay in the list, unsorted.
    					classSeatDetail.seatNumber = Integer.parseInt(jsonObject.getString("seatCode").replaceAll("\\D+","").trim());
    				}
    				
    				arrayListSeatDetails.add(classSeatDetail);
    			}
	        	// The list is sorted in place, once, after every element has parsed.
	        	Collections.sort(arrayListSeatDetails, new CustomComparator());
	        } 
	        catch (Exception e)
	        {
	        	// Any parsing error replaces the message with Global.WebServiceFailMessage and sets
	        	// isAnyMessage.
	        	classResponseDetail.isAnyMessage = true;
	    		classResponseDetail.message = Global.WebServiceFailMessage;
	            e.printStackTrace();    
	        }
	        
    	}
    	else
    	{
    		JSONObject jsonObject = null;
			try
			{
				// Any non-array text is read as an object with a "message" key, and isAnyMessage
				// is set whatever that message says.
				jsonObject = new JSONObject(result);
				classResponseDetail.isAnyMessage = true;
	    		classResponseDetail.message = jsonObject.getString("message");
			}
			catch (JSONException e)
			{
				// Text that is neither an array nor an object with "message" ends here with the
				// generic fail message.
				classResponseDetail.isAnyMessage = true;
	    		classResponseDetail.message = Global.WebServiceFailMessage;
				e.printStackTrace();
			}
			
    		
    	}
	}

	@Override
	protected void onPostExecute(String result) 
	{
	}
	
	/**
	 * Orders seats by calling compareTo on their getseatCode() values. As an inner, non-static
	 * class, each instance holds a reference to the enclosing task.
	 */
	public class CustomComparator implements Comparator<ClassSeatDetail>
	{
	    @Override
	    public int compare(ClassSeatDetail o1, ClassSeatDetail o2)
	    {
	        return o1.getseatCode().compareTo(o2.getseatCode());
	    }
	}
}
