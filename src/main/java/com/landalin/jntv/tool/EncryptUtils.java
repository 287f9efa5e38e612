package com.landalin.jntv.tool;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Hides a value sent to the server with the one-time key the server handed out.
 */
public class EncryptUtils {

	/**
	 * Scheme: the UTF-8 bytes of plain XOR the UTF-8 bytes of key (repeated), then Base64 without
	 * line breaks. The server decodes it the same way. A null plain counts as "".
	 */
	public static String strEncode(String plain, String key) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] data = (plain == null ? "" : plain).getBytes(utf8);
		byte[] k = (key == null ? "" : key).getBytes(utf8);
		for (int i = 0; k.length > 0 && i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
