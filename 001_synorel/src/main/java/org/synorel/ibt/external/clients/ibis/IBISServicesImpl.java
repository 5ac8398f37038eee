package org.synorel.ibt.external.clients.ibis;

/**
 * IBISServicesImpl.
 */
public class IBISServicesImpl {
}
