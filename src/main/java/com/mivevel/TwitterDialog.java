/*
 * Loads the given URL in a full-size WebView inside a dialog with no title and watches each
 * navigation. Any address starting with MiveVel.CALLBACK_URL goes whole to the listener's
 * onComplete and closes the dialog, and a load error goes to onError and closes it too.
 */
package com.mivevel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivevel.MiveVel.TwDialogListener;

/**
 * Shows the Twitter authorization page; the callback address reaches the listener.
 */
public class TwitterDialog extends Dialog {
	private String mUrl;
	private TwDialogListener mListener;

	public TwitterDialog(Activity context, String url, TwDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		webView.loadUrl(mUrl);
		setContentView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(MiveVel.CALLBACK_URL)) {
				mListener.onComplete(url);
				dismiss();
				// Returning true stops the WebView from loading the callback address itself.
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError(description);
			dismiss();
		}
	}
}
