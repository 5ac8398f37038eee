package org.synorel.ibt.external.clients.ats;

/**
 * ATSServiceSoapStub.
 */
public class ATSServiceSoapStub {
}
