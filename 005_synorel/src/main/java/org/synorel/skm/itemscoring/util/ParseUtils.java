package org.synorel.skm.itemscoring.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.synorel.skm.itemcache.ScoringResponseImpl;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Utility methods for parsing values.
 * 
 */
public class ParseUtils implements Serializable {

	/**
	 * Tolerance used by matchNumeric; it is far below the spacing between doubles near 1, so in
	 * practice only identical values compare equal.
	 */
	public static final double FLOATING_POINT_COMPARISON_THRESHOLD = 0.00000000000000000001;

	/**
	 * Parses values dealing with formats such as "1/2" etc.
	 * 
	 * @param strValue value in String format
	 * @return Double Object value
	 * @throws NumberFormatException NumberFormatException
	 */
    public static Double parseDouble(String strValue) {
	    
    	if (isEmpty(strValue)) {
    		throw new NumberFormatException("Trying to read empty string into a double.");
    	}

		// Spaces and tabs are stripped before parsing, so "1 / 2" and "1/2" both parse; other
		// whitespace such as newlines is kept and makes the Double constructor throw.
		strValue = removeWhiteSpace(strValue);

		int index;

		// Only the first '/' splits the value; in "1/2/3" the divisor text "2/3" is not a valid
		// double and throws NumberFormatException.
		if ( (index = strValue.indexOf('/')) == -1) { // single value
			return new Double(strValue);
		}
		else {
			final String number = strValue.substring(0, index);
			final String divisor = strValue.substring(index + 1);

			final Double dNumber = new Double(number);
			final Double dDivisor = new Double(divisor);

			// A zero divisor never reaches the division; the sign of the numerator picks the
			// result, so "3/0" gives positive infinity, "-3/0" gives negative infinity and "0/0"
			// gives 0 instead of NaN.
			if ( dDivisor.doubleValue() != 0) {
				return new Double(dNumber.doubleValue() / dDivisor.doubleValue());
			}
			else {
				if ( dNumber.doubleValue() == 0) {
					return new Double(0);
				}
				else if ( dNumber.doubleValue() < 0) {
					return new Double(Double.NEGATIVE_INFINITY);
				}

				return new Double(Double.POSITIVE_INFINITY);
			}
		}
	}

    /**
     * Test the numerical equivalence of the two strings.
     * 
     * @param pattern String
     * @param s2test String
     * @param basicMatch boolean
     * @return boolean
     * @throws NumberFormatException NumberFormatException
     */
    public static boolean matchNumeric(String pattern, String s2test, boolean basicMatch) {

    	String strPattern = removeWhiteSpace(pattern);
    	String strField = removeWhiteSpace(s2test);

		// With basicMatch both sides must parse as numbers or NumberFormatException escapes;
		// without it the whitespace-free strings must match exactly, so "0.5" and ".5" differ.
		if ( basicMatch ) {
	    	Double dbPattern = parseDouble(strPattern);
			Double dbField = parseDouble(strField);
			return ( Math.abs(dbPattern.doubleValue() - dbField.doubleValue()) 
							<= FLOATING_POINT_COMPARISON_THRESHOLD );
		}

		return ( 0 == strPattern.compareTo(strField) );
    }

