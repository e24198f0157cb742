/*
 * Built by a service for each finished request and handed to the request's Callback. The service
 * name, object and error are fixed at construction. The network's own return code and message are
 * set afterwards, and only when the network sent them.
 */
package com.cydevan.skynest.socialnetwork;

/**
 * The outcome of a request: an object, an error, or both, with the social network's own return
 * code and message where it sent them.
 */
public class SocialServiceResponse
{
	/**
	 * Inside this class, and wherever it is imported, the simple name Error means this type rather
	 * than java.lang.Error.
	 */
	public static class Error
	{
		public enum ErrorCode
		{
			SocialServiceErrorNotLoggedIn,
			SocialServiceErrorUnsupportedRequest,
			SocialServiceErrorGetFailed,
			SocialServiceErrorSendAppRequestFailed
		}

		private final ErrorCode code;
		private final String message;

		public Error(ErrorCode code, String message)
		{
			this.code = code;
			this.message = message;
		}

		public ErrorCode code()
		{
			return code;
		}

		public String message()
		{
			return message;
		}
	}

	private final String serviceName;
	private final SocialServiceObject object;
	private final Error error;
	/**
	 * Stays 0 until setSocialNetworkReturnCode is called, so 0 can also mean that no code was
	 * sent.
	 */
	private int socialNetworkReturnCode;
	/**
	 * Null until setSocialNetworkMessage is called.
	 */
	private String socialNetworkMessage;

	/**
	 * Either object or error may be null, and both may be set.
	 */
	public SocialServiceResponse(String serviceName, SocialServiceObject object, Error error)
	{
		this.serviceName = serviceName;
		this.object = object;
		this.error = error;
	}

	public String serviceName()
	{
		return serviceName;
	}

	public SocialServiceObject object()
	{
		return object;
	}

	public Error error()
	{
		return error;
	}

	public int socialNetworkReturnCode()
	{
		return socialNetworkReturnCode;
	}

	public void setSocialNetworkReturnCode(int socialNetworkReturnCode)
	{
		this.socialNetworkReturnCode = socialNetworkReturnCode;
	}

	public String socialNetworkMessage()
	{
		return socialNetworkMessage;
	}

	public void setSocialNetworkMessage(String socialNetworkMessage)
	{
		this.socialNetworkMessage = socialNetworkMessage;
	}
}
