package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * The request that ends a Mursion session (sent as JSON).
 */
public class MursionEndSessionRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
