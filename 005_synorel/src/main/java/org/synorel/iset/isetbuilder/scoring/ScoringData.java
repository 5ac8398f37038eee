/*
 * Carries one item's scoring setup: weights, thresholds, response type and class codes,
 * numeric-entry and grid limits, human score code ranges, and a Vector of keysets that each hold
 * keys. The constructor fixes almost every value, and the ScoringKeys getters read them back. The
 * composite part id and name, key weights, part reference and multiplier are set afterwards
 * through setters. Key-level queries take a keyset index and a key index and fetch the keyset with
 * getKeyset. Range bounds, off-topic flags, member counts and source-target weights also cast that
 * keyset to ScoringKeySet, so those calls need ScoringKeySet elements. toString turns the setup
 * and its keys into a multi-line summary.
 */
package org.synorel.iset.isetbuilder.scoring;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;

public class ScoringData implements Serializable, ScoringKeys
{
	/**
	 * These are the values of nEquivalence. isEquivalenceKeyset answers true for EQUIV_ANY and
	 * EQUIV_EXACT_MATCH and false for any other value, including EQUIV_NOT_APPLICABLE.
	 */
	public static final int EQUIV_NOT_APPLICABLE = 101;
	public static final int EQUIV_ANY 		= 102;
	public static final int EQUIV_EXACT_MATCH = 103;

	/**
	 * Separates the source index from the target index in a source-target key value, so source 2
	 * and target 3 give "2,3".
	 */
	public static final String DEFAULT_DELIMITER = ",";

	private double dOmitWeight;
	private double dRightWeight;
	private double dWrongWeight;
	private double dScoreThreshold;
	private float nTableConstant;
	private boolean bRangekeySet;
	private int nResponseClass;
	private int nResponseType;
	private int nEquivalence;
	private int nScoringMethod;
	private int nSyntacticallyCorrect;
	/**
	 * Keysets are indexed from 0. Elements are read as KeySet everywhere, and several methods cast
	 * them to ScoringKeySet.
	 */
	private Vector keySets;
	private boolean bResponseUnique;	//	Ignore Duplicate Response
	private boolean bSortResponse;		//	Sort Response Alpha-Numeric
	private double nMaxPoints;
	private int nRespSeconds;
	private int nRequiredRespCount;
	private int nDecimalPlaceCount = -99;
	private double nNotSeenWeight;
	private boolean bEquivalentMatchMethod;
	private int nKeyFormat;
	private int nNumberOfChoices = -1;
	/**
	 * Holds one right weight per keyset, read by getRightWeight(int). Its length must cover every
	 * keyset index that is asked for, or the array access throws.
	 */
	private double[] keysetWeight;
	private String itemAccession;
	private boolean bSignedFlag;
	private boolean bCommasInserted;
	private boolean bDecimalsAllowed;
	private boolean bFractionAllowed;
	private boolean bLeadingZero;
	private int nNumberOfDigits = -1;
	private int nExclusivity = -1;
	private int nGridRowCount = -1;
	private int nGridCellCount = -1;
	private float nscoreCodeRangeMin;
	private float nscoreCodeRangeMax;
	private int nOffTopicCodes;
	private int nHumanScoredCodes;
	private boolean bScalableItem;
	/**
	 * The fields from here down are set only through setters, not by the constructor. Each stays
	 * null until set, except keyWeight, which starts as an empty list.
	 */
	private String compositepartId = null;
	private String compositeItemName = null;
	private ArrayList<String> keyWeight = new ArrayList<String>();
	private String partIdRef;
	private String partMultiplier;

