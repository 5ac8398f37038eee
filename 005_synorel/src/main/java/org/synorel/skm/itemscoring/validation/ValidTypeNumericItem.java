package org.synorel.skm.itemscoring.validation;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemKeyValidator;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemKeyDiagnosticsImpl;
import org.synorel.skm.itemscoring.util.Fraction;
import org.synorel.skm.itemscoring.util.NonNumberException;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * An implementation of <code>ItemKeyValidator</code> interface
 */
public class ValidTypeNumericItem implements ItemKeyValidator {

	/**
	 * Shared across calls like the fields below, so concurrent use of one instance mixes results.
	 */
	int code;
	String message;
	/**
	 * Reset at the start of each format validation call.
	 */
	boolean fractionFound=false;
	/**
	 * Implements and provides validation logic for keys set for numeric entry items
	 * <br>
	 * The item keys are valid if and only if the following criteria are met
	 * <li>
	 * Keysets exist for the item
	 * </li>
	 * <li>
	 * Keys exist for each keyset
	 * </li>
	 * 
	 * <br>
	 * Validation code equals -196 if error #2 above occurs
	 * Validation message equals "invalid key count"
	 * 
	 * @param newKeys scoring keys object to be validated
	 * @throws ItemScoringException Unused
	 * @return <code>ItemKeyDiagnostics</code> with results of validation
	 */
	@Override
	public ItemKeyDiagnostics validateItemKeys(ScoringKeys newKeys)
	throws ItemScoringException {

		code = 1;
		message = new String("Numeric Entry item keys are valid");
		int keysetCount = newKeys.getKeysetCount();

		// Validation #1: There must exist at least one keyset
		if(keysetCount == 0) {
			code = -192;
			message = " invalid keysets for this item";
			return new ItemKeyDiagnosticsImpl(code, message);
		}

		// Validation #2: Each keyset must have at least one key
		for(int ii = 0; ii < keysetCount; ii++) {
			// Only the first keyset with no keys is reported; later keysets are not checked.
			int keyCount = newKeys.getKeyset(ii).getKeyCount();

			if(keyCount == 0) {
				code = -196;
				message =  "invalid key count";
				break;
			}
		}

		return new ItemKeyDiagnosticsImpl(code, message);
	}	

