package org.synorel.ibt.cf.server;

/**
 * Plug-in that issues CF access tokens; the server loads the class named in its properties.
 */
public interface CFTokenGenerator {

    /**
     * @param userId the user the token is for
     * @param time the time the token is issued, in milliseconds
     * @return the token
     */
    String generateToken(String userId, long time);
}