	/**
	 * Stores each argument as given. The keyset Vector and the weight array are kept by reference,
	 * so later changes made by the caller show through here. bScalableItem keeps its default of
	 * false.
	 */
	public ScoringData( Vector keySets, 
						int nResponseType, 
						int nResponseClass, 
						boolean bRangekeySet,
						int nEquivalence, 
						float nTableConstant, 
						double dOmitWeight, 
						double dRightWeight, 
						double dWrongWeight, 
						double dScoreThreshold, 
						int nScoringMethod, 
						int nSyntacticallyCorrect, 
						boolean bResponseUnique, 
						boolean bSortResponse, 
						double nMaxPoints, 
						int nRespSeconds, 
						int nRequiredRespCount, 
						int nDecimalPlaces, 
						double nNotSeenWeight, 
						boolean bEquivalentMatchMethod, 
						int nNumberOfChoices, 
						double[] keysetWeight, 
						int nKeyFormat, 
						String itemAccession,
						boolean bSignedFlag, 
						boolean bCommasInserted, 
						boolean bDecimalsAllowed, 
						boolean bFractionAllowed, 
						boolean bLeadingZero, 
						int nNumberOfDigits, 
						int nExclusivity, 
						int nGridRowCount, 
						int nGridCellCount,
						float nscoreCodeRangeMin,
						float nscoreCodeRangeMax,
						int nOffTopicCodes,
						int nHumanScoredCodes)
	{
		this.keySets = keySets;
		this.nResponseClass = nResponseClass;
		this.nResponseType = nResponseType;
		this.bRangekeySet = bRangekeySet;
		this.nEquivalence = nEquivalence;
		this.nTableConstant = nTableConstant;
		this.dOmitWeight = dOmitWeight;
		this.dRightWeight = dRightWeight;
		this.dWrongWeight = dWrongWeight;
		this.dScoreThreshold = dScoreThreshold;
		this.nScoringMethod = nScoringMethod;
		this.nSyntacticallyCorrect = nSyntacticallyCorrect;
		this.bResponseUnique = bResponseUnique;
		this.bSortResponse = bSortResponse;
		this.nMaxPoints	= nMaxPoints;
		this.nRespSeconds = nRespSeconds;
		this.nRequiredRespCount = nRequiredRespCount;
		this.nDecimalPlaceCount = -99;
		this.nNotSeenWeight = nNotSeenWeight;
		this.bEquivalentMatchMethod = bEquivalentMatchMethod;
		this.nNumberOfChoices = nNumberOfChoices;
		this.keysetWeight = keysetWeight;
		this.nKeyFormat = nKeyFormat;
		this.itemAccession = itemAccession;
		this.bSignedFlag = bSignedFlag;
		this.bCommasInserted = bCommasInserted;
		this.bDecimalsAllowed = bDecimalsAllowed;
		this.bFractionAllowed = bFractionAllowed;
		this.bLeadingZero = bLeadingZero;
		this.nNumberOfDigits = nNumberOfDigits;
		this.nExclusivity = nExclusivity;
		this.nGridRowCount = nGridRowCount;
		this.nGridCellCount = nGridCellCount;
		this.nscoreCodeRangeMin = nscoreCodeRangeMin;
		this.nscoreCodeRangeMax = nscoreCodeRangeMax;
		this.nOffTopicCodes = nOffTopicCodes;
		this.nHumanScoredCodes = nHumanScoredCodes;
	}

	/**
	 * As the constructor above, also telling whether the item's score is scalable.
	 */
	public ScoringData( Vector keySets, int nResponseType, int nResponseClass, boolean bRangekeySet,
						int nEquivalence, float nTableConstant, double dOmitWeight, double dRightWeight,
						double dWrongWeight, double dScoreThreshold, int nScoringMethod,
						int nSyntacticallyCorrect, boolean bResponseUnique, boolean bSortResponse,
						double nMaxPoints, int nRespSeconds, int nRequiredRespCount, int nDecimalPlaces,
						double nNotSeenWeight, boolean bEquivalentMatchMethod, int nNumberOfChoices,
						double[] keysetWeight, int nKeyFormat, String itemAccession, boolean bSignedFlag,
						boolean bCommasInserted, boolean bDecimalsAllowed, boolean bFractionAllowed,
						boolean bLeadingZero, int nNumberOfDigits, int nExclusivity, int nGridRowCount,
						int nGridCellCount, float nscoreCodeRangeMin, float nscoreCodeRangeMax,
						int nOffTopicCodes, int nHumanScoredCodes, boolean bScalableItem)
	{
		// Fills every shared field through the main constructor first, then adds the scalable
		// flag, which the main constructor never sets.
		this(keySets, nResponseType, nResponseClass, bRangekeySet, nEquivalence, nTableConstant,
			dOmitWeight, dRightWeight, dWrongWeight, dScoreThreshold, nScoringMethod,
			nSyntacticallyCorrect, bResponseUnique, bSortResponse, nMaxPoints, nRespSeconds,
			nRequiredRespCount, nDecimalPlaces, nNotSeenWeight, bEquivalentMatchMethod,
			nNumberOfChoices, keysetWeight, nKeyFormat, itemAccession, bSignedFlag, bCommasInserted,
			bDecimalsAllowed, bFractionAllowed, bLeadingZero, nNumberOfDigits, nExclusivity,
			nGridRowCount, nGridCellCount, nscoreCodeRangeMin, nscoreCodeRangeMax, nOffTopicCodes,
			nHumanScoredCodes);
		this.bScalableItem = bScalableItem;
	}


