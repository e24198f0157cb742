/*
 * The string form takes the first strLength characters as UTF-8 and hands them to the byte form
 * with no chunk limit; only the first keyLength characters of the key ever count.
 */
package com.kakao.api.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 encryption under a key derived from a text key (the first 16 bytes of its SHA-256).
 */
public class SimpleEncryption {
	public static byte[] encryptKtString(String str, int strLength, String key, int keyLength) {
		// substring throws when strLength is negative or longer than the string.
		return encryptKtByte( str.substring( 0, strLength ).getBytes( StandardCharsets.UTF_8 ), -1, key, keyLength );
	}

	/// Encrypts the first chunkCount bytes of src, or all of it when chunkCount is negative.
	public static byte[] encryptKtByte(byte[] src, int chunkCount, String key, int keyLength) {
		try {
			final byte[] digest = MessageDigest.getInstance( "SHA-256" )
					.digest( key.substring( 0, keyLength ).getBytes( StandardCharsets.UTF_8 ) );
			final Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
			cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( Arrays.copyOf( digest, 16 ), "AES" ) );
			// With PKCS5 padding the output is whole 16-byte blocks: 3 bytes give 16 and 16 bytes
			// give 32. A chunkCount of 5 on 3 bytes is cut down to 3.
			return cipher.doFinal( src, 0, chunkCount < 0 ? src.length : Math.min( chunkCount, src.length ) );
		} catch ( GeneralSecurityException e ) {
			// Algorithm and key failures come out unchecked.
			throw new IllegalStateException( e );
		}
	}
}
