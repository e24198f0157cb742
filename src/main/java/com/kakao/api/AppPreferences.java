/*
 * Keeps SDK state in one private SharedPreferences file per client id and serves it as a
 * process-wide singleton. init builds the instance, and each accessor then opens the file and one
 * shared editor on first use. Getters return stored values or fixed defaults. Setters write
 * through the editor and commit synchronously, returning the commit result. Besides the
 * authorization code and friend list, it holds leaderboard caches, tokens and a server time
 * offset. From these it derives a reset countdown, the server time in seconds and Base64 text from
 * the cipher.
 */
package com.kakao.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.kakao.api.util.SimpleEncryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

class AppPreferences {
	/**
	 * Assigned only by init. getInstance logs an error and returns null until init has run, so
	 * UrlBuilder and the forward handlers rely on init having been called first.
	 */
	private static AppPreferences instance;
	private Context context;
	private SharedPreferences prefs;
	private String suffix;
	private SharedPreferences.Editor editor;

	public static AppPreferences getInstance() {
		if ( instance == null ) {
			Logger.getInstance().e( "SharedPreference not initialized." );
		}
		return instance;
	}

	/**
	 * Only the first call builds the instance. Later calls return it and ignore their arguments,
	 * so the client id, and with it the file name, is fixed for the life of the process.
	 */
	public static AppPreferences init(Context context, String clientId) {
		if ( instance == null ) {
			synchronized ( AppPreferences.class ) {
				instance = new AppPreferences( context.getApplicationContext(), clientId );
			}
		}
		return instance;
	}

	private AppPreferences(Context context, final String clientId) {
		this.context = context;
		this.suffix = clientId;
	}

	/**
	 * One editor is created on first use and reused by every writer below. Each writer commits at
	 * once, so no edit stays staged between calls.
	 */
	private SharedPreferences.Editor getEditor() {
		if ( editor == null ) {
			synchronized ( AppPreferences.class ) {
				editor = getPrefs().edit();
			}
		}
		return editor;
	}

	private SharedPreferences getPrefs() {
		if ( prefs == null ) {
			synchronized ( AppPreferences.class ) {
				// With client id 42 the file name is the base name followed by ".42". With a null
				// id it is the base name alone, so each client id gets its own file.
				final String preferenceName = ( suffix != null ? "kakao.3pa." + suffix : "kakao.3pa" );
				prefs = context.getSharedPreferences( preferenceName, Context.MODE_PRIVATE );
			}
		}
		return prefs;
	}

	public boolean clear() {
		return getEditor().clear().commit();
	}

	public boolean contains(String key) {
		return getPrefs().contains( key );
	}

	public String getString(String key) {
		return getPrefs().getString( key, null );
	}

	public boolean putString(String key, String value) {
		return getEditor().putString( key, value ).commit();
	}

  // for Friends APIs
	public String getFriends() {
		return getPrefs().getString( "Friend_1.2.9", null );
	}

	public boolean saveFriends(JSONObject friends) {
		// The list and its timestamp go in one commit, so the stored time belongs to the stored
		// list. getFriendListUpdatedAt returns 0 until the first save.
		return getEditor().putString( "Friend_1.2.9", friends.toString() )
				.putLong( "FriendListUpdatedAt_1.2.9", System.currentTimeMillis() )
				.commit();
	}

	public long getFriendListUpdatedAt() {
		return getPrefs().getLong( "FriendListUpdatedAt_1.2.9", 0 );
	}

	public long getCachingInterval() {
		return getPrefs().getLong( "CachingInterval_1.2.9", 600000L);
	}

  // for AuthorizationCode
	public boolean setAuthorizationCode(String code) {
		return getEditor().putString("AuthorizationCode", code)
				.putLong("AuthorizationCodeGotAt", System.currentTimeMillis())
				.commit();
	}

	public String getAuthorizationCode() {
		return getPrefs().getString("AuthorizationCode", null);
	}

	public long getAuthorizationCodeGotAt() {
		return getPrefs().getLong("AuthorizationCodeGotAt", 0L);
	}