	public int getResponseClass()
	{
		return nResponseClass;
	}

	public int getResponseType()
	{
		return nResponseType;
	}

	/**
	 * A keyset index past the end throws from Vector.get, unlike getKeyCount, which returns 0 for
	 * such an index.
	 */
	public String getKey( int keysetIndex, int keyIndex )
	{
		return getKeyset( keysetIndex ).getKeyValue( keyIndex );
	}

	public int getKeyCount( int keysetIndex )
	{
		// An index at or past the end gives 0 rather than throwing. A negative index still reaches
		// Vector.get and throws.
		if (keysetIndex < keySets.size())
			return getKeyset( keysetIndex ).getKeyCount();
		else
			return 0;
	}

	public int getKeysetCount()
	{
		return keySets.size();
	}

	public double getOmitWeight()
	{
		return dOmitWeight;
	}


	public double getRightWeight()
	{
		return dRightWeight;
	}


	public double getScoreThreshold()
	{
		return dScoreThreshold;
	}


	/**
	 * The keyset index and key index are used as the source and target of a source-target pair,
	 * not as a position. Keyset 1, key 4 looks for a key whose value is "1,4".
	 */
	public double getSourceWeight( int keysetIndex, int keyIndex )
	{
		return getSourceTargetWeight( keysetIndex, keyIndex );
	}
	
	
	public double getSourceTargetWeight( int sourceIndex, int targetIndex )
	{
		// Builds the key value to look for. Source 2 and target 3 give "2,3" with the comma
		// delimiter.
		String keyStr = new String(sourceIndex + getSourceTargetKeyDelimiter() + targetIndex );
		// Scans every key of every keyset in order. The first key whose value equals the built
		// string supplies its weight, so a later key with the same value is never reached.
		for( int ii = 0; ii < getKeysetCount(); ii++ )
		{
			for( int jj = 0; jj < getKeyset(ii).getKeyCount(); jj++ )
			{
				if (((ScoringKeySet)getKeyset( ii )).getKeyValue( jj ).equals(keyStr) )
					return ((ScoringKeySet)getKeyset( ii )).getSourceTargetWeight( jj );
			}
		}
		
		// -1.0 means no key in any keyset has that value.
		return -1.0;
	}


	public float getTableConst()
	{
		return nTableConstant;
	}


	public double getWrongWeight()
	{
		return dWrongWeight;
	}


	public int getEquivalenceKeyset()
	{
		return nEquivalence;
	}


	/**
	 * The result depends only on the item-wide nEquivalence, so every keyset index gets the same
	 * answer.
	 */
	public boolean isEquivalenceKeyset( int keysetIndex )
	{
		if( nEquivalence == EQUIV_EXACT_MATCH || nEquivalence == EQUIV_ANY )
			return true;
		return false;
	}


	public boolean isIncludeLeft( int sourceIndex, int targetIndex )
	{
		return false;
	}


	public boolean isIncludeRight( int sourceIndex, int targetIndex )
	{
		return false;
	}


	public boolean isExcludeBoth( int sourceIndex, int targetIndex )
	{
		return false;
	}


	public boolean isIncludeBoth( int sourceIndex, int targetIndex )
	{
		return false;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer( 1024 );
		buf.append( "Response Type = " + getResponseTypeString( getResponseType() ) );
		buf.append( "\nResonse Class = " + getResponseClassString( getResponseClass() ) );
		buf.append( "\nKey Format = " + getKeyFormat());
		buf.append( "\nOmit Weight = " + getOmitWeight() );
		buf.append( "\nRight Weight = " + getRightWeight() );
		buf.append( "\nWrong Weight = " + getWrongWeight() );
		buf.append( "\nScore Threshold = " + getScoreThreshold() );
		buf.append( "\nEquivalence = " + isEquivalentMatchMethod() );
		buf.append( "\nTable Constant = " + getTableConst() + "\n" );

		// A single keyset, or none, gets a plain "key:" header. Several keysets get a count, and
		// each gets its own block with member count, total N and key count.
		if( getKeysetCount() > 1 )
			buf.append("No. of Keysets: " + getKeysetCount() + "\n");
		else
			buf.append("key: \n");
		
		for( int ii = 0; ii < getKeysetCount(); ii++ )
		{
			if(getKeysetCount() > 1  )
			{
				buf.append("Keyset "+ (ii+1) + ":\n" + 
					"\tNumKeysetmembers=" + ((ScoringKeySet)keySets.get(ii)).getNumKeySetMbrs() + "\n"+
					"\tkeysetTotalN=" +
					((ScoringKeySet)keySets.get(ii)).getKeySetTotalN() + "\n"+
					"\tkeyCount=" + getKeyCount( ii ) + "\n");
			}

			for( int jj = 0; jj < getKeyCount( ii ); jj++ )
			{
				// Keys whose value is null are left out. For each printed key, getSourceWeight
				// runs the full scan in getSourceTargetWeight, so printing costs grow with the
				// square of the key total.
				if (getKey( ii, jj ) != null)
					buf.append( "\n\tvalue = " + getKey( ii, jj ) + "\n\tsource weight = " + 
						getSourceWeight( ii, jj ) + "\n\tranged keyset = " + bRangekeySet + "\n" );
			}
		}
		
		return buf.toString();
	}