    /** 
     * Simple match for math items. Removes spaces and performs the following comparisons:
     * Fraction to Fraction, Number to Number, Number to Fraction, and Fraction to
     * Number.
     * 
     * @param s1 String
     * @param s2 String
     * @return boolean
     * @throws NumberFormatException NumberFormatException
     */
    public static boolean matchMath(String s1, String s2) {
        
    	// Null on either side is a non-match here, while matchNumeric would throw on null.
    	if ( ( null == s1 ) || ( null == s2 ) ) {
    		return false;
    	}
    	
    	boolean isEqual = false;

		String strField = removeWhiteSpace(s1);
		String strPattern = removeWhiteSpace(s2);
	
		// Branch order matters: a string accepted both as a fraction and as a double takes the
		// fraction path first. If none of the four pairings applies, the result is false, not an
		// exception.
		if ( isFraction(strPattern) && isFraction(strField) ) {
	    	// The names are crossed (fractField holds the pattern), but match is called with the
	    	// equivalence flag set, so "1/2" and "2/4" are expected to match.
	    	Fraction fractField = new Fraction(strPattern);
			Fraction fracResponse = new Fraction(strField);
			isEqual = ( fractField.match(fracResponse, true) );
		}
		
		else if ( isDouble(strPattern) && isDouble(strField) ) {
			isEqual = matchNumeric(strPattern, strField, true);
		}
		
		else if ( isDouble(strPattern) && isFraction(strField) ) { 
			// convert fraction to double
			Fraction f = new Fraction(strField);
			// The fraction is turned into its double text so both sides go through the same
			// tolerance compare, for example "1/2" becomes "0.5" and equals the pattern "0.5".
			String res = f.toDouble().toString();
			isEqual = matchNumeric(parseDouble(strPattern).toString(), res, true);
		}
		else if ( isFraction(strPattern) && isDouble(strField) ){ 
			// convert pattern to double 
			Fraction f = new Fraction(strPattern);
			String pat = f.toDouble().toString();
			isEqual = matchNumeric(pat, parseDouble(strField).toString(), true);
		}
		return isEqual;
    }
    
    /**
     * Match the keys with a RESPONSE and onject. This match is currently based on the following
     *     assumptions:																	<br>
     *     one keyset works as logical or																<br>
     *          &nbsp;&nbsp;&nbsp;&nbsp;i.e.:  ( processor( key1,response ) OR processor(key2,response ) ) 	  <p>
     *                                                                              							<br>
     *          &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	keysets also work as global logical OR                              <p>
         
     * @param keys org.synorel.skm.itemscoring.ScoringKeys
     * @param response String
     * @return org.synorel.skm.itemscoring.ItemScore
     * @throws org.synorel.skm.itemscoring.ItemScoringException org.synorel.skm.itemscoring.ItemScoringException
     */
    public static ItemScore matchResponse(ScoringKeys keys, String response) throws ItemScoringException {
        
        // keysets are in OR relation
        for ( int i = 0; i < keys.getKeysetCount(); i++ ) {
            // The keysets and every key inside them are tried in order and the first match wins,
            // so all keys together work as one large OR.
            KeySet tks = keys.getKeyset(i);
            int tks_idx = tks.getKeyCount();
            for ( int j = 0; j < tks_idx; j++ ) {
                // A range key anywhere before a match aborts scoring with an exception instead of
                // being skipped.
                if ( tks.isRangeKeyFormat(j) ) {
                    throw new ItemScoringException("ParseUtil.matchResponse: Range keysets not supported");
                }
                // The Fraction constructor is used only as a type probe: keys that parse as
                // numbers are never compared in this method, only non-numeric keys reach
                // matchNumeric.
                try {
                    new Fraction( tks.getKeyValue(j) );
                } catch (NonNumberException nnE) {
                    // not numerical response 
                    // assumed string response
                    if (ParseUtils.matchNumeric(response, tks.getKeyValue(j), keys.isEquivalentMatchMethod() ) ) {
                        // The right weight always comes from the ScoringKeys, never from the
                        // keyset, unlike the Fraction overload below.
                        return new ItemScoreImpl( keys.getRightWeight(), 1 );
                    }
                } catch (NumberFormatException nfE) {
                    // double format failure - malformed fraction
                    return new ItemScoreImpl( 0.0, 98 );
                }
            }
        }
        // Falls through to the wrong weight with status 0 when no key matched, including when
        // there are no keysets at all.
        return new ItemScoreImpl( keys.getWrongWeight(), 0 );
    }
    
