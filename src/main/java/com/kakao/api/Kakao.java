/*
 * Signs the user in, exchanges the authorization code for an access token and a refresh token, and
 * sends API requests through KakaoTaskManager. Sign-in runs from login to a code stored in
 * AppPreferences, either by the dialog's redirect or by onActivityResult. From there authorize
 * takes over and calls setTokens, which also gives the access token to KakaoTaskManager for every
 * later request. Requests run off the main thread. Their answers come back as message 1 or 2 to a
 * KakaoResponseHandler on the main looper.
 */
package com.kakao.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;

import com.kakao.api.util.KakaoTextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The Kakao SDK's entry point: sign-in, the session's tokens and the API requests. Every answer
 * reaches the caller's KakaoResponseHandler.
 */
public class Kakao {
	public enum LogLevel {
		Debug, Release
	}

	public interface KakaoTokenListener {
		/// Both tokens are null when the session ends.
		void onSetTokens(String accessToken, String refreshToken);
	}

	static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
	/**
	 * The request code given to startActivityForResult; onActivityResult ignores results with any
	 * other code.
	 */
	static final int LOGIN_REQUEST_CODE = 0x4b54;

	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String redirectUri;
	private final AppPreferences preferences;
	/**
	 * Optional; while it is null, token changes are not reported.
	 */
	private KakaoTokenListener tokenListener;
	/**
	 * Both tokens are null until setTokens, and logout and unregister clear them again.
	 */
	private String accessToken;
	private String refreshToken;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		// Runs first, so the addresses follow the current kakao.server property; AppPreferences is
		// then set up for this clientId.
		Config.load();
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
		this.preferences = AppPreferences.init( context, clientId );
	}

	public void setLogLevel(LogLevel logLevel) {
		Logger.getInstance().setLogLevel( logLevel );
	}

	public void setTokenListener(KakaoTokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		// KakaoTaskManager.accessToken is static, so the latest setTokens on any Kakao instance
		// decides which token later requests carry. The refresh token is held only in this
		// instance.
		KakaoTaskManager.accessToken = accessToken;
	}

	public boolean hasTokens() {
		// An empty token counts as missing: an answer without "access_token" stores "", and this
		// then returns false.
		return !KakaoTextUtils.isEmpty( accessToken ) && !KakaoTextUtils.isEmpty( refreshToken );
	}

	/**
	 * Signs in through the KakaoTalk app when it is installed (its answer comes back through
	 * onActivityResult), else on the server's sign-in page in a WebViewDialog.
	 */
	public void login(Activity activity, final KakaoResponseHandler handler) {
		// The dialog's handler only learns that a code arrived, and its onComplete then runs
		// authorize, whose own answer goes to handler. Errors from the dialog pass straight
		// through with their statuses.
		final WebViewDialog dialog = new WebViewDialog( activity, new KakaoResponseHandler( activity ) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				authorize( handler );
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				handler.sendMessage( Message.obtain( handler, 2, httpStatus, kakaoStatus, result ) );
			}
		} );
		// startUrl and addParam build dialog.url, which the app branch reuses, so both routes send
		// the same client_id, redirect_uri and response_type=code.
		dialog.startUrl( UrlBuilder.withAuthBase( UrlBuilder.pathOf( "oauth", "authorize" ) ) )
				.addParam( "client_id", clientId )
				.addParam( "redirect_uri", redirectUri )
				.addParam( "response_type", "code" );
		// When the app is installed, the dialog is built but never shown.
		if ( dialog.isAppInstalled( KAKAOTALK_PACKAGE ) ) {
			activity.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( dialog.url ) )
					.setPackage( KAKAOTALK_PACKAGE ), LOGIN_REQUEST_CODE );
		} else {
			dialog.show();
		}
	}

	/**
	 * The KakaoTalk app answers with the redirect URI and its code. The code is kept, and the next
	 * authorize (on resume) exchanges it; without one the sign-in is canceled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent, Activity activity,
			KakaoResponseHandler handler) {
		if ( requestCode != LOGIN_REQUEST_CODE ) {
			return;
		}
		// Only RESULT_OK with data can yield a code; a back press or missing data ends in the
		// canceled message with 200 and -500.
		final String code = resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null
				? intent.getData().getQueryParameter( "code" ) : null;
		if ( code != null ) {
			// The code is only stored here; no message is sent until authorize runs.
			preferences.setAuthorizationCode( code );
		} else {
			handler.sendMessage( Message.obtain( handler, 2, 200, -500, KakaoMessage.getCanceledMessage() ) );
		}
	}

	/**
	 * Exchanges a kept authorization code for tokens, which go to the token listener before the
	 * handler hears of them. Does nothing when no code is kept.
	 */
	public void authorize(final KakaoResponseHandler handler) {
		// Reads the code stored by onActivityResult or by the dialog's redirect.
		final String code = preferences.getAuthorizationCode();
		if ( code == null ) {
			return;
		}
		// Cleared before the request, so each code is exchanged once. A second call while this one
		// runs returns early, and a failed exchange needs a new sign-in.
		preferences.clearAuthorizationCode();
		final List<BasicNameValuePair> params = Arrays.asList(
				new BasicNameValuePair( "grant_type", "authorization_code" ),
				new BasicNameValuePair( "code", code ),
				new BasicNameValuePair( "client_id", clientId ),
				new BasicNameValuePair( "client_secret", clientSecret ),
				new BasicNameValuePair( "redirect_uri", redirectUri ) );
		// isAbsoluteUrl is true because oauthTokenUrl is passed as the whole address; the inner
		// handler is bound to this Kakao's context.
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.oauthTokenUrl(), new KakaoResponseHandler( context ) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// The tokens are stored and reported before the caller's handler hears message 1,
				// so its onComplete already sees hasTokens().
				setTokens( result.optString( "access_token" ), result.optString( "refresh_token" ) );
				if ( tokenListener != null ) {
					tokenListener.onSetTokens( accessToken, refreshToken );
				}
				handler.sendMessage( Message.obtain( handler, 1, httpStatus, kakaoStatus, result ) );
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				handler.sendMessage( Message.obtain( handler, 2, httpStatus, kakaoStatus, result ) );
			}
		}, params, true );
	}

	public void logout(KakaoResponseHandler handler) {
		// request reads KakaoTaskManager.accessToken during the call, so the logout still carries
		// the token that endSession clears on the next line.
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.jsonPath( "logout" ), handler, null, false );
		// The session ends locally at once, whatever the server answers.
		endSession();
	}

	public void unregister(KakaoResponseHandler handler) {
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.jsonPath( "unregister" ), handler, null, false );
		endSession();
	}

	private void endSession() {
		// Clears the tokens here and in KakaoTaskManager, then tells the listener with two nulls.
		setTokens( null, null );
		if ( tokenListener != null ) {
			tokenListener.onSetTokens( null, null );
		}
	}

	public void localUser(KakaoResponseHandler handler) {
		// A relative path, to which KakaoTaskManager prefixes the default domain.
		KakaoTaskManager.request( KakaoTask.HttpMethod.Get, UrlBuilder.jsonPath( "me" ), handler, null, false );
	}

	public void friends(KakaoResponseHandler handler) {
		KakaoTaskManager.request( KakaoTask.HttpMethod.Get, UrlBuilder.jsonPath( "friends" ), handler, null, false );
	}

	/**
	 * Sends a link message to a friend. A Bitmap under "image" in metaInfo is uploaded first, and
	 * ImageLinkHandler then sends the link with the image's address and size.
	 */
	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId,
			Map<String, ?> metaInfo) {
		// metaInfo must not be null, because it is read before anything else.
		final Object image = metaInfo.get( "image" );
		if ( image instanceof Bitmap ) {
			// PNG is lossless, so the quality of 100 has no effect. The bytes are Base64-encoded
			// without line breaks and posted as "file"; ImageLinkHandler sends the link itself
			// later.
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			( (Bitmap) image ).compress( Bitmap.CompressFormat.PNG, 100, png );
			KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.jsonPath( "media", "upload" ),
					new ImageLinkHandler( this, context, metaInfo, handler, (Bitmap) image, receiverId, templateId ),
					Arrays.asList( new BasicNameValuePair( "file", Base64.encodeToString( png.toByteArray(), Base64.NO_WRAP ) ) ),
					false );
			return;
		}
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add( new BasicNameValuePair( "receiver_id", receiverId ) );
		// appver is the app's versionCode, or 0 when the package cannot be found.
		params.add( new BasicNameValuePair( "appver", Integer.toString( KakaoUtils.getAppVersion( context ) ) ) );
		params.add( new BasicNameValuePair( "template_id", templateId ) );
		// The whole metaInfo map goes out as one JSON string.
		params.add( new BasicNameValuePair( "metainfo", KakaoUtils.toJson( metaInfo ) ) );
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.jsonPath( "chats", "link_v3" ), handler, params, false );
	}

	/**
	 * Starts activityClass with the image and the text to post, once the server says the user can
	 * post to story; otherwise the reason is shown in the default locale's language.
	 */
	public void startPostStoryActivity(Activity activity, KakaoResponseHandler handler, Class activityClass,
			Bitmap bitmap, String postString) {
		// The story profile check runs first, and StoryPostHandler gets the default locale to pick
		// the language of its message.
		KakaoTaskManager.request( KakaoTask.HttpMethod.Get, UrlBuilder.jsonPath( "story", "profile" ),
				new StoryPostHandler( this, activity, handler, activity, Locale.getDefault(), activityClass, bitmap, postString ),
				null, false );
	}

	public void startGame(KakaoResponseHandler handler) {
		// withLeaderBoardDomain builds the address, so isAbsoluteUrl is true and no default domain
		// is put before it.
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.withLeaderBoardDomain( UrlBuilder.jsonPath( "game", "start" ) ),
				new StartForwardHandler( this, context, handler ), null, true );
	}

	public void sendGameResult(KakaoResponseHandler handler, int score) {
		// The score travels as a decimal string, so 1500 is sent as "1500".
		KakaoTaskManager.request( KakaoTask.HttpMethod.Post, UrlBuilder.withLeaderBoardDomain( UrlBuilder.jsonPath( "game", "result" ) ),
				new ResultForwardHandler( this, context, handler ),
				Arrays.asList( new BasicNameValuePair( "score", Integer.toString( score ) ) ), true );
	}

	/// Reads the user's leaderboard record and, once it is there, shows a ResultDialog.
	public void showResultDialog(Activity activity, KakaoResponseHandler handler) {
		KakaoTaskManager.request( KakaoTask.HttpMethod.Get, UrlBuilder.withLeaderBoardDomain( UrlBuilder.jsonPath( "game", "me" ) ),
				new ShowDialogHandler( this, activity, handler, activity ), null, true );
	}

	void showDialog(Activity activity, String message) {
		// With a null listener, OK only closes the dialog.
		new AlertDialog.Builder( activity ).setMessage( message ).setPositiveButton( android.R.string.ok, null ).show();
	}
}