	/**
	 * Maps numeric response type codes to labels for toString. Codes with no case, such as 25,
	 * print as "Unknown Response Type: 25".
	 */
	String getResponseTypeString( int responseType )
	{
		switch( responseType )
		{
			case 1:
				return "Multiple Choice";
			case 2:
				return "Scale";
			case 3:
				return "Histogram";
			case 4:
				return "Grid";
			case 5:
				return "Numeric Entry";
			case 6:
				return "Essay";
			case 7:
				return "Fraction";
			case 8:
				return "Zones";
			case 9:
				return "Order Match";
			case 10:
				return "Insert Text";
			case 11:
				return "Free Response";
			case 12:
				return "Canvas";
			case 13:
				return "AIDI";
			case 14:
				return "Multiple Numeric Entry";
			case 15:
				return "Drag and Drop";
			case 16:
				return "Shade";
			case 17:
				return "Math";
			case 18:
				return "ALPHA";
			case 19:
				return "Math alpha";
			case 20:
				return "R essay";
			case 21:
				return "Speech Capture";
			case 22:
				return "Complex Table";
			case 23:
				return "Short Answer";
			case 24:
				return "Multiple Short Answer";
			case 31:
				return "Generic String";
			case 35:
				return "Match";
			case 36:
				return "Video Response";
			case 39:
				return "Generic String CR";
			case 50:
				return "Grid in";
			default:
				return "Unknown Response Type: " + responseType;
		}
	}

	/**
	 * Maps response class codes 1 to 7 to labels. Any other code, such as 9, prints as "Unknown
	 * Response Class: 9".
	 */
	String getResponseClassString( int responseClass )
	{
		switch( responseClass )
		{
			case 1:
				return "Single Selection";
			case 2:
				return "Multiple Selection";
			case 3:
				return "Free Response";
			case 4:
				return "External (User Defined Response Class)";
			case 5:
				return "Multiple deferred";
			case 6:
				return "Free Response Deferred";
			case 7:
				return "External Deferred (user defined response class)";
			default:
				return "Unknown Response Class: " + responseClass;
		}
	}

	public int getKeyFormat(){
	return nKeyFormat;
	}

	public int getScoringMethod(){
    	return nScoringMethod;
   	}

	/**
	 * Only the keyset's first key is asked, so the whole keyset counts as ranged when key 0 is
	 * ranged. For a ScoringKeySet, an empty keyset throws from Vector.get.
	 */
	public boolean isRangeKeyset(int keysetIndex){
		return getKeyset( keysetIndex ).isRangeKeyFormat(0);
	}

	/**
	 * Every keyset reports the single item-wide key format, whatever index is given.
	 */
	public int getKeyFormat(int keysetIndex){
    	return getKeyFormat();
   	}

	/**
	 * Range bounds come back as the key's own strings, with no parsing here. The cast needs a
	 * ScoringKeySet at that index.
	 */
	public String getKeyMinValue (int keysetIndex, int keyIndex) {
    	return ((ScoringKeySet)getKeyset( keysetIndex )).getKeyMinValue(keyIndex);
   	}

	public String getKeyMaxValue (int keysetIndex, int keyIndex){
    	return ((ScoringKeySet)getKeyset( keysetIndex )).getKeyMaxValue(keyIndex);
   	}

	/**
	 * Returns the key's range definition code unchanged. What each code means is decided by the
	 * Key class.
	 */
	public int getRangeIndicator(int keysetIndex, int keyIndex){
        return ((ScoringKeySet)getKeyset( keysetIndex )).getRangeDef(keyIndex);
   	}

	public int getSyntacticallyCorrectResponseCount(){
        return nSyntacticallyCorrect;
    }

