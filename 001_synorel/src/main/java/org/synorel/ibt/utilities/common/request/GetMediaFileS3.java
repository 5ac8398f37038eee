/*
 * Carries a bucket name, object key, version id and candidate id as one serializable request. The
 * first four are fixed at construction, and the encrypted secret is the only field that can be
 * changed afterwards.
 */
package org.synorel.ibt.utilities.common.request;

public class GetMediaFileS3 extends RequestBase {
    private static final long serialVersionUID = 3410323475052906791L;
    private String bucketName;
    private String key;
    private String versionId;
    private String candidateId;
    /**
     * The constructor does not set this, so it stays null until setEncryptedSecret is called.
     */
    private String encryptedSecret;


    public GetMediaFileS3(String bucketName, String key, String versionId, String candidateId) {
        this.bucketName = bucketName;
        this.key = key;
        this.versionId = versionId;
        this.candidateId = candidateId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getCandidateId() { return candidateId; }

    public String getEncryptedSecret() {
        return encryptedSecret;
    }

    public void setEncryptedSecret(String encryptedSecret) {
        this.encryptedSecret = encryptedSecret;
    }
}
