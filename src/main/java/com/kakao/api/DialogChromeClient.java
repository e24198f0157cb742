/*
 * Replaces the WebView's JavaScript alert and confirm with AlertDialogs built on the
 * WebViewDialog's context.
 */
package com.kakao.api;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Answers a page's JavaScript alert and confirm with native dialogs.
 */
class DialogChromeClient extends WebChromeClient {
	private final WebViewDialog dialog;

	DialogChromeClient(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Returning true tells the WebView that the app answers result itself.
		// setCancelable(false) leaves the button as the only way to close, and its listener is
		// given the JsResult.
		new AlertDialog.Builder( dialog.getContext() ).setMessage( message ).setCancelable( false )
				.setPositiveButton( android.R.string.ok, new JsConfirmClickListener( this, result ) ).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// Confirm offers OK and Cancel, and each listener receives result, whose answer lets the
		// page's script go on.
		new AlertDialog.Builder( dialog.getContext() ).setMessage( message ).setCancelable( false )
				.setPositiveButton( android.R.string.ok, new JsConfirmAltClickListener( this, result ) )
				.setNegativeButton( android.R.string.cancel, new JsCancelClickListener( this, result ) ).show();
		return true;
	}
}
