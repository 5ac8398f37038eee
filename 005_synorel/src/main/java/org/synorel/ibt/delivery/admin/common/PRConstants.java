/*
 * Defines five fixed type strings and collects them in TYPECONSTANTS, in the order
 * NOT_AVAILABLE_TYPE, NOT_ENOUGH, OUT_OF_ORDER, NO_QUALIFIED_PERSONNEL, OTHER, for code that
 * offers or loops over all of them.
 */
package org.synorel.ibt.delivery.admin.common;

/**
 * Basic Java interface used to define some standard constants.
 */

public interface PRConstants {
 public static final String NOT_AVAILABLE_TYPE = "Not Available";
 public static final String NOT_ENOUGH = "Not enough on hand";
 public static final String OUT_OF_ORDER = "Out of Order";
 public static final String NO_QUALIFIED_PERSONNEL = "No qualified personnel";
 public static final String OTHER = "Other";
 public static final String[] TYPECONSTANTS = {NOT_AVAILABLE_TYPE,NOT_ENOUGH,OUT_OF_ORDER,NO_QUALIFIED_PERSONNEL,OTHER};

}
