package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * The answer of the Mursion session service (read from JSON).
 */
public class Ibt2MursionSessionResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
