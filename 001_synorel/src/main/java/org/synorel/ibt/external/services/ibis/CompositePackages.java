package org.synorel.ibt.external.services.ibis;

/**
 * CompositePackages.
 */
public class CompositePackages {
}
