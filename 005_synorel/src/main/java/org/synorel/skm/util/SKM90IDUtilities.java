package org.synorel.skm.util;

/**
 * Helpers for the SKM ids and the flags of the scoring tables.
 */
public class SKM90IDUtilities {

	public static boolean convertFlagToBoolean(String flag) {
		return CommonUtilities.convertFlagToBoolean(flag);
	}

	/**
	 * Writes a version or sequence number with leading zeros, e.g. (7, 3) gives "007".
	 */
	public static String formatVersionNo(int number, int length) {
		StringBuilder s = new StringBuilder(String.valueOf(number));
		while (s.length() < length) {
			s.insert(0, '0');
		}
		return s.toString();
	}
}
