/*
 * Builds request paths and joins them to a base domain by plain concatenation, so no separator is
 * added. Every path helper starts with a slash: pathOf("oauth", "token") gives "/oauth/token", and
 * jsonPath("a", "b") gives "/a/b.json".
 */
package com.kakao.api;

class UrlBuilder {
	static String oauthTokenUrl() {
		return withAuthBase( pathOf( "oauth", "token" ) );
	}

	static String withAuthBase(String sub) {
		return String.format( "%s%s", Config.KT_AUTH_DOMAIN, sub );
	}

	static String withConfigBase(String path) {
		return String.format( "%s%s", Config.KT_API_DOMAIN, path );
	}

	static String slashPath(String path) {
		return String.format( "/%s", path );
	}

	static String pathOf(String path, String route) {
		return String.format( "/%s/%s", path, route );
	}

	static String jsonPath(String route) {
		return String.format( "/%s.%s", route, "json" );
	}

	static String jsonPath(String route, String format) {
		return String.format( "/%s/%s.%s", route, format ,"json" );
	}

	static String withDefaultDomain(String sub) {
		// This prefix and the leaderboard one read the preference singleton on every call, so
		// AppPreferences.init must have run first.
		return String.format( "%s%s", AppPreferences.getInstance().getDefaultApiDomain(), sub );
	}

	static String withLeaderBoardDomain(String path) {
		return String.format( "%s%s", AppPreferences.getInstance().getLeaderBoardApiDomain(), path );
	}

	static String withSubDomain(String path) {
		return String.format( "%s%s", Config.KT_SUB_DOMAIN, path );
	}
}
