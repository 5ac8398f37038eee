package org.synorel.ibt.cacheserver.common.instruction;

/**
 * Asks a cache proxy for the description of its current status.
 */
public class CacheStatusQueryInstruction extends CacheInstruction {

    private static final long serialVersionUID = 1L;
}
