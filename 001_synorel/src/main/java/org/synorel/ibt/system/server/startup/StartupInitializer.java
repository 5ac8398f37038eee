package org.synorel.ibt.system.server.startup;

/**
 * Hooks run when the server starts up and shuts down.
 */
public interface StartupInitializer {

    /**
     * Called once when the server starts up.
     */
    public void startup();

    /**
     * Called when the server shuts down.
     */
    public void shutdown();

}
