package org.synorel.ibt2.ext.eskm.client.dto;

/**
 * GenericIdentifierType.
 */
public class GenericIdentifierType {
}
