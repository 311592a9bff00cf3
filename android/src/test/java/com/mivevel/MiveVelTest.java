/*
 * Robolectric tests of MiveVel's Twitter login and posting, run from a LogInActivity. Background
 * tasks run in line, so idle() on the main looper delivers their results. Every result passed to
 * the listener is collected in results, and the assertions compare that list as text. Login state
 * lives in the "twitter_oauth" preferences, which a test either writes directly or lets the login
 * flow fill. The login test swaps the private provider by reflection for one aimed at a local
 * HttpServer. It then drives the WebView dialog by handing callback URLs to the dialog's
 * WebViewClient.
 */
package com.mivevel;

import static com.soltedex.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.soltedex.LogInActivity;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiveVelTest {
	private Activity activity;
	private MiveVel miveVel;
	private ArrayList<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		// Runs each AsyncTask body on the calling thread, so idle() afterwards delivers
		// onPostExecute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
		miveVel = new MiveVel(activity);
		// Only the data argument is recorded; the value argument is ignored.
		miveVel.setTwiiterListener(new MiveVel.TWHelperListener() {
			@Override
			public void onComplete(String value, String data) {
				results.add(data);
			}
		});
	}

	/**
	 * The same preferences file that isLogin depends on and that the login flow writes the access
	 * token into.
	 */
	private SharedPreferences tokens() {
		return activity.getSharedPreferences("twitter_oauth", Activity.MODE_PRIVATE);
	}

	private static WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}

	/**
	 * The WebView is expected to be the first child of the dialog's content view.
	 */
	private static WebView webView(Dialog dialog) {
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void logsInThroughOAuthAndSavesTheAccessToken() throws Exception {
		// The provider's addresses are Twitter's; here they point at a server on this machine.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The request-token step answers with token rt and secret rs, in OAuth's form-encoded body
		// format.
		server.createContext("/request_token", exchange -> answer(exchange, "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true"));
		server.createContext("/access_token", exchange -> {
			// Only the verifier v1 is accepted. Any other verifier gets a 401, where the length -1
			// means no response body.
			if (exchange.getRequestHeaders().getFirst("Authorization").contains("oauth_verifier=\"v1\"")) {
				answer(exchange, "oauth_token=at&oauth_token_secret=as");
			} else {
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
			}
		});
		server.start();
		// Port 0 made the system choose a free port, so the real port is read back once the server
		// has started.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Field provider = MiveVel.class.getDeclaredField("provider");
		provider.setAccessible(true);
		// The private provider field is replaced, so login talks to the local endpoints instead of
		// the built-in ones.
		provider.set(miveVel, new CommonsHttpOAuthProvider(base + "/request_token", base + "/access_token", base + "/authorize"));
		try {
			miveVel.login();
			idle();
			WebView page = webView(ShadowDialog.getLatestDialog());
			// The authorize page is loaded with the request token rt appended.
			assertEquals(base + "/authorize?oauth_token=rt", shadowOf(page).getLastLoadedUrl());
			// a rejected verifier closes the progress dialog and logs nobody in
			assertTrue(client(page).shouldOverrideUrlLoading(page, MiveVel.CALLBACK_URL + "?oauth_token=rt&oauth_verifier=v0"));
			idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(results.isEmpty());
			assertFalse(miveVel.isLogin());
			// A true return means the client handles the callback URL itself instead of letting
			// the WebView load it.
			assertTrue(client(page).shouldOverrideUrlLoading(page, MiveVel.CALLBACK_URL + "?oauth_token=rt&oauth_verifier=v1"));
			idle();
		} finally {
			// Stopping the server in finally frees the port even when an assertion inside the try
			// fails.
			server.stop(0);
		}
		// Exactly one LOGIN_SUCESS is expected, so the rejected v0 attempt added nothing to
		// results.
		assertEquals("[" + MiveVel.LOGIN_SUCESS + "]", results.toString());
		assertTrue(miveVel.isLogin());
		assertEquals("at", tokens().getString("oauth_token", null));
	}

	private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
		exchange.sendResponseHeaders(200, body.length());
		exchange.getResponseBody().write(body.getBytes());
		exchange.close();
	}

	@Test
	public void aTweetUsesTheSavedLoginAndEveryPostLogsOut() {
		// With no stored tokens, Tweet reports NOT_LOGIN at once, before any idle.
		miveVel.Tweet("hello");
		assertEquals("[" + MiveVel.NOT_LOGIN + "]", results.toString());

		tokens().edit().putString("oauth_token", "t").putString("oauth_token_secret", "s").commit();
		assertTrue(miveVel.isLogin());
		// no network reaches the service here, so the post fails
		miveVel.Tweet("hello");
		idle();
		assertEquals("TwitterConnector failed!", ShadowToast.getTextOfLatestToast());
		// After the failed post isLogin is false, so the failure also cleared the stored login.
		assertFalse(miveVel.isLogin());
	}

	@Test
	public void aTweetAfterFetchingFollowersPostsTheMessage() {
		tokens().edit().putString("oauth_token", "t").putString("oauth_token_secret", "s").commit();
		// The followers fetch runs first with the stored tokens, and the later post still reaches
		// the service and fails with the same toast.
		miveVel.loginAndGetFollowers();
		idle();
		miveVel.loginAndTweet("hello");
		idle();
		assertEquals("TwitterConnector failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestTokenCallShowsItsToast() {
		// Here the provider is the built-in one. Its request-token step fails, shows the
		// device-time toast and never calls the listener.
		miveVel.loginAndTweet("hello");
		idle();
		assertEquals("Please check your device time/date and try again!", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}
}
