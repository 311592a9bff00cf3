/*
 * Shares text and images on Twitter from an Activity, using OAuth 1.0a through signpost and signed
 * posts through Apache HttpClient. Each public entry point stores the message, image file and
 * followers flag in fields. With a token pair saved in SharedPreferences it loads the pair into
 * the consumer and calls afterLoginSucess, which starts GetAllFollowers, ImageSender or
 * TweetRequestTask. Without one, LoginRequestTask fetches a request token and opens TwitterDialog,
 * whose redirect goes through processToken to RetriveAccessTokenTask; that task saves the access
 * pair and only notifies the listener. All tasks share one progressDialog, and each closes the
 * previous dialog before showing its own.
 */
package com.mivevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soltedex.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Logs in to Twitter and shares messages and images
 * 
 */
public class MiveVel {
	private final String log_tag = "MiveVel";
	/**
	 * Login succeeded
	 */
	public static String LOGIN_SUCESS = "login_sucess";
	/**
	 * Tweet succeeded
	 */
	public static String TWEET_SUCCESS = "tweet_success";
	/**
	 * Not login
	 */
	public static String NOT_LOGIN = "not_login";

	/**
	 * Redirect passed when requesting the request token; processToken acts only on dialog URLs
	 * that start with this prefix.
	 */
	static final String CALLBACK_URL = "twitterapp://com.kal";
	/**
	 * Consumer credentials, used both to sign HttpClient posts and to build the twitter4j
	 * configurations.
	 */
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Passed as the media provider API key when ImageSender builds its upload configuration.
	 */
	private static final String TWITPIC_KEY = "";

	/**
	 * A user counts as logged in only when both of these keys hold a value in the preferences
	 * file.
	 */
	private static final String PREF_KEY_TOKEN = "oauth_token";
	private static final String PREF_KEY_SECRET = "oauth_token_secret";
	private static String PREFERENCE_NAME = "twitter_oauth";
	/**
	 * Created only in the constructor's branch where appInstalledOrNot is false. logOut checks it
	 * for null, but the other readers use it directly.
	 */
	private SharedPreferences mTwitterPreferences;
	/**
	 * The provider fills the consumer with first the request pair and then the access pair. The
	 * consumer carries that token between steps and signs each status post.
	 */
	private OAuthProvider provider = null;
	private CommonsHttpOAuthConsumer consumer = null;
	private HttpClient client = null;

	private Activity mContext;
	/**
	 * Shared by every task. dismissProgressDialog tolerates it still being null before the first
	 * task runs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Must be set before Tweet is called without a saved login, and before a login completes,
	 * because both paths call it directly.
	 */
	private TWHelperListener twHelperListener;
	/**
	 * message and fileUpload are written by each entry point and read later on background threads;
	 * ImageSender appends the uploaded URL to message.
	 */
	private String message = "";
	private File fileUpload = null;

	/**
	 * appInstalledOrNot returns false, so preferences and the OAuth objects are always set up
	 * here.
	 */
	public MiveVel(Activity context) {
		mContext = context;
		boolean isInstalled = appInstalledOrNot();
		if (!isInstalled) {
			mTwitterPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
			setUpOAuth();
		}
	}

	/**
	 * Only the one-argument onComplete acts. It treats its value as the redirect URL, while errors
	 * and the two-argument form are ignored.
	 */
	private TwDialogListener dialogListerner = new TwDialogListener() {
		@Override
		public void onError(String value) {

		}

		@Override
		public void onComplete(String value) {
			processToken(value);
		}

		@Override
		public void onComplete(String value, String data) {

		}
	};

	/**
	 * url is the authorize address returned by retrieveRequestToken, with the request token
	 * already in the consumer.
	 */
	private void showLoginDialog(String url) {
		TwitterDialog dialog = new TwitterDialog(mContext, url, dialogListerner);
		dialog.show();

	}

	/**
	 * Set twitter helper listener
	 * 
	 * @param helperListener
	 */
	public void setTwiiterListener(TWHelperListener helperListener) {
		this.twHelperListener = helperListener;
	}

