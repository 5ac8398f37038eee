/*
 * Holds one range key and tests responses against it: the bounds are stored as numbers, strings or
 * fractions depending on the key format code, and a comparison code decides which ends are
 * included. The constructor checks the bound types, and for numbers and fractions that min does
 * not exceed max, before it accepts one of four comparison codes. matchResponse then branches on
 * the stored format and then on the comparison code. Only the field pair for the chosen format is
 * filled, and matchResponse reads just that pair.
 */
package org.synorel.skm.itemscoring.util;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScoringException;

/**
 * Used to implement keysets which specify a matching range of values (i.e. [a; b] ).
 * 
 */
public class RangeKeyValue implements Serializable {
    /**
     * Selects which bound pair (_dblMin/_dblMax, _strMin/_strMax or _fracMin/_fracMax) is filled
     * and later read; the other pairs keep their defaults.
     */
    private int _keyFormat;
    private String _strMin;
    private String _strMax;
    /**
     * One of 73, 88, 72 or 76, which sets whether the lower and upper bounds are inclusive.
     */
    private int _compMethod;
    private double _dblMin;
    private double _dblMax;
    private Fraction _fracMin;
    private Fraction _fracMax;

    /**
     * Creates new RangeKeyValue
     * 
     * @param keyFormat keyFormat (1: number, 2: string, 7: fraction)
     * @param compMethod compMethod (73: [a;b], 88: (a;b), 72: (a;b], 76: [a;b))
     * @param min (Double or String or Fraction)
     * @param max (Double or String or Fraction)
     * @throws ItemScoringException on mismatched values or an invalid range indicator
     */
    public RangeKeyValue(int keyFormat, int compMethod, Object min, Object max)
        throws ItemScoringException {

        // Each format branch checks that both bounds have the matching type before storing them;
        // string bounds are not checked for order, unlike number and fraction bounds.
        if ( ( 1 == keyFormat) ) {
            if ( !( min instanceof Double ) || !( max instanceof Double ) ) {
                throw new ItemScoringException(
                  "Key format/Key values mismatch");
            }else{
                _dblMin = ((Double) min).doubleValue();
                _dblMax = ((Double) max).doubleValue();
                
                if ( _dblMin > _dblMax ) {
                    throw new ItemScoringException(
                      "Incorrect range key: MIN > MAX");
                }
            }
        }else if ( 2 == keyFormat) {
            if ( !( min instanceof String ) || !( max instanceof String ) ) {
                throw new ItemScoringException(
                    "Key format/Key values mismatch");
            }
            _strMin = (String) min;
            _strMax = (String) max;
        }else if ( 7 == keyFormat) {
            if ( !( min instanceof Fraction ) || !( max instanceof Fraction ) ) {
                throw new ItemScoringException(
                  "Key format/Key values mismatch");
            }else{
                _fracMin = (Fraction) min;
                _fracMax = (Fraction) max;
                
                // Fraction bounds are ordered through their double values, so 1/2 and 2/3 give 0.5
                // <= 0.667 and pass.
                if (_fracMin.toDouble() > _fracMax.toDouble()) {
                    throw new ItemScoringException(
                      "Incorrect range key: MIN > MAX");
                }
            }
        }
        // Stored after the branches, so a format other than 1, 2 or 7 fills no bounds, and
        // matchResponse then returns false for every response.
        _keyFormat = keyFormat;
    
        // The comparison code is checked only after the bounds, so a type mismatch is reported
        // before an invalid range indicator.
        if ( 73 == compMethod ||
             72 == compMethod ||
             76 == compMethod ||
             88 == compMethod
           ) {
            _compMethod = compMethod;
        }else{
            throw new ItemScoringException("Invalid Key Range indicator");
        }
    }
      
