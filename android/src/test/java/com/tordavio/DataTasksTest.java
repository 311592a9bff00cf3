/*
 * Robolectric tests of the app's data tasks. Each runs against a local HttpServer whose reply body
 * and Set-Cookie header the test sets through fields, and which records the Cookie header it
 * receives. setUp runs tasks in line, starts the server on a free port and builds a LogInActivity
 * to serve as the tasks' context. run executes a task, waits for its result and idles so
 * onPostExecute runs. The assertions check what a task returns or writes into the objects and
 * static fields it was handed.
 */
package com.tordavio;

import static com.soltedex.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import backend.BackEndServer;

import com.custom.ClassFacebookAlbumsPhotosDetail;
import com.custom.ClassFlightDetailDesc;
import com.custom.ClassResponseDetail;
import com.custom.ClassSeatDetail;
import com.custom.ClassUserDetail;
import com.custom.Global;
import com.custom.MySharedPrefrence;
import com.soltedex.AppTestSupport;
import com.soltedex.EditUserActivity;
import com.soltedex.HomeActivity;
import com.soltedex.LogInActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each task against a server whose answer the test sets, as its callers hand it a URL. */
@RunWith(RobolectricTestRunner.class)
public class DataTasksTest {
	private HttpServer server;
	private String url;
	/**
	 * The reply body; it stays empty until a test sets it.
	 */
	private String answer = "";
	private String setCookie;
	/**
	 * Overwritten on every request, and null when the request carried no Cookie header.
	 */
	private String cookieSeen;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			cookieSeen = exchange.getRequestHeaders().getFirst("Cookie");
			if (setCookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", setCookie);
			}
			// The length is taken from the UTF-8 bytes, not from the string's characters, so it
			// matches what is written.
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private <R> R run(AsyncTask<String[], Void, R> task) throws Exception {
		// With the in-line executor, get returns once doInBackground is done, and idle then
		// delivers onPostExecute.
		R result = task.execute().get();
		idle();
		return result;
	}

	@Test
	public void answerTextKeepsTheSessionCookieAndIsNullWhenTheRequestFails() throws Exception {
		answer = "{\"airportCode\":\"FRA\"}";
		// The header carries a Path attribute, yet only "session=abc" is stored, as the next
		// assertion shows.
		setCookie = "session=abc; Path=/";
		assertEquals(answer, run(new DataTaskForAirportCode(activity, url, "", true)));
		assertEquals("session=abc", MySharedPrefrence.getCookie(activity));
		setCookie = null;
		assertEquals(answer, run(new GetBrodingPassImageUrlDataTask(activity, url)));
		// The next task sends the stored cookie back, even though this reply set none.
		assertEquals("session=abc", cookieSeen);
		run(new DataTaskNoProgressDialog(activity, url, false));
		// A DataTaskNoProgressDialog built with false sends no Cookie header.
		assertNull(cookieSeen);

		// When the request fails, the task's result is null.
		assertNull(run(new DataTaskForAirportCode(activity, "http://127.0.0.1:9/none", "", true)));
	}

	@Test
	public void adsAreAddedUntilOneLacksAKey() throws Exception {
		HomeActivity.arrayList.clear();
		// The second ad lacks every key but its label. Only the first ad is added, so reading
		// stops there and the complete third ad is skipped too.
		answer = "[{\"label\":\"A\",\"type\":\"after_checkin\",\"url_pic\":\"a.png\",\"url_ad\":\"http://a\",\"keywords\":\"\"},"
				+ "{\"label\":\"B\"},{\"label\":\"C\",\"type\":\"t\",\"url_pic\":\"c.png\",\"url_ad\":\"http://c\",\"keywords\":\"\"}]";
		// This task's get is enough without idle, so the list is filled in the background step.
		new DataTaskListAds(activity, url, "Ads", true).execute().get();
		assertEquals(1, HomeActivity.arrayList.size());
		assertEquals("http://a", HomeActivity.arrayList.get(0).url_ad);
	}

	@Test
	public void seatsAreSortedOrTheServersMessageIsKept() throws Exception {
		answer = "[{\"pictureURL\":\"u/2.jpg\",\"userId\":\"2\",\"firstName\":\"T\",\"lastName\":\"H\",\"seatCode\":\"14a\",\"city\":\"\"},"
				+ "{\"pictureURL\":\"https://facebook.example/p.jpg\",\"userId\":\"3\",\"firstName\":\"C\",\"lastName\":\"D\",\"seatCode\":\"X\",\"city\":\"\"},"
				+ "{\"pictureURL\":\"u/1.jpg\",\"userId\":\"1\",\"firstName\":\"A\",\"lastName\":\"B\",\"seatCode\":\"12C\",\"city\":\"\"}]";
		ArrayList<ClassSeatDetail> seats = new ArrayList<ClassSeatDetail>();
		ClassResponseDetail response = new ClassResponseDetail();
		run(new DataTaskSeatMapCode(activity, url, "", true, seats, response));
		// Seats are ordered by number, 12 before 14, and the seat without a number, X, comes last.
		assertEquals("12C 14a X", seats.get(0).seatCode + " " + seats.get(1).seatCode + " " + seats.get(2).seatCode);
		// "14a" is split into number 14 and letter "A", with the letter upper-cased.
		assertEquals("A", seats.get(1).seatCharacter);
		assertEquals(14, seats.get(1).seatNumber);
		assertEquals(0, seats.get(2).seatNumber);
		// A full https picture address is kept exactly as given.
		assertEquals("https://facebook.example/p.jpg", seats.get(2).pictureURL);
		// a task built with the dialog constructor keeps the seats itself
		DataTaskSeatMapCode task = new DataTaskSeatMapCode(activity, url, false, false, new ProgressDialog(activity), true);
		run(task);
		assertEquals(3, task.arrayListSeatDetails.size());

		// An error object instead of a list is not turned into seats. Its message is copied into
		// response, and isAnyMessage is set.
		answer = "{\"status\":\"error\",\"message\":\"Flight closed\"}";
		run(new DataTaskSeatMapCode(activity, url, "", true, seats, response));
		assertTrue(response.isAnyMessage);
		assertEquals("Flight closed", response.message);
	}