    /**
     * Match a response with a Fraction object.
     * @param keys keys
     * @param response Fraction
     * @return ItemScore
     * @see Fraction
     * @throws org.synorel.skm.itemscoring.ItemScoringException org.synorel.skm.itemscoring.ItemScoringException
     */
    public static ItemScore matchResponse(ScoringKeys keys, Fraction response) throws ItemScoringException {
        // keysets are in OR relation
        for ( int i = 0; i < keys.getKeysetCount(); i++ ) {
            KeySet tks = keys.getKeyset(i);
            int tks_idx = tks.getKeyCount();
            for ( int j = 0; j < tks_idx; j++ ) {
                if ( tks.isRangeKeyFormat(j) ) {
                    throw new ItemScoringException("ParseUtil.matchResponse: Range keysets not supported");
                }
                try {
                    Fraction f = new Fraction( tks.getKeyValue(j) );
                    if ( f.match(response, keys.isEquivalentMatchMethod() ) ) {
                        // A positive keyset weight overrides the global right weight; zero or
                        // negative falls back to the ScoringKeys weight.
                        if(tks.getRightWeight() > 0.0){
                            return new ItemScoreImpl( tks.getRightWeight(), 1 );
                        } else {
                            return new ItemScoreImpl( keys.getRightWeight(), 1 );
                        }
                    }
                } catch (NonNumberException nnE) {
                    // not numerical response 
                    // assumed not fractional or double response
                } catch (NumberFormatException nfE) {
                    // double format failure - malformed fraction
                    return new ItemScoreImpl( 0.0, 98 );
                }
            }
        }
        return new ItemScoreImpl( keys.getWrongWeight(), 0 );
    }
    
