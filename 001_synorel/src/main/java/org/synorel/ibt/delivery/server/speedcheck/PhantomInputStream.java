package org.synorel.ibt.delivery.server.speedcheck;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream implementation that produces the given number of zeros, so
 * that nothing is actually stored in any memory nor received from any I/O.
 */
public class PhantomInputStream extends InputStream {

	/**
	 * Yields exactly size zero bytes, then -1; a size of zero or less is at end from the first
	 * read.
	 */
	private int size = -1;

	private int currentIndex = 0;

	public PhantomInputStream(int size) {
		this.size = size;
	}

	@Override
	public int read() throws IOException {
		if (currentIndex >= size) {
			return -1;
		}
		currentIndex++;
		return 0;
	}
}
