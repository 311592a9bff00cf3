/*
 * Robolectric tests of HomeActivity's message list, backed by a BackEndServer and the local
 * database. openHome stores a login for user 1 with the given cookie, builds HomeActivity and
 * idles so the message fetch delivers. rows unwraps the pull-to-refresh list's header adapter to
 * the inner adapter. row, text, footer and bubble build a row view and read its message text, its
 * footer text or the resource id of its background. The tests cover paging, search, falling back
 * to stored rows and marking a conversation read.
 */
package com.soltedex;

import static com.soltedex.AppTestSupport.idle;
import static com.soltedex.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.BackEndServer;

import com.custom.DatabaseHelper;
import com.custom.Global;
import com.custom.JSONParser;
import com.custom.MyPullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuMessageFragmentTest {
	private BackEndServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startBackEnd();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<HomeActivity> openHome(String cookie) {
		logIn(context, 1, cookie);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return controller;
	}

	private ListAdapter rows(HomeActivity home) {
		MyPullToRefreshListView lvMessage = (MyPullToRefreshListView) home.findViewById(R.id.lvMessage);
		// The list's adapter is a HeaderViewListAdapter because of the pull header. The wrapped
		// adapter's count leaves the header out, so 8 means seven messages plus the footer.
		return ((HeaderViewListAdapter) lvMessage.getAdapter()).getWrappedAdapter();
	}

	private View row(HomeActivity home, int position) {
		// Passing a null convertView builds a fresh row on each call, so repeated reads never see
		// a recycled view.
		return rows(home).getView(position, null, (ViewGroup) home.findViewById(R.id.lvMessage));
	}

	private String text(View row) {
		return ((TextView) row.findViewById(R.id.tvMessage)).getText().toString();
	}

	private String footer(HomeActivity home) {
		// Position 7 is the footer only while the list holds seven messages.
		return ((TextView) row(home, 7).findViewById(R.id.tvLoadingMessage)).getText().toString();
	}

	private int bubble(View row) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, which
		// lets rows be compared by bubble style.
		return shadowOf(row.findViewById(R.id.tvMessage).getBackground()).getCreatedFromResId();
	}

	@Test
	public void resumeShowsTwoPagesAndStoresThem() {
		HomeActivity home = openHome(AppTestSupport.SESSION).get();
		// seven messages and the footer row
		assertEquals(8, rows(home).getCount());
		assertTrue(text(row(home, 0)).startsWith("Tom H  Safe travels"));
		// Rows 0, 1 and 6 each use a different bubble. The last test shows a conversation drawn
		// white once it has been read.
		assertEquals(R.drawable.chatbg_blue, bubble(row(home, 0)));
		assertTrue(text(row(home, 1)).startsWith("Pieter d"));
		assertEquals(R.drawable.chat_bubble_gray, bubble(row(home, 1)));
		assertEquals(R.drawable.chat_bubble_white, bubble(row(home, 6)));
		assertEquals("Loading...", footer(home));

		// scrolling stops at the end: the next page is empty
		MyPullToRefreshListView lvMessage = (MyPullToRefreshListView) home.findViewById(R.id.lvMessage);
		AbsListView.OnScrollListener onScroll = shadowOf(lvMessage).getOnScrollListener();
		// First visible 3 plus 6 visible rows reaches the total of 9. That places the end of the
		// list on screen, and the following idle state then asks for the next page.
		onScroll.onScroll(lvMessage, 3, 6, 9);
		onScroll.onScrollStateChanged(lvMessage, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(8, rows(home).getCount());
		// The next page is empty, so the count stays at 8 and the footer text changes.
		assertEquals("No more data...", footer(home));

		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		databaseHelper.openDataBase();
		Cursor cursor = databaseHelper.getMessage("1");
		// All seven messages shown were also stored for user 1.
		assertEquals(7, cursor.getCount());
		cursor.close();
		databaseHelper.close();
	}

	@Test
	public void searchFiltersByNameAndClearShowsAll() {
		HomeActivity home = openHome(AppTestSupport.SESSION).get();
		EditText etSearch = (EditText) home.findViewById(R.id.etSearch);
		// Matching ignores case: "CLAIRE" finds Claire, leaving 3 rows.
		etSearch.setText("CLAIRE");
		assertEquals(3, rows(home).getCount());
		assertTrue(text(row(home, 1)).startsWith("Claire D"));

		etSearch.setText("nobody");
		// When nothing matches, the data view is hidden and the no-data view is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.llNoData).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llData).getVisibility());

		// Cancel clears the search and restores all eight rows.
		home.findViewById(R.id.ivCancel).performClick();
		assertEquals(8, rows(home).getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.llData).getVisibility());
	}

	@Test
	public void storedRowsShowOnAnAnswerThatIsNoListAndOffline() {
		// The first open fills the database from the server, and the activity is destroyed before
		// the stored rows are edited.
		openHome(AppTestSupport.SESSION).destroy();
		// a stored name without a space is shown whole
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		databaseHelper.openDataBase();
		ContentValues name = new ContentValues();
		name.put("userName", "Maya");
		// messageId "7" already exists, so only that row's userName is replaced.
		databaseHelper.addMessage("7", name);
		databaseHelper.close();
		// The server rejects the expired session and its answer is not a list, so the stored rows
		// are shown instead.
		HomeActivity expired = openHome("session=expired").get();
		assertEquals(8, rows(expired).getCount());
		String shown = "";
		for (int i = 0; i < 7; i++) {
			shown += text(row(expired, i)) + "\n";
		}
		// The edited name is shown ahead of the same message text that row 0 first showed under
		// another sender.
		assertTrue(shown.contains("Maya  Safe travels"));

		// With no active network and the server stopped, all eight rows still come from the
		// database.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.stop();
		assertEquals(8, rows(openHome(AppTestSupport.SESSION).get()).getCount());
	}

	@Test
	public void tappingAnUnreadRowMarksItReadAndOpensTheConversation() {
		HomeActivity home = openHome(AppTestSupport.SESSION).get();
		// Row 2 is Claire's conversation, still unread when the list is first shown.
		View claire = row(home, 2);
		assertTrue(text(claire).startsWith("Claire D"));
		claire.performClick();
		idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("userId"));
		assertFalse(intent.getBooleanExtra("isBlock", true));
		assertEquals("Claire Dubois", intent.getStringExtra("userName"));
		// Fetches page 1 straight from the server, with the stored cookie, to check the entry for
		// message 5 as the server holds it after the tap.
		assertTrue(JSONParser.getJSONResponseFromUrl(Global.URL + "action=getMessages&page=1", context)
				.contains("\"messageId\":\"5\",\"conversationID\":\"13\""));

		// a pull from the top reloads the list, which now shows the conversation read
		MyPullToRefreshListView lvMessage = (MyPullToRefreshListView) home.findViewById(R.id.lvMessage);
		// Down at y 10 and up at y 300 at the same instant make a 290-pixel pull from the top,
		// which the list treats as a refresh.
		long now = SystemClock.uptimeMillis();
		lvMessage.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lvMessage.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
		idle();
		// After the reload, Claire's row uses the white bubble.
		assertEquals(R.drawable.chat_bubble_white, bubble(row(home, 2)));
	}
}
