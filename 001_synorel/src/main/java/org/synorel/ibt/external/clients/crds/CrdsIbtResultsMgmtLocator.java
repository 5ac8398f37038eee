package org.synorel.ibt.external.clients.crds;

/**
 * CrdsIbtResultsMgmtLocator.
 */
public class CrdsIbtResultsMgmtLocator {
}
