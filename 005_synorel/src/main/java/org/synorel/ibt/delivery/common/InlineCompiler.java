package org.synorel.ibt.delivery.common;

/**
 * Compiles code that the cache proxy is asked to execute, before a code executor runs it.
 */
public class InlineCompiler {
}
