/*
 * Declares the token operations a launch token manager supplies: getting or validating a token in
 * two modes, looking a token up by value, and storing a token mapping with or without a timeout.
 */
package org.synorel.ibt.external.services.prometric;

import java.io.Serializable;

/**
 * Manages Tokens for allowing launches.
 */
public interface TestTokenManager extends Serializable {
	public String getToken(String token, String param) throws Exception;
	public String getMode1Token(String token, String param) throws Exception;
	public String getTokenValidate(String token, String param, boolean firstAttempt) throws Exception;
	public String getMode1TokenValidate(String token, String param, boolean firstAttempt) throws Exception;
	public String lookupToken(String tokenval);
	public void setToken(String token, String migurl);
	public void setTokenWithTimeOut(String token, String migurl, long timeOut);
}
