package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * The request for the image of a note (sent as JSON).
 */
public class NoteImageServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
