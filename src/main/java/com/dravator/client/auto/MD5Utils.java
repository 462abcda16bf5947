/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, two for each
 * digest byte.
 */
package com.dravator.client.auto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * 字符串（UTF-8）的 MD5，小写十六进制
	 */
	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a byte in its unsigned two-digit form, so -1 becomes ff and 10
				// becomes 0a.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
