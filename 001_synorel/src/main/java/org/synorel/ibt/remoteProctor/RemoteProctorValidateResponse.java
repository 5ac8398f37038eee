package org.synorel.ibt.remoteProctor;

import java.io.Serializable;

/**
 * The answer of a remote proctoring launch validation.
 */
public class RemoteProctorValidateResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
