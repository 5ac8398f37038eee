package org.synorel.ibt2.note.kaltura.vo;

/**
 * NoteImageResponse.
 */
public class NoteImageResponse {
}
