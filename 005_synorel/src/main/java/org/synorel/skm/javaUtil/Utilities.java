package org.synorel.skm.javaUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding helpers of the scoring code.
 */
public class Utilities {

	/** Decimal places kept by {@link #doRounding(double)}. */
	private static final int ROUNDING_SCALE = 10;

	/**
	 * Rounds half up to ten decimal places, so that values that differ only by floating point
	 * error compare equal.
	 */
	public static double doRounding(double value) {
		return BigDecimal.valueOf(value).setScale(ROUNDING_SCALE, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Rounds half up ("generously") to the power of ten given, e.g. -4 for four decimal places.
	 *
	 * @param value the value to round
	 * @param power the power of ten of the last digit kept
	 * @param format the output format of the value, e.g. "10.4"; a value that doesn't fit in it
	 *            can't be rounded to it
	 * @param name the name of the value, for the error message
	 */
	public static double generousRounding(double value, int power, String format, String name) {
		BigDecimal rounded = BigDecimal.valueOf(value).setScale(-power, RoundingMode.HALF_UP);
		int width = Integer.parseInt(format.substring(0, format.indexOf('.')));
		if (rounded.precision() - rounded.scale() > width - rounded.scale()) {
			throw new ArithmeticException(name + " = " + value + " does not fit format " + format);
		}
		return rounded.doubleValue();
	}
}
