/*
 * Stand-in for the Java Web Start API (javax.jnlp), which is no longer part of the JDK. Programs
 * are not started through Web Start here, so no JNLP service is available.
 */
package javax.jnlp;

/**
 * Finds JNLP services by name.
 */
public final class ServiceManager {

    private ServiceManager() {
    }

    /**
     * @throws UnavailableServiceException always, as the program does not run under Web Start
     */
    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException(name + " is not available: not launched by Java Web Start");
    }
}
