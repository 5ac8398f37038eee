package org.synorel.ibt2.note.kaltura.vo;

/**
 * MursionEndSessionRequest.
 */
public class MursionEndSessionRequest {
}
