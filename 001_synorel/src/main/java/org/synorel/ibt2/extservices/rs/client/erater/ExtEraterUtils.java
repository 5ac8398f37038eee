package org.synorel.ibt2.extservices.rs.client.erater;

/**
 * ExtEraterUtils.
 */
public class ExtEraterUtils {
}
