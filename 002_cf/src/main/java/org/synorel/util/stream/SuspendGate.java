package org.synorel.util.stream;

/**
 * Suspend/cancel state shared by the suspendable streams; await() holds the transferring thread
 * while suspended.
 */
class SuspendGate implements SuspendableStream {

    private boolean suspended;
    private boolean cancelled;

    public synchronized void suspend() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
        notifyAll();
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    synchronized void await() throws StreamCancelException {
        while (suspended && !cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new StreamCancelException("Interrupted while suspended");
            }
        }
        if (cancelled) {
            throw new StreamCancelException("Stream cancelled");
        }
    }
}
