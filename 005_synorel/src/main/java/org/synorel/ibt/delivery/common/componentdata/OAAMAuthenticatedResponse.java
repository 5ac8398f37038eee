package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.AuthResponse;

/**
 * The answer to a user authenticated through the adaptive access manager (OAAM).
 */
public class OAAMAuthenticatedResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuthResponse authResponse;

    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthResponse authResponse) {
        this.authResponse = authResponse;
    }
}
