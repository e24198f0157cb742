/*
 * One method that carries the signed-in user id and whether the login is valid.
 */
package com.cydevan.skynest.socialnetwork;

/**
 * Hears how a login ended.
 */
public interface LoginCallback
{
	void onCompleted(String userId, boolean isValid);
}
