package org.synorel.ibt.external.clients.crds;

/**
 * FlagType.
 */
public class FlagType {
}
