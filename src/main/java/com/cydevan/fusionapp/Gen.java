/*
 * Exposes the library name as a mutable static string.
 */
package com.cydevan.fusionapp;

public class Gen {
	// Library name
	public static String library_name = "ABClassicKakaoTalk";
}
