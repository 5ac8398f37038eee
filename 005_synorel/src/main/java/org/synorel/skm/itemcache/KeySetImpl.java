package org.synorel.skm.itemcache;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.itemscoring.KeySet;

/**
 * Class to store information about the keysets used to 
 * score a single response on an item.
 * KeysetCount of information is related to the total keysets for an item
 * KeySetMemberCount is related to the total part\answer pairs within this particular set.
 */

public class KeySetImpl implements Serializable, KeySet {
	
	int iKeysetMbrCount;
	String[] strarrKeysetMbrValues;
	Double dRightWeight;
	boolean bRangeScoreType;
	boolean bIncludeRangeMinMaxEndpoints;
	
	protected static final String strRangeDelimiter = ",";

	
	/**
	 * Store the information associated with an itemKeySet.
	 * A keyset contains a vector of keysetmembers.
	 * For the range match rule, there should only be two elements, a 
	 * min\max (IE: a,b)
	 * @param iKeyType - keysettype the keyset (2 is range match)
	 * @param dRight weight associated with this keyset
	 * @param bIncludeRangeMinMaxEndpoints whether range endpoints are included
	 * @param vecKeyMembers values of the keysetmembers in an itemKeySet
	 */

	public KeySetImpl(int iKeyType, double dRight, boolean bIncludeRangeMinMaxEndpoints, Vector vecKeyMembers) {
		this.dRightWeight = new Double(dRight);
		this.bIncludeRangeMinMaxEndpoints = bIncludeRangeMinMaxEndpoints;
		// Type 2 stores range members; every other type stores exact-match members. Subclasses can
		// change either store method.
		if (iKeyType == 2)	{
			storeRangeKeysetValues(vecKeyMembers);
		} else  {
			storeExactMatchKeysetValues(vecKeyMembers);
		} 
	}


	
	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.KeySet#getKeyCount()
	 */
	@Override
	public int getKeyCount() {
		return iKeysetMbrCount;
	}



	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.KeySet#getKeyValue(int)
	 */
	@Override
	public String getKeyValue(int iIndex) throws IndexOutOfBoundsException {
		// Only the upper bound is checked, so a negative index reaches the array and throws
		// ArrayIndexOutOfBoundsException.
		if ( iIndex > (iKeysetMbrCount - 1)) {
			throw new IndexOutOfBoundsException("Keyset Index out of Range");			
		}
		return strarrKeysetMbrValues[iIndex];
	}

	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.KeySet#getRightWeight()
	 */
	@Override
	public double getRightWeight() {
		return dRightWeight.doubleValue();
	}
	
	

	
	// Whether this keyset holds range values
	public boolean isRangeKeyFormat(int iIndex) {
		// The index is ignored; the whole keyset is either range or not.
		return bRangeScoreType;
	}


	

	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.KeySet#getRangeKeyDelimiter()
	 */
	@Override
	public String getRangeKeyDelimiter() {
		return strRangeDelimiter;
	}



	// Whether the range minimum is included
	public boolean isMinIncluded(int iIndex) {
		// The index is ignored, and one flag covers both endpoints, so the minimum and maximum are
		// always included together.
		return bIncludeRangeMinMaxEndpoints;
	}



	// Whether the range maximum is included
	public boolean isMaxIncluded(int iIndex) {
		return bIncludeRangeMinMaxEndpoints;
	}
	
	protected void storeRangeKeysetValues(Vector vecKeyMembers) {
		bRangeScoreType = true;
		iKeysetMbrCount = vecKeyMembers.size();
		strarrKeysetMbrValues = new String[vecKeyMembers.size()];
		// Members must all be Strings, or toArray throws ArrayStoreException. A null vector throws
		// NullPointerException.
		strarrKeysetMbrValues = (String[]) vecKeyMembers.toArray(strarrKeysetMbrValues);
	}
	
	protected void storeExactMatchKeysetValues(Vector vecKeyMembers) {
		bRangeScoreType = false;
		iKeysetMbrCount = vecKeyMembers.size();
		strarrKeysetMbrValues = new String[vecKeyMembers.size()];
		strarrKeysetMbrValues = (String[]) vecKeyMembers.toArray(strarrKeysetMbrValues);
	}

	
	// Fractions are always allowed
	public boolean getFractionAllowed() {
		return true;
	}



}
