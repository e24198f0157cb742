/*
 * Implements the social-service interface on top of the Kakao SDK: the constructor checks the
 * client secret and id, builds the SDK object and restores saved tokens, after which startRequest
 * dispatches profile, friends and app-request calls to handler objects that answer through the
 * caller's Callback. Login state is the SDK's token state; TokenListener saves new tokens into a
 * private preferences file that logout and unregister clear. Only one login may be pending at a
 * time: loginCallback holds that caller until LoginResponseHandler calls completeLogin. The
 * instance also listens to activity events, forwarding activity results to the SDK and authorizing
 * on resume when no tokens are held.
 */
package com.cydevan.skynest.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.api.Kakao;
import com.kakao.api.Kakao.LogLevel;
import com.kakao.api.KakaoResponseHandler;
import com.cydevan.fusion.Globals;
import com.cydevan.fusion.IActivityListener;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialSendAppRequestResult;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUser;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.Callback;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialAppRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest.RequestType;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetUserProfileRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class KakaoTalkService implements IActivityListener, BaseSocialService 
{

	/**
	 * Built once in the constructor; every login, request, logout and unregister goes through it.
	 */
	private Kakao                kakao;
	/**
	 * Built lazily by getResponseHandler and reused for login, activity results and authorize.
	 */
	private KakaoResponseHandler responseHandler;
	/**
	 * Caller of the pending login, or null when none is pending.
	 */
	private LoginCallback 		 loginCallback;
	
	/**
	 * Preferences file holding access_token and refresh_token; UserProfileResponseHandler reads
	 * the same file by its literal name.
	 */
	private static final String PREF_KEY = "cydevan.kakao.auth.pref.key";
	
	/// App id for the KakaoTalk SDK, read from the KakaoTalk_app_id string resource.
	static String CLIENT_ID;
	
	/// App secret for the KakaoTalk SDK. Must be set before the service is created.
	public static String CLIENT_SECRET;
	
	/// Redirect URI for the KakaoTalk SDK, built as "kakao" + client id + "://exec".
	private static String CLIENT_REDIRECT_URI;	

	/**
	 * Throws SocialServiceExceptions when the secret is null, the client id resource is missing or
	 * empty, or the SDK constructor throws; in each case the activity listener is not left
	 * registered.
	 */
	public KakaoTalkService(Activity context) throws SocialServiceExceptions
	{
		if (CLIENT_SECRET == null) {
			throw new SocialServiceExceptions("kakaotalk session creation failed due to empty ClientSecret. Please call social::SkynestSocialManager::setClientSecret before using KakaoTalk!", 
					SocialServiceExceptions.ExceptionCode.UNKNOWN_EXCEPTION);
		}
		
		// Static, so each new instance overwrites it; loadClientId gives null when the resource
		// does not exist.
		CLIENT_ID = loadClientId();	
		if (CLIENT_ID == null || CLIENT_ID.equals(""))
		{
			throw new SocialServiceExceptions("kakaotalk session creation failed due to empty clientId. Please configure KakaoTalk_app_id in strings.xml!", 
					SocialServiceExceptions.ExceptionCode.UNKNOWN_EXCEPTION);
		}
		CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";
		
		Log.d("KakaoTalk", "kakaotalk init, client id: " + CLIENT_ID + ", redirect uri: " + CLIENT_REDIRECT_URI);
		
		Globals.registerActivityListener(this);
		try
		{
			kakao = new Kakao(
					  Globals.getActivity(),
					  CLIENT_ID,
					  CLIENT_SECRET,
					  CLIENT_REDIRECT_URI);        	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Undo the registration made above so a service that failed to start gets no activity
			// events.
			Globals.unregisterActivityListener(this);
			throw new SocialServiceExceptions("kakaotalk session creation failed", 
					SocialServiceExceptions.ExceptionCode.UNKNOWN_EXCEPTION);
		}
 	     
 	    kakao.setLogLevel(LogLevel.Release);

		// TokenListener and clearStoredTokens use the same preferences file.
		SharedPreferences sharedPreferences = Globals.getActivity().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

		// persistent access token
		kakao.setTokenListener(new TokenListener(this, sharedPreferences));

		// restore last kakao talk login
		String accessToken  = sharedPreferences.getString("access_token", null);
		String refreshToken = sharedPreferences.getString("refresh_token", null);
		Log.d("KakaoTalk", "kakaotalk setTokens");
		// Either token is null when nothing was saved before.
		kakao.setTokens(accessToken, refreshToken);

		responseHandler = null;
	}
	
	/**
	 * Lazily creates one LoginResponseHandler shared by login, onActivityResult and onResume's
	 * authorize, so all of them report through completeLogin.
	 */
	private KakaoResponseHandler getResponseHandler()
	{
		if (responseHandler == null)
		{
			responseHandler = new LoginResponseHandler(this, Globals.getActivity());
		}
		return responseHandler;
	}
	
	/**
	 * Every user gets user_id, or "" when absent as optString gives; only FULL_PROFILE adds
	 * nickname as both name and user name, the image URL, and custom params whose flags are stored
	 * as "1" or "0".
	 */
	SocialUser parseSocialUser(RequestType requestType, JSONObject json)
	{
		SocialUser user = new SocialUser(json.optString("user_id"));
		if (requestType == RequestType.FULL_PROFILE)
		{
			user.setName(json.optString("nickname"));
			user.setUserName(json.optString("nickname"));
			user.setProfileImageURL(json.optString("profile_image_url"));
			
			HashMap<String, String> customParams = new HashMap<String, String>();
			if (json.optBoolean("message_blocked"))
			{
				customParams.put("message_blocked", "1");
			}
			else
			{
				customParams.put("message_blocked", "0");
			}

			// A missing supported_device counts as supported, whereas a missing message_blocked
			// counts as not blocked.
			if (json.optBoolean("supported_device", true))
			{
				customParams.put("supported_device", "1");
			}
			else
			{
				customParams.put("supported_device", "0");
			}

			String friendNickname = json.optString("friend_nickname");
			if (!TextUtils.isEmpty(friendNickname))
			{
				customParams.put("friend_nickname", friendNickname);
			}

			// Put every time, as "" when the field is absent.
			customParams.put("hashed_talk_user_id", json.optString("hashed_talk_user_id"));
			user.setCustomParams(customParams);
		}
				
		return user;
	}
	
	/**
	 * Sends one link message to the first user id only; any further ids are not used. The same
	 * result object goes to the handler and comes back in its response.
	 */
	private void sendAppRequest(SocialAppRequest request, final Callback callback) 
	{
		final SocialSendAppRequestResult result = new SocialSendAppRequestResult();
		
		String[] userIds = request.userIds();
		// Null or empty ids fail at once with the empty result and no SDK call.
		if (userIds == null || userIds.length == 0)
		{
			if (callback != null)
			{
				Error error = new Error(ErrorCode.SocialServiceErrorSendAppRequestFailed, "userIds is empty");
				callback.onCompleted(new SocialServiceResponse(serviceName(), result, error));
			}
			return;
		}
		
		String receiver = userIds[0];
		
		String templateId = request.customParams().get("templateID");
		
		Log.d("KakaoTalk", "sending invite message: " + request.message() + " to " + receiver + " with templateId: " + templateId);
		final SendAppRequestResponseHandler responseHandler = new SendAppRequestResponseHandler(this, Globals.getActivity(), callback, result);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("message", request.message());

		// Other custom params are forwarded as message parameters only when a template id is set;
		// e.g. {templateID: t1, score: 10} gives parameters message and score, while without
		// templateID only message is sent.
		if (!TextUtils.isEmpty(templateId)) {
			for (Entry<String, String> entry : request.customParams().entrySet())
			{
				if (!entry.getKey().equals("templateID"))
				{
					parameters.put(entry.getKey(), entry.getValue());
				}
			}
		}
		
		kakao.sendLinkMessage(Globals.getActivity(), responseHandler, receiver, templateId, parameters);
	}
	
	private void getFriends(SocialGetFriendsRequest request, final Callback callback)
	{	
		kakao.friends(new FriendsResponseHandler(this, Globals.getActivity(), request, callback));
	}
	
	/**
	 * The request's contents are not read; the SDK's local-user call always returns the signed-in
	 * user.
	 */
	private void getUserProfile(SocialGetUserProfileRequest request, final Callback callback)
	{
		kakao.localUser(new UserProfileResponseHandler(this, Globals.getActivity(), callback));
	}
	
	/**
	 * Clearing after the call lets the next login start; with nothing pending, results from
	 * authorize or activity results are dropped.
	 */
	void completeLogin(String userId, boolean isValid)
	{
		// a non-null loginCallback marks an ongoing login request
		if (loginCallback != null) {
			loginCallback.onCompleted(userId, isValid);
			loginCallback = null;
		}
	}
	
	private void clearStoredTokens()
	{
		// commit writes the removal synchronously before returning.
		Globals.getActivity().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit().remove("access_token").remove("refresh_token").commit();
	}
	
	private String loadClientId()
	{
		Activity context = Globals.getActivity();
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string resource has that name.
		int resourceId = context.getResources().getIdentifier("KakaoTalk_app_id", "string", packageName);
		return resourceId == 0 ? null : context.getString(resourceId);
	}
	
	@Override
	public void accessAccount()
	{		
	}

	@Override
	public boolean isAccountAvailable()
	{
		// Always reports available; accessAccount does nothing for this service.
		return true;
	}

	@Override
	public boolean isLoggedIn()
	{
		return kakao.hasTokens();
	}

	@Override
	public void login(LoginCallback callback, Map<String, String> loginData)
	{
		Log.d("KakaoTalk", "kakaotalk login");
		// A second login while one is pending fails at once with "" and false, and the first
		// caller stays pending.
		if (loginCallback == null) {
			loginCallback = callback;
			kakao.login(Globals.getActivity(), getResponseHandler());
		} else {
			if (callback != null) {
				Log.d("KakaoTalk", "there's already an ongoing kakaotalk login. Failed this one!");
				callback.onCompleted("", false);
			}
		}
	}
	
	@Override
	public void logout()
	{
		// Stored tokens are cleared first; the server logout is sent only while the SDK still
		// holds tokens.
		clearStoredTokens();
		
		if (isLoggedIn())
		{			
			kakao.logout(new LogoutResponseHandler(this, Globals.getActivity()));
		}
	}

	@Override
	public void onActivate(boolean activate) 
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// The SDK completes its login flow from the activity result and reports through the shared
		// login handler.
		kakao.onActivityResult(requestCode, resultCode, intent, Globals.getActivity(), getResponseHandler());
	}

	@Override
	public void onDestroy() 
	{
		Globals.unregisterActivityListener(this);
	}

	@Override
	public void onNewIntent(Intent intent) 
	{
	}

	@Override
	public boolean onOpenUrl(String url) 
	{
		return false;
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onResume() 
	{
		// With no tokens, resuming starts the SDK's authorize using the login handler, whose
		// outcome only reaches a caller if a login is pending.
		if (!kakao.hasTokens())
		{
			kakao.authorize(getResponseHandler());
		}
	}

	@Override
	public String serviceName()
	{
		return "KakaoTalk";
	}

	@Override
	public void startRequest(SocialServiceRequest request, Callback callback)
	{
		Log.d("KakaoTalk", "kakaotalk startRequest:" + request);
		// Every request needs tokens; without them the caller gets a not-logged-in error, and
		// unknown request types get an unsupported error.
		if (!isLoggedIn())
		{
			if (callback != null)
			{
				Error error = new Error(ErrorCode.SocialServiceErrorNotLoggedIn, "Not logged in");
				callback.onCompleted(new SocialServiceResponse(serviceName(), null, error));
			}
		}
		else
		{
			if (request instanceof SocialGetUserProfileRequest)
			{
				getUserProfile((SocialGetUserProfileRequest)request, callback);
			}
			else if (request instanceof SocialGetFriendsRequest)
			{
				getFriends((SocialGetFriendsRequest)request, callback);
			}
			else if (request instanceof SocialAppRequest)
			{
				sendAppRequest((SocialAppRequest)request, callback);
			}
			else
			{
				if (callback != null)
				{
					Error error = new Error(ErrorCode.SocialServiceErrorUnsupportedRequest, "Request type not supported");
					callback.onCompleted(new SocialServiceResponse(serviceName(), null, error));
				}
			}
		}
	}
	
	@Override
	public boolean supportMultipleAccounts()
	{
		return false;
	}

	@Override
	public void unregister()
	{
		Log.d("KakaoTalk", "kakaotalk unregister");
		// Local tokens are cleared before the server call, whatever its outcome.
		clearStoredTokens();
		
		kakao.unregister(new UnregisterResponseHandler(this, Globals.getActivity()));
	}
}
