package org.synorel.ibt.delivery.common.serverdata;

import java.io.Serializable;

/**
 * A kind of data that the server loads at startup and hands to the cache proxies and stations,
 * held in the {@link GlobalServerDataSingleton} and reached through its provider.
 */
public interface ServerData extends Serializable {
}
