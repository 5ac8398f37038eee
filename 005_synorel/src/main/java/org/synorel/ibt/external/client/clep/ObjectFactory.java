package org.synorel.ibt.external.client.clep;

/**
 * ObjectFactory.
 */
public class ObjectFactory {
}
