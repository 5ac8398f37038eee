package org.synorel.ibt.utilities.common.paramdata;

/**
 * PropertyData.
 */
public class PropertyData {
}
