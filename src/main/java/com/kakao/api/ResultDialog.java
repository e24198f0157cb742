/*
 * An AlertDialog whose dismissal, by any means, sends message 1 to the handler with statuses 200
 * and 0 and an empty JSONObject.
 */
package com.kakao.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import org.json.JSONObject;

/**
 * Tells the user that the request succeeded; the handler hears message 1 when the user closes it.
 */
class ResultDialog extends AlertDialog {
	ResultDialog(Activity activity, final KakaoResponseHandler handler) {
		super( activity );
		setMessage( "Done." );
		// With a null listener, pressing OK only dismisses the dialog, and the dismiss listener
		// then reports.
		setButton( BUTTON_POSITIVE, activity.getString( android.R.string.ok ), (OnClickListener) null );
		// Back, or any other way of closing, also counts as success, since the listener does not
		// check how the dialog closed.
		setOnDismissListener( new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.sendMessage( Message.obtain( handler, 1, 200, 0, new JSONObject() ) );
			}
		} );
	}
}
