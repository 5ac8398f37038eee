package org.synorel.skm.itemscoring.util;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;

/**
 * Holds one response or key string and validates it as a whole number, a decimal or a fraction.
 * The isValid*Key methods return diagnostics with messages; the isValid*Response methods return
 * bare int codes. Several checks modify the response in place (for example, removing the plus
 * sign), so a second call on the same instance sees the altered text.
 */
public class ValidateResponse {

	/** The String response that needs to be validated */
	private String response = null;
	/** Validated Numerator */
	private double numerator;
	/** Validated Denomintor */
	private double denominator;
	/** Validated Decimal */
	private double decimal;

	public ValidateResponse() {
	}

	public ValidateResponse(String response) {
		if (response == null) {
			this.response = "";
		} else {
			this.response = new String(response);
		}
	}

	public String getResponse() {
		return(response);
	}

	public void setResponse(String response) {
		if (response == null) {
			this.response = "";
		} else {
			this.response = new String(response);
		}
	}

	public double getNumerator() {
		return(this.numerator);
	}

	public double getDenomintor() {
		return(this.denominator);
	}

	public double getDecimal() {
		return(this.decimal);
	}

	public boolean hasDecimalPoint() {
		// The == "" test compares references and only catches the literal empty string. A
		// non-literal empty string falls through, and the helper methods then return false or the
		// replace calls return it unchanged.
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, "."));
	}

	public boolean hasDoubleDecimalPoints() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(contains(response, ".."));
	}

	public boolean hasMultipleDecimalPoints() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsMultiple(response, "."));
	}

	public String squishDoubleDecimalPoints() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		// The pattern is a regex, so the dots are escaped; an unescaped ".." would match any two
		// characters.
		response = new String(response.replaceAll("\\.\\.", "."));
		return(response);
	}

	public boolean hasSlash() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, "/"));
	}

	public boolean hasDoubleSlashes() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(contains(response, "//"));
	}

	public String squishDoubleSlashes() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		response = new String(response.replaceAll("//", "/"));
		return(response);
	}

	public boolean hasSign(String string) {
		// Look for any occurrence of plus or minus within a String
		if ((string == null) || (string == "")) {
			return(false);
		}
		if (containsText(string, "+")) {
			return(true);
		}
		if (containsText(string, "-")) {
			return(true);
		}
		return(false);
	}

	public boolean hasPlusSign(String string) {
		// Look for any occurrence of plus
		if ((string == null) || (string == "")) {
			return(false);
		}
		if (containsText(string, "+")) {
			return(true);
		}
		return(false);
	}

	public boolean hasMinusSign(String string) {
		// Look for any occurrence of minus
		if ((string == null) || (string == "")) {
			return(false);
		}
		if (containsText(string, "-")) {
			return(true);
		}
		return(false);
	}

	public boolean hasDoublePlusses() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(contains(response, "++"));
	}

	public String squishDoublePlusses() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		response = new String(response.replaceAll("\\+\\+", "\\+"));
		return(response);
	}

	public boolean hasDoubleMinuses() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(contains(response, "--"));
	}

	public String squishDoubleMinuses() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		response = new String(response.replaceAll("\\-\\-", "-"));
		return(response);
	}

	public boolean hasMultipleSigns(String string) {
		// Look for multiple signs within a String
		if ((string == null) || (string == "")) {
			return(false);
		}
		if (containsMultiple(string, "+")) {
			return(true);
		}
		if (containsMultiple(string, "-")) {
			return(true);
		}
		// Mixing signs, as in "+-3", counts as multiple signs even though each sign appears only
		// once.
		if (hasPlusSign(string) && hasMinusSign(string)) {
			return(true);
		}
		return(false);
	}

	public boolean hasComma() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, ","));
	}

	public String removeCommas() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		response = new String(response.replaceAll(",", ""));
		return(response);
	}

	public String removePlusSign() {
		if ((response == null) || (response == "")) {
			return(null);
		}
		response = new String(response.replaceFirst("\\+",""));
		return(response);
	}

	public boolean hasBlank() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, " "));
	}

	public String removeBlanks() {
		if (response == null) {
			return(null);
		}
		response = new String(response.replaceAll(" ", ""));
		return(response);
	}

	public boolean hasPlusMinus() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, "+-"));
	}

	public boolean hasMinusPlus() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		return(containsText(response, "-+"));
	}

	public boolean hasDecimalTrailingSign(String string) {
		// Looks for a sign anywhere after the first decimal point
		if ((string == null) || (string == "")) {
			return (false);
		}
		boolean found = false;
		// Only text after the first point is examined. In "1.5-", the "5-" part is checked and the
		// method returns true.
		int i = string.indexOf(".");
		if (i >= 0) {
			String tmp = string.substring(i+1);
			if (containsText(tmp, "+")) {
				return (true);
			}
			if (containsText(tmp, "-")) {
				return (true);
			}
		}
		return (found);
	}

	public boolean hasTrailingSign(String string) {
		if ((string == null) || (string == "")) {
			return (false);
		}
		// matches() must cover the whole string, so this is true only when the last character is a
		// sign. For example, "5-" matches and "-5" does not.
		if (string.matches(".*[+-]")) {
			return(true);
		}
		return (false);
	}

	public boolean hasEmbeddedSign(String string) {
		if ((string == null) || (string == "")) {
			return (false);
		}
		// A sign flanked by a digit or point on both sides, as in "3-4" or ".+1", counts as
		// embedded. A leading sign, as in "-34", does not match.
		if (string.matches(".*[0-9.][+-][0-9.].*")) {
			return(true);
		}
		return (false);
	}

	public boolean hasChar() {
		if ((response == null) || (response == "")) {
			return(false);
		}
		// Digits, slash, point and signs are stripped first, so anything left over counts as a
		// character. For "12a/3" this leaves "a" and returns true; for "-1.5/2" it leaves "" and
		// returns false.
		String tmp = new String(response.replaceAll("[0123456789/.\\+\\-]", ""));
		return (tmp.matches(".*[^0-9].*"));
	}

	/*
	 * Performs no clean-up on the key.
	 */
	public void cleanUpKey() throws Exception {
		// Nothing is stripped or normalized here; a key is validated exactly as written, unlike a
		// response, which goes through cleanUpResponse first.
		if ((response == null) || (response == "")) {
			return;
		}
	}

	/*
	 * Cleans up response by removing blanks and commas, squishing double signs,
	 * slashes and decimal points
	 */
	public void cleanUpResponse() throws Exception {
		// Basic cleanups
		if ((response == null) || (response == "")) {
			return;
		}
		// Blanks are removed first so that "1 / 2" or "+ +3" become adjacent pairs the later
		// squish steps can collapse. Each step reassigns the response field, so the order matters.
		// Each pattern is collapsed in one pass only: "..." becomes "..", not ".".
		removeBlanks();
		removeCommas();
		squishDoublePlusses();
		squishDoubleMinuses();
		squishDoubleSlashes();
		squishDoubleDecimalPoints();
		return;
	}

	/*
	 * Rules for legal fractions:
	 * 1-Any number of digits
	 * 2-One optional leading sign in the numerator, no sign in the denominator
	 * 3-No decimal points unless decimals are allowed
	 * 4-Must have a slash
	 * 5-Cannot have zero denominator
	 */
	private ItemKeyDiagnostics validateFraction(boolean withDecimals) {
		if ((response == null) || (response == "")) {
			return(new ItemKeyDiagnosticsImpl(-196, "No Key defined")); 
		}
		if (hasDecimalPoint() && !withDecimals)  {
			return(new ItemKeyDiagnosticsImpl(-195, "Found decimal point")); 
		}
		if (hasChar()) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found characters")); 
		}
		// Needs to have a slash
		String substring[] = response.split("/", 2);
		if (substring.length != 2) {
			return(new ItemKeyDiagnosticsImpl(-67, "No /")); 
		}
		// Cannot have sign after slash
		String rawFirstString = substring[0];
		String rawSecondString = substring[1];
		// Each part is checked separately, since a sign is allowed only before the numerator. For
		// example, "-3/4" passes and "3/-4" is rejected.
		if (hasSign(rawSecondString)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found sign in denominator")); 
		}
		// A valid number won't have more than one sign
		if (hasMultipleSigns(rawFirstString)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found multiple signs")); 
		}
		if (hasTrailingSign(rawFirstString)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found trailing sign in numernator")); 
		}
		if (hasEmbeddedSign(rawFirstString)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found embedded sign in numernator")); 
		}
		if (!withDecimals) {
			// Numerator must be Integer
			String integer1String = rawFirstString.replaceFirst("\\+", "");
            integer1String = integer1String.trim();
			int i1 = 0;
			try {
				// parseInt throws on values outside the int range, so an oversized numerator is
				// reported as not an integer rather than overflowing.
				i1 = Integer.parseInt(integer1String);
			} catch (Exception ex) {
				return(new ItemKeyDiagnosticsImpl(-195, "Numerator not an integer")); 
			}
			// Denominator must be Integer
			String integer2String = rawSecondString;
            integer2String = integer2String.trim();
			int i2 = 0;
			try {
				i2 = Integer.parseInt(integer2String);
			} catch (Exception ex) {
				return(new ItemKeyDiagnosticsImpl(-195, "Denominator not an integer")); 
			}
			// Denominator must be non-zero
			if (i2 == 0) {
				return(new ItemKeyDiagnosticsImpl(-65, "Denominator is zero")); 
			}
			// The numerator and denominator fields are set only on success. After any failure they
			// keep their values from an earlier call, or 0.0.
			numerator = i1;
			denominator = i2;
		} else {
			// More than one decimal point in the numerator is no good
			if (containsMultiple(rawFirstString, ".")) {
				return(new ItemKeyDiagnosticsImpl(-195, "Found multiple decimal points in numerator")); 
			}
			// More than one decimal point in the denominator is no good
			if (containsMultiple(rawSecondString, ".")) {
				return(new ItemKeyDiagnosticsImpl(-195, "Found multiple decimal points in denominator")); 
			}
			// Can't have sign after decimal point
			if (hasDecimalTrailingSign(rawFirstString)) {
				return(new ItemKeyDiagnosticsImpl(-195, "Found trailing sign after decimal point in numernator")); 
			}
			String double1String = rawFirstString.replaceFirst("\\+", "");
            double1String = double1String.trim();
			double d1 = 0;
			try {
				d1 = Double.parseDouble(double1String);
			} catch (Exception ex) {
				return(new ItemKeyDiagnosticsImpl(-195, "Numerator not a valid number")); 
			}
			// Denominator must be Double
			String double2String = rawSecondString;
            double2String = double2String.trim();
			double d2 = 0;
			try {
				d2 = Double.parseDouble(double2String);
			} catch (Exception ex) {
                return(new ItemKeyDiagnosticsImpl(-195, "Denominator not a valid number")); 
			}
			// Denominator must be non-zero
			if (d2 == 0) {
				return(new ItemKeyDiagnosticsImpl(-65, "Denominator is zero")); 
			}
			numerator = d1;
			denominator = d2;
		}
		return(new ItemKeyDiagnosticsImpl(1, "Item keys are valid"));
	}

	public ItemKeyDiagnostics isValidFractionKey() {
		return(validateFraction(false));
	}

	public ItemKeyDiagnostics isValidFractionWithDecimalsKey() {
		return(validateFraction(true));
	}

	public ItemKeyDiagnostics isValidRangeFractionKey(double num1, double denom1, double num2, double denom2) {
		// The ranges are compared as quotients, so a zero denominator gives Infinity or NaN. A NaN
		// comparison is false, so such a range is reported as not valid. Equal bounds, such as 1/2
		// and 2/4, are also not valid because the test is strict.
		if ((num1/denom1) < (num2/denom2)) {
			return(new ItemKeyDiagnosticsImpl(1, "Item range is valid"));
		}
		return(new ItemKeyDiagnosticsImpl(-187, "Item range is not valid"));
	}

	public ItemKeyDiagnostics isValidRangeDecimalKey(double num1, double num2) {
		// The comparison is strict, so equal bounds are rejected with -187.
		if (num1 < num2){
			return(new ItemKeyDiagnosticsImpl(1, "Item range is valid"));
		}
		return(new ItemKeyDiagnosticsImpl(-187, "Item range is not valid"));
	}

	/* 
	 * Rules for legal decimal keys:
	 * 1-Any number of digits
	 * 2-One optional leading sign
	 * 3-Only one decimal point
	 */
	public ItemKeyDiagnostics isValidDecimalKey() {
		if ((response == null) || (response == "")) {
			return(new ItemKeyDiagnosticsImpl(-196, "No Key defined")); 
		}
		// Can have at most one leading sign
		if (hasMultipleSigns(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found multiple signs")); 
		}
		// More than one decimal point is no good
		if (hasMultipleDecimalPoints()) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found multiple decimal points")); 
		}
		// Can't have character
		if (hasChar()) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found characters")); 
		}
		// Cannot have numbers-sign-numbers
		if (hasEmbeddedSign(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found embedded sign")); 
		}
		// Can't have sign after decimal point
		if (hasDecimalTrailingSign(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found sign after decimal point")); 
		}
		// Can't have trailing sign
		if (hasTrailingSign(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found trailing sign")); 
		}
		// Won't parse
		removePlusSign();
		double parsedValue = 0;
		try {
			// parseDouble also accepts forms that the character checks let through, such as "5."
			// or ".5". Both parse, to 5.0 and 0.5.
			parsedValue = Double.parseDouble(response.trim());
		} catch (Exception ex) {
			return(new ItemKeyDiagnosticsImpl(-195, "Not a valid number")); 
		}		
		decimal = parsedValue;
		return(new ItemKeyDiagnosticsImpl(1, "Item keys are valid"));
	}

	/* 
	 * Rules for legal integer keys:
	 * 1-Any number of digits
	 * 2-One optional leading sign
	 * 3-No decimal points
	 */
	public ItemKeyDiagnostics isValidWholeKey() {
		if ((response == null) || (response == "")) {
			return(new ItemKeyDiagnosticsImpl(-196, "No Key defined")); 
		}
		// Can have at most one leading sign
		if (hasMultipleSigns(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found multiple signs")); 
		}
		// Can't have decimal point
		if (hasDecimalPoint()) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found decimal point")); 
		}
		// Can't have trailing sign
		if (hasTrailingSign(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found trailing sign")); 
		}
		// Cannot have numbers-sign-numbers
		if (hasEmbeddedSign(response)) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found embedded sign")); 
		}
		// Can't have character
		if (hasChar()) {
			return(new ItemKeyDiagnosticsImpl(-195, "Found characters")); 
		}
		// Won't parse
		removePlusSign();
		try {
			Integer.parseInt(response.trim());
		} catch (Exception ex) {
			return(new ItemKeyDiagnosticsImpl(-195, "Not an integer")); 
		}
		return(new ItemKeyDiagnosticsImpl(1, "Item keys are valid"));
	}

	/*
	 * Rules for legal fractions:
	 * 1-Any number of digits
	 * 2-One optional leading sign in the numerator, no sign in the denominator
	 * 3-No decimal points unless decimals are allowed
	 * 4-Must have a slash
	 * 5-Cannot have zero denominator
	 */
	private int validateFractionCode(boolean withDecimals) {
		if ((response == null) || (response.length() == 0)) {
			// This int-code variant mirrors validateFraction but maps failures differently. An
			// empty response gives -67, while a decimal point (when decimals are not allowed),
			// leftover characters or a missing slash give 96. Callers rely on these exact values.
			return(-67);
		}
		if (hasDecimalPoint() && !withDecimals)  {
			return(96); 
		}
		if (hasChar()) {
			return(96); 
		}
		// Needs to have a slash
		String substring[] = response.split("/", 2);
		if (substring.length != 2) {
			return(96); 
		}
		// Cannot have sign after slash
		String rawFirstString = substring[0];
		String rawSecondString = substring[1];
		if (hasSign(rawSecondString)) {
			return(-67); 
		}
		// A valid number won't have more than one sign
		if (hasMultipleSigns(rawFirstString)) {
			return(-67); 
		}
		if (hasTrailingSign(rawFirstString)) {
			return(-67); 
		}
		if (hasEmbeddedSign(rawFirstString)) {
			return(-67); 
		}
		if (!withDecimals) {
			// Numerator must be Integer
			String integer1String = rawFirstString.replaceFirst("\\+", "");
            integer1String = integer1String.trim();
			int i1 = 0;
			try {
				i1 = Integer.parseInt(integer1String);
			} catch (Exception ex) {
				return(-67); 
			}
			// Denominator must be Integer
			String integer2String = rawSecondString;
            integer2String = integer2String.trim();
			int i2 = 0;
			try {
				i2 = Integer.parseInt(integer2String);
			} catch (Exception ex) {
				return(-67); 
			}
			// Denominator must be non-zero
			if (i2 == 0) {
				// -65 marks a zero denominator in both branches, so it stays distinct from the
				// general -67.
				return(-65); 
			}
			numerator = i1;
			denominator = i2;
		} else {
			// More than one decimal point in the numerator is no good
			if (containsMultiple(rawFirstString, ".")) {
				return(-67); 
			}
			// More than one decimal point in the denominator is no good
			if (containsMultiple(rawSecondString, ".")) {
				return(-67); 
			}
			// Can't have sign after decimal point
			if (hasDecimalTrailingSign(rawFirstString)) {
				return(-67); 
			}
			String double1String = rawFirstString.replaceFirst("\\+", "");
            double1String = double1String.trim();
			double d1 = 0;
			try {
				d1 = Double.parseDouble(double1String);
			} catch (Exception ex) {
				return(-67); 
			}
			// Denominator must be Double
			String double2String = rawSecondString;
            double2String = double2String.trim();
			double d2 = 0;
			try {
				d2 = Double.parseDouble(double2String);
			} catch (Exception ex) {
                return(-67); 
			}
			// Denominator must be non-zero
			if (d2 == 0) {
				return(-65); 
			}
			numerator = d1;
			denominator = d2;
		}
		return(1);
	}

	public int isValidFractionResponse() {
		return(validateFractionCode(false));
	}

	public int isValidFractionWithDecimalsResponse() {
		return(validateFractionCode(true));
	}

	/*
	 * Rules for legal decimals:
	 * 1-Any number of digits
	 * 2-One optional leading sign
	 * 3-Only one decimal point
	 */
	public int isValidDecimalResponse() {
		if ((response == null) || (response.length() == 0)) {
			return(-67); 
		}
		// Can have at most one leading sign
		if (hasMultipleSigns(response)) {
			return(-67); 
		}
		// More than one decimal point is no good
		if (hasMultipleDecimalPoints()) {
			return(-67); 
		}
		// Can't have character
		if (hasChar()) {
			return(-67); 
		}
		// Cannot have numbers-sign-numbers
		if (hasEmbeddedSign(response)) {
			return(-67); 
		}
		// Can't have sign after decimal point
		if (hasDecimalTrailingSign(response)) {
			return(-67); 
		}
		// Can't have trailing sign
		if (hasTrailingSign(response)) {
			return(-67); 
		}
		// Won't parse
		removePlusSign();
		double parsedValue = 0;
		try {
			parsedValue = Double.parseDouble(response.trim());
		} catch (Exception ex) {
			// Only a parse failure after all the character checks gives -64; every earlier
			// rejection gives -67.
			return(-64); 
		}		
		decimal = parsedValue;
		return(1);
	}

	/*
	 * Rules for legal integers:
	 * 1-Any number of digits
	 * 2-One optional leading sign
	 * 3-No decimal points
	 */		
	public int isValidWholeResponse() {
		if ((response == null) || (response.length() == 0)) {
			return(-67); 
		}
		// Can have at most one leading sign
		if (hasMultipleSigns(response)) {
			return(-67); 
		}
		// Can't have decimal point
		if (hasDecimalPoint()) {
			return(-67); 
		}
		// Can't have trailing sign
		if (hasTrailingSign(response)) {
			return(-67); 
		}
		// Cannot have numbers-sign-numbers
		if (hasEmbeddedSign(response)) {
			return(-67); 
		}
		// Can't have character
		if (hasChar()) {
			return(-67); 
		}
		// Won't parse
		removePlusSign();		
		try {
			Integer.parseInt(response.trim());
		} catch (Exception ex) {
			// As in isValidDecimalResponse, -64 means the text passed every check but still did
			// not parse. An example is a value outside the int range, such as "99999999999".
			return(-64); 
		}
		return(1);
	}

	/*
	 * Return true if s1 contains s2, including s1 equals s2
	 */
	private boolean contains(String s1, String s2) {
		boolean found = false;
		if ((s1 == null) || (s2 == null)) {
			return(found);
		}
		if ((s1 == "") || (s2 == "")) {
			return(found);
		}
		// This behaves the same as containsText. Both return false when either string is null or
		// the literal "".
		int i = s1.indexOf(s2);
		if (i >= 0) {
			found = true;
		}
		return(found);
	}

	/*
	 * Return true if s1 contains s2
	 */
	private boolean containsText(String s1, String s2) {
		boolean found = false;
		if ((s1 == null) || (s2 == null)) {
			return(found);
		}
		if ((s1 == "") || (s2 == "")) {
			return(found);
		}
		int i = (-1);
		i = s1.indexOf(s2);
		if (i >= 0) {
			found = true;
		}
		return(found);
	}

	/*
	 * Return true if s1 contains s2 more than once, not including s1 equals s2
     */
	private boolean containsMultiple(String s1, String s2) {
		boolean found = false;
		if ((s1 == null) || (s2 == null)) {
			return(found);
		}
		if ((s1 == "") || (s2 == "")) {
			return(found);
		}
		int i1 = (-1);
		i1 = s1.indexOf(s2);
		if (i1 < 0) {
			return(found);
		}
		int i2 = (-1);
		// The second search starts one character after the first match, so overlapping matches
		// count. For example, "aa" occurs twice in "aaa".
		i2 = s1.indexOf(s2, i1 + 1);
		if (i2 < 0) {
			return(found);
		}
		found = true;
		return(found);
	}
}
