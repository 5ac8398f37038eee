/*
 * Stand-in for the Java Web Start API (javax.jnlp), which is no longer part of the JDK. Programs
 * are not started through Web Start here, so no JNLP service is available.
 */
package javax.jnlp;

/**
 * The requested JNLP service is not available.
 */
public class UnavailableServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnavailableServiceException(String message) {
        super(message);
    }
}
