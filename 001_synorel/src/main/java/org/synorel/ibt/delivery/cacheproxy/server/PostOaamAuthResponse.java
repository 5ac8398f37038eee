/*
 * Mutable pair made of an authentication response and a flag that says whether LDAP is required.
 * Both are set and read through plain accessors with no checks, and the flag defaults to false.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import org.synorel.ibt.delivery.common.AuthResponse;

public class PostOaamAuthResponse {
    private boolean isLdapRequired;
    private AuthResponse authResponse;

    public boolean isIsLdapRequired() {
        return isLdapRequired;
    }

    public void setIsLdapRequired(boolean isLdapRequired) {
        this.isLdapRequired = isLdapRequired;
    }

    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthResponse authResponse) {
        this.authResponse = authResponse;
    }
}
