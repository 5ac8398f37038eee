package org.synorel.ibt.external.clients.crds;

/**
 * ICrdsIbtResultsMgmt.
 */
public class ICrdsIbtResultsMgmt {
}
