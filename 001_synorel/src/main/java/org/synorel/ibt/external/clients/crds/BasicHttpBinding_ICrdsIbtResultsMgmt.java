package org.synorel.ibt.external.clients.crds;

/**
 * The SOAP binding (BasicHttpBinding) of the CRDS IBT results management port.
 */
public interface BasicHttpBinding_ICrdsIbtResultsMgmt extends ICrdsIbtResultsMgmt {
}