	/**
	 * Strictly matches an integer response against a series of key response integers.
	 * 
	 * @param keys
	 * @param response
	 * @return correctness
	 */
	public static boolean matchMultipleChoice(int[] keys, int[] response) {

		// Equal length plus every key present in the response gives a match regardless of order;
		// duplicates are not counted, so keys {1,1} match response {1,2}.
		if ( response.length != keys.length ) {
			return false;
		}
		for( int i=0; i<keys.length; i++ ) {

			boolean found = false;
			for( int j=0; j<response.length && !found; j++ ) {
				if ( keys[i] == (response[j]) ) {
					found = true;
				}
			}
			if ( !found ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if passed string is <tt>null</tt> or trimmed length is 0.
	 * 
	 * @param s
	 * @return true
	 */
	public static boolean isEmpty(String s) {
		// trim removes all characters up to and including space, so a string of only control
		// characters also counts as empty.
		return ( s == null ) || ( s.trim().length() == 0 );
	}

    /**
     * Removes white space from both ends as well as from an internal string.
     * 
     * @param s
     * @return String
     */
    public static String removeWhiteSpace(String s ) {
        
    	// Throws NullPointerException on null. Only spaces and tabs are removed inside the string;
    	// after the trim, ends are free of any whitespace.
    	s = s.trim();
		int index;

        // Each pass removes one character and searches from the start again, so the cost grows
        // with the square of the number of blanks.
        while ( ( (index = s.indexOf(' ')) >= 0 ) ||
                ( (index = s.indexOf('\t')) >= 0 ) ) {        
            s = s.substring(0, index).concat(s.substring(index + 1, s.length()));
        }
        return s;
    }
 
    /**
     * Parses the integer out of a string
     * 
     * @param strNumber
     * @return int number
     * @throws NumberFormatException nfe
     */
    public static int getInt(String strNumber) throws NumberFormatException {
        
        if (strNumber != null) {
            // Only surrounding whitespace is tolerated; "1 2" or "1.0" still fail.
            return Integer.parseInt(strNumber.trim());
        }
        throw new NumberFormatException("Incorrect number: " + strNumber);
    }
     
    /**
     * Test to see if the passed number is a fraction.
     * 
     * @param n string cotaining a number
     * @return true
     */
    public static boolean isFraction(String n){
        // Acceptance depends entirely on the Fraction constructor; only NonNumberException means
        // "not a fraction", so any other exception it throws escapes to the caller.
        try {
            new Fraction(n);
            return true;
        } catch (NonNumberException npe) {
            return false;
        }
    }

	/**
	 * Test to see if the number is an integer.
	 * 
	 * @param n string containing a number
	 * @return true
	 */
	public static boolean isInt(String n) {

		try {
			getInt(n);
			return true;
		}
		catch (Exception nfe) {
			return false;
		}
	}


    /**
     * test to see if the number is a double
     * @param n string containing a number
     * @return true
     */
    public static boolean isDouble(String n) {
        try {
            // The Double constructor also accepts text such as "NaN", "Infinity" and a trailing
            // "d" or "f", and all of these count as doubles.
            new Double(n);
            return true;
        }catch(Exception e ){
            return false;
        }
    }
    
    /**
     * Test all digits for alpha character. 
     * Case sensitive
     * 
     * @param n string containing a number
     * @return true
     */
    public static boolean isAlpha(String n) {
       
		boolean isAlpha = true;
	    // Only ASCII letters pass. Null and the empty string both count as alpha because the loop
	    // never runs.
	    if ( null != n ) {   
	        for (int u = 0, sz = n.length(); u < sz; u++) {
	            char c = n.charAt(u);
	    
	            if ( ( 'A' > c ) || ( ( 'Z' < c ) && ( 'a' > c ) ) || ( 'z' < c ) ) {
	                isAlpha = false;
	                break;
	            }
	        }
	    }
		return isAlpha;
    }
    
    /**
     * Test for string value that has numbers, letters and special characters (e.g., %)
     * Case sensitive
     * 
     * @param n
     * @return boolean
     */
    public static boolean isMess(String n) {
        // True only when the value is none of alpha, int, double or fraction; since null counts as
        // alpha, null is never a mess.
        return ( !isAlpha(n) ) && ( !isInt(n) ) && ( !isDouble(n) ) && ( !isFraction(n) );
    }
    
    /**
     * Tests to see if the string value separated by the specified separated is composed of 
     * two alpha characters.
     * Test all digits for alpha character. 
	 * Case sensitive.
     * 
     * @param n string containing a number
     * @param separator
     * @return true
     */
    public static boolean isBiAlpha(String n, char separator) {
        
		boolean isBiAlpha = false;
	    if ( null == n ) {
	        isBiAlpha = false;
	    }
	    else { // double response value, only int/alpha allowed
			try {

				// A missing separator makes indexOf return -1 and substring throw, which the catch
				// turns into false. With several separators, the target part keeps the later ones.
				String src = n.substring(0, n.indexOf(separator));
				String trg = n.substring(n.indexOf(separator) + 1);

				// remove separator(source,target)
				isBiAlpha = ( isAlpha(src) && isAlpha(trg) );
			}
			catch (Exception e) {

				// string couldn't be broken into source, target parts
				isBiAlpha = false;
			}
	    }
		return isBiAlpha;
    }

    /**
     * Tests to see if the string value separated by the specified separated is composed of 
     * two integers.
	 * Case sensitive.
     * 
     * @param n string containing a number
     * @param separator
     * @return true
     */
    public static boolean isBiInt(String n, char separator) {
        
		boolean isBiInt = false;
	    if ( null == n ) {
	        isBiInt = false;
	    }
	    else { // double response value, only int/alpha allowed
			try {

				// Same split as isBiAlpha: no separator gives false through the caught exception,
				// and an empty side fails isInt.
				String src = n.substring(0, n.indexOf(separator));
				String trg = n.substring(n.indexOf(separator) + 1);
				isBiInt = ( isInt(src) && isInt(trg) );
			}
			catch (Exception e) { // string couldn't be broken into source, target parts
				isBiInt = false;
			}
	    }
		return isBiInt;
    }

    /**
     * Remove the target from the response and sort the source according to the target. The target entities
     * are not returned with the response.
     * 
     * @param response scoring response
     * @return sub response without targets.  
     */
    public static ScoringResponse removeTarget(ScoringResponse response) {

        if ( null == response ) {
            return null;
        }
        
        String[] rsp_snap = new String[response.getResponseCount()];
        for( int uu = 0; uu < rsp_snap.length; uu++ ) {
            rsp_snap[uu] = response.getResponse(uu);
        }
		// Cells are assumed to be "source,target". Only the first cell is checked for a comma, so
		// a later cell without one makes the comparator throw StringIndexOutOfBoundsException.
		if ( null!=rsp_snap && rsp_snap.length>0 && rsp_snap[0].indexOf(',')>=0 ) {
			// sort source according to target
		    Arrays.sort(rsp_snap, 
                new Comparator(){
                    public int compare(Object o1, Object o2) {
                        String s1 = (String)o1;
                        String s2 = (String)o2;
                        String t1 = s1.substring(s1.indexOf(','));
                        String t2 = s2.substring(s2.indexOf(','));
                        // Integer targets are compared by value, so ",2" sorts before ",10";
                        // other targets are compared as text starting at the comma.
                        if ( isInt(t1.substring(1)) && isInt(t2.substring(1)) ) {
                            int a = getInt(t1.substring(1));
                            int b = getInt(t2.substring(1));
                            return ( a < b ) ? -1 : ( ( a == b ) ? 0 : 1 );
                        }
                        return t1.compareTo(t2);    
                }
            }            
        );
    }
    // break target
    for( int jj = 0; jj < rsp_snap.length; jj++ ) {
      // Keeps the text before the first comma; a cell without a comma is kept whole.
      String[] st = rsp_snap[jj].split(",", 2);
      rsp_snap[jj] = new String(st[0]);
    }
    // The result is a new response; the passed response is never changed.
    ScoringResponse sr = new ScoringResponseImpl(0, rsp_snap.length, rsp_snap);
    return sr;
  }

    /**
     * Checks that the source/target response is proper
     *  <p>
     *  1 : 1,1 2,2 3,4 4,3 relation <br>
     *  -48 : not full matrix<br>
     * -67 : duplicate targets <br>
     * 
     * @param response scoring response
     * @return condition 
     */
    public static int checkTarget(ScoringResponse response) {
        
        if ( null == response ) {
            // Null gives the duplicate code, not the "not full matrix" code.
            return (-67);
        }

        String[] rsp_snap = new String[response.getResponseCount()];
        int maxTarget = 0;

        for( int i = 0; i < rsp_snap.length; i++ ) {
            rsp_snap[i] = response.getResponse(i);
            // check for target
            int idx = rsp_snap[i].indexOf(",");
            // The first cell without a comma returns 1 right away, so an untargeted response
            // counts as valid with no further checks.
            if ( -1 == idx ) {
                return 1;
            }
            rsp_snap[i] = new String(rsp_snap[i].substring(idx + 1));
        
            try {
                // get target
                Integer inxVal = new Integer(rsp_snap[i]);
                if ( inxVal.intValue() > maxTarget ) {
                    maxTarget = (inxVal.intValue());
                }
            }
            catch (Exception e) {
                return (-67);
            }
        }

        // One slot per target value 1..maxTarget; a slot left at -1 means that target never
        // occurred.
        int[] cc = new int[maxTarget];
        for( int j = 0; j < cc.length; j++ ) {
            cc[j] = -1;
        }

        // check for duplicates
        for( int i = 0; i < rsp_snap.length; i++ ) {
            
			// The cells are read again from the response because the first loop overwrote the
			// local copy with target text.
			rsp_snap[i] = response.getResponse(i);

			// check for target
			int idx = rsp_snap[i].indexOf(",");
			if ( -1 == idx ) {
				return 1;
			}
			rsp_snap[i] = new String(rsp_snap[i].substring(idx + 1));
        
			Integer inxVal = null;
			try {
				// get target
				inxVal = new Integer(rsp_snap[i]);
				// Slot k ends up holding k, so a filled slot no longer shows how often it was hit;
				// duplicates are found only through the counts in the last loop.
				cc[inxVal.intValue() - 1] = inxVal.intValue() - 1;
			}
			catch (Exception e) {
				return (-67);
			}
        }

        // If any target in 1..maxTarget is missing, the result is -48. For example targets 1,3
        // leave slot 1 empty.
        for( int k = 0; k < cc.length; k++ ) {
			if (cc[k] == -1) {
				// at least one element is missing or is a duplicate (found one -- but doesn't
				// mean that it was not a duplicate of something else)
				return (-48);
			}
        }

        for (int l = 0; l < rsp_snap.length; l++) {
			// More cells than distinct targets means some target repeats; for example targets
			// 1,1,2 fill both slots, but the third cell has no slot, so the result is -67.
			if ( l >= cc.length || cc[l] != l ) {
				// found a duplicate based on pattern
				return (-67);
			}
        }
        return 1;
    }

    /**
     * Checks if the response does not exceed the specified format.
     *  <p> 
     *          1 : ok
     *        -67 : no match
     *         94 : mess in response
     *         95 : too many alpha
     *         96 : too many ints
     * @param response scoring response
     * @return condiditon
     */
    public static int validateResponseFormatNumeric(ScoringResponse response) {
        // Null counts as valid. The checks run in a fixed order, so the first one that fails sets
        // the code.
        if (null == response) return 1; 
        
        String[] rsp_snap = new String[ response.getResponseCount() ];
        for( int i = 0; i < rsp_snap.length; i++ ){
            rsp_snap[i] = response.getResponse(i); 
        }
        if (null != rsp_snap) {
            int cc = 0;

            // check if mess
            for( int i = 0; i < rsp_snap.length; i++ ) {
				if (isMess(rsp_snap[i])) {
					return 94;
				}
            }

            // count alpha cells
            for( int i = 0; i < rsp_snap.length; i++ ) {
				if (isAlpha(rsp_snap[i])) {
					cc++;
				}
            }
            // An all-alpha response returns 95, including an empty response, because zero alpha
            // cells equals zero cells.
            if ( cc == rsp_snap.length ) {
				// more alpha cells than permitted
				return 95;
            }
            // A mix of alpha and numeric cells returns -67.
            if ( ( cc > 0 ) && ( cc < rsp_snap.length ) ) {
				// miss format
				return (-67);
            }

            // look for the first fractional cell
            int i;
            // Any cell that parses as a Fraction returns 96; whether plain integers also pass as
            // fractions depends on the Fraction constructor.
            for( i = 0; (i < rsp_snap.length) && !isFraction(rsp_snap[i]); i++ ) {
            }
            if (i < rsp_snap.length) {
				return 96;
            }
        }
        return 1;
    }

    /**
     * Checks if the response does not exceed the specified format.
     * 
     *<p> 
     *          1 : ok
     *        -67 : no match
     *         94 : mess in response
     *         95 : too many alpha
     *         96 : too many ints
     * @param response
     * @return int
     */

    public static int validateResponseFormatInt(ScoringResponse response) {
        
		if (null == response) {
			return 1;
		}

        String[] rsp_snap = new String[ response.getResponseCount() ];
        for( int i = 0; i < rsp_snap.length; i++ ){
            rsp_snap[i] = response.getResponse(i); 
        }
        if (null != rsp_snap) {
            int cc = 0;

            // check if mess
            for( int i = 0; i < rsp_snap.length; i++ ) {
                if (isMess(rsp_snap[i])) {
                    return 94;
                }
            }

            // count alpha cells
            for( int i = 0; i < rsp_snap.length; i++ ) {
                if (isAlpha(rsp_snap[i])) {
                    cc++;
                }
            }
            // Same check order and codes as validateResponseFormatNumeric; the later int-format
            // loop cannot change the result.
            if (cc == rsp_snap.length) {
                // more alpha cells than permitted
                return 95;
            }
            if ((cc > 0) && (cc < rsp_snap.length)) {
                // miss format
                return (-67);
            }

            // look for the first fractional cell
            int i;
            for( i = 0; (i < rsp_snap.length) && !isFraction(rsp_snap[i]); i++ ) {
            }
            if (i < rsp_snap.length) {
                return 96;
            }

            // check int format
            for( i = 0; (i < rsp_snap.length) && !isFraction(rsp_snap[i]); i++ ) {
            }
            if (cc == rsp_snap.length) {
                // all alpha characters
                return 95;
            }
        }
        return 1;
    }

    /**
     * Checks if the response does not exceed the specified format.
     * 
     * <p> 
     *          1 : ok
     *        -67 : no match
     *         94 : mess in response
     *         95 : too many alpha
     *         96 : too many ints
     * 
     * @param info
     * @param response
     * @return status
     */
    public static int validateResponseFormatSourceTarget(ScoringKeys info, ScoringResponse response) {
        
		if (null == response) {
			return 1;
		}

        String[] rsp_snap = new String[response.getResponseCount()];
        for( int i = 0; i < rsp_snap.length; i++ ) {
            rsp_snap[i] = response.getResponse(i);
        }

		int pos = 0;
		int cc = 0;
		boolean status = false;
		char delim_val = ','; // default
		
		// Only the first character of the configured delimiter is used; an empty delimiter string
		// throws ArrayIndexOutOfBoundsException. A null info throws before any cell is checked.
		String delim_str =info.getSourceTargetKeyDelimiter();
		if ( null != delim_str ) {
			delim_val = (delim_str.toCharArray())[0];
		}
		
		// further checks are needed only when some cell is not a numeric source/target pair
		try {
			// status turns true on the first cell that is not a numeric pair. If all cells are
			// pairs, status stays false and every later check is skipped.
			while( pos < rsp_snap.length ) {
				new BiNumeric(rsp_snap[pos], delim_val);
				pos++;
			}
		}
		catch (Exception e) {
			// not a numeric source/target pair
			status = true;
		}

		// check int format
		while( ( status ) && ( cc < rsp_snap.length ) ) {
			if ( !isInt(rsp_snap[cc]) ) {
				break;
			}
			cc++;
		}
		if ( ( status ) && ( cc == rsp_snap.length ) ) {
			// all integer cells
			return 94;
		}

		// check numeric format
		cc = 0;
		while( ( status ) && ( cc < rsp_snap.length ) ) {
			if ( !isDouble(rsp_snap[cc]) ) {
				break;
			}
			cc++;
		}
		// This test does not check status: when every cell is a numeric pair, cc is still 0 here,
		// so it fires only for an empty response, which returns 96.
		if ( cc == rsp_snap.length ) {
			// all numeric cells
			return 96;
		}

		// check for alpha pairs
		for( cc = 0; ( status ) && ( cc < rsp_snap.length ); cc++ ) {
			if ( isBiAlpha(rsp_snap[cc], delim_val) ) {
				return 95;
			}
		}

		// check if mess
		for( cc = 0; ( status ) && ( cc < rsp_snap.length ); cc++ ) {
			if (isMess(rsp_snap[cc])) {
				return (-67);
			}
		}
		return 1;
    }
    
    /**
     * Counts number of digits before the decimal point and decimals after the decimal point. 
     * Example: 123.42 would return a 5

     * @param src number to be evaluated 
     * @return returns the number of digits before the decimal point and decimals after the decimal point
     */
    public static int countDecimals(String src) {
        int cc = -1;
        if (null != src) {
            
            // Counts characters, not digits, so a sign is counted: "-12" gives 3, "123.42" gives
            // 5. Returns -1 for null or text that is not a number.
            src = ParseUtils.removeWhiteSpace(src);
            if (ParseUtils.isInt(src)) {
                // pure int number
                cc = src.length();
            }
            else {
				if ( ParseUtils.isDouble(src) ) {
					// double number, -1 for dot
					cc = src.length() - 1;
				}
            }
        }
        return cc;
    }

    /**
     * Counts number of digits after the decimal point. 
     * Examples: 123 would return 0, 123.42 would return 2 
     * 
     * @param src number to be evaluated 
     * @return decimals count
     */
    public static int countDigitsAfterDecimal(String src) {
        int cc = 0;
        
        // Null or empty gives 0. Every character after the first '.' is counted, with no check
        // that they are digits.
        if (null == src || src.equalsIgnoreCase("")) {
            return cc;
        }

        int loc = src.indexOf(".");

        if (loc > -1) {
            loc = loc + 1;
            String decimals = src.substring(loc);
            cc = decimals.length();
        }
        return cc;
    }
}
