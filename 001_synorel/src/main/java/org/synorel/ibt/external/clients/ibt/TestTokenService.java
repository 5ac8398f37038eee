package org.synorel.ibt.external.clients.ibt;

/**
 * TestTokenService.
 */
public class TestTokenService {
}
