package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * The answer of the note image service (read from JSON).
 */
public class NoteImageResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
