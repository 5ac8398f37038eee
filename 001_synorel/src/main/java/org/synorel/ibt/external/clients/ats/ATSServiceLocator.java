package org.synorel.ibt.external.clients.ats;

/**
 * ATSServiceLocator.
 */
public class ATSServiceLocator {
}
