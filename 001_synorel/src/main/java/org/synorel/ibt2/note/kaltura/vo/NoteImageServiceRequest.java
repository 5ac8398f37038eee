package org.synorel.ibt2.note.kaltura.vo;

/**
 * NoteImageServiceRequest.
 */
public class NoteImageServiceRequest {
}
