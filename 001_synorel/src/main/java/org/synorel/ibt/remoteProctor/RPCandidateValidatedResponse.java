package org.synorel.ibt.remoteProctor;

import java.io.Serializable;

/**
 * The answer to whether a remote proctored candidate was validated.
 */
public class RPCandidateValidatedResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
