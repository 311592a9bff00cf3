/*
 * Robolectric tests of DisplaySeatActivity against a BackEndServer that is started for each test,
 * with the shared ad list emptied first. Each test stores a login or none. It builds the activity
 * from an intent carrying either a ClassFlightDetailDesc or a notification's flight instance id,
 * then idles so the background fetches deliver. seatRows and seat walk llSeat's children; only
 * FrameLayout children count as seat rows, and each holds a container under svSeat whose children
 * are the seats. The assertions check the drawn seats, the titles, the dialogs and the intents the
 * activity starts.
 */
package com.obdelin.checkin;

import static com.soltedex.AppTestSupport.idle;
import static com.soltedex.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackEndServer;

import com.custom.ClassAdsDetail;
import com.custom.ClassFlightDetailDesc;
import com.custom.ClassUserDetail;
import com.custom.MySharedPrefrence;
import com.soltedex.AppTestSupport;
import com.soltedex.HomeActivity;
import com.soltedex.LogInActivity;
import com.soltedex.OtherUserProfileActivity;
import com.soltedex.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DisplaySeatActivityTest {
	private BackEndServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// startBackEnd also runs tasks in line and points Global.URL at this server.
		server = AppTestSupport.startBackEnd();
		// HomeActivity.arrayList is static, so ads added in one test would otherwise remain for
		// the next.
		HomeActivity.arrayList.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private DisplaySeatActivity open(Intent intent) {
		// setup runs create, start and resume. idle then delivers the results of the tasks the
		// activity started during them.
		DisplaySeatActivity activity = Robolectric.buildActivity(DisplaySeatActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Only the instance id, airline and flight code are set. The title test shows "LH-400"
	 * displayed as "Lufthansa 400".
	 */
	private Intent forFlight(String flightInstanceId) {
		ClassFlightDetailDesc flight = new ClassFlightDetailDesc();
		flight.flightInstanceID = flightInstanceId;
		flight.airline = "Lufthansa";
		flight.flightcode = "LH-400";
		return new Intent(context, DisplaySeatActivity.class).putExtra("classFlightDetail", flight);
	}

	/** The seat texts of each row, "-" for an empty seat. */
	private static ArrayList<String> seatRows(LinearLayout llSeat) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < llSeat.getChildCount(); i++) {
			// Any child that is not a FrameLayout is skipped, so headers or other views between
			// rows are not counted as rows.
			if (llSeat.getChildAt(i) instanceof FrameLayout) {
				ViewGroup row = (ViewGroup) llSeat.getChildAt(i).findViewById(R.id.svSeat);
				row = (ViewGroup) row.getChildAt(0);
				StringBuilder seats = new StringBuilder();
				for (int k = 0; k < row.getChildCount(); k++) {
					CharSequence seat = ((TextView) row.getChildAt(k).findViewById(R.id.tvSeatNo)).getText();
					// An empty seat becomes "-". For example, a row with seats only in columns 2
					// and 3 reads "- - 12C 12D - -".
					seats.append(seat.length() == 0 ? "-" : seat).append(' ');
				}
				rows.add(seats.toString().trim());
			}
		}
		return rows;
	}

	private static View seat(LinearLayout llSeat, int row, int column) {
		// frames starts at -1, so the first FrameLayout increments it to 0 and matches row 0. If
		// there are fewer rows than asked for, the method returns null.
		int frames = -1;
		for (int i = 0; i < llSeat.getChildCount(); i++) {
			if (llSeat.getChildAt(i) instanceof FrameLayout && ++frames == row) {
				// column indexes the seats inside that row's container, counting from 0.
				return ((ViewGroup) ((ViewGroup) llSeat.getChildAt(i).findViewById(R.id.svSeat)).getChildAt(0)).getChildAt(column);
			}
		}
		return null;
	}

	@Test
	public void drawsSeatRowsWithTheUsersOwnSeatAndTheNoSeatRow() {
		logIn(context, 1, AppTestSupport.SESSION);
		DisplaySeatActivity activity = open(forFlight("1"));
		LinearLayout llSeat = (LinearLayout) activity.findViewById(R.id.llSeat);
		// Two rows of six seats each; user 1's own seat 12C sits at row 0, column 2.
		assertEquals("[- - 12C 12D - -, 14A - - - - -]", seatRows(llSeat).toString());
		// Row 0, column 2 is 12C, the seat of the logged-in user.
		TextView ownSeat = (TextView) seat(llSeat, 0, 2).findViewById(R.id.tvSeatNo);
		assertEquals(context.getResources().getColor(R.color.white), ownSeat.getCurrentTextColor());
		// Edit is shown and check-in is hidden, because this user already has a seat on the
		// flight.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnCheckin).getVisibility());

		// The first child of llNoSeat holds, as its first child, the users who have no seat. Here
		// there is one such user, tagged "5".
		ViewGroup noSeatRow = (ViewGroup) ((ViewGroup) ((LinearLayout) activity.findViewById(R.id.llNoSeat)).getChildAt(0)).getChildAt(0);
		assertEquals(1, noSeatRow.getChildCount());
		assertEquals("5", noSeatRow.getChildAt(0).findViewById(R.id.ivSeatUser).getTag());
		assertEquals("Lufthansa 400", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void notLoggedInGoesToLogIn() {
		// With no stored login the activity starts LogInActivity and finishes itself.
		DisplaySeatActivity activity = open(forFlight("1"));
		assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// a session the server no longer knows: its message, then the login screen
		logIn(context, 1, "session=expired");
		activity = open(forFlight("1"));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Not logged in.", shadowOf(alert).getMessage().toString());
		// Confirming the alert clears the stored user id to 0 and opens the login screen.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, MySharedPrefrence.getUserId(context));
		assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theArrowsScrollARowAndTappingASeatOpensThatUsersProfileWithFlightsByDay() {
		logIn(context, 1, AppTestSupport.SESSION);
		MySharedPrefrence.setDisplayCheckIn4Viewed(context, true);
		DisplaySeatActivity activity = open(forFlight("1"));
		// Three levels above a seat is the row view that holds that row's scroll arrows.
		View row = (View) seat((LinearLayout) activity.findViewById(R.id.llSeat), 0, 0).getParent().getParent().getParent();
		row.findViewById(R.id.ivScrollNext).performClick();
		// Advances the clock by 100 ms so that work the click posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivScrollPrev).getVisibility());
		// One scroll reaches the row's end: the back arrow appears and the forward arrow is
		// hidden.
		assertEquals(View.GONE, row.findViewById(R.id.ivScrollNext).getVisibility());

		// Row 1, column 0 is seat 14A. Its user's profile is opened with that user's flights
		// grouped by day, the later day first.
		seat((LinearLayout) activity.findViewById(R.id.llSeat), 1, 0).performClick();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OtherUserProfileActivity.class.getName(), intent.getComponent().getClassName());
		ClassUserDetail claire = (ClassUserDetail) intent.getSerializableExtra("classUserDetail");
		assertEquals("Claire", claire.firstName);
		assertEquals(2, claire.arrayListFlightDetail.size());
		assertEquals("Jun 21, 2025", claire.arrayListFlightDetail.get(0).header);
		assertEquals("Jun 12, 2025", claire.arrayListFlightDetail.get(1).header);
	}

	@Test
	public void fromANotificationLoadsTheFlightFirst() {
		logIn(context, 1, AppTestSupport.SESSION);
		// The intent carries only the flight instance id, so the activity fetches the flight's
		// names and airports itself before drawing the seats.
		Intent intent = new Intent(context, DisplaySeatActivity.class).putExtra("isFromNotification", true)
				.putExtra("flightInstanceId", "2");
		DisplaySeatActivity activity = open(intent);
		assertEquals("British Airways 903", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("London Heathrow", ((TextView) activity.findViewById(R.id.tvDepName)).getText().toString());
		assertEquals("Frankfurt am Main", ((TextView) activity.findViewById(R.id.tvArrName)).getText().toString());
		assertEquals("[3A - - - - -, - - - - - 5F]", seatRows((LinearLayout) activity.findViewById(R.id.llSeat)).toString());
	}

	@Test
	public void afterACheckInShowsTheSuccessAndTheInfoViewAndAnAd() {
		logIn(context, 1, AppTestSupport.SESSION);
		// An ad of type after_checkin in the static list is the one the activity shows in its ads
		// view.
		ClassAdsDetail ad = new ClassAdsDetail();
		ad.type = "after_checkin";
		ad.url_ad = "http://ads.example/offer";
		HomeActivity.arrayList.add(ad);
		// A SelectSeatActivity is started beforehand so the test can check that Close finishes it
		// as well.
		SelectSeatActivity selectSeat = Robolectric.buildActivity(SelectSeatActivity.class).setup().get();
		Intent intent = forFlight("1").putExtra("isCheckInSuccess", true).putExtra("seatNumber", "12C");
		DisplaySeatActivity activity = open(intent);
		assertEquals("You are checked in with Lufthansa in seat 12C .",
				((TextView) activity.findViewById(R.id.tvMessage)).getText().toString().replaceAll("\\s+", " ").trim());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flInfo).getVisibility());
		activity.findViewById(R.id.ivCloseInfo).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.flInfo).getVisibility());
		// Closing the info view also clears the stored flag that asks for it to be shown.
		assertTrue(!MySharedPrefrence.isDisplayCheckin4InfoView(context));

		activity.findViewById(R.id.ads).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Tapping the ad opens its url_ad with ACTION_VIEW.
		assertEquals(Uri.parse(ad.url_ad), browser.getData());

		activity.findViewById(R.id.btnClose).performClick();
		// Close finishes both the seat-selection screen and this activity.
		assertTrue(selectSeat.isFinishing());
		assertTrue(activity.isFinishing());
	}
}
