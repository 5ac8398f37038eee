package org.synorel.ibt2.note.kaltura.vo;

/**
 * MursionSessionRequest.
 */
public class MursionSessionRequest {
}
