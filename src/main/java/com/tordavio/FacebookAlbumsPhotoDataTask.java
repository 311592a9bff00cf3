/*
 * Reads a page of photos from a no-cookie request whose JSON object holds a "data" array and
 * possibly "paging". Every array element is appended to the caller's list as a
 * ClassFacebookAlbumsPhotosDetail, whose full and thumbnail URLs are both the element's "source".
 * Paging is written into the static EditUserActivity.nextPageUrl, so a caller reads it from there
 * after the task ends.
 */
package com.tordavio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.custom.ClassFacebookAlbumsPhotosDetail;
import com.custom.JSONParser;
import com.soltedex.EditUserActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumsPhotoDataTask extends AsyncTask<String[], Void, Void>
{
	private Context context;
	private String Url = "";
	/**
	 * This initial list is overwritten by the constructor, so results go to the list the caller
	 * passed in.
	 */
	private ArrayList<ClassFacebookAlbumsPhotosDetail> arrayList = new ArrayList<ClassFacebookAlbumsPhotosDetail>();

	public FacebookAlbumsPhotoDataTask(Context context, String Url, ArrayList<ClassFacebookAlbumsPhotosDetail> arrayList) 
	{
		this.context = context;
		this.arrayList = arrayList;
		this.Url = Url;	
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}
	
	@Override
	protected Void doInBackground(String[]... params) 
	{
		// With a null response nothing is parsed, and the list and nextPageUrl stay as they were.
		String result = JSONParser.getJSONResponseFromUrlWithOutCookie(Url, context);
		if(result != null)
		{
			parceJsonResponse(result);
		}
		return null;
	}
	
	private void parceJsonResponse(String result) 
	{
		try 
		{
			JSONObject mainJsonObject = new JSONObject(result);
			JSONArray jsonArray = mainJsonObject.getJSONArray("data");
			Log.w("log_tag","Json Array Size..."+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ClassFacebookAlbumsPhotosDetail classFacebookAlbumsPhotosDetail = new ClassFacebookAlbumsPhotosDetail();
				classFacebookAlbumsPhotosDetail.id = jsonObject.getString("id");
				classFacebookAlbumsPhotosDetail.image_url = jsonObject.getString("source");
				classFacebookAlbumsPhotosDetail.thumbImage_url = jsonObject.getString("source");
				arrayList.add(classFacebookAlbumsPhotosDetail);
			}
			
			// A present paging.next becomes the next URL; a missing "paging" or "next" sets an
			// empty string.
			if(mainJsonObject.has("paging"))
			{
				JSONObject jsonObject=mainJsonObject.getJSONObject("paging");
				if(jsonObject.has("next"))
				{
					EditUserActivity.nextPageUrl= jsonObject.getString("next");	
				}
				else
				{
					EditUserActivity.nextPageUrl = "";
				}
			}
			else
			{
				EditUserActivity.nextPageUrl = "";
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
	}
}
