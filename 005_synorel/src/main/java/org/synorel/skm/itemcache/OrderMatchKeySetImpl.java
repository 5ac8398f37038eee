package org.synorel.skm.itemcache;

import java.util.Vector;

/**
 * Stores order match information, the keyset is converted to a single comma delimited string
 */
public class OrderMatchKeySetImpl extends KeySetImpl {

	/**
	 * @param iKeyType keyset type
	 * @param dRight weight of keyset
	 * @param blnIncludeRangeMinMax whether range endpoints are included
	 * @param vecKeyMembers key values
	 */
	public OrderMatchKeySetImpl(int iKeyType, double dRight, boolean blnIncludeRangeMinMax, Vector vecKeyMembers) {
		super(iKeyType, dRight, blnIncludeRangeMinMax, vecKeyMembers);
	}

	
	/**
	 * Store keyset as a comma separated string
	 */
	@Override
	protected void storeExactMatchKeysetValues(Vector vecKeyMembers) {
		bRangeScoreType = false;
		// The whole ordered key becomes one member, e.g. members A, B, C are stored as "A,B,C". It
		// can then be compared with the joined response from OrderMatchScoringResponseImpl.
		iKeysetMbrCount = 1;
		// An empty vector throws here, so an order-match keyset needs at least one member.
		StringBuffer sbKeyset = new StringBuffer((String)vecKeyMembers.elementAt(0));
		for (int i = 1; i < vecKeyMembers.size(); i++)
			sbKeyset.append(","+vecKeyMembers.elementAt(i));
		strarrKeysetMbrValues = new String[1];
		strarrKeysetMbrValues[0] = sbKeyset.toString();
	}
	
}
