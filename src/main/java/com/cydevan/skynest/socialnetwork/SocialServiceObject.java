/*
 * Result types for social requests. All of them share one base, so a SocialServiceResponse can
 * carry any of them. SocialUser holds a fixed user id with settable profile fields, and
 * SocialUserProfile adds the session's token and app id. SocialUserList and
 * SocialSendAppRequestResult wrap a list of users and the outcome of a send.
 */
package com.cydevan.skynest.socialnetwork;

import java.util.List;
import java.util.Map;

/**
 * What a social service hands back in a SocialServiceResponse.
 */
public class SocialServiceObject
{
	public static class SocialUser extends SocialServiceObject
	{
		/**
		 * Fixed at construction; the other fields stay null until their setters are called.
		 */
		private final String userId;
		private String name;
		private String userName;
		private String profileImageURL;
		/**
		 * Stored by reference, so later changes to the caller's map show through customParams().
		 */
		private Map<String, String> customParams;

		public SocialUser(String userId)
		{
			this.userId = userId;
		}

		public String userId()
		{
			return userId;
		}

		public String name()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String userName()
		{
			return userName;
		}

		public void setUserName(String userName)
		{
			this.userName = userName;
		}

		public String profileImageURL()
		{
			return profileImageURL;
		}

		public void setProfileImageURL(String profileImageURL)
		{
			this.profileImageURL = profileImageURL;
		}

		public Map<String, String> customParams()
		{
			return customParams;
		}

		public void setCustomParams(Map<String, String> customParams)
		{
			this.customParams = customParams;
		}
	}

	/// The signed-in user, with the app id and the access token of the session.
	public static class SocialUserProfile extends SocialUser
	{
		private final String accessToken;
		/**
		 * Not a constructor argument, so it stays null until setAppId is called.
		 */
		private String appId;

		public SocialUserProfile(String userId, String userName, String name, String profileImageURL, String accessToken)
		{
			// The setters put the profile fields into SocialUser, where code that reads a plain
			// SocialUser finds them.
			super(userId);
			setUserName(userName);
			setName(name);
			setProfileImageURL(profileImageURL);
			this.accessToken = accessToken;
		}

		public String accessToken()
		{
			return accessToken;
		}

		public String appId()
		{
			return appId;
		}

		public void setAppId(String appId)
		{
			this.appId = appId;
		}
	}

	public static class SocialUserList extends SocialServiceObject
	{
		/**
		 * The list as given, not a copy.
		 */
		private final List<SocialUser> users;

		public SocialUserList(List<SocialUser> users)
		{
			this.users = users;
		}

		public List<SocialUser> users()
		{
			return users;
		}
	}

	/**
	 * Carries no data; the type alone tells the receiver that the send succeeded.
	 */
	public static class SocialSendAppRequestResult extends SocialServiceObject
	{
	}
}
