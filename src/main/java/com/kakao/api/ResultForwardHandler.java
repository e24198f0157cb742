/*
 * Relays a request's outcome to a wrapped handler. On success it records the current time as the
 * leaderboard update time, then posts the response as message code 1. Errors are posted unchanged
 * as code 2. onStart runs the base behavior, then the wrapped handler's.
 */
package com.kakao.api;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

class ResultForwardHandler extends KakaoResponseHandler {
	private final Kakao kakao;
	private final KakaoResponseHandler handler;

	ResultForwardHandler(Kakao kakao, Context context, KakaoResponseHandler handler) {
		super( context );
		this.kakao = kakao;
		this.handler = handler;
	}

	@Override
	protected void onComplete(int code, int kakaoStatus, JSONObject response) {
		// Stamped before posting, so whatever the message triggers already sees the new time.
		AppPreferences.getInstance().updateLeaderboardTime();

		handler.sendMessage(Message.obtain(handler, 1, code, kakaoStatus, response));
	}

	@Override
	public void onError(int code, int errCode, JSONObject errObj) {
		handler.sendMessage(Message.obtain(handler, 2, code, errCode, errObj));
	}

	@Override
	public void onStart() {
		super.onStart();
		handler.onStart();
	}
}
