package org.synorel.util.stream;

import java.io.IOException;

/**
 * Thrown by a stream's read or write after the transfer was cancelled.
 */
public class StreamCancelException extends IOException {

    public StreamCancelException(String message) {
        super(message);
    }
}
