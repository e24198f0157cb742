/*
 * The contract the engine uses for a social network: sign-in state, login and logout, and requests
 * whose answers come back through a SocialServiceRequest.Callback.
 */
package com.cydevan.skynest.socialnetwork;

import com.cydevan.skynest.socialnetwork.SocialServiceRequest.Callback;

import java.util.Map;

/**
 * What the native engine calls on a social network service.
 */
public interface BaseSocialService
{
	void accessAccount();

	boolean isAccountAvailable();

	boolean isLoggedIn();

	/**
	 * The outcome arrives through callback rather than as a return value.
	 */
	void login(LoginCallback callback, Map<String, String> loginData);

	void logout();

	String serviceName();

	void startRequest(SocialServiceRequest request, Callback callback);

	boolean supportMultipleAccounts();

	void unregister();
}
