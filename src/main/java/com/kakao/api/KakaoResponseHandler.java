/*
 * Base for every answer to a Kakao request. It is a Handler bound to the main looper of the given
 * context. Messages that KakaoTask sends from worker threads are therefore handled on the main
 * thread and turned into onComplete or onError.
 */
package com.kakao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Hears a Kakao request on the context's main thread. Message 1 reaches onComplete and message 2
 * onError, each with arg1 (the HTTP status), arg2 (the server's status, -500 for local failures)
 * and the JSONObject answer (null where none was sent).
 */
public abstract class KakaoResponseHandler extends Handler {
	/// Hides android.os.Handler.Callback, so that a subclass's own imported Callback is the one
	/// its simple name means.
	private interface Callback {
	}

	private final Context context;

	public KakaoResponseHandler(Context context) {
		// Taking the context's main looper lets the handler be built on any thread.
		super( context.getMainLooper() );
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void handleMessage(Message msg) {
		if ( msg.what == 1 ) {
			onComplete( msg.arg1, msg.arg2, (JSONObject) msg.obj );
		} else if ( msg.what == 2 ) {
			onError( msg.arg1, msg.arg2, (JSONObject) msg.obj );
		}
	}

	/// Called on the requesting thread when a request starts.
	public void onStart() {
	}

	protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
