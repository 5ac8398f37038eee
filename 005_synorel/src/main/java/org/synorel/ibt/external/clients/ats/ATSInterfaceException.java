/*
 * Checked exception with a message and an optional cause, thrown by ATSClient when an event
 * outcome update fails.
 */
package org.synorel.ibt.external.clients.ats;

public class ATSInterfaceException extends Exception {

    public ATSInterfaceException(String m) {
        super(m);
    }

    public ATSInterfaceException(String m, Throwable t) {
        super(m, t);
    }
}
