package org.synorel.ibt.utilities.common.version;

/**
 * Converts version strings, optionally ending in "-SNAPSHOT", to numbers.
 */
public class VersionUtils {

	/**
	 * Parses a version string as a double, treating null as "0" and dropping a
	 * trailing "-SNAPSHOT".
	 */
	public static Double convertVersionStringToDouble(String version) {
		// A null version parses as 0.0, so the int methods return 0 rather than throwing.
		if (version == null)
			version = "0";
		else if (version.endsWith("-SNAPSHOT"))
			version = version.substring(0, version.length() - 9);
		// "1.2.3" has two dots and throws NumberFormatException; "2.5-SNAPSHOT" becomes 2.5.
		return Double.parseDouble(version);
	}

	public static int convertVersionStringToInt(String version) {
		// intValue truncates toward zero, so "2.9" gives 2.
		return convertVersionStringToDouble(version).intValue();
	}

	public static int convertToMajorVersion(String version) {
		return convertVersionStringToDouble(version).intValue();
	}

	public static double convertToMajorAndMinorVersion(String version) {
		return convertVersionStringToDouble(version);
	}
}
