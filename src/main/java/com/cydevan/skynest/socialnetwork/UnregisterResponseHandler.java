/*
 * Receives the server reply to the unregister sent by KakaoTalkService.unregister and only logs
 * it; stored tokens were cleared before the call, so neither outcome changes local state or
 * reaches a caller.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.Context;
import android.util.Log;

import com.kakao.api.KakaoResponseHandler;

import org.json.JSONObject;

class UnregisterResponseHandler extends KakaoResponseHandler
{	
	final KakaoTalkService service;
	
	UnregisterResponseHandler(KakaoTalkService service, Context activity)
	{
		super(activity);
		this.service = service;
	}
	
	@Override
	public void onComplete(int httpStatus, int kakaoStatus, JSONObject response) 
	{
		Log.d("KakaoTalk", "kakaotalk unregister complete:" + response.toString());
	}

	@Override
	public void onError(int httpStatus, int kakaoStatus, JSONObject response)
	{
		Log.d("KakaoTalk", "kakaotalk unregister failed:" + response.toString());
	}
}
