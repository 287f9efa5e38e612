package com.landalin.jntv.tool;

/**
 * Comparing dotted version names.
 */
public class VersionUtil {

	/**
	 * Compares a and b part by part as numbers ("1.10" is newer than "1.9"; a missing part counts
	 * 0): negative when a is older, 0 when equal, positive when a is newer. A non-numeric part
	 * throws NumberFormatException.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