	@Test
	public void userDetailGroupsFlightsByDayOrHandsBackTheErrorMessage() throws Exception {
		// This test uses the BackEndServer, and logIn stores the session cookie that the task then
		// sends.
		BackEndServer backEnd = AppTestSupport.startBackEnd();
		AppTestSupport.logIn(activity, 1, AppTestSupport.SESSION);
		try {
			ClassUserDetail user = new ClassUserDetail();
			ClassResponseDetail response = new ClassResponseDetail();
			run(new UserDetailDataTask(activity, Global.URL + "action=getFullUser&id=1", "1", "", true, user, response));
			assertEquals("Anna", user.firstName);
			assertEquals(2, user.arrayListFlightDetail.size());
			// User 1's two flights are grouped by day, the earlier day first, with British Airways
			// on that day.
			assertEquals("Jun 20, 2025", user.arrayListFlightDetail.get(0).header);
			assertEquals("British Airways", user.arrayListFlightDetail.get(0).arrayListDescs.get(0).airline);
			assertEquals("Lufthansa", user.arrayListFlightDetail.get(1).arrayListDescs.get(0).airline);
			// The arrival time is shown as hours and minutes with AM or PM and no space between
			// them.
			assertEquals("12:45PM", user.arrayListFlightDetail.get(1).arrayListDescs.get(0).arrivaltime);

			run(new UserDetailDataTask(activity, Global.URL + "action=getFullUser&id=99", "99", "", false, new ClassUserDetail(), response));
			assertTrue(response.isAnyMessage);
			// For an unknown user, the server's message, which names the id, is handed back in
			// response.
			assertTrue(response.message.contains("99"));
		} finally {
			backEnd.stop();
		}
	}

	@Test
	public void flightDetailFillsTheCallersFlightUntilAKeyIsMissing() throws Exception {
		// The reply has no departure time key. The fields read before that point are filled, and
		// departuretime stays "".
		answer = "{\"airlineCode\":\"AF\",\"flightNumber\":\"1240\",\"instanceID\":\"3\","
				+ "\"departureAirportCode\":\"CDG\",\"arrivalAirportCode\":\"AMS\",\"arrivalTime\":\"09:35 AM\"}";
		ClassFlightDetailDesc flight = new ClassFlightDetailDesc();
		new FlightDetailDataTask(activity, url, "", flight).execute().get();
		idle();
		// The reply gives only the code AF, so the airline name is looked up from that code.
		assertEquals("Air France", flight.airline);
		assertEquals("CDG", flight.airportfromcode);
		assertEquals("AMS", flight.airporttocode);
		// The flight code is the airline code and the flight number joined with a dash.
		assertEquals("AF-1240", flight.flightcode);
		assertEquals("09:35 AM", flight.arrivaltime);
		assertEquals("", flight.departuretime);
	}

	@Test
	public void albumPhotosAppendAndKeepTheNextPageLink() throws Exception {
		ArrayList<ClassFacebookAlbumsPhotosDetail> photos = new ArrayList<ClassFacebookAlbumsPhotosDetail>();
		answer = "{\"data\":[{\"id\":\"1\",\"source\":\"https://p/1.jpg\"}],\"paging\":{\"next\":\"https://p/page2\"}}";
		new FacebookAlbumsPhotoDataTask(activity, url, photos).execute().get();
		// paging.next is stored in the static EditUserActivity.nextPageUrl.
		assertEquals("https://p/page2", EditUserActivity.nextPageUrl);
		answer = "{\"data\":[{\"id\":\"2\",\"source\":\"https://p/2.jpg\"}]}";
		new FacebookAlbumsCoverPhotoDataTask(activity, url, photos).execute().get();
		// A reply without paging sets nextPageUrl to "", so no old link is left behind.
		assertEquals("", EditUserActivity.nextPageUrl);
		// Both tasks append to the same list, giving one photo from each reply.
		assertEquals(2, photos.size());
		assertEquals("https://p/2.jpg", photos.get(1).thumbImage_url);
	}
}