    public int getItemVersion(){
        throw new UnsupportedOperationException();
    }

    public boolean isResponseUnique(){
        return bResponseUnique;
    }

    public boolean isResponseSortAllowed(){
        return bSortResponse;
    }

    public int getResponseSecondsNumber(){
        return nRespSeconds;
    }

    public double getMaxPoints(){
        return nMaxPoints;
    }

    public int getRequiredRespCount(){
        return nRequiredRespCount;
    }

    public int getDecimalPlaceCount(){
        return nDecimalPlaceCount;
    }

    public double getNotSeenWeight(){
        return nNotSeenWeight;
    }

    /**
     * This is the single access point to the Vector for most key queries. It throws for any index
     * outside 0 to size-1.
     */
    public KeySet getKeyset( int index ){
        return (KeySet)keySets.get( index );
    }

	public boolean isEquivalentMatchMethod(){
		return bEquivalentMatchMethod;
	}

	public String getSourceTargetKeyDelimiter(){
		return DEFAULT_DELIMITER;
	}
   

	public int getChoiceCount(){
		return nNumberOfChoices;
	}


	/**
	 * Returns the weight for one keyset from keysetWeight, which is separate from the item-wide
	 * dRightWeight returned by getRightWeight().
	 */
	public double getRightWeight(int keysetIndex){
		return keysetWeight[keysetIndex];
	}


	public String getItemAccessionId8(){
		return itemAccession;
	}


	/**
	 * Returns 0 when there is no keyset Vector or when the index is at or past its end, so the
	 * caller needs no bounds check.
	 */
	public int getNumKeySetMbrs(int iVector){
		if (keySets != null && keySets.size() > iVector)
			return ((ScoringKeySet)keySets.get( iVector )).getNumKeySetMbrs();
		else
			return 0;
	}


	/**
	 * Total N is taken from the first keyset only. With no keysets, or no Vector at all, it is 0.
	 */
	public int getKeySetTotalN(){
		if (keySets != null && keySets.size() >= 1)
			return ((ScoringKeySet)keySets.get( 0 )).getKeySetTotalN();
		else
			return 0;
	}

	public boolean getSignedFlag(){
		return bSignedFlag;
	}


	public boolean getCommasInserted(){
		return bCommasInserted;
	}

	public boolean getDecimalsAllowed(){
		return bDecimalsAllowed;
	}

	public boolean getFractionAllowed(){
		return bFractionAllowed;
	}
	
	public boolean getLeadingZeroesAllowed(){
		return bLeadingZero;
	}
	
	public int getNumberOfDigits(){
		return nNumberOfDigits;
	}
	

    public int getExclusivity(){
        return nExclusivity;
    }

    public int getGridRowCount(){
        return nGridRowCount;
    }

    public int getGridCellCount(){
        return nGridCellCount;
    }

	public float getHScoreRangeMin(){
		return nscoreCodeRangeMin;
	}
	
	public float getHScoreRangeMax(){
		return nscoreCodeRangeMax;
	}
	
	/**
	 * Both code counts are stored as int and widened to float on return.
	 */
	public float getNumberofOffTopicCodes(){
		return nOffTopicCodes;
	}

	public float getNumberofHumanScoredCodes(){
		return nHumanScoredCodes;
	}

	/**
	 * The off-topic flag belongs to the individual key and needs a ScoringKeySet at keysetIndex.
	 */
	public boolean isOffTopicCode(int keysetIndex, int keyIndex){
		return (((ScoringKeySet)getKeyset( keysetIndex )).isOffTopicCode(keyIndex));
	}

	public String getCompositepartId() {
		return compositepartId;
	}

	public void setCompositepartId(String compositepartId) {
		this.compositepartId = compositepartId;
	}

	public String getCompositeItemName() {
		return compositeItemName;
	}

	public void setCompositeItemName(String compositeItemName) {
		this.compositeItemName = compositeItemName;
	}
	/**
	 * Replaces the list reference, so the initial empty list is dropped. Passing null makes
	 * getKeyWeights return null.
	 */
	public void setKeyWeights(ArrayList<String> keyWeight){
		this.keyWeight = keyWeight;	
	}
	public ArrayList<String> getKeyWeights(){
		return keyWeight;	
	}

	public void setPartIdRef(String partIdRef){
		this.partIdRef = partIdRef;
	}

	public void setPartMultiplier(String partMultiplier){
		this.partMultiplier = partMultiplier;
	}

	public String getPartIdRef(){
		return partIdRef;
	}

	public String getPartMultiplier(){
		return partMultiplier;
	}
}
