package org.synorel.ibt.external.client.clep;

/**
 * YesOrNo.
 */
public class YesOrNo {
}
