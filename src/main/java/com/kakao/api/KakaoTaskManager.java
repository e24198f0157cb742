/*
 * Hands each request to a shared pool of worker threads together with the session's token; the
 * answers return through the handler.
 */
package com.kakao.api;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

/**
 * Runs Kakao requests off the main thread with the access token of the session.
 */
class KakaoTaskManager {
	/**
	 * A cached pool runs concurrent requests on separate threads, so their answers arrive in no
	 * fixed order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/// The token of the session, set through Kakao.setTokens.
	static String accessToken;

	/**
	 * A relative path (such as UrlBuilder.jsonPath(...)) is sent to the default API domain; with
	 * isAbsoluteUrl the path is the whole address.
	 */
	static void request(KakaoTask.HttpMethod method, String path, KakaoResponseHandler handler,
			List<BasicNameValuePair> params, boolean isAbsoluteUrl) {
		// onStart runs on the caller's thread before the task is queued.
		handler.onStart();
		// The token is read now, not when the task runs.
		executor.execute( new KakaoTask( method, isAbsoluteUrl ? path : UrlBuilder.withDefaultDomain( path ),
				handler, params, accessToken ) );
	}
}
