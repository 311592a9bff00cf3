/*
 * Fetches one user's profile JSON from a URL on a background thread and unpacks it into the
 * caller's ClassUserDetail, or puts an error message into the caller's ClassResponseDetail.
 * onPreExecute can show a non-cancelable progress dialog, which onPostExecute or onCancelled
 * dismisses. doInBackground downloads the text through JSONParser and passes it to
 * parceJsonResponse. That method fills the profile fields and adds each flight's airline name and
 * logo from DatabaseHelper. It then sorts flights by arrival, marks a date header wherever the
 * departure day changes, and groups the flights under those headers, with the group holding the
 * latest arrivals first. No callback is made, so the caller sees results only by reading the two
 * objects it passed in.
 */
package com.tordavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.custom.ClassFlightDetail;
import com.custom.ClassFlightDetailDesc;
import com.custom.ClassResponseDetail;
import com.custom.ClassUserDetail;
import com.custom.DatabaseHelper;
import com.custom.Global;
import com.custom.JSONParser;
import com.custom.MySharedPrefrence;
import com.soltedex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailDataTask extends AsyncTask<String[], Void, Void>
{
	/**
	 * Endpoint read in doInBackground; the whole response comes from this single request.
	 */
	private String Url = "";
	/**
	 * Output for failures: a server "error" status or any JSONException sets isAnyMessage and
	 * message here.
	 */
	private ClassResponseDetail classResponseDetail;
	private String dialogTitle = "";
	private ProgressDialog mDialog;
	private Context context;
	/**
	 * This initializer is always replaced by the constructor argument, so parsed data lands in the
	 * caller's object.
	 */
	private ClassUserDetail classUserDetail = new ClassUserDetail();
	private String userId;
	/**
	 * When false, mDialog stays null, and both dismiss paths test this flag before touching it.
	 */
	private boolean showDialog;
	/**
	 * Opened only while the flights list is being read, to look up airline names and logos by
	 * airline code.
	 */
	private DatabaseHelper databaseHelper;

	public UserDetailDataTask(Context context, String Url, String userId, String dialogTitle,
			boolean showDialog, ClassUserDetail classUserDetail,
			ClassResponseDetail classResponseDetail)
	{
		this.showDialog = showDialog;
		this.dialogTitle = dialogTitle;
		this.context = context;
		this.Url = Url;
		this.userId = userId;
		this.classUserDetail = classUserDetail;
		this.classResponseDetail = classResponseDetail;
		// Creating the helper does not open it; openDataBase is called only if the response has a
		// flightsList.
		databaseHelper = new DatabaseHelper(context);
	}

	@Override
	protected void onPreExecute()
	{
		// Without a context no dialog can be built, so the task runs silently even if showDialog
		// is true.
		if (context != null)
		{
			if (showDialog)
			{
				mDialog = new ProgressDialog(context);
				mDialog.setTitle(context.getResources().getString(R.string.app_name));
				mDialog.setMessage(dialogTitle);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setCancelable(false);
				mDialog.show();
			}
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
	protected Void doInBackground(String[]... arg0)
	{
		// A null result leaves both output objects untouched, so the caller sees neither data nor
		// an error message.
		String result = JSONParser.getJSONResponseFromUrl(Url, context);
		if (result != null)
		{
			parceJsonResponse(result);
		}
		return null;
	}

	private void parceJsonResponse(String result)
	{
		JSONObject jsonObject;
		try
		{
			// JSON Parsing of data
			Log.w("log_tag", "result length = " + result.length());
			jsonObject = new JSONObject(result);
			String imageBaseUrl = MySharedPrefrence.getImageBaseUrl(context);
			// An "error" status only copies the server message; no user field is written in that
			// case.
			if (jsonObject.has("status") && jsonObject.getString("status").equals("error"))
			{
				classResponseDetail.isAnyMessage = true;
				classResponseDetail.message = jsonObject.getString("message");
			} else
			{
				// The id comes from the constructor, not from the JSON.
				classUserDetail.id = userId;
				classUserDetail.firstName = jsonObject.getString("firstName");
				classUserDetail.lastName = jsonObject.getString("lastName");
				classUserDetail.miles = jsonObject.getString("miles");
				classUserDetail.gender = jsonObject.getString("sex");
				classUserDetail.email = jsonObject.getString("email");
				classUserDetail.aboutMe = jsonObject.getString("aboutMe");
				// getInt throws JSONException if the value is not numeric, which sends control to
				// the generic failure message.
				classUserDetail.messagingVisibility = jsonObject
						.getInt("messagingVisibility");
				// A blocked user gets visibility 0 whatever the server sent; the value is trimmed
				// before the test.
				if (jsonObject.getString("isBlocked").trim().equals("true"))
				{
					classUserDetail.messagingVisibility = 0;
				}
				classUserDetail.password = jsonObject.getString("password");

				classUserDetail.imageName = jsonObject.getString("picture");

				// This is the only optional profile key; every other getString here throws if its
				// key is absent.
				if (jsonObject.has("additionalPicturesList"))
				{
					classUserDetail.additionalPicturesList = jsonObject
							.getString("additionalPicturesList");
				}

				classUserDetail.jobName = jsonObject.getString("position");
				classUserDetail.companyName = jsonObject.getString("work");
				// A picture value containing "facebook" is used as-is; any other value is a file
				// name and gets the image base URL from shared preferences as a prefix.
				if (jsonObject.getString("picture").contains("facebook"))
				{
					classUserDetail.imageMain = jsonObject.getString("picture");
				} else
				{
					classUserDetail.imageMain = imageBaseUrl
							+ jsonObject.getString("picture");
				}
				classUserDetail.facebookId = jsonObject.getString("facebookId");
				classUserDetail.facebookKeepAlive = jsonObject
						.getString("facebookKeepAlive");
				classUserDetail.isBlocked = (jsonObject.getString("isBlocked")
						.equals("true"));

				if (jsonObject.has("flightsList"))
				{
					JSONArray mainarray = jsonObject.getJSONArray("flightsList");
					// The database must be open for the airline lookups; it is closed after the
					// loop, or in the catch block if a flight entry fails to parse.
					databaseHelper.openDataBase();
					for (int i = 0; i < mainarray.length(); i++)
					{
						JSONObject flightJsonObject = mainarray.getJSONObject(i);
						ClassFlightDetailDesc classFlightDetailDesc = new ClassFlightDetailDesc();
						classFlightDetailDesc.flightcode = flightJsonObject
								.getString("flightcode");
						classFlightDetailDesc.departureDateTime = flightJsonObject
								.getString("departureDateTime");
						classFlightDetailDesc.arrivalDateTime = flightJsonObject
								.getString("arrivalDateTime");
						classFlightDetailDesc.airporttocode = flightJsonObject
								.getString("to");
						classFlightDetailDesc.airportfromcode = flightJsonObject
								.getString("from");
						classFlightDetailDesc.status = flightJsonObject
								.getString("status");
						classFlightDetailDesc.flightInstanceID = flightJsonObject
								.getString("flightInstanceID");
						// Both instants fall back to the current time when the text does not
						// parse, so a malformed flight sorts among the flights that arrive around
						// now.
						classFlightDetailDesc.arrivalMilliSeconds = convertTimeToMSecond(flightJsonObject
								.getString("arrivalDateTime"));
						classFlightDetailDesc.departureMilliSeconds = convertTimeToMSecond(flightJsonObject
								.getString("departureDateTime"));

						classFlightDetailDesc.airlinecode = flightJsonObject
								.getString("airlineCode");
						classFlightDetailDesc.nbSkycheckers = flightJsonObject
								.getString("nbSkycheckers");
						classFlightDetailDesc.departuretime = getTime(classFlightDetailDesc.departureDateTime);
						classFlightDetailDesc.arrivaltime = getTime(classFlightDetailDesc.arrivalDateTime);
						classFlightDetailDesc.airline = databaseHelper
								.getAirlineName(classFlightDetailDesc.airlinecode);
						classFlightDetailDesc.airlineLogo = databaseHelper
								.getAirlineImageUrl(classFlightDetailDesc.airlinecode);
						// Flights are appended, so any entries already in the caller's list
						// remain.
						classUserDetail.arrayListFlightDetailDescs
								.add(classFlightDetailDesc);
					}
					databaseHelper.close();
					// Sorting uses arrival time, while the header logic below compares departure
					// days.
					Collections.sort(classUserDetail.arrayListFlightDetailDescs,
							new CustomComparator1());
					// With one flight the loop below never runs, because its bound is size minus
					// one, so the only flight gets its header here.
					if (classUserDetail.arrayListFlightDetailDescs.size() == 1)
					{
						classUserDetail.arrayListFlightDetailDescs.get(0).isHeaderVisible = true;
						classUserDetail.arrayListFlightDetailDescs.get(0).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
								.get(0).departureMilliSeconds);
					}
					// Mark a date header on each flight whose departure day differs from the previous one
					for (int i = 0; i < classUserDetail.arrayListFlightDetailDescs
							.size() - 1; i++)
					{
						// The first flight always heads a group; the comparison of flights 0 and 1
						// is skipped here and done after the loop.
						if (i == 0)
						{
							classUserDetail.arrayListFlightDetailDescs.get(i).isHeaderVisible = true;
							classUserDetail.arrayListFlightDetailDescs.get(i).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
									.get(i).departureMilliSeconds);
						} else
						{
							// Year, month and day are compared in the default time zone, so this
							// amounts to comparing calendar days.
							if (getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
									.get(i).departureMilliSeconds) == getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
									.get(i + 1).departureMilliSeconds))
							{
								if (getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
										.get(i).departureMilliSeconds) == getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
										.get(i + 1).departureMilliSeconds))
								{
									if (getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
											.get(i).departureMilliSeconds) != getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
											.get(i + 1).departureMilliSeconds))
									{
										// The increment and decrement let the same accessor chain
										// address flight i+1, leaving the loop index unchanged.
										i++;
										classUserDetail.arrayListFlightDetailDescs.get(i).isHeaderVisible = true;
										classUserDetail.arrayListFlightDetailDescs.get(i).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
												.get(i).departureMilliSeconds);
										i--;
									}
								} else
								{
									i++;
									classUserDetail.arrayListFlightDetailDescs.get(i).isHeaderVisible = true;
									classUserDetail.arrayListFlightDetailDescs.get(i).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
											.get(i).departureMilliSeconds);
									i--;
								}
							} else
							{
								i++;
								classUserDetail.arrayListFlightDetailDescs.get(i).isHeaderVisible = true;
								classUserDetail.arrayListFlightDetailDescs.get(i).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
										.get(i).departureMilliSeconds);
								i--;
							}
						}

					}
					// Handles the pair skipped by the i == 0 branch: flight 1 gets a header only
					// if it departs on a different day from flight 0.
					if (classUserDetail.arrayListFlightDetailDescs.size() > 1)
					{
						boolean setHeader = false;
						if (getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
								.get(0).departureMilliSeconds) == getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
								.get(1).departureMilliSeconds))
						{
							if (getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
									.get(0).departureMilliSeconds) == getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
									.get(1).departureMilliSeconds))
							{
								if (getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
										.get(0).departureMilliSeconds) != getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs
										.get(1).departureMilliSeconds))
								{
									setHeader = true;
								}
							} else
							{
								setHeader = true;
							}
						} else
						{
							setHeader = true;
						}
						if (setHeader)
						{
							classUserDetail.arrayListFlightDetailDescs.get(1).isHeaderVisible = true;
							classUserDetail.arrayListFlightDetailDescs.get(1).headerTitle = convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs
									.get(1).departureMilliSeconds);
						}
					}
					// Group flights under their date headers
					for (int i = 0; i < classUserDetail.arrayListFlightDetailDescs
							.size(); i++)
					{
						// One group per header. For four flights with headers on 0 and 2, this
						// yields groups [0,1] and [2,3], since flight 0 always has a header.
						ClassFlightDetail classFlightDetail = new ClassFlightDetail();
						if (classUserDetail.arrayListFlightDetailDescs.get(i).isHeaderVisible)
						{
							classFlightDetail.header = classUserDetail.arrayListFlightDetailDescs
									.get(i).headerTitle;
							classFlightDetail.headerMilliSeconds = classUserDetail.arrayListFlightDetailDescs
									.get(i).departureMilliSeconds;
						}
						classFlightDetail.arrayListDescs.add(classUserDetail.arrayListFlightDetailDescs
								.get(i));
						for (int j = i + 1; j < classUserDetail.arrayListFlightDetailDescs
								.size()
								&& !classUserDetail.arrayListFlightDetailDescs.get(j).isHeaderVisible; j++)
						{
							classFlightDetail.arrayListDescs.add(classUserDetail.arrayListFlightDetailDescs
									.get(j));
							// Advancing i past each absorbed flight makes the outer loop resume at
							// the next header.
							i++;
						}


						classUserDetail.arrayListFlightDetail.add(classFlightDetail);
					}
				}
				// Only the group order is reversed, so the latest group comes first while flights
				// inside each group stay in ascending arrival order; this also runs when there is
				// no flightsList.
				Collections.reverse(classUserDetail.arrayListFlightDetail);
			}

		} catch (JSONException e)
		{
			// Fields assigned before the failure stay in classUserDetail; the server message is
			// not used and the generic failure text is set instead.
			databaseHelper.close();
			classResponseDetail.isAnyMessage = true;
			classResponseDetail.message = Global.WebServiceFailMessage;
			e.printStackTrace();
		}
	}

	/**
	 * Parses the back end's 24-hour date-time ("HH"). If parsing fails, this returns the current
	 * time in milliseconds.
	 */
	private long convertTimeToMSecond(String string)
	{
		// The date part uses colons, e.g. "05:03:<year> 14:30:00"; parsing uses the default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
		Date convertedDate = new Date();

		try
		{
			convertedDate = dateFormat.parse(string);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return convertedDate.getTime();
	}

	private String convertMilliSecondToDateString(long departureMilliSeconds)
	{
		// Produces text like "Mar 05, <year>" in the default locale; this string becomes the group
		// header.
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(departureMilliSeconds);
		return formatter.format(calendar.getTime());
	}

	private int getDayFormMilliSecond(long departureMilliSeconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(departureMilliSeconds);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	private int getMonthFormMilliSecond(long departureMilliSeconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(departureMilliSeconds);
		// Calendar.MONTH is zero-based, which is harmless here because it is used only for
		// equality tests.
		return calendar.get(Calendar.MONTH);
	}

	private int getYearFormMilliSecond(long departureMilliSeconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(departureMilliSeconds);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Orders flights by ascending arrival instant, using the natural ordering of the value
	 * getarrivalMilliSeconds returns.
	 */
	public class CustomComparator1 implements Comparator<ClassFlightDetailDesc>
	{
		@Override
		public int compare(ClassFlightDetailDesc object1, ClassFlightDetailDesc object2)
		{
			return object1.getarrivalMilliSeconds().compareTo(
					object2.getarrivalMilliSeconds());
		}
	}

	private String getTime(String dateTime)
	{
		String time = "";
		DateFormat srcDf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
		// A source time of "14:30:00" becomes "02:30 PM" and then "02:30PM" once spaces are
		// removed; the AM/PM text follows the default locale.
		DateFormat destDf = new SimpleDateFormat("hh:mm a");
		Date date;
		try
		{
			date = srcDf.parse(dateTime);
			time = destDf.format(date).replace(" ", "");
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		// Returns an empty string when the input does not match the source pattern.
		return time;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		try
		{
			// Any exception thrown while dismissing is swallowed, so a failed dismiss never
			// reaches the caller.
			if (showDialog && mDialog != null)
			{
				mDialog.dismiss();
			}
		} catch (Exception e)
		{
		}
	}
}
