/*
 * Chooses and builds the client session implementation for an endpoint URI. A "local" scheme loads
 * an in-process implementation by class name through reflection and calls its boolean constructor
 * with the statefulness. Otherwise the choice falls, in that order, to a stateful, a multi-target
 * stateless or a plain stateless session. The static block runs once on class load, before any
 * session is created.
 */
package org.synorel.ibt.cf.client;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.CookieHandler;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFClientSessionFactory {

    private static Logger log = LoggerFactory.getLogger(CFClientSessionFactory.class);

    static {
        // clear default cookie handler, so that the client JVM does not
        // remember and send back the cookies sent by servers.
        CookieHandler.setDefault(null);

        // The traffic monitor starts only when the property equals "true", compared ignoring case.
        if ("true".equalsIgnoreCase(System.getProperty("cf.traffic.monitor.on")))
            CFTrafficMonitor.startMonitor();
    }

    public static CFClientSession createSession(String endPoint, boolean stateful)
            throws IOException {
        URI uri;
        try {
            uri = new URI(endPoint);
        } catch (Exception e) {
            throw new IOException("Failed to parse URL (" + endPoint + ") : " + e.toString());
        }
        CFClientSession session;

        // The scheme is compared ignoring case, so "LOCAL:" also selects the in-process session.
        if (uri.getScheme().equalsIgnoreCase("local")) {
            try {
                // Loaded by name, so the class only needs to be on the classpath at run time; any
                // reflective failure becomes an IOException.
                Class implClass = Class.forName("org.synorel.ibt.cf.server.local.CFLocalClientSession");
                Constructor con = implClass.getConstructor(boolean.class);
                session = (CFClientSession) con.newInstance(stateful);

            } catch (Exception e) {
                log.error("Exception creating cf local session", e);
                throw new IOException("Exception creating cf local session : " + e);
            }
        } else if (stateful) {
            session = new CFStatefulClientSession(endPoint);
        } else if (CFMultiTargetStatelessClientSession.isMultiTargetUrl(endPoint)) {
            session = new CFMultiTargetStatelessClientSession(endPoint);
        } else {
            session = new CFStatelessClientSession(endPoint);
        }
        return session;
    }

    /**
     * Delegates so callers outside the package can reach the base class's protected static
     * listener registry.
     */
    public static void addGlobalRequestListener(CFRequestListener listener) {
        CFClientSessionBase.addGlobalRequestListener(listener);
    }

    public static void removeGlobalRequestListener(CFRequestListener listener) {
        CFClientSessionBase.removeGlobalRequestListener(listener);
    }
}
