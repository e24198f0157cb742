/*
 * Turns a completed friends query into one SocialUserList and hands it to the request's callback.
 * Entries of the app-friends array are parsed first and then those of the other friends array,
 * each through the service's parseSocialUser at the request's detail level, so app friends always
 * come first in the list. On error the whole reply text becomes a get-failed error and no list is
 * returned. With a null callback both paths build nothing for a caller.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.Context;

import com.kakao.api.KakaoResponseHandler;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUser;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserList;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.Callback;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendsResponseHandler extends KakaoResponseHandler
{	
	/**
	 * Supplies parseSocialUser and the service name used in every response.
	 */
	final KakaoTalkService service;
	final SocialGetFriendsRequest request;
	final Callback callback;
	
	FriendsResponseHandler(KakaoTalkService service,
			               Context context,
			               SocialGetFriendsRequest request,
			               Callback callback)
	{
		super(context);
		this.service = service;
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	public void onComplete(int httpStatus, int kakaoStatus, JSONObject response) 
	{
		// optJSONArray returns null when a key is absent or not an array, so either group may be
		// missing; the sizes below count a missing group as zero.
		JSONArray appFriendsInfo   = response.optJSONArray("app_friends_info");
		JSONArray nonAppFriendsInfo = response.optJSONArray("friends_info");

		int appFriendsInfoSize = appFriendsInfo != null ? appFriendsInfo.length() : 0;
		int nonAppFriendsInfoSize = nonAppFriendsInfo != null ? nonAppFriendsInfo.length() : 0;

		int totalSize = appFriendsInfoSize + nonAppFriendsInfoSize;

		// Capacity is the sum of both groups, e.g. 3 app friends and 5 others gives 8; entries
		// that are not JSON objects are skipped, so the list can end up shorter.
		List<SocialUser> socialUserList = new ArrayList<SocialUser>(totalSize);
		for (int i = 0; i < appFriendsInfoSize; ++i) {

			JSONObject friend = appFriendsInfo.optJSONObject(i);
			if (friend != null) {
				socialUserList.add(service.parseSocialUser(request.getRequestType(), friend));
			}
		}

		for (int i = 0; i < nonAppFriendsInfoSize; ++i) {

			JSONObject friend = nonAppFriendsInfo.optJSONObject(i);
			if (friend != null) {
				socialUserList.add(service.parseSocialUser(request.getRequestType(), friend));
			}
		}

		SocialUserList socialUserListObject = new SocialUserList(socialUserList);
		if (callback != null)
		{
			SocialServiceResponse result = new SocialServiceResponse(service.serviceName(), socialUserListObject, null);
			callback.onCompleted(result);
		}
	}

	@Override
	public void onError(int httpStatus, int kakaoStatus, JSONObject response)
	{
		if (callback != null)
		{
			// The message is the full reply JSON as text.
			Error error = new Error(ErrorCode.SocialServiceErrorGetFailed, response.toString());
			callback.onCompleted(new SocialServiceResponse(service.serviceName(), null, error));
		}
	}
}
