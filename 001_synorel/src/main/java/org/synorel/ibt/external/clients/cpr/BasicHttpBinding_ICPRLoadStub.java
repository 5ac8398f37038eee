package org.synorel.ibt.external.clients.cpr;

/**
 * BasicHttpBinding_ICPRLoadStub.
 */
public class BasicHttpBinding_ICPRLoadStub {
}
