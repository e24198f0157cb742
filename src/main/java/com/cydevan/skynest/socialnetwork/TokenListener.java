/*
 * Persists each token pair the Kakao SDK reports into the preferences file the service passed in,
 * so a later service instance can restore the login. If either token is null or empty the service
 * logs out instead, which removes both stored tokens.
 */
package com.cydevan.skynest.socialnetwork;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.api.Kakao.KakaoTokenListener;

class TokenListener implements KakaoTokenListener
{	
	final KakaoTalkService service;
	final SharedPreferences preferences;
	
	TokenListener(KakaoTalkService service, SharedPreferences preference)
	{
		this.service = service;
		this.preferences = preference;
	}
	
	@Override
	public void onSetTokens(String accessToken, String refreshToken) 
	{
		Log.d("KakaoTalk", "kakaotalk setTokenListener");
		if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
			service.logout();
		} else {
			preferences.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
		}
	}
}
