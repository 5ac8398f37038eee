/*
 * Carries a client's authentication request: a token, a launch mode, a review flag, optional
 * launch properties, and the client's jar versions keyed by jar name. All of these have setters,
 * so an instance can be filled in field by field after the no-argument constructor. Two nested
 * exception types are declared here. The jar-version mismatch exception is a subtype of
 * AuthenticateException, so a handler that catches AuthenticateException also receives mismatches.
 * The text form hides the token and the launch properties and shows only whether each is set.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import java.util.HashMap;

import java.util.Properties;

import org.synorel.ibt.cf.common.CFAppException;

public class Authenticate extends ServerInstructionBase {
    private static final long serialVersionUID = 2541692015048289940L;
    
    // Fields.
    private String token;
    private Properties launchParameters;
    private boolean isReviewLaunch;
    private int launchMode;

    public Authenticate(String token) {
        this.token = token;
        // A null token makes this constructor throw NullPointerException. The no-argument
        // constructor and setToken do not check for null.
        if (token == null) {
            throw new NullPointerException("Token can not be null");
        }
    }
    
    public Authenticate() {
    }

    // ServerInstruction
    @Override
    public int getType() {
        return 2013;
    }
    
    /**
     * @return Returns the token.
     */
    public String getToken() {
        return token;
    }

    /**
     * @return Returns the isReviewLaunch.
     */
    public boolean isReviewLaunch() {
        return isReviewLaunch;
    }
    
    /**
     * @param isReviewLaunch The isReviewLaunch to set.
     */
    public void setReviewLaunch(boolean isReviewLaunch) {
        this.isReviewLaunch = isReviewLaunch;
    }


    /**
     * @return Returns the launchMode.
     */
    public int getLaunchMode() {
        return launchMode;
    }
    /**
     * @param launchMode The launchMode to set.
     */
    public void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
    }
    
    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        // Prints only <set> or null for the token, so the token's value never appears in this
        // text.
        b.append("\ttoken = ").append(token == null ? "null\n" : "<set>\n");
        b.append("\tisReviewLaunch = ").append(isReviewLaunch).append("\n");
        b.append("\tlaunchMode = ").append(launchMode).append("\n");
        b.append("\tlaunchParameters = ").append(launchParameters == null ? "null\n" : "<set>\n");
        return b.toString();
    }
 
    
    /**
     * Carries only a message, which it passes to CFAppException.
     */
    public static class AuthenticateException extends CFAppException {
        private static final long serialVersionUID = 1869298762731823324L;
        
        public AuthenticateException(String message) {
            super(message);
        }
    }

    /**
     * The client's jar versions do not match the server's; the message names the jars that differ.
     */
    public static class VersionMismatchException extends AuthenticateException {
        private static final long serialVersionUID = 1L;

        public VersionMismatchException(String message) {
            super(message);
        }
    }
    
    public Properties getLaunchParameters() {
        return launchParameters;
    }
    
    public void setLaunchParameters(Properties launchParameters) {
        this.launchParameters = launchParameters;
    }

    /** The versions of the client's jars, by jar name. */
    private HashMap<String, String> jarVersionMap = new HashMap<String, String>();

    /**
     * Returns the live map, not a copy, so changes a caller makes alter this instruction. The map
     * starts empty rather than null, unless setJarVersionMap is given null.
     */
    public HashMap<String, String> getJarVersionMap() {
        return jarVersionMap;
    }

    public void setJarVersionMap(HashMap<String, String> jarVersionMap) {
        this.jarVersionMap = jarVersionMap;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
