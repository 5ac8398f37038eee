/*
 * A NumberFormatException subtype that carries only a message, so any handler for
 * NumberFormatException also catches it.
 */
package org.synorel.skm.itemscoring.util;

public class PartialNumberException extends NumberFormatException {
  
    /**
     * PartialNumberException
     * @param strError strError
     */
    public PartialNumberException(String strError) {
        super(strError);
    }
}
