package org.synorel.ibt.delivery.common.serverdata;

/**
 * Gives the code of one JVM access to one kind of server data once the
 * {@link GlobalServerDataSingleton} has initialized the providers.
 *
 * @param <T> the kind of server data
 */
public abstract class ServerDataProvider<T extends ServerData> {

    private T data;

    /**
     * @return the data, or null before the providers are initialized
     */
    public synchronized T getData() {
        return data;
    }

    public synchronized void setData(T data) {
        this.data = data;
    }
}
