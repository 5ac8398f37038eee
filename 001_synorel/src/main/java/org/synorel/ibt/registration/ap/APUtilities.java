package org.synorel.ibt.registration.ap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for common utility functions for AP
 */
public class APUtilities
{
    private static final Logger LOG;

	 

	// local reference only
	static {
		LOG = LoggerFactory.getLogger(APUtilities.class);
	}

	// weighted mod-11 check: the 8th digit must match the check digit of the first seven
    public static boolean verifyAPNumber(String in) {


		boolean retVal = false; 

		// A null input throws NullPointerException, and a non-digit character throws
		// NumberFormatException from parseInt.
		if (in.length() != 8) {
			retVal = false;
		} else {
			int[] digits = new int[8];
			for (int i = 0; i < 8; i++) {
				digits[i] = Integer.parseInt(in.substring(i, i + 1));
			}

			int idx = 0, sum = 0;
			sum += digits[idx++] * 2;
			sum += digits[idx++] * 7;
			sum += digits[idx++] * 6;
			sum += digits[idx++] * 5;
			sum += digits[idx++] * 4;
			sum += digits[idx++] * 3;
			sum += digits[idx++] * 2;

			// Example: for digits 1234567 the sum is 2+14+18+20+20+18+14 = 106, the remainder is
			// 7, so the check digit must be 4. A remainder of 0 gives check digit 1 and a
			// remainder of 1 gives 0.
			int rem = sum % 11;

			int correct = 0;
			if (rem > 1) {
				correct = 11 - rem;
			} else {
				correct = 1 - rem;
			}

			if (correct == digits[idx]) {
				retVal = true;
			} else {
				retVal = false;
			}

		}

		return retVal;

	}

 
	 
}
