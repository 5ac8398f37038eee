package org.synorel.ibt.external.clients.ibt;

/**
 * TestTokenServiceServiceLocator.
 */
public class TestTokenServiceServiceLocator {
}
