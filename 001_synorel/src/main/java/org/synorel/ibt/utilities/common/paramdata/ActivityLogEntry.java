package org.synorel.ibt.utilities.common.paramdata;

/**
 * ActivityLogEntry.
 */
public class ActivityLogEntry {
}
