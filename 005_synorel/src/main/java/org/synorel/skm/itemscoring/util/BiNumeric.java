/*
 * Holds two integers parsed from text split at a divider character, so "3/4" with '/' gives 3 and
 * 4; Fraction builds on it, and equality compares only the two integers.
 */
package org.synorel.skm.itemscoring.util;

import java.io.Serializable;

public class BiNumeric implements Serializable {
  private final int leftValue;
  private final int rightValue;
  private final char divider;
	/**
	 * Construct a bi-numeric entry from a string split at the divider
	*/
	public BiNumeric(String theFraction,char aDivider) 
	throws NumberFormatException {
	  theFraction = ParseUtils.removeWhiteSpace(theFraction);
      // Splits at the first divider only, so "3/4/5" leaves "4/5" on the right and
      // Integer.parseInt throws NumberFormatException.
      int idx = theFraction.indexOf(aDivider);
      if(idx == -1)
        throw new NonNumberException("Fraction: response "+theFraction+" is a not a fraction");
      String bigStr = theFraction.substring(0,idx);
      String littleStr = theFraction.substring(idx+1);
      // A divider at either end, as in "3/", is reported as a partial answer, apart from a missing
      // divider.
      if(bigStr.length() == 0 || littleStr.length() == 0)
        throw new PartialNumberException("Fraction: response "+theFraction+" is a partial answer");
      this.leftValue = Integer.parseInt(bigStr);
      this.rightValue = Integer.parseInt(littleStr);
      this.divider = aDivider;
	}

  public boolean equals(Object obj) {
    if( null == obj || !(obj instanceof BiNumeric))
      return false;
    // The divider is not compared, so "3/4" and "3,4" are equal.
    return ( 
            (this.getLeftValue() == ((BiNumeric)obj).getLeftValue()) &&
             (this.getRightValue() == ((BiNumeric)obj).getRightValue())
           );
  }

	public int getLeftValue() {
		return this.leftValue;
	}

	public int getRightValue() {
		return this.rightValue;
	}
  public int getDivider() {
    return this.divider;
  }

  public int hashCode() {
    return this.toString().hashCode();
  }

  public String toString() {
    return ""+getLeftValue()+(char)getDivider()+getRightValue();
  }


} // End of BiNumeric class
