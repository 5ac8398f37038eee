package org.synorel.ibt.external.clients.crds;

/**
 * ProcessMode.
 */
public class ProcessMode {
}
