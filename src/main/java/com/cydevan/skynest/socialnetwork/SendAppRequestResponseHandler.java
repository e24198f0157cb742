/*
 * Turns the reply to a link-message send into a SocialServiceResponse for the caller. Both paths
 * return the result object made by sendAppRequest and attach the reply's message text and a return
 * code taken from its numeric status field, falling back to kakaoStatus. Success carries no error,
 * while failure adds a send-failed error holding the raw reply. Nothing reaches a caller when the
 * callback is null.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.Context;
import android.util.Log;

import com.kakao.api.KakaoResponseHandler;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialSendAppRequestResult;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.Callback;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error.ErrorCode;

import org.json.JSONObject;

class SendAppRequestResponseHandler extends KakaoResponseHandler
{	
	final KakaoTalkService service;
	final Callback callback;
	/**
	 * Passed back unchanged on both paths.
	 */
	final SocialSendAppRequestResult result;
	
	SendAppRequestResponseHandler(KakaoTalkService service, 
			                      Context context, 
								  Callback callback, 
								  SocialSendAppRequestResult result)
	{
		super(context);
		this.service = service;
		this.callback = callback;
		this.result = result;
	}
	
	@Override
	public void onComplete(int httpStatus, int kakaoStatus, JSONObject response) 
	{
		Log.d("KakaoTalk", "sendAppRequest complete, kakaoStatus: " + kakaoStatus + ", result: " + response);
		// optString gives "" when message is absent.
		String networkMessage = response.optString("message");
		// Uses the numeric "status" field when it parses, otherwise kakaoStatus. For example, status
		// "0" gives 0, and a missing status gives kakaoStatus.
		int networkReturnCode = kakaoStatus;
		try
		{
			networkReturnCode = Integer.parseInt(response.optString("status"));
		}
		catch (NumberFormatException ex)
		{
			networkReturnCode = kakaoStatus;
		}
		
		if (callback != null)
		{
			SocialServiceResponse answer = new SocialServiceResponse(service.serviceName(), result, null);
			answer.setSocialNetworkReturnCode(networkReturnCode);
			answer.setSocialNetworkMessage(networkMessage);
			callback.onCompleted(answer);
		}	
	}

	@Override
	public void onError(int httpStatus, int kakaoStatus, JSONObject response)
	{
		Log.d("KakaoTalk", "sendAppRequest failed, kakaoStatus: " + kakaoStatus + ", result: " + response);
		String networkMessage = response.optString("message");
		// Same status parsing as onComplete, e.g. status "-10" gives -10 and a missing status
		// gives kakaoStatus.
		int networkReturnCode = kakaoStatus;
		try
		{
			networkReturnCode = Integer.parseInt(response.optString("status"));
		}
		catch (NumberFormatException ex)
		{
			networkReturnCode = kakaoStatus;
		}
		
		if (callback != null)
		{
			// The error text is the full reply JSON, while the return code and message are also
			// set separately.
			Error error = new Error(ErrorCode.SocialServiceErrorSendAppRequestFailed, response.toString());
			SocialServiceResponse answer = new SocialServiceResponse(service.serviceName(), result, error);
			answer.setSocialNetworkReturnCode(networkReturnCode);
			answer.setSocialNetworkMessage(networkMessage);
			callback.onCompleted(answer);
		}
	}
}
