/*
 * Shows the signed-in user's message conversations as a paged, searchable list, fetching pages
 * from the web service and keeping a copy of each message in the local database.
 * requestForGetMessage fetches one page; its callback appends the parsed rows to
 * arrayListMessageDetailsMain and writes them through DatabaseHelper. Offline, or when the reply
 * is not a JSON array, the list is rebuilt from the database instead. setRefreshData then copies
 * the rows that match the search box into arrayListMessageDetailsSearch, which MessageListAdapter
 * shows along with a footer row. Pull-to-refresh and scroll-end both call requestForGetMessage and
 * coordinate through isLoadingComplete, isLoadFistTime and isFromPullToRefresh, and tapping a row
 * marks it read and opens MessageActivity.
 */
package com.soltedex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.custom.ClassMenuMessageDetail;
import com.custom.DatabaseHelper;
import com.custom.Global;
import com.custom.MyPullToRefreshListView;
import com.custom.MySharedPrefrence;
import com.custom.MyUtility;
import com.tordavio.DataTaskNoProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuMessageFragment extends SherlockFragment {

	private MyPullToRefreshListView lvMessage;
	private EditText etSearch;
	private ImageView ivCancel;

	private LinearLayout llData, llNoData;

	/**
	 * pageIndex is the next page to request and lastIndex is the last page that returned rows, so
	 * after page 1 loads lastIndex is 1 and pageIndex is 2.
	 */
	private int pageIndex = 1, lastIndex = 0;

	/** Arraylist of MessageDetails and also for searching messages. */
	private ArrayList<ClassMenuMessageDetail> arrayListMessageDetailsMain = new ArrayList<ClassMenuMessageDetail>();
	/**
	 * The adapter reads this list. With a non-empty filter it holds new copies of the matching
	 * rows; with an empty filter it holds the same objects as the main list, so changes made
	 * through the adapter reach the main list only in that case.
	 */
	private ArrayList<ClassMenuMessageDetail> arrayListMessageDetailsSearch = new ArrayList<ClassMenuMessageDetail>();

	/** Adapter */
	private MessageListAdapter listAdapter;

	/** If data not loaded completely then this is false otherwise true */
	private boolean isLoadingComplete;

	/**
	 * Opened before, and closed after, each batch of writes in the page callback and each read in
	 * getDataFromDataBase.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * Holds only the latest paged request, so a new request can cancel one that is still running.
	 */
	private DataTaskNoProgressDialog dataTask;

	/**
	 * Public so that adapter rows can load user pictures; images are cached in memory and show the
	 * loading drawable while loading or when the URI is empty.
	 */
	public ImageLoader imageLoader;
	public DisplayImageOptions imageOptions;

	/** Manage footer messge */
	public static boolean isNoMoreDataFound = false;

	/** It is true when user will pull-to-refresh the data. */
	private boolean isFromPullToRefresh = true;

	/**
	 * True after a pull-to-refresh until the next load finishes; while it is
	 * true, reaching the end of the list reloads from the first page.
	 */
	private boolean isLoadFistTime = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_message, container, false);
		init(v);
		return v;
	}

	/**
	 * Every resume empties the list and reloads from page 1; isCallTwoTimes makes page 2 follow
	 * straight after it. The request starts before super.onResume.
	 */
	@Override
	public void onResume() {

		requestForGetMessage(true, true);
		super.onResume();
		Log.w("log_tag", "OnResume Of Message Menu...");
	}

	/** Here everything is initalized of widget UI */
	private void init(View v) {
		// The flag is static, so it is shared by every instance of this fragment; clearing it here
		// stops a new view from starting with the "No more data..." footer.
		isNoMoreDataFound = false;
		databaseHelper = new DatabaseHelper(getActivity());

		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.showImageForEmptyUri(R.drawable.loading)
				.showStubImage(R.drawable.loading).build();

		lvMessage = (MyPullToRefreshListView) v.findViewById(R.id.lvMessage);

		llData = (LinearLayout) v.findViewById(R.id.llData);
		llNoData = (LinearLayout) v.findViewById(R.id.llNoData);

		// The data panel is shown until a load or a search decides between it and the empty panel.
		llData.setVisibility(View.VISIBLE);
		llNoData.setVisibility(View.GONE);

		etSearch = (EditText) v.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke using the trimmed text; filtering works only on rows
				// already loaded and makes no request.
				setRefreshData(etSearch.getText().toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		ivCancel = (ImageView) v.findViewById(R.id.ivCancel);
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box restores the full list and picks the data or empty panel from
				// its size.
				etSearch.setText("");
				arrayListMessageDetailsSearch.clear();
				arrayListMessageDetailsSearch.addAll(arrayListMessageDetailsMain);
				if (arrayListMessageDetailsSearch.size() > 0) {
					llData.setVisibility(View.VISIBLE);
					llNoData.setVisibility(View.GONE);
				} else {
					llData.setVisibility(View.GONE);
					llNoData.setVisibility(View.VISIBLE);
				}
				listAdapter.notifyDataSetChanged();
			}
		});

		lvMessage
				.setOnRefreshListener(new MyPullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// isLoadFistTime makes a scroll-end that comes before this reload finishes
						// restart from page 1. isFromPullToRefresh hides the footer and lets the
						// final callback close the refresh header.
						isLoadFistTime = true;
						isNoMoreDataFound = false;
						isFromPullToRefresh = true;
						requestForGetMessage(true, true);
					}
				});

		lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
			// currentVisibleItemCount comes from onScroll and currentScrollState from
			// onScrollStateChanged; the check runs only when the scroll state changes.
			int currentVisibleItemCount = 0, currentScrollState;

			private void isScrollCompleted() {
				// A load starts whenever scrolling stops with a row visible. isLoadingComplete lets
				// only one load run at a time and is set back after the load finishes.
				if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
					// isLoadingComplete starts false and is set true only by the last callback of
					// a load, so no scroll load can start before the first load has finished.
					if (isLoadingComplete) {
						Log.v("log_tag", "Call Api on OnScrollEnd...");
						isLoadingComplete = false;
						isNoMoreDataFound = false;
						// After a pull-to-refresh the list is reloaded from page 1 (two pages);
						// otherwise the next page is added to the rows already loaded.
						if (isLoadFistTime) {
							requestForGetMessage(true, true);
						} else {
							requestForGetMessage(false, false);
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.currentVisibleItemCount = visibleItemCount;
			}
		});

		listAdapter = new MessageListAdapter(getActivity());
		lvMessage.setAdapter(listAdapter);

		// Resets the pull-to-refresh header so it does not start in the refreshing state.
		lvMessage.onRefreshComplete();
	}

	/**
	 * Fills the search list with the messages whose user name contains the
	 * given text (all messages when it is empty) and refreshes the list.
	 */
	private void setRefreshData(String name) {

		// Matching ignores case because both sides are upper-cased; for example "ann" matches
		// "Joanna". Every field is copied into a new object.
		if (!name.equals("")) {
			arrayListMessageDetailsSearch.clear();
			for (int i = 0; i < arrayListMessageDetailsMain.size(); i++) {
				if (arrayListMessageDetailsMain.get(i).userName.toUpperCase()
						.contains(name.toUpperCase())) {
					ClassMenuMessageDetail classMenuMessageDetail = new ClassMenuMessageDetail();
					classMenuMessageDetail.conversationID = arrayListMessageDetailsMain
							.get(i).conversationID;
					classMenuMessageDetail.isBocked = arrayListMessageDetailsMain
							.get(i).isBocked;
					classMenuMessageDetail.isRead = arrayListMessageDetailsMain
							.get(i).isRead;
					classMenuMessageDetail.message = arrayListMessageDetailsMain
							.get(i).message;
					classMenuMessageDetail.messageId = arrayListMessageDetailsMain
							.get(i).messageId;
					classMenuMessageDetail.pictureURL = arrayListMessageDetailsMain
							.get(i).pictureURL;
					classMenuMessageDetail.status = arrayListMessageDetailsMain
							.get(i).status;
					classMenuMessageDetail.userId = arrayListMessageDetailsMain
							.get(i).userId;
					classMenuMessageDetail.userName = arrayListMessageDetailsMain
							.get(i).userName;

					arrayListMessageDetailsSearch.add(classMenuMessageDetail);
				}
			}
			listAdapter.notifyDataSetChanged();
			if (arrayListMessageDetailsSearch.size() > 0) {
				llData.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
			} else {
				llData.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
			}
		} else {
			// An empty filter shows every loaded row, sharing the objects of the main list.
			arrayListMessageDetailsSearch.clear();
			arrayListMessageDetailsSearch.addAll(arrayListMessageDetailsMain);
			if (arrayListMessageDetailsSearch.size() > 0) {
				llData.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
			} else {
				llData.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests a page of messages. With isClearData the list starts again
	 * from the first page; with isCallTwoTimes the next page is requested
	 * right after this one.
	 */
	private void requestForGetMessage(boolean isClearData,
			final boolean isCallTwoTimes) {

		// i have to check the status of api task if it is already running then
		// i have to cancel it
		if (dataTask != null && dataTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			// A cancelled AsyncTask does not run onPostExecute, so only the newest request updates
			// the list and the flags.
			dataTask.cancel(true);
		}

		// Clearing restarts paging and empties the main list at once; the adapter is only notified
		// later, when setRefreshData runs.
		if (isClearData) {
			arrayListMessageDetailsMain.clear();
			pageIndex = 1;
			lastIndex = 0;
		}

		// Skips a page already recorded as loaded; for example, if both are 3, page 4 is
		// requested.
		if (pageIndex == lastIndex)
			pageIndex += 1;

		String request = Global.URL + "action=getMessages&page=" + pageIndex;
		Log.w("log_tag", "Home Menu message request... " + request);
		dataTask = new DataTaskNoProgressDialog(getActivity(), request, true) {

			// Runs on the UI thread, so it can change the lists, views and flags directly.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					Log.w("log_tag", "Home Menu message result = " + result);
					String baseUrl = MySharedPrefrence
							.getImageBaseUrl(getActivity());

					// A null or empty reply parses nothing and leaves the panels as they are, but
					// the follow-up step below still runs.
					if (result != null && result.length() > 0) {
						// Only a reply that starts with '[' is read as a page of messages; any
						// other reply rebuilds the list from the database.
						if (result.charAt(0) == '[') {
							JSONArray jsonArray = new JSONArray(result);
							// An empty array means there are no more pages: the footer switches to
							// "No more data..." and pageIndex does not move.
							if (jsonArray.length() > 0) {
								databaseHelper.openDataBase();
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsObj = jsonArray
											.getJSONObject(i);
									ClassMenuMessageDetail classMenuMessageDetail = new ClassMenuMessageDetail();
									classMenuMessageDetail.conversationID = jsObj
											.getString("conversationID");
									classMenuMessageDetail.isBocked = jsObj
											.getBoolean("isBocked ");
									classMenuMessageDetail.isRead = jsObj
											.getBoolean("isRead ");
									classMenuMessageDetail.message = jsObj
											.getString("message");
									classMenuMessageDetail.messageId = jsObj
											.getString("messageId");
									// A picture URL containing "facebook" is used as given; any
									// other is prefixed with the stored image base URL, so "a.jpg"
									// becomes the base URL followed by "a.jpg".
									if (jsObj.getString("pictureURL").contains(
											"facebook")) {
										classMenuMessageDetail.pictureURL = jsObj
												.getString("pictureURL");
									} else {
										classMenuMessageDetail.pictureURL = baseUrl
												+ jsObj.getString("pictureURL");
									}
									classMenuMessageDetail.status = jsObj
											.getString("status");
									classMenuMessageDetail.userId = jsObj
											.getString("userId");
									classMenuMessageDetail.userName = jsObj
											.getString("userName").trim();
									arrayListMessageDetailsMain
											.add(classMenuMessageDetail);

									// The stored row is tagged with the current user id as myId,
									// and status is stored as a boolean that is true only when the
									// text is "1".
									ContentValues contentValues = new ContentValues();
									contentValues
											.put("conversationID",
													classMenuMessageDetail.conversationID);
									contentValues
											.put("isBocked",
													classMenuMessageDetail.isBocked);
									contentValues
											.put("isRead",
													classMenuMessageDetail.isRead);
									contentValues
											.put("message",
													classMenuMessageDetail.message);
									contentValues
											.put("pictureURL",
													classMenuMessageDetail.pictureURL);
									contentValues
											.put("messageId",
													classMenuMessageDetail.messageId);
									contentValues
											.put("myId",
													MySharedPrefrence
															.getUserId(getActivity()));
									contentValues
											.put("status",
													classMenuMessageDetail.status
															.equals("1"));
									contentValues
											.put("userId",
													classMenuMessageDetail.userId);
									contentValues
											.put("userName",
													classMenuMessageDetail.userName);
									// Each row is passed to addMessage together with its
									// messageId.
									databaseHelper.addMessage(
											classMenuMessageDetail.messageId,
											contentValues);
								}
								databaseHelper.close();

								// Records the page as loaded and moves to the next one; after page
								// 2, lastIndex is 2 and pageIndex is 3.
								lastIndex = pageIndex;
								pageIndex += 1;
							} else {
								isNoMoreDataFound = true;
								isLoadingComplete = true;
							}
						} else {
							getDataFromDataBase();
						}

						// The panel is chosen from the full list, not from the filtered one.
						if (arrayListMessageDetailsMain.size() > 0) {
							llData.setVisibility(View.VISIBLE);
							llNoData.setVisibility(View.GONE);
						} else {
							llData.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// A parse failure shows the service-failure alert and closes the refresh
					// header; the chaining step below still runs.
					MyUtility.setAlertMessage(getActivity(),
							Global.WebServiceFailMessage);
					lvMessage.onRefreshComplete();
					e.printStackTrace();
				}

				// The first call of a pair requests the next page without clearing and leaves
				// isLoadingComplete as it is, so scroll loads stay blocked until the second call
				// finishes. On resume this loads page 1 and then page 2.
				if (isCallTwoTimes) {
					requestForGetMessage(false, false);
					isLoadFistTime = false;
				} else {
					// A single call, or the second of a pair, closes the pull header once, allows
					// scroll loads again, clears the pull-to-refresh flag and reapplies the search
					// text to the new rows.
					if (isFromPullToRefresh) {
						isFromPullToRefresh = false;
						lvMessage.onRefreshComplete();
					}
					isLoadingComplete = true;
					isLoadFistTime = false;
					setRefreshData(etSearch.getText().toString());
				}
			}

			protected void onCancelled() {
				super.onCancelled();
			}
		};

		// Without a connection no request is sent and the list comes from the database, so the
		// flags that onPostExecute resets keep their current values.
		if (MyUtility.checkInternetConnection(getActivity()))
			dataTask.execute();
		else
			getDataFromDataBase();
	}

	/** This method is used for get data from database */
	public void getDataFromDataBase() {
		// Replaces the main list with every stored row for the current user id, sorts it with
		// CustomComparator, picks the panel, reapplies the search text and closes the refresh
		// header.
		databaseHelper.openDataBase();
		arrayListMessageDetailsMain.clear();
		Cursor cursor = databaseHelper.getMessage(""
				+ MySharedPrefrence.getUserId(getActivity()));
		// If the cursor is null the list stays empty and the empty panel is shown.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ClassMenuMessageDetail classMenuMessageDetail = new ClassMenuMessageDetail();
					// Integer columns are turned into strings by joining them to "", so the rows
					// have the same field types as those parsed from JSON.
					classMenuMessageDetail.conversationID = ""
							+ cursor.getInt(cursor
									.getColumnIndex("conversationID"));
					// Flag columns read as text count as true only when the text is "1".
					classMenuMessageDetail.isBocked = cursor.getString(cursor
							.getColumnIndex("isBocked"))
							.equals("1");
					classMenuMessageDetail.isRead = cursor.getString(cursor
							.getColumnIndex("isRead"))
							.equals("1");
					classMenuMessageDetail.message = cursor.getString(cursor
							.getColumnIndex("message"));
					classMenuMessageDetail.messageId = ""
							+ cursor.getInt(cursor
									.getColumnIndex("messageId"));
					classMenuMessageDetail.pictureURL = cursor
							.getString(cursor
									.getColumnIndex("pictureURL"));
					classMenuMessageDetail.status = cursor
							.getString(cursor
									.getColumnIndex("status"));
					classMenuMessageDetail.userId = ""
							+ cursor.getInt(cursor
									.getColumnIndex("userId"));
					classMenuMessageDetail.userName = cursor
							.getString(cursor
									.getColumnIndex("userName"));
					arrayListMessageDetailsMain.add(classMenuMessageDetail);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Collections.sort(arrayListMessageDetailsMain, new CustomComparator());
		databaseHelper.close();

		if (arrayListMessageDetailsMain.size() > 0) {
			llData.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
		} else {
			llData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
		setRefreshData(etSearch.getText().toString());
		lvMessage.onRefreshComplete();
	}

	/** This method will call when user opens any message */
	private void requsetForReadMessage(String sendingUserId) {
		// The reply is not read and nothing is sent when offline; the caller has already marked
		// the row read on the device.
		String request = Global.URL + "action=setAllMessagesRead&sendingUserID="
				+ sendingUserId;
		DataTaskNoProgressDialog dataTask = new DataTaskNoProgressDialog(
				getActivity(), request, true);
		if (MyUtility.checkInternetConnection(getActivity()))
			dataTask.execute();
	}

	/** I have write this class for sorting purpose */
	public class CustomComparator implements Comparator<ClassMenuMessageDetail> {
		/**
		 * Sorts rows in ascending order of getmcreatedDate, compared with compareTo.
		 */
		public int compare(ClassMenuMessageDetail o1, ClassMenuMessageDetail o2) {
			return o1.getmcreatedDate().compareTo(o2.getmcreatedDate());
		}
	}

	/**
	 * Adapter class of listview which i have used for display message with
	 * arrayListMessageDetailsSearch data
	 */
	private class MessageListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public MessageListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Adds one footer row after the messages when there is at least one, so 5 messages give 6
		 * rows with the footer at position 5; an empty list has no rows and no footer.
		 */
		public int getCount() {
			return arrayListMessageDetailsSearch.size() == 0 ? arrayListMessageDetailsSearch
					.size() : arrayListMessageDetailsSearch.size() + 1;
		}

		/**
		 * Valid only for positions below the size of the search list; getView never calls it for
		 * the footer position.
		 */
		public ClassMenuMessageDetail getItem(int position) {
			return arrayListMessageDetailsSearch.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view's tag, so the child views are looked
			// up only once for each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.row_menu_message,
						null);

				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holder.ivUserImage = (ImageView) convertView
						.findViewById(R.id.ivUserImage);
				holder.tvLoadingMessage = (TextView) convertView
						.findViewById(R.id.tvLoadingMessage);

				holder.llContentMessage = (LinearLayout) convertView
						.findViewById(R.id.llContentMessage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions inside the search list are messages; the one position past them is the
			// footer.
			if (position < arrayListMessageDetailsSearch.size()) {

				holder.tvLoadingMessage.setVisibility(View.GONE);
				holder.llContentMessage.setVisibility(View.VISIBLE);

				// A read row gets a white bubble and an unread row a blue one; a blocked row is
				// then set to gray, replacing either.
				if (getItem(position).isRead) {
					holder.tvMessage.setBackgroundResource(R.drawable.chat_bubble_white);
				}else{
					holder.tvMessage.setBackgroundResource(R.drawable.chatbg_blue);
				}
				
				if (getItem(position).isBocked) {
					holder.tvMessage
							.setBackgroundResource(R.drawable.chat_bubble_gray);
					
				}
				
				
				// Shown name: first name plus the initial of the last word, or the whole name when
				// it has no space
				int spaceIndex = -1;
				// Finds the last space; for "Mary Ann Lee" it is at index 8, so substring(0, 10)
				// shows "Mary Ann L".
				for (int i = 0; i < getItem(position).userName.length(); i++) {
					if (getItem(position).userName.charAt(i) == ' ') {
						spaceIndex = i;
					}
				}

				String name = spaceIndex < 0 ? getItem(position).userName
						: getItem(position).userName.substring(0, spaceIndex + 2);
				String message = getItem(position).message;

				imageLoader.displayImage(getItem(position).pictureURL,
						holder.ivUserImage, imageOptions);
				SpannableString ss1 = new SpannableString(name + "  "
						+ message);

				// Relative size spans multiply where they overlap, so the name is drawn at 1.5 ×
				// 0.6 = 0.9 of the text size and the message at 0.6.
				ss1.setSpan(new RelativeSizeSpan(1.5f), 0, (name.length()), 0);
				ss1.setSpan(new RelativeSizeSpan(0.6f), 0,
						(name + "  " + message).length(), 0);

				// An unblocked row shows the picture fully opaque with near-black text; a blocked
				// row shows the picture at alpha 100 of 255 and all its text in the
				// btn_email_signin color.
				if (!getItem(position).isBocked) {
					holder.ivUserImage.setAlpha(255);
					ss1.setSpan(
							new ForegroundColorSpan(
									Color.parseColor("#0A0A0A")), 0,
							(name + "  " + message).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					holder.ivUserImage.setAlpha(100);
					ss1.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.btn_email_signin)), 0, (name.length()),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_email_signin)),
							0, (name + "  " + message).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				

				holder.tvMessage.setText(ss1);

				// The listener is set again on every bind so that a recycled view opens the
				// message at its current position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Marks the row read on the device before the server call, so its bubble
						// turns white the next time it is drawn.
						if (!getItem(position).isRead) {
							getItem(position).isRead = true;
							requsetForReadMessage(getItem(position).userId);
						}

						// MessageActivity receives the other user's id, their blocked state and
						// their full name.
						Intent intent = new Intent(getActivity(),
								MessageActivity.class);
						intent.putExtra("userId", getItem(position).userId);
						intent.putExtra("isBlock", getItem(position).isBocked);
						intent.putExtra("userName", getItem(position).userName);

						startActivity(intent);
					}
				});
			} else {
				// The footer is filled only when there are messages, showing "Loading..." until an
				// empty page sets isNoMoreDataFound; during a pull-to-refresh it stays hidden.
				if (arrayListMessageDetailsSearch.size() > 0) {
					holder.tvLoadingMessage.setVisibility(View.VISIBLE);
					holder.llContentMessage.setVisibility(View.GONE);
					if (!isNoMoreDataFound) {
						holder.tvLoadingMessage.setText("Loading...");
					} else {
						holder.tvLoadingMessage.setText("No more data...");
					}
					if (isFromPullToRefresh) {
						holder.tvLoadingMessage.setVisibility(View.GONE);
						holder.llContentMessage.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

		/**
		 * Holds the child views of a row so that getView can reuse them through the view's tag.
		 */
		private class ViewHolder {
			LinearLayout llContentMessage;
			ImageView ivUserImage;
			TextView tvMessage, tvLoadingMessage;
		}
	}
}
