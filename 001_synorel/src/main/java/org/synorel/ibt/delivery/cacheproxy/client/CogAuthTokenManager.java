package org.synorel.ibt.delivery.cacheproxy.client;

/**
 * Provides a mutual handle for passing the Coggnito authnetication token between operations.
 * 
 * 
 *
 */
public class CogAuthTokenManager {
    
    private static CogAuthTokenManager instance = null;
    
    // token data available after an authentication attempt.
    private String cognitoToken;


    private CogAuthTokenManager() {      
      
    }
    
    /**
     * Lazy creation is not synchronized, so two threads calling first at once can each get a
     * separate instance and token.
     */
    public static CogAuthTokenManager getInstance() {
        if(instance == null) {
            instance = new CogAuthTokenManager();
        }
        
        return instance;
    } 
    
    public void setToken(String token) {
        this.cognitoToken = token;
    }
    
    public String getToken() {
        return this.cognitoToken;
    }

}