	/**
	 * set up OAuth
	 */
	private void setUpOAuth() {

		consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		// Request-token, access-token and authorize endpoints, in the order the provider
		// constructor expects.
		provider = new CommonsHttpOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token",
				"https://api.twitter.com/oauth/authorize");
		client = new DefaultHttpClient();
	}

	/**
	 * If user is logged and save tokken remove it
	 */
	public void logOut() {
		// clear removes every key in this preferences file, not only the two token keys, and
		// commit writes synchronously.
		if (mTwitterPreferences != null) {
			mTwitterPreferences.edit().clear().commit();
		}
	}

	/**
	 * Looks up the Twitter app package; the app is always reported as not
	 * installed
	 * 
	 * @return always false
	 */
	public boolean appInstalledOrNot() {
		PackageManager pm = mContext.getPackageManager();

		// A missing package raises NameNotFoundException, which is caught, so callers never see an
		// exception here.
		try {
			// Twitter package name
			pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Start IntentForTwitter
	 * 
	 */
	private void startIntentForTwitter() {
		// Aims a send intent at the Twitter app with message and, when set, the image as a file
		// Uri. Any failure, such as no matching activity, is only printed.
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
			// Twitter package name
			share.setPackage("com.twitter.android");
			share.putExtra(Intent.EXTRA_TEXT, message);
			if (fileUpload != null) {
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileUpload));
			}
			mContext.startActivity(share);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Just login
	 */
	public void login() {

		// With a saved pair it only loads the tokens into the consumer and posts nothing.
		// Otherwise it starts the dialog login.
		boolean isInstalled = appInstalledOrNot();
		if (isInstalled) {
			startIntentForTwitter();
		} else {
			String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
			String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
			if (oauth_token != null && oauth_secret != null) {
				consumer.setTokenWithSecret(oauth_token, oauth_secret);
			} else {
				LoginRequestTask tweetTask = new LoginRequestTask();
				tweetTask.execute();
			}
		}
	}

	/**
	 * Check user is login or not
	 * 
	 * @return true for already login
	 */
	public boolean isLogin() {
		// Checks presence in preferences only; the tokens are not checked with the server.
		String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
		String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
		if (oauth_token != null && oauth_secret != null) {

			return true;
		}
		return false;

	}

	/**
	 * Tweet with the saved login, without asking to log in
	 * 
	 * @param message
	 */
	public void Tweet(String message) {
		// Unlike loginAndTweet, a missing login is reported to the listener with NOT_LOGIN instead
		// of starting a login.
		this.message = message;
		this.fileUpload = null;
		// Reset so that afterLoginSucess posts rather than loading followers after an earlier
		// loginAndGetFollowers.
		this.isGetFollowers = false;
		boolean isInstalled = appInstalledOrNot();

		if (isInstalled) {
			startIntentForTwitter();
		} else {

			String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
			String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
			if (oauth_token != null && oauth_secret != null) {
				consumer.setTokenWithSecret(oauth_token, oauth_secret);
				afterLoginSucess();
			} else {
				twHelperListener.onComplete("Login not found", NOT_LOGIN);
			}
		}

	}

	/**
	 * Login and Tweet
	 * 
	 * @param message
	 *            for send
	 */
	public void loginAndTweet(String message) {
		this.message = message;
		this.fileUpload = null;
		this.isGetFollowers = false;
		boolean isInstalled = appInstalledOrNot();

		if (isInstalled) {
			startIntentForTwitter();
		} else {

			// When no pair is saved, the message is not posted at the end of login, because
			// RetriveAccessTokenTask only reports LOGIN_SUCESS. A later call that finds the saved
			// pair posts it.
			String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
			String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
			if (oauth_token != null && oauth_secret != null) {
				consumer.setTokenWithSecret(oauth_token, oauth_secret);
				afterLoginSucess();
			} else {
				LoginRequestTask tweetTask = new LoginRequestTask();
				tweetTask.execute();
			}
		}
	}

	/**
	 * Read by afterLoginSucess to choose between loading followed accounts and posting.
	 */
	private boolean isGetFollowers = false;

	/**
	 * Login and get All followers
	 * 
	 */
	public void loginAndGetFollowers() {
		// Cleared again by Tweet and the loginAndTweet methods, so that they post.
		isGetFollowers = true;
		// Unlike the posting methods, it skips appInstalledOrNot and goes straight to the OAuth
		// path.
		String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
		String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
		if (oauth_token != null && oauth_secret != null) {
			consumer.setTokenWithSecret(oauth_token, oauth_secret);
			afterLoginSucess();
		} else {
			LoginRequestTask tweetTask = new LoginRequestTask();
			tweetTask.execute();
		}
	}

	/**
	 * For tweet image
	 * 
	 * @param message
	 *            for send
	 * @param fileImage
	 *            file for upload
	 */
	public void loginAndTweetImage(String message, File fileImage) {

		this.message = message;
		// A non-null file routes afterLoginSucess to ImageSender, which uploads it before posting.
		this.fileUpload = fileImage;
		this.isGetFollowers = false;
		boolean isInstalled = appInstalledOrNot();

		if (isInstalled) {
			startIntentForTwitter();
		} else {
			String oauth_token = mTwitterPreferences.getString(PREF_KEY_TOKEN, null);
			String oauth_secret = mTwitterPreferences.getString(PREF_KEY_SECRET, null);
			if (oauth_token != null && oauth_secret != null) {
				consumer.setTokenWithSecret(oauth_token, oauth_secret);
				afterLoginSucess();
			} else {
				LoginRequestTask tweetTask = new LoginRequestTask();
				tweetTask.execute();
			}
		}
	}

	private void dismissProgressDialog() {
		// Catches everything, covering a null dialog and a dialog whose window is already gone.
		try {
			progressDialog.dismiss();
		} catch (Exception ig) {

		}
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Process retriver token
	 * 
	 * @param url
	 */
	protected void processToken(String url) {
		// Example: a URL made of CALLBACK_URL followed by ?oauth_verifier=abc passes the prefix
		// check and starts the access-token task with abc. Other URLs, or a missing verifier, do
		// nothing.
		Uri uri = Uri.parse(url);
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter("oauth_verifier");

			if (verifier != null) {
				RetriveAccessTokenTask retriveAccessTokenTask = new RetriveAccessTokenTask();
				retriveAccessTokenTask.execute(verifier);
			}
		}

	}

	/**
	 * Save tokken for next send request
	 */
	private void saveTokesForFuture() {
		// Runs on the background thread right after retrieveAccessToken, so the consumer now holds
		// the access pair. The pair is written with two separate commits.
		mTwitterPreferences.edit().putString(PREF_KEY_TOKEN, consumer.getToken()).commit();
		mTwitterPreferences.edit().putString(PREF_KEY_SECRET, consumer.getTokenSecret()).commit();
	}

	private class GetAllFollowers extends AsyncTask<Void, Void, String> {

		private Twitter twitter;

		@Override
		protected void onPreExecute() {

			// Built on the UI thread from the access pair already in the consumer, so callers must
			// set the token first.
			Configuration conf = new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET)
					.setOAuthAccessToken(consumer.getToken()).setOAuthAccessTokenSecret(consumer.getTokenSecret()).build();
			twitter = (new TwitterFactory(conf)).getInstance();
			dismissProgressDialog();
			progressDialog = ProgressDialog.show(mContext, "", "Loading list...", true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetAllFollowers.this.cancel(true);
				}
			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// Cursor -1 asks for the first page of IDs of accounts the user follows. Each ID
				// then costs one showUser request.
				IDs ids = twitter.getFriendsIDs(-1L);
				long[] idsLong = ids.getIDs();
				for (int i = 0; i < idsLong.length; i++) {
					twitter.showUser(idsLong[i]);
				}
				// Any non-null value marks success; null means one of the requests threw.
				response = "1";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result == null || result.equals("")) {
			} else {
			}

		}
	}

	/**
	 * Add file to twitpic and share url
	 * 
	 */
	private class ImageSender extends AsyncTask<URL, Integer, Integer> {
		/**
		 * url stays empty unless the upload returns a link.
		 */
		private String url = "";
		private int result;

		@Override
		protected void onPreExecute() {
			dismissProgressDialog();
			progressDialog = ProgressDialog.show(mContext, "", "Sending image...", true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ImageSender.this.cancel(true);
				}
			});
			progressDialog.show();
		}

		/*
		 * This method is used to get the required data to make the connection
		 * to the Twitter OAuth
		 */
		private Configuration getConfiguration(String TwitPicKey) {
			// Reads whatever pair the consumer holds when called, which afterLoginSucess's callers
			// have set to the access pair.
			String oauthAccessToken = consumer.getToken();
			String oAuthAccessTokenSecret = consumer.getTokenSecret();

			ConfigurationBuilder confbuilder = new ConfigurationBuilder();
			confbuilder.setOAuthConsumerKey(CONSUMER_KEY);
			confbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
			confbuilder.setOAuthAccessToken(oauthAccessToken);
			confbuilder.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);
			confbuilder.setMediaProviderAPIKey(TwitPicKey);
			return confbuilder.build();
		}

		@Override
		protected Integer doInBackground(URL... urls) {
			result = 0;
			try {

				ImageUploadFactory factory = new ImageUploadFactory(getConfiguration(TWITPIC_KEY));
				// Uploads fileUpload through twitter4j's media upload, signed with the access
				// pair.
				ImageUpload imagUpload = factory.getInstance(MediaProvider.TWITPIC);

				url = imagUpload.upload(fileUpload);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			result = 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			// Runs for every upload outcome, but not after cancellation, which AsyncTask routes to
			// onCancelled. The returned link, when set, goes after a space.
			message = message + " " + url;
			TweetRequestTask tweetTask = new TweetRequestTask();
			tweetTask.execute();

		}
	}

	/**
	 * Requests an OAuth request token and shows the login dialog
	 * 
	 * 
	 */
	private class LoginRequestTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			dismissProgressDialog();

			progressDialog = ProgressDialog.show(mContext, "", "Please wait...", true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					LoginRequestTask.this.cancel(true);

				}
			});
			progressDialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			String url = null;
			try {
				// Fills the consumer with a request token and returns the authorize address. Any
				// exception leaves url null, which onPostExecute turns into the toast.
				url = provider.retrieveRequestToken(consumer, CALLBACK_URL);
			} catch (Exception e) {

			}
			return url;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result != null) {
				showLoginDialog(result);
			} else {
				showToast("Please check your device time/date and try again!");
			}
		}
	}

	/**
	 * Retrive AceessToken for User
	 * 
	 * 
	 */

	private class RetriveAccessTokenTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dismissProgressDialog();

			progressDialog = ProgressDialog.show(mContext, "", "Retrive login...", true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					RetriveAccessTokenTask.this.cancel(true);

				}
			});

			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Exchanges the dialog's verifier for the access pair, replacing the request pair
				// inside the consumer.
				provider.retrieveAccessToken(consumer, params[0]);
				saveTokesForFuture();
			} catch (Exception ex) {
				// On a failure onPostExecute only closes the dialog; the LOGIN_SUCESS callback is
				// skipped.
				ex.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			dismissProgressDialog();
			if (result) {
				// Tells the listener that login finished; nothing is posted from here.
				twHelperListener.onComplete("", LOGIN_SUCESS);
			}
		}
	}

	/**
	 * Example: with isGetFollowers false and fileUpload null this starts TweetRequestTask
	 * directly. With a file it uploads first, and ImageSender then starts the post.
	 */
	private void afterLoginSucess() {
		if (isGetFollowers) {
			getAllFollowers();
		} else {
			if (fileUpload == null) {
				TweetRequestTask tweetTask = new TweetRequestTask();
				tweetTask.execute();
			} else {
				ImageSender sender = new ImageSender();
				// Empty array, because doInBackground ignores its arguments and reads fileUpload
				// instead.
				sender.execute(new URL[] {});
			}
		}
	}

	private void getAllFollowers() {
		GetAllFollowers getAllFollwers = new GetAllFollowers();
		getAllFollwers.execute();
	}

	/**
	 * Posts the status update
	 * 
	 */
	private class TweetRequestTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			dismissProgressDialog();

			progressDialog = ProgressDialog.show(mContext, "", "Please wait...", true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TweetRequestTask.this.cancel(true);
				}
			});

			progressDialog.show();

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer responseCode = 0;

			HttpPost post = new HttpPost("https://api.twitter.com/1.1/statuses/update.json");
			List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
			// The form carries message under two field names, status and image.
			params1.add(new BasicNameValuePair("status", message));
			params1.add(new BasicNameValuePair("image", message));

			try {
				post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				// Disables the Expect: 100-continue handshake, so the body is sent together with
				// the headers.
				post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				// Signed after the entity is set, using the access pair in the shared consumer.
				consumer.sign(post);
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				response.getStatusLine().getReasonPhrase();
				// Reading the body fully releases the shared client's connection so the next
				// request can reuse it.
				response.getEntity().consumeContent();
				responseCode = statusCode;
			} catch (Exception ex) {
				ex.printStackTrace();
				// 0 marks an exception and cannot collide with any HTTP status code.
				responseCode = 0;
			}
			return responseCode;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// Saved tokens are cleared after every post attempt, so isLogin turns false and the
			// next post goes through login again.
			logOut();
			// Example: 200 gives the success toast and 403 the duplicate toast. A 0 from an
			// exception, or any other status, gives the failure toast.
			if (result == 200) {
				showToast("Succssfully tweeted!");

			} else if (result == 403) {
				showToast("Duplicate Tweet!");

			} else {
				showToast("TwitterConnector failed!");
			}

		}
	}

	/**
	 * Listener for the login dialog
	 * 
	 */
	public interface TwDialogListener {
		/**
		 * In this class only this method has a body, and it treats its value as the redirect URL.
		 */
		public void onComplete(String value);

		public void onError(String value);

		public void onComplete(String value, String uName);
	}

	/**
	 * Listener for helper results
	 * 
	 */
	public interface TWHelperListener {
		/**
		 * In the shown calls, data is LOGIN_SUCESS with an empty value or NOT_LOGIN with a short
		 * message.
		 */
		public void onComplete(String value, String data);

	}

}
