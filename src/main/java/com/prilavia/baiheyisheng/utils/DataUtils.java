/*
 * Two helpers: checking the format of a mainland mobile number and making an MD5 hex digest of a
 * string.
 */
package com.prilavia.baiheyisheng.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataUtils {

	/**
	 * 是否为大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() must cover the whole string: a 1, a second digit from 3 to 9, then nine more
		// digits. Null and any extra characters give false.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 字符串的 MD5（32 位小写十六进制）
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking gives an int from 0 to 255, so each byte prints as exactly two digits;
				// byte -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Java requires MD5 and UTF-8 support, so this branch is not expected to run; it
			// rethrows unchecked.
			throw new IllegalStateException(e);
		}
	}
}