	/**
	 * Implements and provides validation logic for the format of numeric entry keys
	 * <br>
	 * The item keys are valid if and only if the following criteria are met
	 * <li>
	 * No key is a mess value and the keys are neither all nor partly alphabetic
	 * </li>
	 * <li>
	 * If fractions are allowed, there are at least two keysets, at least one key is a fraction
	 * and no fraction has a zero numerator or denominator
	 * </li>
	 * <li>
	 * If fractions are not allowed, no key is a fraction
	 * </li>
	 * 
	 * @param newKeys scoring keys object to be validated
	 * @param isFractionAllowed  fraction is allowed or not
	 * @return <code>ItemKeyDiagnostics</code> with results of validation
	 */
	public ItemKeyDiagnostics validateStrKeyFormat(ScoringKeys newKeys, boolean isFractionAllowed)
	{

		code = 1;
		fractionFound = false;
		message = new String("item keys are valid");
		int keysetCount = newKeys.getKeysetCount();
		// Fraction-allowed items need at least two keysets, and at least one key in some keyset
		// must be a fraction.
		if(isFractionAllowed){
			if(keysetCount < 2){
				code = -192;
				message = " If fraction_allowed is true then"+"there must be at lease two keysets ";
				return new ItemKeyDiagnosticsImpl(code, message);
			}
			for(int ii = 0; ii < keysetCount; ii++) {
				String[] keyValues = new String[newKeys.getKeyset(ii).getKeyCount()];
				// Copies all keys of this keyset so each check below walks them in order.
				for(int jj=0;jj<keyValues.length;jj++)
					keyValues[jj] = newKeys.getKeyset(ii).getKeyValue(jj);
				if(null == keyValues){
					code = -195;
					message = " invalid key value ";
					break;
				}
				boolean validformat = true;
				for( int jj=0; validformat && jj<keyValues.length;jj++)
				{
					try {
						// The mess check runs before the alphabetic and fraction checks, so a mess
						// key is reported with its own message rather than as alphabetic.
						if(ParseUtils.isMess(keyValues[jj]))
						{
						 validformat = false;
						 code = -188;
						 message = " invalid key format for the numeric item ";	
						 // Leaves only the key loop; validformat is false, so the alphabetic and
						 // fraction checks for this keyset are skipped, and the next keyset may
						 // overwrite the code.
						 break;
						}		
					} catch (NonNumberException nfe) {
						code = -188;
						message = " invalid key format for the fraction item ";	
						break;
					} catch (NumberFormatException nfe) {
						code = -188;
						message = " invalid key format-key value ";	
						break;
					}
				}
				//check if all values are alphabets
				int alphaCount = 0;
				for( int jj=0; validformat && jj<keyValues.length;jj++)
				{
					if(ParseUtils.isAlpha(keyValues[jj]))
						alphaCount++;
				}
				// A keyset with zero keys gives alphaCount 0 equal to length 0, so it is reported
				// as all alphabets.
				if(validformat && alphaCount == keyValues.length){
					code = -188;
					message = " invalid key format (all alphabets) for the numeric item ";	
					break;
				}
				else if(validformat && alphaCount > 0 && alphaCount < keyValues.length){
					code = -188;
					message = " invalid key format (mix of alphabets and numbers) for the numeric item ";	
					break;
				}
				
				for(int jj=0;validformat && jj<keyValues.length;jj++)
				{
					try {
						if(ParseUtils.isFraction(keyValues[jj]))
						{
							try {
								// Set before parsing, so a fraction with a zero part still counts
								// as found.
								fractionFound = true;
								Fraction keyFraction = new Fraction(keyValues[jj]);
								int numerator = keyFraction.getNumerator();
								int denominator = keyFraction.getDenominator();
								// For example, "0/3" and "2/0" are both rejected with -195.
								if(numerator == 0 || denominator == 0)
								{
									code = -195;
									message = " invalid values for the numerator/denominator for the fraction key";	
									break;
								}
							} catch (NumberFormatException nfe) {
								code = -195;
								message = " invalid key value ";	
								break;
							}
						}		
					} catch (NonNumberException nfe) {
						 code = -188;
						 message = " invalid key format for the fraction item ";	
						 break;
					} catch (NumberFormatException nfe) {
						code = -188;
						message = " invalid key format-key value ";	
						break;
					}
				}

			}
			// Checked after all keysets, so this message replaces any earlier error when no
			// fraction was found.
			if(!fractionFound){
				code = -188;
				message = "Atleast one key member should have a fraction value when the fraction_allowed is true for the numeric item ";		
				return new ItemKeyDiagnosticsImpl(code, message);
			}
		}
		else{
			for(int ii = 0; ii < keysetCount; ii++) {
				String[] keyValues = new String[newKeys.getKeyset(ii).getKeyCount()];
				for(int jj=0;jj<keyValues.length;jj++)
					keyValues[jj] = newKeys.getKeyset(ii).getKeyValue(jj);
				if(null == keyValues){
					code = -195;
					message = " invalid key value ";
					break;
				}
				boolean validformat = true;
				for( int jj=0; validformat && jj<keyValues.length;jj++)
				{
					try {
						if(ParseUtils.isMess(keyValues[jj]))
						{
						 validformat = false;
						 code = -188;
						 message = " invalid key format for the numeric item ";	
						 break;
						}		
					} catch (NonNumberException nfe) {
						code = -188;
						message = " invalid key format for the fraction item ";	
						break;
					} catch (NumberFormatException nfe) {
						code = -188;
						message = " invalid key format-key value ";	
						break;
					}
				}
				//check if all values are alphabets
				int alphaCount = 0;
				for( int jj=0; validformat && jj<keyValues.length;jj++)
				{
					if(ParseUtils.isAlpha(keyValues[jj]))
						alphaCount++;
				}
				if(validformat && alphaCount == keyValues.length){
					code = -188;
					message = " invalid key format (all alphabets) for the numeric item ";	
					break;
				}
				else if(validformat && alphaCount > 0 && alphaCount < keyValues.length){
					code = -188;
					message = " invalid key format (mix of alphabets and numbers) for the numeric item ";	
					break;
				}
				int jj;
				// After the loop, jj below the key count means a fraction was found and ended the
				// loop early.
				for(jj=0;validformat && jj<keyValues.length;jj++)
				{
					try {
						if(ParseUtils.isFraction(keyValues[jj]))
							break;		
					} catch (NonNumberException nfe) {
						 code = -188;
						 message = " invalid key format for the fraction item ";	
						 break;
					} catch (NumberFormatException nfe) {
						code = -188;
						message = " invalid key format-key value ";	
						break;
					}
				}
				// Without fractions allowed, any single fractional key rejects the item.
				if(validformat && jj < keyValues.length){
					code = -188;
					message = " invalid key format (fractions) for the numeric item ";	
					break;
				}
			}

		}

		return new ItemKeyDiagnosticsImpl(code, message);
	}

