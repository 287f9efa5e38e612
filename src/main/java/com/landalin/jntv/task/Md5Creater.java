/*
 * Streams a file through an MD5 digest and turns the 16 digest bytes into hex text.
 */
package com.landalin.jntv.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a file, as 32 lower-case hex digits, sent with an upload.
 */
public class Md5Creater {

	public String getMD5FromFile(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Reads 8 KB at a time, so a large file is never held whole in memory, and feeds in
			// only the len bytes actually read.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking gives 0 to 255 and %02x pads to two digits, so 0x0a becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
