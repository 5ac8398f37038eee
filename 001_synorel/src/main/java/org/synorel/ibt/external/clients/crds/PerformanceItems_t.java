package org.synorel.ibt.external.clients.crds;

/**
 * PerformanceItems_t.
 */
public class PerformanceItems_t {
}
