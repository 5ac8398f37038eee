package org.synorel.ibt.delivery.server.speedcheck;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream implementation that consumes one byte at a time, so that
 * nothing is actually stored in any memory.
 */
public class PhantomOutputStream extends OutputStream {

	/** Last byte written. */
	int current;

	@Override
	public void write(int i) throws IOException {
		// Keeps only the last byte, so writes of any length allocate nothing.
		this.current = i; // Store current byte in instance var.
	}
}
