/*
 * Builds the local user's profile from the SDK reply and hands it to the caller. The reply is
 * parsed as a full profile by the service's parseSocialUser, then copied into a SocialUserProfile
 * along with the cached access token from the preferences file and the static client id, and
 * tagged with the reply's message and numeric status. Errors give a get-failed error carrying the
 * raw reply, with the same message and status handling. Nothing reaches a caller when the callback
 * is null.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.KakaoResponseHandler;
import com.cydevan.fusion.Globals;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUser;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserProfile;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.Callback;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest.RequestType;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error.ErrorCode;

import org.json.JSONObject;

class UserProfileResponseHandler extends KakaoResponseHandler
{	
	final KakaoTalkService service;
	final Callback callback;
	
	UserProfileResponseHandler(KakaoTalkService service, Context activity, Callback callback)
	{
		super(activity);
		this.service = service;
		this.callback = callback;
	}
	
	@Override
	public void onComplete(int httpStatus, int kakaoStatus, JSONObject response) 
	{
		if (callback != null)
		{				
			// the cached access token is passed along with the profile
			SharedPreferences sharedPreferences = Globals.getActivity().getSharedPreferences("cydevan.kakao.auth.pref.key", Context.MODE_PRIVATE);
			// Null when no token was stored; the file name must match KakaoTalkService's PREF_KEY
			// for the token to be found.
			String accessToken  = sharedPreferences.getString("access_token", null);
			SocialUser user = service.parseSocialUser(RequestType.FULL_PROFILE, response);
			SocialUserProfile userProfile = new SocialUserProfile(user.userId(), user.userName(), user.name(), user.profileImageURL(), accessToken);
			// Static value set by the service constructor.
			userProfile.setAppId(KakaoTalkService.CLIENT_ID);
			// Carries the message_blocked, supported_device and hashed id params built by
			// parseSocialUser.
			userProfile.setCustomParams(user.customParams());
			String networkMessage = response.optString("message");
			// Uses the numeric "status" field when present, otherwise kakaoStatus. For example, status
			// "-500" gives -500, while a missing or non-numeric status makes optString return ""
			// or text and falls back to kakaoStatus.
			int networkReturnCode = kakaoStatus;
			try
			{
				networkReturnCode = Integer.parseInt(response.optString("status"));
			}
			catch (NumberFormatException ex)
			{
				networkReturnCode = kakaoStatus;
			}
			
			SocialServiceResponse result = new SocialServiceResponse(service.serviceName(), userProfile, null);
			result.setSocialNetworkReturnCode(networkReturnCode);
			result.setSocialNetworkMessage(networkMessage);
			callback.onCompleted(result);
		}
	}

	@Override
	public void onError(int httpStatus, int kakaoStatus, JSONObject response)
	{
		if (callback != null)
		{
			String networkMessage = response.optString("message");
			// Same parsing as onComplete, e.g. a status of "abc" gives kakaoStatus.
			int networkReturnCode = kakaoStatus;
			try
			{
				networkReturnCode = Integer.parseInt(response.optString("status"));
			}
			catch (NumberFormatException ex)
			{
				networkReturnCode = kakaoStatus;
			}
			// No profile is returned, only the error with the full reply as text.
			Error error = new Error(ErrorCode.SocialServiceErrorGetFailed, response.toString());
			SocialServiceResponse result =  new SocialServiceResponse(service.serviceName(), null, error);
			result.setSocialNetworkReturnCode(networkReturnCode);
			result.setSocialNetworkMessage(networkMessage);
			callback.onCompleted(result);
		}
	}
}
