package org.synorel.ibt.external.clients.ibis;

/**
 * IBISServicesSoapBindingStub.
 */
public class IBISServicesSoapBindingStub {
}
