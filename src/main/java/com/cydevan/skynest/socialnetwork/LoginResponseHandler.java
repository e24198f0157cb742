/*
 * Reports the outcome of the SDK's login, authorize or activity-result flow to the service:
 * success completes the pending login as valid and an error as invalid, both with an empty user
 * id.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.Context;
import android.util.Log;

import com.kakao.api.KakaoResponseHandler;

import org.json.JSONObject;

class LoginResponseHandler extends KakaoResponseHandler
{
	final KakaoTalkService service;
	
	LoginResponseHandler(KakaoTalkService service, Context activity)
	{
		super(activity);
		this.service = service;
	}
	
	@Override
	public void onComplete(int httpStatus, int kakaoStatus, JSONObject response) 
	{
		Log.d("KakaoTalk", "kakaotalk login complete:" + response.toString());
		service.completeLogin("", true);
	}

	@Override
	public void onError(int httpStatus, int kakaoStatus, JSONObject response)
	{
		Log.d("KakaoTalk", "kakaotalk login failed: " + response.toString());
		service.completeLogin("", false);
	}
	
	/**
	 * Adds nothing to the base class's onStart.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}
}
