package org.synorel.ibt.delivery.common.serverdata;

/**
 * Provides the {@link JarVersionData} of this JVM.
 */
public final class JarVersionDataProvider extends ServerDataProvider<JarVersionData> {

    private static final JarVersionDataProvider INSTANCE = new JarVersionDataProvider();

    private JarVersionDataProvider() {
    }

    public static JarVersionDataProvider getInstance() {
        return INSTANCE;
    }
}
