/*
 * Follows page loads in a WebViewDialog, showing progress when a page starts and hiding it when it
 * finishes. It ends the sign-in when a page redirects to a URL that starts with "kakao".
 */
package com.kakao.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows progress while a page of the dialog loads, and catches the redirect to the app's
 * "kakao..." URI: its code is kept in AppPreferences and the dialog's handler hears message 1;
 * a redirect without a code cancels.
 */
class DialogWebViewClient extends WebViewClient {
	private final WebViewDialog dialog;

	DialogWebViewClient(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.dismissProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any other URL returns false, so the WebView loads it itself.
		if ( !url.startsWith( "kakao" ) ) {
			return false;
		}
		// The progress and the dialog are closed before the handler hears anything, so its
		// callbacks run with the dialog already gone.
		dialog.dismissProgress();
		dialog.dismiss();
		final String code = Uri.parse( url ).getQueryParameter( "code" );
		// A URL whose query has code=abc stores "abc" and sends message 1 with arg1 200. Without a
		// code, the user is taken to have canceled, and message 2 is sent with 200 and -500.
		if ( code != null ) {
			AppPreferences.getInstance().setAuthorizationCode( code );
			dialog.handler.sendMessage( Message.obtain( dialog.handler, 1, 200, 0 ) );
		} else {
			dialog.handler.sendMessage( Message.obtain( dialog.handler, 2, 200, -500, KakaoMessage.getCanceledMessage() ) );
		}
		// Returning true keeps the WebView from trying to load the redirect URL.
		return true;
	}
}
