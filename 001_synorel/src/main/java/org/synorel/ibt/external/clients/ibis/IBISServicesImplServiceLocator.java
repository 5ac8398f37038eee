package org.synorel.ibt.external.clients.ibis;

/**
 * IBISServicesImplServiceLocator.
 */
public class IBISServicesImplServiceLocator {
}
