package org.synorel.ibt.delivery.server.model.cache;

public class PackageTokenRestClient implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String primaryUrl;
    private final String secondaryUrl;
    private final String userId;
    private final String password;

    /**
     * @param primaryUrl   package token service tried first
     * @param secondaryUrl package token service tried when the primary one fails
     */
    public PackageTokenRestClient(String primaryUrl, String secondaryUrl, String userId, String password) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        this.userId = userId;
        this.password = password;
    }
}
