/*
 * Hashes a string to hex text with MD5; a null str throws inside the try and so yields an empty
 * string.
 */
package mycity.zy.china;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5(String str) {
		StringBuilder hex = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads 0x0a
				// to "0a", so the result is always 32 characters.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
		} catch (Exception ex) {
		}
		return hex.toString();
	}
}
