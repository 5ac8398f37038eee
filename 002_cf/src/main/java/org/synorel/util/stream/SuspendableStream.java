package org.synorel.util.stream;

/**
 * A stream whose transfer can be held, let go again, or cancelled from another thread.
 */
public interface SuspendableStream {

    /** Blocks further reads or writes until resume() or cancel(). */
    void suspend();

    void resume();

    /** Makes blocked and later reads or writes throw StreamCancelException. */
    void cancel();
}
