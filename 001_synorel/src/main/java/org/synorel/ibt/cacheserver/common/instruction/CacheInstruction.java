package org.synorel.ibt.cacheserver.common.instruction;

import java.io.Serializable;

/**
 * Base of the requests a cache client sends to a cache server or cache proxy; they are served by
 * {@link org.synorel.ibt.cacheserver.common.service.CacheServiceHandler}.
 */
public abstract class CacheInstruction implements Serializable {

    private static final long serialVersionUID = 1L;
}
