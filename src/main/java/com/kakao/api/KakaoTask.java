/*
 * Sends one request on a worker thread. run encodes params as a form string and puts it in the URL
 * for Get or in the body for Post. It attaches the bearer token it was given, reads the reply as
 * JSON and posts the outcome to the handler as message 1 or 2.
 */
package com.kakao.api;

import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One HTTP request to the Kakao server, sent with the access token it was given. An HTTP 200
 * answer whose status is not negative reaches the handler as message 1, any other answer as
 * message 2, and a request that fails here as message 2 with status -500.
 */
class KakaoTask implements Runnable {
	enum HttpMethod {
		Get, Post
	}

	private final HttpMethod method;
	private final String url;
	private final KakaoResponseHandler handler;
	private final List<BasicNameValuePair> params;
	/**
	 * Captured when the task is made, so a token set later does not change this request.
	 */
	private final String accessToken;

	KakaoTask(HttpMethod method, String url, KakaoResponseHandler handler, List<BasicNameValuePair> params, String accessToken) {
		this.method = method;
		this.url = url;
		this.handler = handler;
		this.params = params;
		this.accessToken = accessToken;
	}

	@Override
	public void run() {
		try {
			final StringBuilder query = new StringBuilder();
			if ( params != null ) {
				for ( BasicNameValuePair param : params ) {
					// Names and values are form-encoded in UTF-8, and a null value becomes empty:
					// score 42 and a name "a b" give "score=42&name=a+b".
					query.append( query.length() == 0 ? "" : "&" ).append( URLEncoder.encode( param.getName(), "UTF-8" ) )
							.append( '=' ).append( URLEncoder.encode( param.getValue() == null ? "" : param.getValue(), "UTF-8" ) );
				}
			}
			final boolean post = method == HttpMethod.Post;
			// Get appends "?" and the query only when there are params; Post keeps the bare URL.
			final HttpURLConnection connection = (HttpURLConnection) new URL(
					post || query.length() == 0 ? url : url + "?" + query ).openConnection();
			if ( accessToken != null ) {
				connection.setRequestProperty( "Authorization", "Bearer " + accessToken );
			}
			if ( post ) {
				// Enabling output turns the HttpURLConnection request into a POST; the method is
				// not set any other way.
				connection.setDoOutput( true );
				try ( OutputStream out = connection.getOutputStream() ) {
					out.write( query.toString().getBytes( StandardCharsets.UTF_8 ) );
				}
			}
			final int httpStatus = connection.getResponseCode();
			final JSONObject answer;
			// Statuses of 400 and up carry their body in the error stream. A body that is not a
			// JSON object throws and ends in the catch.
			try ( InputStream in = httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream() ) {
				answer = new JSONObject( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
			}
			// A 200 without "status" gives 0 and message 1, a 200 with status -20 gives message 2,
			// and a 404 without "status" gives -500.
			final int status = answer.optInt( "status", httpStatus == 200 ? 0 : -500 );
			Logger.getInstance().d( method + " " + url + ": " + httpStatus + " " + answer );
			// arg1 is the HTTP status, arg2 the server's status, and obj the parsed answer.
			handler.sendMessage( Message.obtain( handler, httpStatus == 200 && status >= 0 ? 1 : 2, httpStatus, status, answer ) );
		} catch ( Exception e ) {
			Logger.getInstance().e( e );
			// arg1 is 0 here even when the server replied, as with a body that failed to parse.
			handler.sendMessage( Message.obtain( handler, 2, 0, -500, KakaoMessage.getExceptionMessage() ) );
		}
	}
}
