package org.synorel.ibt.delivery.common.serverdata;

/**
 * Provides the {@link ADAMapData} of this JVM.
 */
public final class ADAMapDataProvider extends ServerDataProvider<ADAMapData> {

    private static final ADAMapDataProvider INSTANCE = new ADAMapDataProvider();

    private ADAMapDataProvider() {
    }

    public static ADAMapDataProvider getInstance() {
        return INSTANCE;
    }
}
