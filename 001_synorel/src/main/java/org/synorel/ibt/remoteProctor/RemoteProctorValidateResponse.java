package org.synorel.ibt.remoteProctor;

/**
 * RemoteProctorValidateResponse.
 */
public class RemoteProctorValidateResponse {
}
