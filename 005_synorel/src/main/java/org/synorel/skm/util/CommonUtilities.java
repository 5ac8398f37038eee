package org.synorel.skm.util;

/**
 * Helpers shared by the scoring data classes.
 */
public class CommonUtilities {

	/**
	 * Reads a database flag: "Y", "T", "1" or "TRUE" (any case) is true, anything else false.
	 */
	public static boolean convertFlagToBoolean(String flag) {
		if (flag == null) {
			return false;
		}
		String f = flag.trim();
		return f.equalsIgnoreCase("Y") || f.equalsIgnoreCase("T") || f.equals("1") || f.equalsIgnoreCase("TRUE");
	}
}
