/*
 * Loads one page of album photos from a JSON object with a "data" array and an optional "paging"
 * object, fetched without cookies. Each element becomes a ClassFacebookAlbumsPhotosDetail added to
 * the caller's list, with both image URLs taken from "source". The next page's URL is stored in
 * the static EditUserActivity.nextPageUrl, which is empty when there is none.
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

public class FacebookAlbumsCoverPhotoDataTask extends AsyncTask<String[], Void, Void>
{
	private Context context;
	private String Url = "";
	/**
	 * The constructor replaces this initial list with its argument, so photos land in the caller's
	 * list.
	 */
	private ArrayList<ClassFacebookAlbumsPhotosDetail> arrayList = new ArrayList<ClassFacebookAlbumsPhotosDetail>();

	public FacebookAlbumsCoverPhotoDataTask(Context context, String Url, ArrayList<ClassFacebookAlbumsPhotosDetail> arrayList) 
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
		// A null response skips parsing, leaving both the list and nextPageUrl untouched.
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
			
			// nextPageUrl gets paging.next when that key exists and an empty string otherwise, so
			// an empty value marks the last page.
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
