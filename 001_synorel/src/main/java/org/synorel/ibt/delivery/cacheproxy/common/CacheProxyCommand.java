package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;

/**
 * A command the server sends a cache proxy in answer to its heartbeat. The proxy first acts on
 * the command's type and data, then calls {@link #execute()}.
 */
public interface CacheProxyCommand extends Serializable {

    void execute();
}