	public boolean clearAuthorizationCode() {
		return getEditor().remove("AuthorizationCode")
				.remove("AuthorizationCodeGotAt")
				.commit();
	}

	public String getDefaultApiDomain() {
		return Config.KT_DEFAULT_DOMAIN;
	}

	public boolean setDomain(String domain) {
		return getEditor().putString( "Domain_1.2.9", domain ).commit();
	}

	// *****************************************
	// Leaderboard
	// *****************************************
	public long getLeaderboardUpdatedAt() {
		return getPrefs().getLong("LeaderboardUpdatedAt_1.2.9", 0);
	}

	public void updateLeaderboardTime() {
		getEditor().putLong("LeaderboardUpdatedAt_1.2.9", System.currentTimeMillis()).commit();
	}

	public String getLeaderBoardApiDomain() {
		String domain;

		try {
			// getString throws ClassCastException when the key holds a non-string value. The catch
			// then falls back to the same default used when the key is absent.
			domain = getPrefs().getString( "LeaderBoardAPIDomain_1.2.9", Config.KT_DEFAULT_LEADERBOARD_DOMAIN );
		} catch (Exception e) {
			Logger.getInstance().w("Game API Domain is null.");
			domain = Config.KT_DEFAULT_LEADERBOARD_DOMAIN;
		}

		return domain;
	}

	public boolean setLeaderBoardApiDomain(String domain) {
		return getEditor().putString( "LeaderBoardAPIDomain_1.2.9", domain ).commit();
	}

	public boolean clearLeaderBoardApiDomain() {
		return getEditor().remove( "LeaderBoardAPIDomain_1.2.9" ).commit();
	}

	public String getLeaderBoardUpdateToken() {
		return getPrefs().getString( "LeaderBoardUpdateToken_1.2.9", null );
	}

	public boolean setLeaderBoardUpdateToken(String updateToken) {
		return getEditor().putString( "LeaderBoardUpdateToken_1.2.9", updateToken ).commit();
	}

	public boolean clearLeaderBoardUpdateToken() {
		return getEditor().remove( "LeaderBoardUpdateToken_1.2.9" ).commit();
	}

	public String getLeaderBoardMe() {
		return getPrefs().getString( "LeaderBoardMe_1.2.9", null );
	}

	public boolean setLeaderBoardMe(JSONObject me) {
		return getEditor().putString( "LeaderBoardMe_1.2.9", me.toString() ).commit();
	}

	public long getLeaderBoardCachingInterval() {
		return getPrefs().getLong( "LeaderBoardCachingInterval_1.2.9", 600000L );
	}

	public boolean setLeaderBoardCachingInterval(long interval) {
		return getEditor().putLong( "LeaderBoardCachingInterval_1.2.9", interval ).commit();
	}

	public long getLeaderBoardServerTimeDiff() {
		return getPrefs().getLong( "LeaderBoardServerTimeDiff_1.2.9", 0L );
	}

	public boolean setLeaderBoardServerTimeDiff(long serverTimeDiff) {
		return getEditor().putLong( "LeaderBoardServerTimeDiff_1.2.9", serverTimeDiff ).commit();
	}

	public boolean clearLeaderboard() {
		// Removes all the listed leaderboard keys in a single commit, so they return to their
		// defaults together.
		return getEditor()
				.remove( "LeaderboardCache_1.2.9" )
				.remove( "LeaderboardCacheUpdatedAt_1.2.9" )
				.remove( "LeaderboardUpdatedAt_1.2.9" )
				.remove( "LeaderBoardAPIDomain_1.2.9" )
				.remove( "LeaderBoardMe_1.2.9" )
				.remove( "LeaderBoardCachingInterval_1.2.9" )
				.remove( "LeaderBoardUpdateToken_1.2.9" )
				.remove( "LeaderBoardServerTimeDiff_1.2.9" )
				.commit();
	}

	public boolean setLeaderboardCache(JSONObject values) {
		return getEditor().putString( "LeaderboardCache_1.2.9", values.toString() ).commit();
	}

