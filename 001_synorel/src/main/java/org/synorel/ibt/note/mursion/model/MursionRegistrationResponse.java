package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * The response of Mursion to a registration or cancel request (read from JSON; nothing of it is
 * read by the callers).
 */
public class MursionRegistrationResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
