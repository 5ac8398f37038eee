package org.synorel.ibt.cacheserver.common.instruction;

/**
 * Asks a cache server to authenticate a cache token; the answer is the candidate id the token
 * belongs to.
 */
public class CacheAuthInstruction extends CacheInstruction {

    private static final long serialVersionUID = 1L;

    private final String authToken;

    public CacheAuthInstruction(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