	public String getLeaderboardCache() {
		return getPrefs().getString( "LeaderboardCache_1.2.9", null );
	}

	public long getLeaderboardCacheUpdatedAt() {
		return getPrefs().getLong( "LeaderboardCacheUpdatedAt_1.2.9", 0L );
	}

	public void updateLeaderboardCacheTime() {
		getEditor().putLong( "LeaderboardCacheUpdatedAt_1.2.9", System.currentTimeMillis() ).commit();
	}

	public boolean setLeaderBoardNextScoreResetTime(String nextScoreResetTime) {
		return getEditor().putString( "LeaderBoardNextScoreResetTime_1.2.9", nextScoreResetTime ).commit();
	}

	/**
	 *
	 * @return score reset remaining seconds.(no valid reset time => return 0.0)
     */
	public double getScoreResetRemainingSeconds() {
		final String nextScoreResetTimeStr =  getPrefs().getString( "LeaderBoardNextScoreResetTime_1.2.9", null );

		if ( !( nextScoreResetTimeStr == null || nextScoreResetTimeStr.length()==0 ) ) {
			// The text needs exactly one '+'; otherwise the method returns 0.0. The part after it
			// is appended to the pattern, so a successful parse consumes the whole string,
			// including that suffix.
			final String[] parts = nextScoreResetTimeStr.split( "\\+" );
			if ( parts.length == 2 ) {
				final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss+"+parts[1] );
				try {
					// The stored server offset is added before subtracting the device clock. A
					// reset 90,000 ms ahead yields 90.0, and a reset in the past yields a negative
					// value. A ParseException is printed, and the method falls through to 0.0.
					final long nextScoreResetTimeInMillis = sdf.parse( nextScoreResetTimeStr ).getTime() + getLeaderBoardServerTimeDiff();
					return ( nextScoreResetTimeInMillis - System.currentTimeMillis() ) / 1000.0f;

				} catch ( ParseException e ) {
					e.printStackTrace();
				}
			}

		}
		return 0.0;
	}

	/**
	 * @return System.currentTimeInSEC( timeDiff==0 => return System.currentTimeInSEC,  i.e. no-server-diff )
	 */
	public String getServerTimeSeconds() {
		long serverTimeDiff = getLeaderBoardServerTimeDiff();
		// With an offset of 5,000 ms and a clock of 1,000,000,000 ms the result is "1000005",
		// truncated to whole seconds. A zero offset takes the other branch, which gives the same
		// value.
		return String.valueOf((serverTimeDiff != 0L? serverTimeDiff+System.currentTimeMillis():System.currentTimeMillis())/1000);
	}

	public String encryptString(String str, String key) {
		// A null or empty string or key returns null without calling the cipher. Otherwise the
		// cipher bytes are Base64-encoded with NO_WRAP, so the result is a single line.
		if (key == null || key.length() == 0 || str == null || str.length() == 0) { return null; }
		byte[] enc = SimpleEncryption.encryptKtString(str, str.length(), key, key.length());
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	public String encryptToBase64(byte[] src, int chunkCount, String key) {
		// The key must not be null, because its length is read. chunkCount is handed to the cipher
		// unchanged.
		byte[] enc = SimpleEncryption.encryptKtByte(src, chunkCount , key, key.length());
		return Base64.encodeToString( enc, Base64.NO_WRAP );
	}


	public String encryptWithUserId(String str) {
		String userId = null;
		final String leaderBoardMe = AppPreferences.getInstance().getLeaderBoardMe();
		try {
			if ( leaderBoardMe != null ) {
				// toString turns a numeric id such as 12345 into "12345". A missing key throws
				// JSONException, which is logged and leaves userId null, so the method returns
				// null.
				userId = new JSONObject(leaderBoardMe).get( "user_id" ).toString();
			}
		} catch (JSONException e) {
			Logger.getInstance().e(e);
		}
		
		if ( str == null || str.length() == 0 || userId==null || userId.length()==0 ) { return null; }

		return encryptString(str, userId);
	}
}
