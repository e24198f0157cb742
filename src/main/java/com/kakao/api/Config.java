/*
 * Holds the server addresses that all URL building reads. A static block fills them on first use.
 * Kakao's constructor calls load again, so a kakao.server property changed since then takes
 * effect.
 */
package com.kakao.api;

/**
 * The Kakao server's addresses. They come from the system property kakao.server (the server's
 * base URL), read again by each new Kakao, so a run points them at the server it uses.
 */
class Config {
	static String KT_AUTH_DOMAIN;
	static String KT_API_DOMAIN;
	static String KT_DEFAULT_DOMAIN;
	static String KT_DEFAULT_LEADERBOARD_DOMAIN;
	static String KT_SUB_DOMAIN;

	static {
		load();
	}

	static void load() {
		// All five domains get the same value; without the property, the default is used.
		final String server = System.getProperty( "kakao.server", "http://localhost" );
		KT_AUTH_DOMAIN = server;
		KT_API_DOMAIN = server;
		KT_DEFAULT_DOMAIN = server;
		KT_DEFAULT_LEADERBOARD_DOMAIN = server;
		KT_SUB_DOMAIN = server;
	}

	static String getMediaBaseUrl() {
		// Appends "/media" to the API domain.
		return KT_API_DOMAIN + "/media";
	}
}
