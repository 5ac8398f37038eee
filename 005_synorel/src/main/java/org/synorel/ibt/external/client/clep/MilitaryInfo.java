package org.synorel.ibt.external.client.clep;

/**
 * MilitaryInfo.
 */
public class MilitaryInfo {
}
