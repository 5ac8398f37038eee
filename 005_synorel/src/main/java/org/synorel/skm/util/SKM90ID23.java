package org.synorel.skm.util;

import org.synorel.skm.exception.SKM90DataFormatException;

/**
 * A 23 character SKM component id.
 */
public class SKM90ID23 {

	public static final int LENGTH = 23;

	private final String id23;

	/**
	 * @throws SKM90DataFormatException when the id is not 23 characters long
	 */
	public SKM90ID23(String id23) throws SKM90DataFormatException {
		if (id23 == null || id23.length() != LENGTH) {
			throw new SKM90DataFormatException("Id " + id23 + " is not " + LENGTH + " characters");
		}
		this.id23 = id23;
	}

	@Override
	public String toString() {
		return id23;
	}
}
