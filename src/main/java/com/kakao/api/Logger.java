/*
 * One shared logger under the tag "KakaoSDK"; Kakao.setLogLevel changes its level for the whole
 * process.
 */
package com.kakao.api;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only at LogLevel.Debug; warnings and errors always.
 */
class Logger {
	private static final String TAG = "KakaoSDK";
	private static final Logger instance = new Logger();
	/**
	 * Debug by default, so debug lines are written until Release is set.
	 */
	private Kakao.LogLevel logLevel = Kakao.LogLevel.Debug;

	static Logger getInstance() {
		return instance;
	}

	void setLogLevel(Kakao.LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	void d(String message) {
		if ( logLevel == Kakao.LogLevel.Debug ) {
			Log.d( TAG, message );
		}
	}

	void w(String message) {
		Log.w( TAG, message );
	}

	void e(String message) {
		Log.e( TAG, message );
	}

	void e(Throwable e) {
		// String.valueOf turns a null exception message into "null", and the stack trace is logged
		// as well.
		Log.e( TAG, String.valueOf( e.getMessage() ), e );
	}
}