	/**
	 * Implements and provides validation logic for numeric entry keys given as min/max ranges
	 * <br>
	 * The item keys are valid if and only if the following criteria are met
	 * <li>
	 * Every min and max value is present and is neither a mess value nor alphabetic
	 * </li>
	 * <li>
	 * No min value is greater than its max value
	 * </li>
	 * <li>
	 * If fractions are allowed, there are at least two keysets, at least one range is given as fractions
	 * and no fraction has a zero numerator or denominator
	 * </li>
	 * <li>
	 * If fractions are not allowed, no min or max value is a fraction
	 * </li>
	 * 
	 * @param newKeys scoring keys object to be validated
	 * @param MIN minimum values of the ranges
	 * @param MAX maximum values of the ranges
	 * @param isFractionAllowed  fraction is allowed or not
	 * @return <code>ItemKeyDiagnostics</code> with results of validation
	 */
	public ItemKeyDiagnostics validateRangeKeyFormat(ScoringKeys newKeys, String[] MIN, String[] MAX, boolean isFractionAllowed)
	{

		code = 1;
		fractionFound = false;
		message = new String("item keys are valid");
		int keysetCount = newKeys.getKeysetCount();
		if(isFractionAllowed){
			if(keysetCount < 2){
				code = -192;
				message = " If fraction_allowed is true then"+"there must be at lease two keysets ";
				return new ItemKeyDiagnosticsImpl(code, message);
			}
			for(int ii = 0; ii < keysetCount; ii++) {
				int keyCount = newKeys.getKeyset(ii).getKeyCount();

				// MIN and MAX are indexed by key position within the keyset, so every keyset reads
				// the same MIN and MAX entries and both arrays must be at least as long as the
				// largest key count.
				for(int jj=0;jj<keyCount;jj++){

					if((MIN[jj]!=null) && (MAX[jj]!=null) && MIN[jj].length() != 0 && MAX[jj].length() != 0)
					{	
						// The checks below scan all of MIN and MAX, not just entry jj, so every
						// entry must be non-null; MAX must be at least as long as MIN.
						int length = MIN.length;
						boolean validformat = true;
						for( int kk=0; validformat && kk<length;kk++)
						{
							try {
								if(ParseUtils.isMess(MIN[kk]) || ParseUtils.isMess(MAX[kk]))
								{
									validformat = false;
									code = -188;
									message = " invalid min/max values for the numeric item ";	
									break;
								}
								
							} catch (NonNumberException nfe) {
								code = -188;
								message = " invalid key format for the fraction item ";	
								break;
							} catch (NumberFormatException nfe) {
								code = -188;
								message = " invalid key format-key value ";	
								break;
							}
						}
						//check if all values are alphabets
						int alphaCount = 0;
						for( int kk=0; validformat && kk<length;kk++)
						{
							// A pair counts as alphabetic if either its min or its max is
							// alphabetic.
							if(ParseUtils.isAlpha(MIN[kk]) || ParseUtils.isAlpha(MAX[kk]))
								alphaCount++;
						}
						if(validformat && alphaCount == length){
							code = -188;
							message = " invalid key format (all alphabets) for the numeric item ";	
							break;
						}
						else if(validformat && alphaCount > 0 && alphaCount < length){
							code = -188;
							message = " invalid key format (mix of alphabets and numbers) for the numeric item ";	
							break;
						}
						for(int kk=0;validformat && kk<length;kk++)
						{
							try {
								// Pairs where both min and max are fractions are parsed and
								// checked here; other pairs are compared as decimals below.
								if(ParseUtils.isFraction(MIN[kk]) && ParseUtils.isFraction(MAX[kk]))
								{
									try {
										fractionFound = true;
										Fraction minFrac = new Fraction(MIN[kk]);
										Fraction maxFrac = new Fraction(MAX[kk]);
										int minnumerator = minFrac.getNumerator();
										int mindenominator = minFrac.getDenominator();
										int maxnumerator = maxFrac.getNumerator();
										int maxdenominator = maxFrac.getDenominator();
										if(minnumerator == 0 || mindenominator == 0 || maxnumerator == 0 || maxdenominator == 0)
										{
											code = -195;
											message = " invalid values for the numerator/denominator for the fraction key";	
											break;
										}
										for(int mm=0;mm<length;mm++)
										{
										// The comparison uses this pair only, so repeating it over
										// length gives the same result each time. For example, min
										// 3/4 (0.75) and max 1/2 (0.5) give -187.
										Double DblMINVal = minFrac.toDouble();
										Double DblMAXVal = maxFrac.toDouble();
										
										if(DblMINVal > DblMAXVal)
										{
											code = -187;
											message = " invalid key range as MIN VALUE > MAX VALUE";
										}
										}
										
										
									} catch (NumberFormatException nfe) {
										code = -195;
										message = " invalid key format ";	
										break;
									}
								}		
								else if((ParseUtils.isFraction(MIN[kk]) ? new Fraction(MIN[kk]).toDouble() : Double.parseDouble(MIN[kk]))
										> (ParseUtils.isFraction(MAX[kk]) ? new Fraction(MAX[kk]).toDouble() : Double.parseDouble(MAX[kk])))
								{
									code = -187;
									message = " invalid key range as MIN VALUE > MAX VALUE";
								}
							} catch (NonNumberException nfe) {
								 code = -188;
								 message = " invalid key format for the fraction item ";	
								 break;
							} catch (NumberFormatException nfe) {
								code = -188;
								message = " invalid key format-key value ";	
								break;
							}
						}
					}
					else{
						// No break here, so a later valid pair does not clear this code; it is
						// only overwritten by a later error.
						code = -195;
						message = " invalid min/max values ";	
						
					}
				}
			}
			if(!fractionFound){
				code = -188;
				message = "Atleast one key member should have a fraction value when the fraction_allowed is true for the numeric item ";		
				return new ItemKeyDiagnosticsImpl(code, message);
			}
		}
		else{
			for(int ii = 0; ii < keysetCount; ii++) {
				int keyCount = newKeys.getKeyset(ii).getKeyCount();

				for(int jj=0;jj<keyCount;jj++){

					if((MIN[jj]!=null) && (MAX[jj]!=null) && MIN[jj].length() != 0 && MAX[jj].length() != 0)
					{	
						int length = MIN.length;
						boolean validformat = true; 
						
						for( int kk=0; validformat && kk<length;kk++)
						{
							try {
								if(ParseUtils.isMess(MIN[kk]) || ParseUtils.isMess(MAX[kk]))
								{
									validformat = false;
									code = -188;
									message = " invalid min/max values for the numeric item ";	
									
								}
										
							} catch (NonNumberException nfe) {
								code = -188;
								message = " invalid key format for the fraction item ";	
								break;
							} catch (NumberFormatException nfe) {
								code = -188;
								message = " invalid key format-key value ";	
								break;
							}
						}
						//check if all values are alphabets
						int alphaCount = 0;
						for( int kk=0; validformat && kk<length;kk++)
						{
							if(ParseUtils.isAlpha(MIN[kk]) || ParseUtils.isAlpha(MAX[kk]))
								alphaCount++;
						}
						if(validformat && alphaCount == length){
							code = -188;
							message = " invalid key format (all alphabets) for the numeric item ";	
							break;
						}
						else if(validformat && alphaCount > 0 && alphaCount < length){
							code = -188;
							message = " invalid key format (mix of alphabets and numbers) for the numeric item ";	
							break;
						}
						int kk=0;
						for(;validformat && kk<length;kk++)
						{
							try {
								// A fraction in either the min or the max of any pair rejects the
								// item when fractions are not allowed.
								if(ParseUtils.isFraction(MIN[kk]) || ParseUtils.isFraction(MAX[kk]))
										break;		
							} catch (NonNumberException nfe) {
											code = -188;
								message = " invalid key format for the fraction item ";	
											break;
							} catch (NumberFormatException nfe) {
								code = -188;
								message = " invalid key format-key value ";	
								break;
							}
						}
						if(validformat && kk < length){
							code = -188;
							message = " invalid key format (fractions) for the numeric item ";	
							break;
						}
						try
						{
						// Each min and max pair is compared as decimals; for example, min "5" and
						// max "2.5" give -187.
						for(int mm=0;mm<length;mm++)
						{
						double DblMINVal = Double.parseDouble(MIN[mm]);
						double DblMAXVal = Double.parseDouble(MAX[mm]);
						
						if(DblMINVal > DblMAXVal)
						{
							code = -187;
							message = " invalid key range as MIN VALUE > MAX VALUE";
							break;
						}
						}
						}
						catch(NumberFormatException e)
						{
							code = -195;
							message = " invalid key format ";	
							break;
						}
					}
					else{
						code = -195;
						message = " invalid min/max values ";	
						
					}
				}
			}

		}

		return new ItemKeyDiagnosticsImpl(code, message);
	}
}
