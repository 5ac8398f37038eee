package org.synorel.ibt2.note.kaltura.vo;

/**
 * Ibt2MursionSessionResponse.
 */
public class Ibt2MursionSessionResponse {
}
