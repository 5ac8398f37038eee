/*
 * Stand-in for the Java Web Start API (javax.jnlp), which is no longer part of the JDK. Programs
 * are not started through Web Start here, so no JNLP service is available.
 */
package javax.jnlp;

import java.net.URL;

/**
 * Basic information about the Web Start launched application.
 */
public interface BasicService {

    /** The URL the application's JNLP file was loaded from. */
    URL getCodeBase();
}
