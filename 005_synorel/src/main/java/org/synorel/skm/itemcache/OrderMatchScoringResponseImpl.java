package org.synorel.skm.itemcache;

/**
 * Store order match response
 */
public class OrderMatchScoringResponseImpl extends ScoringResponseImpl {

	/**
	 * Constructor for order match records
	 * @param iStartResponse index of the first response to use
	 * @param iNumResponses Total number of responses (all parts and alternative answers)
	 * @param strarrParsedDatum list of Item part responses values
	 */
	public OrderMatchScoringResponseImpl(int iStartResponse, int iNumResponses, String[] strarrParsedDatum) {
		super(iStartResponse, iNumResponses, strarrParsedDatum);
	}


	/**
	 * Put string array of responses into a comma separated string
	 */
	@Override
	protected void storeResponses(int iStartResponse, int iNumResponses, String[] strResponses) {
		// Joins responses iStartResponse to iStartResponse+iNumResponses-1 into one value. For
		// example, start 2 with count 3 and responses x, y, z gives "x,y,z". The start index must
		// be valid even when the count is 0.
		iResponseCount = new Integer(1);
		strarrResponse = new String[1];
		StringBuffer sbResponse = new StringBuffer(strResponses[iStartResponse]);
		for (int i = 1; i < iNumResponses; i++)
			sbResponse.append(","+strResponses[iStartResponse+i]);
		strarrResponse[0] = sbResponse.toString();
	}
	
}
