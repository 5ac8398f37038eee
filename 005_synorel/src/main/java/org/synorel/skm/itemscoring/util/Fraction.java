package org.synorel.skm.itemscoring.util;

/**
 * BiNumeric read as numerator and denominator, split at '/' by default.
 */
public class Fraction extends BiNumeric {

 
	public Fraction(String theFraction) 
	throws NumberFormatException {
    super(theFraction,'/');
	} 
  
  public Fraction(String theFraction,char divider)
  throws NumberFormatException {
    super(theFraction,divider);
  }
  
	/**
	 * Convenience method to retrieve the numerator
	 * of the fraction
	 */
	public int getNumerator() {
		return getLeftValue();
	} 

	/**
	 * Convenience method to retrieve the denominator
	 * of the fraction
	 */
	public int getDenominator() {
		return getRightValue();
	}

	/**
	 * With equiv, cross multiplication matches equal values: 2/4 and 1/2 give 4*1 == 2*2. Products
	 * can overflow int for large parts.
	 */
	public boolean match (Fraction keyFrac, boolean equiv) {
		return (equiv)? (getDenominator() * keyFrac.getNumerator() == getNumerator() * keyFrac.getDenominator()) :
                    (this.getNumerator() == keyFrac.getNumerator() && 
		                 this.getDenominator() == keyFrac.getDenominator());
	}

  public Double toDouble() {
    double num = (double)super.getLeftValue();
    double denom = (double)super.getRightValue();
    // A zero denominator gives 1e-20 instead of dividing by zero.
    double val = (0 == super.getRightValue())? 1e-20 : num / denom;
    return new Double(val);
  }
} // End of Fraction class
