/*
 * Treats null and zero-length text alike as empty.
 */
package com.kakao.api.util;

public class KakaoTextUtils {
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
