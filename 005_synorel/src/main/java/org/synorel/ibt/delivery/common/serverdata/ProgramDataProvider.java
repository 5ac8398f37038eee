package org.synorel.ibt.delivery.common.serverdata;

/**
 * Provides the {@link ProgramData} of this JVM.
 */
public final class ProgramDataProvider extends ServerDataProvider<ProgramData> {

    private static final ProgramDataProvider INSTANCE = new ProgramDataProvider();

    private ProgramDataProvider() {
    }

    public static ProgramDataProvider getInstance() {
        return INSTANCE;
    }
}
