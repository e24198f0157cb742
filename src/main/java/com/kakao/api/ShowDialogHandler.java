/*
 * Turns a successful request into a ResultDialog built from the stored activity and the wrapped
 * handler. The response, code and status of the success are not passed on. Errors are forwarded
 * unchanged to the wrapped handler as message code 2.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

class ShowDialogHandler extends KakaoResponseHandler {
	private final Kakao kakao;
	private final KakaoResponseHandler handler;
	private final Activity activity;

	ShowDialogHandler(Kakao kakao, Context context, KakaoResponseHandler handler, Activity activity) {
		super( context );
		this.kakao = kakao;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	protected void onComplete(int code, int kakaoStatus, JSONObject response) {
		ResultDialog dialog = new ResultDialog( activity, handler );
		dialog.show();
	}

	@Override
	protected void onError(int code, int errCode, JSONObject errObj) {
		handler.sendMessage(Message.obtain(
						handler,
						2,
						code,
						errCode,
						errObj) );

	}
}
