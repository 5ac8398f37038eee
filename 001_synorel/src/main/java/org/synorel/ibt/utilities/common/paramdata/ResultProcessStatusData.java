package org.synorel.ibt.utilities.common.paramdata;

/**
 * ResultProcessStatusData.
 */
public class ResultProcessStatusData {
}