    /**
     * Returns true if the passed response falls within the range.
     * 
     * @param resp (Double or String or Fraction)
     * @throws ItemScoringException if a number is expected but not passed
     * @return true if the response is within the range
     */ 
    public boolean matchResponse(Object resp) throws ItemScoringException {
      
        // Holds the result and stays false unless one of the format and comparison branches sets
        // it.
        boolean obvious = false;
        if (_keyFormat == 1) {
        
            // For numeric keys a non-Double response raises an exception rather than returning
            // false.
            if ( ! (resp instanceof Double) ) {
                throw new ItemScoringException(
                  "Invalid response format: number expected");
            }
            double dblResp = ((Double) resp).doubleValue();
      
            switch (_compMethod) {
                case 73:        // [a;b]
                    obvious = ( dblResp >= _dblMin ) && ( dblResp <= _dblMax );
                    break;
                case 88:          // (a;b)
                    obvious = ( dblResp > _dblMin ) && ( dblResp < _dblMax );
                    break;
                case 72:         // (a;b]
                    obvious = ( dblResp > _dblMin ) && ( dblResp <= _dblMax );
                    break;
                case 76:          // [a;b)
                    obvious = ( dblResp >= _dblMin ) && ( dblResp < _dblMax );        
                    break;
            }
      
        }else if (_keyFormat == 2) {
      
            // The cast is unchecked, so a non-String response for a string key throws
            // ClassCastException.
            String strResp = (String) resp;
            switch (_compMethod) {
                case 73:        // [a;b]
                    // compareTo orders by character codes, so "10" lies in ["1";"2"], since "10"
                    // sorts after "1" and before "2".
                    obvious = ( strResp.compareTo(_strMin) >= 0 )
                                && ( strResp.compareTo(_strMax) <= 0 );
                    break;
                case 88:          // (a;b)
                    obvious = ( strResp.compareTo(_strMin) > 0 )
                                && ( strResp.compareTo(_strMax) < 0 );
                    break;
                case 72:         // (a;b]
                    obvious = ( strResp.compareTo(_strMin) > 0 )
                                && ( strResp.compareTo(_strMax) <= 0 );
                    break;
                case 76:          // [a;b)
                    obvious = ( strResp.compareTo(_strMin) >= 0 )
                                && ( strResp.compareTo(_strMax) < 0 );
                    break;
            }
        }else if (_keyFormat == 7) {
      
            if (resp instanceof Fraction) {
                // fraction
                int tN = ((Fraction) resp).getNumerator();
                int tD = ((Fraction) resp).getDenominator();
      
                int lN = _fracMin.getNumerator();
                int lD = _fracMin.getDenominator();
                int rN = _fracMax.getNumerator();
                int rD = _fracMax.getDenominator();
        
                // The fractions are compared by cross-multiplying instead of dividing: l <= t
                // becomes lN*tD <= lD*tN, which keeps the order only when both denominators are
                // positive. For example, l = 1/2 and t = 2/3 give 1*3 = 3 <= 2*2 = 4, so t is
                // above l.
                switch (_compMethod) {
                    case 73:
                        // [a;b]
                        obvious = ( lN * tD <= lD * tN ) && ( tN * rD <= tD * rN );
                        break;
        
                    case 88:
                        // (a;b)
                        obvious = ( lN * tD < lD * tN ) && ( tN * rD < tD * rN );
                        break;
        
                    case 72:
                        // (a;b]
                        obvious = ( lN * tD < lD * tN ) && ( tN * rD <= tD * rN );
                        break;
        
                    case 76:
                        // [a;b)
                        obvious = ( lN * tD <= lD * tN ) && ( tN * rD < tD * rN );
                        break;
                }
            }else if (resp instanceof Double) {
                // double
                double left = _fracMin.toDouble();
                double rght = _fracMax.toDouble();
                double tmpValue = ((Double) resp).doubleValue();
                switch (_compMethod) {
                    case 73:
                       // [a;b]
                        obvious = ( tmpValue >= left ) && ( tmpValue <= rght );
                        break;
   
                    case 88:
                        // (a;b)
                        obvious = ( tmpValue > left ) && ( tmpValue < rght );        
                        break;
        
                    case 72:
                        // (a;b]
                        obvious = ( tmpValue > left ) && ( tmpValue <= rght );        
                        break;

                    case 76:
                        // [a;b)
                        obvious = ( tmpValue >= left ) && ( tmpValue < rght );        
                        break;
                }
            }
        }
        // For fraction keys, a response that is neither a Fraction nor a Double falls through both
        // branches and returns false without an exception.
        return obvious;

    }
}
