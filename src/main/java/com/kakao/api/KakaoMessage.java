/*
 * Builds the JSON answers that the SDK sends itself, in the server's shape of a status and a
 * message, so handlers read local failures the same way as server ones. It also gives the text
 * shown when posting to story is refused.
 */
package com.kakao.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers the SDK makes itself, in the server's form: a status and a message.
 */
class KakaoMessage {
	static JSONObject getExceptionMessage() {
		// -500 is the same status that KakaoTask uses for requests that fail locally.
		return message( -500, "The request failed." );
	}

	static JSONObject getCanceledMessage() {
		return message( -500, "Canceled by the user." );
	}

	/// Why the user cannot post to story: -21, -20 and -13, in Korean for "ko", else in English.
	static String getErrorMessage(int errCode, String language) {
		// Only the exact string "ko" picks Korean; "ko_KR" or null gets English.
		final boolean korean = "ko".equals( language );
		switch ( errCode ) {
		case -21:
			return korean ? "카카오스토리 사용자가 아닙니다." : "You are not a KakaoStory user.";
		case -20:
			return korean ? "카카오스토리에 글을 올릴 수 없습니다." : "You cannot post to KakaoStory.";
		case -13:
			return korean ? "지원하지 않는 기기입니다." : "This device is not supported.";
		default:
			// Any other code gets the generic text.
			return korean ? "오류가 발생했습니다." : "An error occurred.";
		}
	}

	private static JSONObject message(int status, String text) {
		try {
			return new JSONObject().put( "status", status ).put( "message", text );
		} catch ( JSONException e ) {
			// Rethrown unchecked, so the callers need not declare JSONException.
			throw new IllegalStateException( e );
		}
	}
}
