package org.synorel.skm.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A string read by the scoring data classes: split into words, or used as a pattern in which
 * '%' stands for any one character.
 */
public class StringInput {

	public static final char WILDCARD = '%';

	private final String value;

	public StringInput(String value) {
		this.value = value;
	}

	/** The parts of the string between the delimiter characters, empty parts left out. */
	public Vector explode(String delimiters) {
		Vector parts = new Vector();
		StringTokenizer st = new StringTokenizer(value, delimiters);
		while (st.hasMoreTokens()) {
			parts.add(st.nextToken());
		}
		return parts;
	}

	/** Whether the other string matches this one, '%' in this one matching any character. */
	public boolean isWildcardMatched(String other) {
		if (other == null || other.length() != value.length()) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != WILDCARD && c != other.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return value;
	}
}
