/*
 * Base type of the requests passed to BaseSocialService.startRequest. A service tells the kinds
 * apart by their subclass and answers through Callback with a SocialServiceResponse.
 */
package com.cydevan.skynest.socialnetwork;

import java.util.Map;

/**
 * A request that the engine starts on a social service. The service supports the nested kinds;
 * any other request is refused.
 */
public class SocialServiceRequest
{
	/**
	 * Receives the request's SocialServiceResponse, which holds an object, an error, or both.
	 */
	public interface Callback
	{
		void onCompleted(SocialServiceResponse response);
	}

	/// An invite to the first of userIds. customParams may name a templateID.
	public static class SocialAppRequest extends SocialServiceRequest
	{
		/**
		 * The array is stored as given, so changing it afterwards changes the request.
		 */
		private final String[] userIds;
		private final String message;
		private final Map<String, String> customParams;

		public SocialAppRequest(String[] userIds, String message, Map<String, String> customParams)
		{
			this.userIds = userIds;
			this.message = message;
			this.customParams = customParams;
		}

		public String[] userIds()
		{
			return userIds;
		}

		public String message()
		{
			return message;
		}

		public Map<String, String> customParams()
		{
			return customParams;
		}
	}

	public static class SocialGetFriendsRequest extends SocialServiceRequest
	{
		/// FULL_PROFILE parses every profile field; ONLY_ID gives users with only their id.
		public enum RequestType
		{
			FULL_PROFILE, ONLY_ID
		}

		private final RequestType requestType;

		/**
		 * requestType is kept as passed; a null here is not checked.
		 */
		public SocialGetFriendsRequest(RequestType requestType)
		{
			this.requestType = requestType;
		}

		public RequestType getRequestType()
		{
			return requestType;
		}
	}

	/**
	 * Has no fields: the type is the whole request.
	 */
	public static class SocialGetUserProfileRequest extends SocialServiceRequest
	{
	}
}
