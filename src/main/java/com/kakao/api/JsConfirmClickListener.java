/*
 * Dialog button listener that confirms the pending JsResult on every click. Its behavior matches
 * JsConfirmAltClickListener exactly.
 */
package com.kakao.api;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
	private final DialogChromeClient chromeClient;
	final private JsResult result;

	JsConfirmClickListener(DialogChromeClient chromeClient, final JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
