/*
 * Single callback entry point: it takes one CFCallbackRequest and returns its CFCallbackResponse.
 */
package org.synorel.ibt.cf.common.service;

public interface CFCallbackHandler {
    public CFCallbackResponse makeCallbackRequest(CFCallbackRequest request);
}
