package org.synorel.ibt.external.clients.crds;

/**
 * BasicHttpBinding_ICrdsIbtResultsMgmtStub.
 */
public class BasicHttpBinding_ICrdsIbtResultsMgmtStub {
}
