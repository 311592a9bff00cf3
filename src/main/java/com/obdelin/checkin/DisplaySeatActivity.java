/*
 * Shows the seat map of one flight instance and lets the user open the profile of anyone seated on
 * it. onCreate sends a user whose stored id is 0 to the login screen; otherwise init reads the
 * intent extras into flags and the flight description, may auto-post share messages, and starts
 * loading. In the notification flow the flight is fetched by id first and then the members request
 * runs; in the other flows the members request runs at once on the passed flight. The members
 * response fills arrayListSeatDetails, which setSeatDetail lays out as numbered rows of lettered
 * seats and setNoSeatDetail lays out as one strip for seat codes containing "X". Tapping a seat
 * fetches that user's full record, groups their flights under date headers and opens a profile
 * screen.
 */
package com.obdelin.checkin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.ClassAdsDetail;
import com.custom.ClassFlightDetail;
import com.custom.ClassFlightDetailDesc;
import com.custom.ClassResponseDetail;
import com.custom.ClassSeatDetail;
import com.custom.ClassUserDetail;
import com.custom.DatabaseHelper;
import com.custom.Global;
import com.custom.MyScrollView;
import com.custom.MyScrollView.ScrollViewListener;
import com.custom.MySharedPrefrence;
import com.custom.MyUtility;
import com.tordavio.DataTask;
import com.tordavio.DataTaskSeatMapCode;
import com.tordavio.FlightDetailDataTask;
import com.facebook.FacebookHelper;
import com.facebook.FacebookHelper.FacebookHelperListerner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltedex.HomeActivity;
import com.soltedex.LogInActivity;
import com.soltedex.OtherUserProfileActivity;
import com.soltedex.R;
import com.soltedex.UserProfileActivity;
import com.mivevel.MiveVel;
import com.mivevel.MiveVel.TWHelperListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplaySeatActivity extends Activity {

	private TextView btnClose, btnEdit, btnCheckin;
	private FacebookHelper fbHelper;
	private TextView tvArrName, tvArrTime, tvDepName, tvDepTime, tvTitle;
	private MiveVel miveVel;
	private DisplayImageOptions imageOptions;
	private LinearLayout llSeat,llNoSeat;
	private TextView  tvMessage;
	private ProgressDialog mDialog;
	/**
	 * Flight being shown; it comes from the intent or from requestForGetFlightDetail, and its seat
	 * fields are overwritten when the current user's seat is found, so the edit button hands
	 * SelectSeatActivity the user's current seat.
	 */
	private ClassFlightDetailDesc classFlightDetailDesc=new ClassFlightDetailDesc();
	private String seatNumber="";
	/**
	 * Only set from notification extras; in the other flows it keeps "0" and is not used.
	 */
	private String flightInstanceId="0";
	private String facebookShareMessasge="";
	private String twitterShareMessage="";
	private String bordingPassUrl="";
	private DatabaseHelper databaseHelper;
	/**
	 * Column letters by index: column k of every row shows the seat whose seatCharacter equals
	 * seatChar[k], so at most 13 columns can be drawn.
	 */
	private String[] seatChar={"A","B","C","D","E","F","G","H","I","J","K","L","M"};
	/**
	 * Filled by DataTaskSeatMapCode, which receives this list, and read by both setSeatDetail and
	 * setNoSeatDetail.
	 */
	private ArrayList<ClassSeatDetail> arrayListSeatDetails=new ArrayList<ClassSeatDetail>();
	/**
	 * Scratch index of the seat matched for the current cell; it is reset for each column so a
	 * miss never reuses the previous match.
	 */
	private int arraylistPosition=0;
	/**
	 * Set in init so other screens can close this one through FinishActivity; it holds the most
	 * recently initialised instance.
	 */
	public static Activity activity;
	private ClassUserDetail classUserDetail=new ClassUserDetail();
	/**
	 * True only when the extras carry isCheckInSuccess; it drives the edit button, the success
	 * message and the automatic share posts.
	 */
	private boolean isFromSelectSeat=false;
	/**
	 * When true, tapping one's own seat just finishes this screen instead of opening the profile
	 * again.
	 */
	private boolean isFromUserProfile=false;
	private ClassResponseDetail classResponseDetail=new ClassResponseDetail();
	private boolean isFromNotification=false;
	private ImageView ads;
	private boolean isDisplayScrollArrow;
	private ImageLoader imageLoader;
	private Random randomGenerator;
	/**
	 * Target of the ad tap; it stays null when no "after_checkin" ad was picked, and then taps on
	 * the ad do nothing.
	 */
	String url_ad; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_seat);
		
		// A stored user id of 0 means nobody is signed in; the login screen opens without
		// animation and this one finishes, so init never runs and every field keeps its default.
		if(MySharedPrefrence.getUserId(DisplaySeatActivity.this)==0)
		{
			Intent mainIntent = new Intent(DisplaySeatActivity.this,LogInActivity.class);
			DisplaySeatActivity.this.startActivity(mainIntent);
			DisplaySeatActivity.this.overridePendingTransition(0, 0);
			DisplaySeatActivity.this.finish();

		}else {
			init();
		}
	}
	/**
	 * Needs init to have run on some instance first, because activity is null until then.
	 */
	public static void FinishActivity() {
		activity.finish();
		
	}
	/**
	 * Shown only after a successful check-in: an overlay stays up until dismissed once, the close
	 * button is disabled meanwhile, and seat and arrow taps are ignored because their listeners
	 * check the same preference.
	 */
	private void initInfoView() {
		if(MySharedPrefrence.isDisplayCheckin4InfoView(this))
		{
			btnClose.setEnabled(false);
			((FrameLayout)findViewById(R.id.flInfo)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.ivCloseInfo)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both the close icon and the overlay itself re-enable closing, store the
					// viewed flag so the overlay never returns, and hide it.
					btnClose.setEnabled(true);
					MySharedPrefrence.setDisplayCheckIn4Viewed(DisplaySeatActivity.this,true);
					((FrameLayout)findViewById(R.id.flInfo)).setVisibility(View.GONE);
				}
			});
			((FrameLayout)findViewById(R.id.flInfo)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					btnClose.setEnabled(true);
					MySharedPrefrence.setDisplayCheckIn4Viewed(DisplaySeatActivity.this,true);
					((FrameLayout)findViewById(R.id.flInfo)).setVisibility(View.GONE);

				}
			});
		}
		else {
			((FrameLayout)findViewById(R.id.flInfo)).setVisibility(View.GONE);
		}
	}
	private void init()
	{
		// Used only to pick one ad at random further down.
		randomGenerator = new Random();
		databaseHelper=new DatabaseHelper(this);
		activity=this;
		
		btnClose=(TextView) findViewById(R.id.btnClose);
		btnEdit=(TextView) findViewById(R.id.btnEdit);
		btnCheckin=(TextView) findViewById(R.id.btnCheckin);
		tvArrName=(TextView) findViewById(R.id.tvArrName);
		tvArrTime=(TextView) findViewById(R.id.tvArrTime);
				

		tvDepName=(TextView) findViewById(R.id.tvDepName);
		tvDepTime=(TextView) findViewById(R.id.tvDepTime);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvMessage=(TextView) findViewById(R.id.tvMessage);
		llSeat=(LinearLayout) findViewById(R.id.llSeat);
		llNoSeat=(LinearLayout) findViewById(R.id.llNoSeat);

		ads=(ImageView)findViewById(R.id.ads);
		
		// Opens the ad's link in a browser; the null check covers the case where no ad was chosen.
		ads.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(url_ad!=null){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_ad));
					startActivity(browserIntent);
				}
			}
		});
		
		// Notification extras win: only the flight instance id is read and the flight itself is
		// fetched later. Any other launch must carry a serialized classFlightDetail.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			if(bundle.containsKey("isFromNotification"))
			{
				isFromNotification=true;
				// When the isFromNotification key is present, the flightInstanceId extra must be
				// present too, because it is trimmed without a null check.
				flightInstanceId=bundle.getString("flightInstanceId").trim();
				isFromSelectSeat=false;
				tvMessage.setVisibility(View.GONE);
			}
			else {
				classFlightDetailDesc=(ClassFlightDetailDesc) bundle.getSerializable("classFlightDetail");
				
				// A successful check-in brings the seat number, the share texts and the boarding
				// pass link; the check-in button is hidden because the user already has a seat.
				if(bundle.getBoolean("isCheckInSuccess"))
				{
					isFromSelectSeat=true;
					seatNumber=bundle.getString("seatNumber");
					facebookShareMessasge=bundle.getString("facebookShareMessage");
					twitterShareMessage=bundle.getString("twitterShareMessage");
					bordingPassUrl=bundle.getString("bordingPassUrl");
					tvMessage.setVisibility(View.VISIBLE);
					btnCheckin.setVisibility(View.GONE);
					initInfoView();
					
					
				}else {
					isFromSelectSeat=false;
					tvMessage.setVisibility(View.GONE);
					// Any other launch shows neither the success message nor the edit button at
					// first; setSeatDetail may still reveal edit if it finds the user's seat.
					isFromUserProfile=bundle.getBoolean("isFromUserProfile");
				}	
			}
		}
		if(isFromSelectSeat)
		{
			btnEdit.setVisibility(View.VISIBLE);

		}
		else {
			btnEdit.setVisibility(View.INVISIBLE);
		}
		//Click Listener
		
		btnCheckin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hands the current flight to the seat picker and finishes, so this screen is
				// rebuilt fresh after choosing.
				Intent intent = new Intent(DisplaySeatActivity.this,SelectSeatActivity.class);
				
				intent.putExtra("classFlightDetail", classFlightDetailDesc);
				startActivity(intent);
				finish();
				
			}
		});
		
		//Progress dialog 
		
		mDialog=new ProgressDialog(DisplaySeatActivity.this);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		// The message is built from the airline and code known at this moment; in the notification
		// flow these come from the default description, because the flight has not been fetched
		// yet.
		mDialog.setMessage(getResources().getString(R.string.loading_checkin_user_detail_set)+" "+classFlightDetailDesc.airline+" "+classFlightDetailDesc.airlinecode);
		imageLoader=ImageLoader.getInstance();
		// The options cache in memory and show the loading drawable while fetching; the ad and
		// every seat picture use them.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.loading).build();

		//Initialize Twitter And Facebook
		miveVel = new MiveVel(DisplaySeatActivity.this);
		// The listeners are attached before any post below, so the share results come back to
		// them.
		miveVel.setTwiiterListener(twHelperListener);
		fbHelper=new FacebookHelper(DisplaySeatActivity.this);
		fbHelper.setFBHelperListerner(mFacebookHelperListerner);

		// Auto-sharing needs the stored preference, arrival from a successful check-in, and an
		// existing session; no login is started here when the session is missing.
		if(MySharedPrefrence.getFacebookShareCheckIn(DisplaySeatActivity.this) && isFromSelectSeat )
		{
			if(fbHelper.isLogin())
				fbHelper.postLink(facebookShareMessasge, "Soltedex", "Fly & Connect!", "", bordingPassUrl, "");
		}
		if(MySharedPrefrence.getTwitterShareCheckIn(DisplaySeatActivity.this) && isFromSelectSeat)
		{
			if(miveVel.isLogin())
				miveVel.Tweet(twitterShareMessage);
		}
		
		btnClose.setOnClickListener(clickListener);
		btnEdit.setOnClickListener(clickListener);
		// The notification flow has only an id, so the members request and setText wait until the
		// flight detail task finishes; the other flows already hold the flight and start both now.
		if(isFromNotification)
			requestForGetFlightDetail();
		else {
			requestForGetMembersOnFlight();
			setText();
		}
		
		// Picks one ad of type "after_checkin" from HomeActivity.arrayList uniformly at random;
		// with 3 matches, nextInt(3) gives an index from 0 to 2.
		if(HomeActivity.arrayList!=null && HomeActivity.arrayList.size() > 0)
		{
			ArrayList<ClassAdsDetail> arrayListTypeFour = new ArrayList<ClassAdsDetail>();
			
			for(int i =0 ;i < HomeActivity.arrayList.size(); i++)
			{
				if(HomeActivity.arrayList.get(i).type.equals("after_checkin"))
					arrayListTypeFour.add(HomeActivity.arrayList.get(i));
				
			}
			
			if(arrayListTypeFour!= null && arrayListTypeFour.size() > 0)
			{
				int index = randomGenerator.nextInt(arrayListTypeFour.size());
				
				String url = arrayListTypeFour.get(index).url_pic;
				url_ad = arrayListTypeFour.get(index).url_ad;
				imageLoader.displayImage(url, ads,imageOptions);
						
			}
		}
	}

	/**
	 * Requests the flight by id through FlightDetailDataTask and, once it finishes, chains the
	 * members request and setText; without a connection only an alert appears and nothing loads.
	 */
	private void requestForGetFlightDetail() {
		Log.w("log_tag", "Flight_instance id = "+flightInstanceId);
		String requestString=Global.URL+"action=getFlight&id="+flightInstanceId;
		classFlightDetailDesc.flightInstanceID =flightInstanceId;
		// The new object is handed to the task and stays referenced by the field, so whatever the
		// task writes into it is what the chained calls read.
		classFlightDetailDesc=new ClassFlightDetailDesc();
		FlightDetailDataTask dataTask=new FlightDetailDataTask(DisplaySeatActivity.this, requestString, getResources().getString(R.string.loading_please_wait), classFlightDetailDesc)
		{
			@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					requestForGetMembersOnFlight(); setText();
				}
		};
		if(MyUtility.checkInternetConnection(DisplaySeatActivity.this))
		{
				dataTask.execute();
			
		}else {
			MyUtility.setInternetAlertMessage(DisplaySeatActivity.this);
		}
	}
	@Override
	public void onBackPressed() {
		// Same cleanup as the close button: the shared refresh flag goes from 2 to 1 (other values
		// are left alone), and the earlier screens of the check-in flow are finished along with
		// this one.
		super.onBackPressed();
		if(Global.isRefreshHomeListView==2)
			Global.isRefreshHomeListView=1;
		if(FindFlightActivity.activity!=null)
			FindFlightActivity.FinishActivity();
		if(SelectFlightActivity.activity!=null)
			SelectFlightActivity.FinishActivity();
		if(SelectSeatActivity.activity!=null)
			SelectSeatActivity.FinishActivity();
		finish();

	}
	private void showToast(String string)
	{
		Toast.makeText(DisplaySeatActivity.this, string, Toast.LENGTH_SHORT).show();
	}
	private TWHelperListener twHelperListener =new TWHelperListener() {
		@Override
		public void onComplete(String result, String status) {
			status.equals(MiveVel.LOGIN_SUCESS);
		}

	};

	/**
	 * Rebuilds llSeat from arrayListSeatDetails. It first trims unused trailing columns and counts
	 * the rows that occur, then for each row number from 1 to 100 that has a seat it adds a
	 * horizontally scrolling row with arrows, and for gaps it adds dividers. It ends by refreshing
	 * the strip of "X" seats.
	 */
	private void setSeatDetail()
	{
		Log.w("log_tag","status..."+classFlightDetailDesc.status);
		// Check-in is offered again unless the flight status is "LANDED"; a seat belonging to the
		// user found below hides it again.
		if(!isFromSelectSeat)
		{
			if(!classFlightDetailDesc.status.equals("LANDED"))
			btnCheckin.setVisibility(View.VISIBLE);
		}
		int columnSize=13;
		for(int h=seatChar.length-1;h>5;h--)
		{
			boolean isAnyCharacter=false;
			for(int g=arrayListSeatDetails.size()-1;g>=0;g--)
			{
				if(arrayListSeatDetails.get(g).seatCharacter.equals(seatChar[h]))
				{
					isAnyCharacter=true;
					break;

				}
			}
			if(isAnyCharacter)
			{
				break;
			}
			columnSize--;
		}
		// Counts the distinct row numbers from 1 to 100 that occur; the break makes a row with
		// several seats count once. Dividers are drawn only when there is more than one row.
		int temp_cout=0;
		boolean isDisplayNewisMoreThenOne=false;
		boolean isDisplayNewLine=false;
		for(int i=0;i<100;i++)
		{
			for(int j=0;j<arrayListSeatDetails.size();j++)
			{
				if(arrayListSeatDetails.get(j).seatNumber==i+1)
				{
					temp_cout++;
					break;
				}
			}
		}
		if(temp_cout>1)
			isDisplayNewisMoreThenOne=true;
		// Starting true allows one divider before the first row, and each drawn row sets it again,
		// so a run of missing numbers yields a single divider. Rows 3, 4 and 7 give: divider, 3,
		// 4, divider, 7, divider.
		isDisplayNewLine=true;
		llSeat.removeAllViews();
		for(int i=0;i<100;i++)
		{
			boolean isNumberAvailable=false;
			int selectedNumber=0;
			for(int j=0;j<arrayListSeatDetails.size();j++)
			{
				if(arrayListSeatDetails.get(j).seatNumber==i+1)
				{
					selectedNumber=i+1;
					isNumberAvailable=true;
					break;
				}
			}
			if(isNumberAvailable)
			{
				int scrollViewPosition=0;
				 MyScrollView scrollView=new MyScrollView(this);
				 scrollView.setId(1);
				android.widget.FrameLayout.LayoutParams flparams=new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				final FrameLayout frameLayout=new FrameLayout(DisplaySeatActivity.this);
				frameLayout.setLayoutParams(flparams);
				scrollView.setHorizontalScrollBarEnabled(false);
				// The arrow click handlers find this view by this id inside their own FrameLayout,
				// so the same id on every row does not clash.
				scrollView.setId(R.id.svSeat);
				LinearLayout llRow=new LinearLayout(this);
				LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llRow.setOrientation(LinearLayout.HORIZONTAL);
				llRow.setLayoutParams(params2);
				// Every column gets a cell, empty or not, so letters line up vertically across
				// rows; the tag records the column index.
				for(int k=0;k<columnSize;k++)
				{
					final View view=getLayoutInflater().inflate(R.layout.row_seat, null);
					view.setTag(k);
					
				TextView tvSeat=null;
					ImageView ivUser;
					boolean isCharacterAvailable=false;
					arraylistPosition=0;
					// The first seat matching both this column's letter and this row's number
					// wins; a duplicate later in the list is never shown.
					for(int m=0;m<arrayListSeatDetails.size();m++)
					{
						if(arrayListSeatDetails.get(m).seatCharacter.equals(seatChar[k]) && arrayListSeatDetails.get(m).seatNumber==selectedNumber)
						{
							arraylistPosition=m;
							isCharacterAvailable=true;
							break;
						}
					}
					if(isCharacterAvailable)
					{
						// The user's own seat is matched by comparing the trimmed seat user id
						// with the stored id as text; the seat code, letter and number are copied
						// into the flight description so the edit button passes them on.
						if(arrayListSeatDetails.get(arraylistPosition).userId.trim().equals(MySharedPrefrence.getUserId(DisplaySeatActivity.this)+""))
						{
							btnCheckin.setVisibility(View.GONE);
							btnEdit.setVisibility(View.VISIBLE);
							classFlightDetailDesc.seatcode=arrayListSeatDetails.get(arraylistPosition).seatCode;
							classFlightDetailDesc.seatCharacter=arrayListSeatDetails.get(arraylistPosition).seatCharacter;
							classFlightDetailDesc.seatNumber=arrayListSeatDetails.get(arraylistPosition).seatNumber;
							
							tvSeat=(TextView) view.findViewById(R.id.tvSeatNo);
							tvSeat.setText(arrayListSeatDetails.get(arraylistPosition).seatCode+"");
                  			tvSeat.setTextColor(getResources().getColor(R.color.white));
                  			tvSeat.setBackgroundColor(getResources().getColor(R.color.user_seat_bg));
							ivUser=(ImageView) view.findViewById(R.id.ivSeatUser);
							imageLoader.displayImage(arrayListSeatDetails.get(arraylistPosition).pictureURL, ivUser, imageOptions);
							final String seatUserId=arrayListSeatDetails.get(arraylistPosition).userId.trim();
							// Own-seat taps are ignored while the info overlay is pending; when
							// opened from the user profile this screen simply finishes, otherwise
							// the user's own full profile is fetched.
							view.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									if(!MySharedPrefrence.isDisplayCheckin4InfoView(DisplaySeatActivity.this))	
									{
									if(isFromUserProfile)
									{
										finish();
									}
									else {
										requestForGetUserDetail(false,seatUserId);
										
									}
								}}
							});
							// Only the first match while the offset is still zero sets the row's
							// start offset: 65 times the screen density per column. At density 2.0
							// and column 3 this gives 130 × 3 = 390 pixels.
							if(scrollViewPosition==0)
							{
								getWindow().getWindowManager().getDefaultDisplay();
								final float scale = this.getResources().getDisplayMetrics().density;
								int pixels = (int) (65 * scale);
								Log.w("log_tag", "Scroll Value..."+pixels);
								Log.w("log_tag", "scale ..."+scale);
								scrollViewPosition=pixels*k;
							}
						}
						else {
							 tvSeat=(TextView) view.findViewById(R.id.tvSeatNo);
							tvSeat.setText(arrayListSeatDetails.get(arraylistPosition).seatCode+"");
							ivUser=(ImageView) view.findViewById(R.id.ivSeatUser);
							// The occupant's id is kept on the image tag and read back on tap,
							// which opens the other-user profile.
							ivUser.setTag(arrayListSeatDetails.get(arraylistPosition).userId);
							imageLoader.displayImage(arrayListSeatDetails.get(arraylistPosition).pictureURL, ivUser, imageOptions);							
							view.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(!MySharedPrefrence.isDisplayCheckin4InfoView(DisplaySeatActivity.this))	
									{
									ImageView imageView=(ImageView) v.findViewById(R.id.ivSeatUser);
									requestForGetUserDetail(true,imageView.getTag().toString());
								}}
							});

							
							if(scrollViewPosition==0)
							{
								getWindow().getWindowManager().getDefaultDisplay();
								final float scale = this.getResources().getDisplayMetrics().density;
								int pixels = (int) (65 * scale);
								Log.w("log_tag", "Scroll Value..."+pixels);
								Log.w("log_tag", "scale ..."+scale);
								scrollViewPosition=pixels*k;
							}
						}
						
						llRow.addView(view);
					}

					else {
						
						// An empty column still adds the blank cell to keep the grid aligned.
						llRow.addView(view);
					}
						
				}
				scrollView.addView(llRow);
				Log.w("log_tag", "scroll pos "+scrollViewPosition);
				// The scroll is posted, so it runs on a later turn of the main loop, after this
				// method has attached the row to the hierarchy.
				setScroll(scrollView,scrollViewPosition);
				frameLayout.addView(scrollView);
			FrameLayout.LayoutParams ivParamPrev = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			ivParamPrev.gravity=Gravity.CENTER_VERTICAL;	
			ImageView ivPrev= new ImageView(this);
			ivPrev.setImageResource(R.drawable.prev_arrow);
			ivPrev.setLayoutParams(ivParamPrev);
			// Each arrow is tagged with its own FrameLayout so its handler reaches the scroll view
			// and the other arrow of the same row only.
			ivPrev.setTag(frameLayout);
			// The previous arrow starts hidden and the next arrow starts visible; the scroll
			// listener and the handlers swap them later.
			ivPrev.setVisibility(View.GONE);
			ivPrev.setId(R.id.ivScrollPrev);
			ivPrev.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					if(!MySharedPrefrence.isDisplayCheckin4InfoView(DisplaySeatActivity.this))	
									{
					FrameLayout frameLayout=(FrameLayout) v.getTag();
					final MyScrollView scrollView=(MyScrollView) frameLayout.findViewById(R.id.svSeat);
					final ImageView ivNext=(ImageView) frameLayout.findViewById(R.id.ivScrollNext);
					final ImageView ivPrev=(ImageView) frameLayout.findViewById(R.id.ivScrollPrev);
					Handler handler=new Handler();
					// After 100 ms the row jumps fully left, and the arrows switch to showing only
					// "next".
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_LEFT);
							ivPrev.setVisibility(View.GONE);
							ivNext.setVisibility(View.VISIBLE);
						}
					}, 100);
				}
				}});
			frameLayout.addView(ivPrev);
			
			FrameLayout.LayoutParams ivParamNext = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			ivParamNext.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;	
			ImageView ivNext= new ImageView(this);
			ivNext.setImageResource(R.drawable.next_arrow);
			ivNext.setLayoutParams(ivParamNext);
			ivNext.setId(R.id.ivScrollNext);
			ivNext.setTag(frameLayout);
			
			ivNext.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {  
					if(!MySharedPrefrence.isDisplayCheckin4InfoView(DisplaySeatActivity.this))	
									{
					FrameLayout frameLayout=(FrameLayout) v.getTag();
					final MyScrollView scrollView=(MyScrollView) frameLayout.findViewById(R.id.svSeat);
					final ImageView ivNext=(ImageView) frameLayout.findViewById(R.id.ivScrollNext);
					final ImageView ivPrev=(ImageView) frameLayout.findViewById(R.id.ivScrollPrev);
					Handler handler=new Handler();
					// Mirror of the previous arrow: the row jumps fully right, and only "previous"
					// is left visible.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_RIGHT);
							ivPrev.setVisibility(View.VISIBLE);
							ivNext.setVisibility(View.GONE);
						}
					}, 100);
				}}});
			// Keeps the arrows in step with manual scrolling as well as with arrow taps.
			setScrollListiner(scrollView,ivPrev,ivNext);
			frameLayout.addView(ivNext);
			llSeat.addView(frameLayout);
				isDisplayNewLine=true;
			}
			else {
				// Adds a divider only for the first missing number after a drawn row (or before
				// the first row), and only when more than one row exists.
				if(isDisplayNewLine && isDisplayNewisMoreThenOne)
				{
					isDisplayNewLine=false;
					ImageView ivSapretor=new ImageView(this);
					ivSapretor.setImageResource(R.drawable.double_divider);
					LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ivParam.gravity=Gravity.CENTER;	
					ivSapretor.setLayoutParams(ivParam);
					ivSapretor.setPadding(0, 5, 0, 5);
					llSeat.addView(ivSapretor);
				}
			}	
		}
		setNoSeatDetail();
	
	}
	/**
	 * Posts the scroll through a Handler instead of calling scrollTo directly, so it takes effect
	 * after the row is in the layout.
	 */
	private void setScroll(final MyScrollView scrollView, final int pos) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
		
			@Override
			public void run() {
				scrollView.scrollTo(pos,0); 
				
			}
		});
	}
	/**
	 * At the start only "next" shows, at the end only "previous" shows, and in between both show.
	 */
	private void setScrollListiner(final MyScrollView scrollView, final ImageView ivPrev,final ImageView ivNext) {
		scrollView.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollEnd() {
				ivPrev.setVisibility(View.VISIBLE);
				ivNext.setVisibility(View.GONE);
				Log.w("log_tag", "onScrollEnd...");
			}
			
			@Override
			public void onScrollStart() {
					ivPrev.setVisibility(View.GONE);
					ivNext.setVisibility(View.VISIBLE);
							Log.w("log_tag", "onScrollStart...");
	
			}
			
			@Override
			public void onScrollCenter() {
				ivPrev.setVisibility(View.VISIBLE);
				ivNext.setVisibility(View.VISIBLE);
				Log.w("log_tag", "onScrollCenter...");
				
			}
		});
		
	}
	private void setText() {
		// The title keeps only the digits of the flight code: replaceAll removes every run of
		// non-digits, so "AB123" becomes "123".
		tvTitle.setText(classFlightDetailDesc.airline+" "+classFlightDetailDesc.flightcode.replaceAll("\\D+",""));
		// Airport names come from the local database, which is opened only around the two lookups.
		databaseHelper.openDataBase();
		tvArrName.setText(databaseHelper.getAirportName(classFlightDetailDesc.airporttocode)+"");
		tvDepName.setText(databaseHelper.getAirportName(classFlightDetailDesc.airportfromcode)+"");	
		databaseHelper.close();
		tvDepTime.setText("("+classFlightDetailDesc.departuretime+")");
		tvArrTime.setText("("+classFlightDetailDesc.arrivaltime+")");
		// seatNumber is non-empty only after a successful check-in; then the message adds the seat
		// sentence. Colours are inserted as resource int values in the font tags.
		if(seatNumber.equals(""))		
			tvMessage.setText(Html.fromHtml("<font color='"+getResources().getColor(R.color.btn_email_signin)+"'>"+getResources().getString(R.string.txt_success_message)+" </font><font color='"+ getResources().getColor(R.color.check_in_success_message)+"'>"+ classFlightDetailDesc.airline+" </font> </font><font color='"+getResources().getColor(R.color.btn_email_signin)+"'>. </font>"));
		else {
			tvMessage.setText(Html.fromHtml("<font color='"+getResources().getColor(R.color.btn_email_signin)+"'>"+getResources().getString(R.string.txt_success_message)+" </font><font color='"+ getResources().getColor(R.color.check_in_success_message)+"'>"+ classFlightDetailDesc.airline+" </font> </font><font color='"+getResources().getColor(R.color.btn_email_signin)+"'>"+getResources().getString(         R.string.txt_success_message_seat)+" </font><font color='"+ getResources().getColor(R.color.check_in_success_message)+"'>"+ seatNumber+" </font><font color='"+getResources().getColor(R.color.btn_email_signin)+"'>. </font>"));
		}

	}
	/**
	 * Close and edit both finish the earlier check-in screens and update the refresh flag; close
	 * then finishes this screen, while edit opens the seat picker with the current seat and leaves
	 * this screen running.
	 */
	OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btnClose)
			{
				if(Global.isRefreshHomeListView==2)
					Global.isRefreshHomeListView=1;
				if(FindFlightActivity.activity!=null)
					FindFlightActivity.FinishActivity();
				if(SelectFlightActivity.activity!=null)
					SelectFlightActivity.FinishActivity();
				if(SelectSeatActivity.activity!=null)
					SelectSeatActivity.FinishActivity();
				
				finish();
			}
			else if(v==btnEdit)
			{
				if(Global.isRefreshHomeListView==2)
					Global.isRefreshHomeListView=1;
				if(FindFlightActivity.activity!=null)
					FindFlightActivity.FinishActivity();
				if(SelectFlightActivity.activity!=null)
					SelectFlightActivity.FinishActivity();
				if(SelectSeatActivity.activity!=null)
					SelectSeatActivity.FinishActivity();
				
				Intent intent = new Intent(DisplaySeatActivity.this,SelectSeatActivity.class);
				
				intent.putExtra("classFlightDetail", classFlightDetailDesc);
				startActivity(intent);
			}
		}
	};

	private void requestForGetMembersOnFlight()
	{
		Log.w("log_tag","2... flight Instance id.."+classFlightDetailDesc.flightInstanceID);
		// Requests the members seated on the current flight instance; the task is given
		// arrayListSeatDetails and a fresh response holder to fill.
		String requestString=Global.URL+"action=getMembersOnFlight&flightInstanceId="+classFlightDetailDesc.flightInstanceID;
		Log.w("log_tag","Dispay_seat..."+requestString);
		// A new holder for each request, so a message from an earlier call cannot stop the layout
		// of this one.
		classResponseDetail=new ClassResponseDetail();
		DataTaskSeatMapCode dataTask=new DataTaskSeatMapCode(DisplaySeatActivity.this, requestString, getResources().getString(R.string.loading_please_wait), true, arrayListSeatDetails,classResponseDetail)
		{
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A server message replaces the seat layout: the not-logged-in message leads
					// to the login screen, and any other one is shown as an alert.
					if(classResponseDetail.isAnyMessage)
					{
						if(classResponseDetail.message.equals(Global.USER_NOT_LOGIN))
						{
							MyUtility.setAlertMessageAndGoToLogInScreen(DisplaySeatActivity.this, classResponseDetail.message);
						}else {
							MyUtility.setAlertMessage(DisplaySeatActivity.this, classResponseDetail.message);
						}
					}else {
					setSeatDetail();
					}
				}
			};
		
		if(MyUtility.checkInternetConnection(DisplaySeatActivity.this))
		{
			dataTask.execute();
		}
		else {
				MyUtility.setInternetAlertMessage(DisplaySeatActivity.this);
		}

	}
	@Override
	public void onStart() {
		super.onStart();
		// fbHelper is null when onCreate redirected to login without running init, hence the
		// checks in every lifecycle forward.
		if(fbHelper!=null)
			fbHelper.onStart();
		
	}
	@Override
    public void onStop() {
          super.onStop();
          if(fbHelper!=null)
        	  fbHelper.onStop();
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(fbHelper!=null)
			fbHelper.onSavedInstanceState(outState);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(fbHelper!=null)
	    	fbHelper.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Turns each Facebook helper result code into a toast; unknown codes show nothing and a null
	 * result asks the user to retry.
	 */
	private FacebookHelperListerner mFacebookHelperListerner =new FacebookHelperListerner() {
		
		@Override
		public void onComplete(String result,int countMerge) {
			if(result!=null)
			{
				if(result.equals(FacebookHelper.LOGIN_ABORT_ERROR))
				{
					showToast("Login Aborted!");
				}else if(result.equals(FacebookHelper.FRIENDLIST_ABORT_ERROR))
				{
					showToast("Import Aborted!");
				}else if(result.equals(FacebookHelper.LOGIN_SUCESS))
				{
					showToast("Login Sucess!");
				}else if(result.equals(FacebookHelper.LOGOUT_SUCESS))
				{
					showToast("Logout Sucess!");
				}else if(result.equals(FacebookHelper.FRIENDLIST_SUCESS))
				{
					showToast("Imported Successfully.");
					
				}else if(result.equals("post_fail"))
				{
					showToast("Post Fail.");
					
				}else if(result.equals("post_login_notfound"))
				{
					showToast("Login not Found.");
					
				}else if(result.equals("post_sucess"))
				{
					showToast("Post Successfully.");
					
				}
	
			}else {
				showToast("Please try again!");
				
			}
	
		}
	};

	/**
	 * Shows every entry whose seat code contains "X" in one horizontally scrolling strip in
	 * llNoSeat, in list order. Finding the user there hides check-in, shows edit and copies the
	 * seat fields, as in setSeatDetail.
	 */
	private void setNoSeatDetail()
	{
		llNoSeat.removeAllViews();
		ImageView ivUser=null;
		MyScrollView scrollView=new MyScrollView(this);
		scrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout llRow=new LinearLayout(this);
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llRow.setOrientation(LinearLayout.HORIZONTAL);
		llRow.setLayoutParams(params2);
		for(int i=0;i<arrayListSeatDetails.size();i++)
		{
			Log.w("log_tag", "no seat detail..."+arrayListSeatDetails.get(i).seatCode);
			if(arrayListSeatDetails.get(i).seatCode.contains("X"))
			{
					View view=getLayoutInflater().inflate(R.layout.row_seat, null);
					ivUser=(ImageView) view.findViewById(R.id.ivSeatUser);
					ivUser.setTag(arrayListSeatDetails.get(i).userId);
					Log.w("log_tag", "user Id = "+arrayListSeatDetails.get(i).userId);
					Log.w("log_tag", "user Id = "+MySharedPrefrence.getUserId(DisplaySeatActivity.this));
					
					if(arrayListSeatDetails.get(i).userId.equals(MySharedPrefrence.getUserId(DisplaySeatActivity.this)+""))
					{
						classFlightDetailDesc.seatcode=arrayListSeatDetails.get(i).seatCode;
						classFlightDetailDesc.seatCharacter=arrayListSeatDetails.get(i).seatCharacter;
						classFlightDetailDesc.seatNumber=arrayListSeatDetails.get(i).seatNumber;
						btnCheckin.setVisibility(View.GONE);
						btnEdit.setVisibility(View.VISIBLE);
					}
					imageLoader.displayImage(arrayListSeatDetails.get(i).pictureURL, ivUser, imageOptions);
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Taps are ignored while the info overlay is pending; otherwise the
							// tagged id is compared with the stored id to open either one's own
							// profile or another user's.
							if(!MySharedPrefrence.isDisplayCheckin4InfoView(DisplaySeatActivity.this))	
									{
							ImageView imageView=(ImageView) v.findViewById(R.id.ivSeatUser);
							String userId=imageView.getTag().toString();
							String currentUserId=MySharedPrefrence.getUserId(DisplaySeatActivity.this)+"";
							if(currentUserId.equals(userId))
							{
								requestForGetUserDetail(false, userId);
							}else {
								requestForGetUserDetail(true, userId);
							}
							
						}}
					});
					llRow.addView(view);
			}
		}
		scrollView.addView(llRow);
		llNoSeat.addView(scrollView);
	}
	
	/**
	 * Parses "dd:MM:yyyy HH:mm:ss" in the default time zone; on a parse error it logs and returns
	 * the current time instead.
	 */
	private long convertTimeToMSecond(String str)
	{
		SimpleDateFormat formatter=new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
		Date convertedDate =new Date();
		try {
			convertedDate=formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate.getTime();
	}
	private String convertMilliSecondToDateString(long time) {
		// Used for the section headers, formatted like "Mar 05, …" with the month abbreviated.
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return formatter.format(calendar.getTime());
	}
	private int getDayFormMilliSecond(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	private int getMonthFormMilliSecond(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar.MONTH is zero-based, which is fine here because it is only compared for
		// equality.
		return calendar.get(Calendar.MONTH);
	}
	private int getYearFormMilliSecond(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR);
	}
	/**
	 * Fetches a user's full record, builds a ClassUserDetail from it, sorts and groups their
	 * flights into date sections, and opens the own or the other-user profile screen depending on
	 * isOtherUser.
	 */
	private void requestForGetUserDetail(final boolean isOtherUser,final String ownerId) {

		
		String requestString=Global.URL+"action=getFullUser&id="+ownerId;
		DataTask task=new DataTask(DisplaySeatActivity.this, requestString, getResources().getString(R.string.loading_please_wait),true)
		{
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Log.w("log_tag","Display seat Activity result received");
					JSONObject jsonObject=new JSONObject(result);
					String imageBaseUrl=MySharedPrefrence.getImageBaseUrl(DisplaySeatActivity.this);

					// A response with status "error" shows its message instead; the not-logged-in
					// message also leads back to login.
					if(jsonObject.has("status") && jsonObject.getString("status").equals("error"))
					{
						String message=jsonObject.getString("message");
						if(message.equals(Global.USER_NOT_LOGIN))
						{
							MyUtility.setAlertMessageAndGoToLogInScreen(DisplaySeatActivity.this, message);
						}else {
							MyUtility.setAlertMessage(DisplaySeatActivity.this, message);
						}
					}else {
						classUserDetail=new ClassUserDetail();
						classUserDetail.id=ownerId;
						classUserDetail.firstName=jsonObject.getString("firstName");
						if(jsonObject.has("additionalPicturesList"))
							classUserDetail.additionalPicturesList=jsonObject.getString("additionalPicturesList");
						classUserDetail.lastName=jsonObject.getString("lastName");
						classUserDetail.miles=jsonObject.getString("miles");
						classUserDetail.gender=jsonObject.getString("sex");
						classUserDetail.email=jsonObject.getString("email");
						classUserDetail.aboutMe=jsonObject.getString("aboutMe");
						classUserDetail.messagingVisibility=jsonObject.getInt("messagingVisibility");
						classUserDetail.password=jsonObject.getString("password");
						classUserDetail.imageName=jsonObject.getString("picture");
						classUserDetail.jobName=jsonObject.getString("position");
						classUserDetail.companyName=jsonObject.getString("work");
						// A picture value containing "facebook" is used as is; any other value is
						// a file name prefixed with the stored image base URL.
						if(jsonObject.getString("picture").contains("facebook"))
							classUserDetail.imageMain=jsonObject.getString("picture");
						else
							classUserDetail.imageMain=imageBaseUrl+""+jsonObject.getString("picture");
						classUserDetail.facebookId=jsonObject.getString("facebookId");
						classUserDetail.facebookKeepAlive=jsonObject.getString("facebookKeepAlive");
						classUserDetail.isBlocked=jsonObject.getString("isBlocked").equals("true");
						if(jsonObject.has("flightsList"))
						{
							JSONArray jsonArray=jsonObject.getJSONArray("flightsList");
							
							// The database stays open for the whole loop, because airline name and
							// logo are looked up per flight; the catch below closes it if parsing
							// fails midway.
							databaseHelper.openDataBase();
							for(int i=0;i < jsonArray.length() ; i++)
							{
								JSONObject jsonObject2= jsonArray.getJSONObject(i);
								
								ClassFlightDetailDesc classFlightDetailDesc_details=new ClassFlightDetailDesc();
								classFlightDetailDesc_details.flightcode=jsonObject2.getString("flightcode");
								classFlightDetailDesc_details.departureDateTime=jsonObject2.getString("departureDateTime");
								classFlightDetailDesc_details.arrivalDateTime=jsonObject2.getString("arrivalDateTime");
								classFlightDetailDesc_details.airporttocode=jsonObject2.getString("to");
								classFlightDetailDesc_details.airportfromcode=jsonObject2.getString("from");
								classFlightDetailDesc_details.status=jsonObject2.getString("status");
								classFlightDetailDesc_details.flightInstanceID=jsonObject2.getString("flightInstanceID");
								classFlightDetailDesc_details.arrivalMilliSeconds=convertTimeToMSecond(jsonObject2.getString("arrivalDateTime"));
								classFlightDetailDesc_details.departureMilliSeconds=convertTimeToMSecond(jsonObject2.getString("departureDateTime"));
								classFlightDetailDesc_details.airlinecode=jsonObject2.getString("airlineCode");
								classFlightDetailDesc_details.nbSkycheckers=jsonObject2.getString("nbSkycheckers");
								classFlightDetailDesc_details.departuretime=getTime(classFlightDetailDesc_details.departureDateTime);
								classFlightDetailDesc_details.arrivaltime=getTime(classFlightDetailDesc_details.arrivalDateTime);
								classFlightDetailDesc_details.airline=databaseHelper.getAirlineName(classFlightDetailDesc_details.airlinecode);
								classFlightDetailDesc_details.airlineLogo=databaseHelper.getAirlineImageUrl(classFlightDetailDesc_details.airlinecode);
								classUserDetail.arrayListFlightDetailDescs.add(classFlightDetailDesc_details);
							}
							databaseHelper.close();
							// Sorts flights by arrival time, earliest first, before the headers
							// are assigned.
							Collections.sort(classUserDetail.arrayListFlightDetailDescs,new CustomComparator1());
							// The loop below never runs for a single flight, so that flight gets
							// its header here.
							if(classUserDetail.arrayListFlightDetailDescs.size()==1)
							{
								classUserDetail.arrayListFlightDetailDescs.get(0).isHeaderVisible=true;
								classUserDetail.arrayListFlightDetailDescs.get(0).headerTitle =convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs.get(0).departureMilliSeconds);
							}
							// The first flight always gets a header, and each later flight gets
							// one when its departure falls on a different calendar day than the
							// one before it, checked by year, then month, then day. Departures on
							// days 1, 1 and 2 give headers at indices 0 and 2.
							for(int j=0;j<classUserDetail.arrayListFlightDetailDescs.size()-1;j++)
							{
								if(j==0)
								{
									classUserDetail.arrayListFlightDetailDescs.get(j).isHeaderVisible=true;
									classUserDetail.arrayListFlightDetailDescs.get(j).headerTitle=convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs.get(j).departureMilliSeconds);
								}
								{
									
									int currYear=getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j).departureMilliSeconds);
									int nextYear=getYearFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
									if(currYear==nextYear)
									{
										
										int currMonth=getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j).departureMilliSeconds);
										int nextMonth=getMonthFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
										if(currMonth==nextMonth)
										{
											
											int currDay=getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j).departureMilliSeconds);
											int nextDay=getDayFormMilliSecond(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
											if(currDay!=nextDay)
											{
												classUserDetail.arrayListFlightDetailDescs.get(j+1).isHeaderVisible=true;
												classUserDetail.arrayListFlightDetailDescs.get(j+1).headerTitle=convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
											}
										}
										else
										{
											classUserDetail.arrayListFlightDetailDescs.get(j+1).isHeaderVisible=true;
											classUserDetail.arrayListFlightDetailDescs.get(j+1).headerTitle=convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
										}
									}else {
										classUserDetail.arrayListFlightDetailDescs.get(j+1).isHeaderVisible=true;
										classUserDetail.arrayListFlightDetailDescs.get(j+1).headerTitle=convertMilliSecondToDateString(classUserDetail.arrayListFlightDetailDescs.get(j+1).departureMilliSeconds);
									}
								}
								
							}
							// Each flight with a header starts a group, and the following flights
							// without one join it; advancing j skips them in the outer loop.
							// Header flags H, -, H, -, - give groups of 2 and 3.
							for (int j = 0; j < classUserDetail.arrayListFlightDetailDescs.size(); j++) {
								
								ClassFlightDetail classFlightDetail=new ClassFlightDetail();
								if(classUserDetail.arrayListFlightDetailDescs.get(j).isHeaderVisible)
								{
									classFlightDetail.header=classUserDetail.arrayListFlightDetailDescs.get(j).headerTitle;
									classFlightDetail.headerMilliSeconds=classUserDetail.arrayListFlightDetailDescs.get(j).departureMilliSeconds;
								}
								classFlightDetail.arrayListDescs.add(classUserDetail.arrayListFlightDetailDescs.get(j));
								
								for (int k = j+1; k < classUserDetail.arrayListFlightDetailDescs.size(); k++) {
									if(!classUserDetail.arrayListFlightDetailDescs.get(k).isHeaderVisible){
										classFlightDetail.arrayListDescs.add(classUserDetail.arrayListFlightDetailDescs.get(k));
										j++;
									}else
										break;
								}
								classUserDetail.arrayListFlightDetail.add(classFlightDetail);
							}
						}
						// Reversed so the latest date group comes first.
						Collections.reverse(classUserDetail.arrayListFlightDetail);
							if(isOtherUser)
							{
								Intent intent=new Intent(DisplaySeatActivity.this, OtherUserProfileActivity.class);
								intent.putExtra("classUserDetail", classUserDetail);
								startActivity(intent);
							}
							else {
								Intent intent=new Intent(DisplaySeatActivity.this, UserProfileActivity.class);
								intent.putExtra("classUserDetail", classUserDetail);
								startActivity(intent);
							}
					}	
				} catch (JSONException e) {
					// Closes the database in case the failure happened while the flights loop had
					// it open.
					databaseHelper.close();
					MyUtility.setAlertMessage(DisplaySeatActivity.this,Global.WebServiceFailMessage);
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				MyUtility.setAlertMessage(DisplaySeatActivity.this,Global.WebServiceFailMessage);
			}
			
		};
		
		if(MyUtility.checkInternetConnection(DisplaySeatActivity.this))
		{
			task.execute();
		}else {
			MyUtility.setInternetAlertMessage(DisplaySeatActivity.this);
		}
	}
	public class CustomComparator1 implements Comparator<ClassFlightDetailDesc> {
        @Override
        public int compare(ClassFlightDetailDesc o1, ClassFlightDetailDesc o2) {
            // Orders flights by ascending arrival time in milliseconds.
            return o1.getarrivalMilliSeconds().compareTo(o2.getarrivalMilliSeconds());
        }
	}
	/**
	 * Reformats a "dd:MM:yyyy HH:mm:ss" string to 12-hour time with the space removed, so 14:05
	 * becomes "02:05PM" (the marker follows the locale); it returns "" when parsing fails.
	 */
	private String getTime(String dateStr1)
	{
		
			DateFormat srcDf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
			DateFormat destDf = new SimpleDateFormat("hh:mm a");
			Date date1;
			String time="";
			try {
				date1 = srcDf.parse(dateStr1);
				time=destDf.format(date1).replace(" ", "");
		
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time;
	}
	
}
