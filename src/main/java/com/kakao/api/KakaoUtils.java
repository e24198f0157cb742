/*
 * Small helpers: the app's version code for request params, and a map written out as a JSON
 * string.
 */
package com.kakao.api;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

import org.json.JSONObject;

class KakaoUtils {
	static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
		} catch ( PackageManager.NameNotFoundException e ) {
			Logger.getInstance().e( e );
			// The error is logged, then 0 is returned as the version.
			return 0;
		}
	}

	static String toJson(Map map) {
		// Each map entry becomes a member of the JSON object.
		return new JSONObject( map ).toString();
	}
}
