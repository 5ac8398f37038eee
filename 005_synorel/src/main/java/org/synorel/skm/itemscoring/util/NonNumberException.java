/*
 * Marks text without a divider; it can be caught as NumberFormatException.
 */
package org.synorel.skm.itemscoring.util;

public class NonNumberException extends java.lang.NumberFormatException {

 public NonNumberException(String theStr)
 {
   super(theStr);
 }
} // End of NonNumberException
