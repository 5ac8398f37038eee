package org.synorel.iset.isetdisplayer.graph;

/**
 * Represents the status of a GMObject.
 */
public enum GMObjectStatus {
	ACTIVE,
	
	DELETED,
}
