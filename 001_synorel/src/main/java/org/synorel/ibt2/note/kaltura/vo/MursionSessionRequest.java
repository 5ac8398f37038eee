package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * The request that creates a Mursion session (sent as JSON).
 */
public class MursionSessionRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
