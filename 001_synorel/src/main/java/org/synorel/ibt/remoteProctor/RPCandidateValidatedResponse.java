package org.synorel.ibt.remoteProctor;

/**
 * RPCandidateValidatedResponse.
 */
public class RPCandidateValidatedResponse {
}
