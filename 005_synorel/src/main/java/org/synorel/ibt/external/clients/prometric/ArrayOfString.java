package org.synorel.ibt.external.clients.prometric;

/**
 * ArrayOfString.
 */
public class ArrayOfString {
}
