package org.synorel.ibt2.extservices.rs.client.mode1;

/**
 * The REST client of the Mode 1 (home testing) services of the cloud deployment.
 */
public interface Mode1RestClient {
}
