package org.synorel.skm.itemcache;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.itemcache.analysis.SKMComputeScoreCategories;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.util.CommonUtilities;

public class ScoringKeysImpl implements Serializable, ScoringKeys {

	String strItemAccessionId11;

	String strItemAccessionId8;

	Integer iItemVersion;

	private Integer intResponseClass;

	private Integer intResponseType;

	private Integer intNumberSynCorrectResp;

	private Integer intKeySetCount;

	private Boolean boolKeysetStringFormat;

	private Boolean boolKeysetWeightFlag;

	private Boolean boolEquivilentValueFlag;

	private Integer intScoreMethod;

	private Boolean boolSortRule;

	private Double doubleRightWeight;

	private Double doubleOmitWeight;

	private Double doubleNotReachedWeight;

	private Double doubleWrongWeight;

	private Integer intMinResponseCount;

	private Integer intMaxResponseCount;

	private Boolean boolResponseEditUnique;

	private Boolean boolResponseRequiredDecimal;

	private Boolean boolResponseRequiredFraction;

	private Integer intRequiredNumberDecimalPlaces;

	private Integer scoreCategoryCount;

	Vector vKeysets;

	Double doubleComplexTableConst;

	Double doubleComplexTableScoreThreshold;

	SKMComputeScoreCategories scoreCategoryObj;

	// constructor
	public ScoringKeysImpl(String strItemId11)
	{

		// The id must be at least 11 characters: the first 8 are the accession id and characters 8
		// to 10 must parse as an integer version, e.g. "12345678003" gives "12345678" and version
		// 3. A shorter id throws StringIndexOutOfBoundsException and a non-numeric version throws
		// NumberFormatException.
		this.strItemAccessionId11 = new String(strItemId11);
		this.strItemAccessionId8 = this.strItemAccessionId11.substring(0, 8);
		this.iItemVersion = new Integer(this.strItemAccessionId11.substring(8,
				11));

		this.vKeysets = new Vector();
		this.doubleComplexTableConst = null;
		this.doubleComplexTableScoreThreshold = null;

	}

	public void setResponseClass(int resClass)
	{
		this.intResponseClass = new Integer(resClass);
	}

	public void setResponseType(int resType)
	{
		this.intResponseType = new Integer(resType);
	}

	public void setNumberSynCorrectResp(int numSynCorrResp)
	{
		this.intNumberSynCorrectResp = new Integer(numSynCorrResp);
	}

	public void setKeySetCount(int keySetCount)
	{
		this.intKeySetCount = new Integer(keySetCount);
	}

	public void setKeysetFormat(int keysetFormat)
	{
		if (keysetFormat == 2)
			this.boolKeysetStringFormat = new Boolean(true);
		else
			this.boolKeysetStringFormat = new Boolean(false);
	}

	public void setScoreMethod(int scoreMethod)
	{
		this.intScoreMethod = new Integer(scoreMethod);
	}

	public void setSortRule(String sortRule)
	{
		this.boolSortRule = new Boolean(CommonUtilities
				.convertFlagToBoolean(sortRule));
	}

	public void setRightWeight(double rightWeight)
	{
		this.doubleRightWeight = new Double(rightWeight);
	}

	public void setOmitWeight(double omitWeight)
	{
		this.doubleOmitWeight = new Double(omitWeight);
	}
	
    public void setNotReachedWeight(double notReachedWeight)
    {
    	this.doubleNotReachedWeight = new Double(notReachedWeight);
    }

	public void setWrongWeight(double wrongWeight)
	{
		this.doubleWrongWeight = new Double(wrongWeight);
	}

	public void setEquivilentValueFlag(String equivilentValueFlag)
	{
		this.boolEquivilentValueFlag = new Boolean(CommonUtilities
				.convertFlagToBoolean(equivilentValueFlag));
	}

	public void setKeysetWeightFlag(String keysetWeightFlag)
	{
		this.boolKeysetWeightFlag = new Boolean(CommonUtilities
				.convertFlagToBoolean(keysetWeightFlag));
	}

	public void setEquivilentValueFlag(boolean equivilentValueFlag)
	{
		this.boolEquivilentValueFlag = new Boolean(equivilentValueFlag);
	}

	public void setKeysetWeightFlag(boolean keysetWeightFlag)
	{
		this.boolKeysetWeightFlag = new Boolean(keysetWeightFlag);
	}

	public void addKeySet(double keySetWeight, String delimiter, Vector vKeys)
			throws SKM90DataValueException
	{
		// Response type 22 must be set before any keyset is added, and the keyset weight flag and
		// right weight before a pair is added, or this unboxes a null and throws
		// NullPointerException.
		if (22 == this.intResponseType.intValue())

		{
			// All pairs of a type 22 item go into one ComplexTableKeysetImpl built on the first
			// call, sized from the declared keyset count minus 2, and the count is then reset to
			// 1. setKeySetCount must run before the first add, and a later setKeySetCount call
			// would overwrite the 1.
			if (this.vKeysets.size()<1)
			{
				this.vKeysets.add(new ComplexTableKeysetImpl(this.intKeySetCount.intValue()-2));
				this.intKeySetCount = new Integer(1);
			}
			
			// A single key is a marker: -1 stores the weight as the score threshold, -2 stores it
			// as the constant, and any other value is rejected. A non-numeric key throws
			// NumberFormatException.
			if (1 == vKeys.size())
			// threshold or constant
			{
				Integer conThres = new Integer((String) vKeys.elementAt(0));
				if (conThres.equals(ScoringKeysImpl.cmplxTableThresholdValue))
				// threshold
				{
					this.doubleComplexTableScoreThreshold = new Double(
							keySetWeight);
				} else if (conThres
						.equals(ScoringKeysImpl.cmplxTableConstantValue))
				// constant
				{
					this.doubleComplexTableConst = new Double(keySetWeight);
				} else
				{
					throw new SKM90DataValueException(
							"Invalid Keyset Value "+conThres.toString()+" for Complex Table Item "
									+ this.strItemAccessionId8);
				}
			} else if (2 == vKeys.size())
			// pair
			{
				// With the weight flag off, every pair takes the item's right weight and the
				// keyset weight passed in is ignored.
				if (this.boolKeysetWeightFlag.booleanValue())
					((ComplexTableKeysetImpl) this.vKeysets.elementAt(0))
							.addPair((String) vKeys.elementAt(0),
									(String) vKeys.elementAt(1), keySetWeight);
				else
					((ComplexTableKeysetImpl) this.vKeysets.elementAt(0))
							.addPair((String) vKeys.elementAt(0),
									(String) vKeys.elementAt(1),
									this.doubleRightWeight);
			} else
			{
				throw new SKM90DataValueException("Invalid Keyset Count "+vKeys.size()+" for Complex Table Item "
						+ this.strItemAccessionId8);
			}
		} else
		{

			boolean unique = false;
			// Only the delimiter "I", in either case, marks the keyset as unique. A null delimiter
			// throws NullPointerException.
			if (delimiter.equalsIgnoreCase("I"))
				unique = true;

			if (this.boolKeysetWeightFlag.booleanValue())
				this.vKeysets.add(new KeySetImpl(this.intScoreMethod
						.intValue(), keySetWeight, unique, vKeys));
			else
				this.vKeysets.add(new KeySetImpl(this.intScoreMethod
						.intValue(), this.doubleRightWeight.doubleValue(),
						unique, vKeys));

		}

	}

	public void setMinResponseCount(int minResponseCount)
	{
		this.intMinResponseCount = new Integer(minResponseCount);
	}

	public void setMaxResponseCount(int maxResponseCount)
	{
		this.intMaxResponseCount = new Integer(maxResponseCount);
	}

	public void setRequiredNumberDecimalPlaces(int numberDecimalPlaces)
	{
		this.intRequiredNumberDecimalPlaces = new Integer(numberDecimalPlaces);
	}

	public void setResponseEditUnique(String responseEditUnique)
	{
		this.boolResponseEditUnique = new Boolean(CommonUtilities
				.convertFlagToBoolean(responseEditUnique));
	}

	public void setResponseDecimalOrFraction(String responseDecimalOrFraction)
	{
		// Both flags are reset first, so a null or unknown code leaves neither decimal nor
		// fraction required. A non-numeric code throws NumberFormatException after the reset.
		this.boolResponseRequiredDecimal = new Boolean(false);
		this.boolResponseRequiredFraction = new Boolean(false);
		if (responseDecimalOrFraction == null)
			return;
		switch (new Integer(responseDecimalOrFraction).intValue()) {
		case 1:
			this.boolResponseRequiredDecimal = new Boolean(true);
			break;
		case 2:
			this.boolResponseRequiredFraction = new Boolean(true);
			break;
		default:
			break;
		}
	}

	public int getKeysetCount()
	{
		return this.intKeySetCount.intValue();
	}

	public boolean isEquivalentMatchMethod()
	{
		return this.boolEquivilentValueFlag.booleanValue();

	}

	public KeySet getKeyset(int keyIndex)

	throws IndexOutOfBoundsException
	{
		// throw exception if keyIndex beyond end of vKeysets

		if (keyIndex >= this.vKeysets.size())
			throw new IndexOutOfBoundsException("Keyset is out of Range");
		else
			return (KeySet) this.vKeysets.elementAt(keyIndex);

	}

	/**
	 * 
	 * @return returns the right weight score associated to an item
	 */
	public double getRightWeight()
	{
		return this.doubleRightWeight.doubleValue();
	}

	/**
	 * 
	 * @return returns the Wrong weight score associated to an item
	 */
	public double getWrongWeight()
	{
		return this.doubleWrongWeight.doubleValue();
	}

	/**
	 * 
	 * @return returns the Omit weight score associated to an item
	 */
	public double getOmitWeight()
	{
		return this.doubleOmitWeight.doubleValue();
	}

	/**
	 * 
	 * @return returns the Not Seen or Not Reached weight score associated to
	 *         an item
	 */
	public double getNotSeenWeight()
	{
		return this.doubleNotReachedWeight.doubleValue();
	}

	/**
	 * 
	 * @return returns the score threshold associated to a
	 *         single-line-complex-table item
	 */
	public double getScoreThreshold()
	{
		// This throws NullPointerException unless a -1 keyset has been added to a type 22 item.
		return this.doubleComplexTableScoreThreshold.doubleValue();
	}

	/**
	 * 
	 * @return returns the constant score associated to a single-line-complex
	 *         table
	 *         item
	 */
	public float getTableConst()
	{
		// The stored Double is narrowed to float, so precision can be lost. This throws
		// NullPointerException unless a -2 keyset was added.
		return this.doubleComplexTableConst.floatValue();
	}

	/**
	 * 
	 * @return returns the response class associated to an item
	 */
	public int getResponseClass()
	{
		// response type 15 is treated as response class 2
		if (this.intResponseType.intValue() == 15)
			return 2;
		else
			return this.intResponseClass.intValue();
	}

	/**
	 * 
	 * @return returns the number of seconds associated to an item
	 */
	public int getResponseSecondsNumber()
	{
		// TO BE DONE
		return 0;
	}

	/**
	 * 
	 * @return returns the response type associated to an item
	 */
	public int getResponseType()
	{
		return this.intResponseType.intValue();
	}

	/**
	 * 
	 * @return returns the scoring method associated to an item
	 */
	public int getScoringMethod()
	{
		return this.intScoreMethod.intValue();
	}

	/**
	 * 
	 * @return returns the required number of decimals associated to a decimal
	 *         type of item, REQUIRED_FRACTION for a fraction type of item,
	 *         otherwise NOT_REQUIRED_DECIMAL_OR_FRACTION
	 */
	public int getDecimalPlaceCount()
	{
		// The decimal flag is checked before the fraction flag. setResponseDecimalOrFraction must
		// have run first or this unboxes null.
		if (this.boolResponseRequiredDecimal.booleanValue())
			return this.intRequiredNumberDecimalPlaces.intValue();
		else if (this.boolResponseRequiredFraction.booleanValue())
			return REQUIRED_FRACTION.intValue();
		else
			// For all Response Types other than DECIMAL
			return NOT_REQUIRED_DECIMAL_OR_FRACTION.intValue();
	}

	/**
	 * 
	 * @return returns the required number of responses associated to an item
	 */
	public int getRequiredRespCount()
	{
		return intMinResponseCount.intValue();
	}

	/**
	 * 
	 * @return returns the maximum score obtainable for an item
	 */
	public double getMaxPoints()
	{
		// TO BE DONE
		return 0.0;
	}

	/**
	 * 
	 * @return if response in to be sorted that returns true otherwise false
	 */
	public boolean isResponseSortAllowed()
	{
		return this.boolSortRule.booleanValue();
	}

	/**
	 * 
	 * @return true of unique otherwise false
	 */
	public boolean isResponseUnique()
	{
		return this.boolResponseEditUnique.booleanValue();
	}

	/**
	 * 
	 * @return true if 11digit item id matches for the current item object
	 * @param itemId11
	 *            the 11 digit item id
	 */
	public boolean isItemId11Equal(String itemId11)
	{
		if (this.strItemAccessionId11.equalsIgnoreCase(itemId11))
			return true;
		else
			return false;
	}

	/**
	 * Returns true if keyset string format is STRING and false if it is RANGE
	 */
	public boolean isKesysetFormatString()
	{
		return this.boolKeysetStringFormat.booleanValue();
	}

	/**
	 * 
	 * @return returns number of syntactically correct responses
	 */
	public int getSyntacticallyCorrectResponseCount()
	{
		return this.intNumberSynCorrectResp.intValue();
	}

	/**
	 * Returns the version # of the Item associated to the
	 * current ScoringKeys object.
	 */
	public int getItemVersion()
	{
		return this.iItemVersion.intValue();
	}

	/**
	 * Returns the EITS/SKM SCM 8 digit accession id for the item associated to
	 * the current ScoringKeys object.
	 */
	public String getItemAccessionId8()
	{
		return this.strItemAccessionId8;
	}

	/**
	 * Returns the EITS/SKM SCM 11 digit accession id for the item associated to
	 * the current ScoringKeys object.
	 */
	public String getItemAccessionId11()
	{
		return this.strItemAccessionId11;
	}

	/**
	 * Method to return the source target weight for Complex Tables.
	 * 
	 * @throws IndexOutOfBoundsException
	 */
	public double getSourceTargetWeight(int sourceIndex, int targtetIndex)
			throws IndexOutOfBoundsException
	{
		// there should one KeySet object
		if (this.vKeysets.size() == 0)
			throw new IndexOutOfBoundsException(
					"Attempt to retrieve Source Target Weight for Item with no Keysets");

		if (this.vKeysets.size() > 1)
			throw new IndexOutOfBoundsException(
					"Attempt to retrieve Source Target Weight for multi Keyset Item");

		// Only a type 22 item holds a ComplexTableKeysetImpl, and it is always the only element.
		if (!(this.vKeysets.elementAt(0) instanceof ComplexTableKeysetImpl))
			throw new IndexOutOfBoundsException(
					"Attempt to retrieve Source Target Weight for non-Complex Table Item");

		// ask the keyset object for the weight of source-target pair.
		return ((ComplexTableKeysetImpl) this.vKeysets.elementAt(0))
				.getRightWeight(sourceIndex, targtetIndex);
	}

	/**
	 * Return the delimeter used with source-target numeric pair keysets.
	 */
	public String getSourceTargetKeyDelimiter()
	{
		// This assumes at least one keyset, so an empty list throws from elementAt.
		return ((KeySet) this.vKeysets.elementAt(0)).getRangeKeyDelimiter();
	}

	/**
	 * Return the keyset value used for threshold score of a single line complex
	 * table item.
	 */
	public static int getCmplxTableThresholdValue()
	{
		return ScoringKeysImpl.cmplxTableThresholdValue.intValue();
	}

	/**
	 * Return the keyset value used for constant score of a single line complex
	 * table item.
	 */
	public static int getCmplxTableConstantValue()
	{
		return ScoringKeysImpl.cmplxTableConstantValue.intValue();
	}

	// returns '0' for False and '1' for True
	public String getKeysetWeightFlag()
	{
		if (this.boolKeysetWeightFlag.booleanValue())
		{
			return "1";
		} else
		{
			return "0";
		}
	}

	public int getScoreCategoryCount()
	{
		// A stored count of 0 is treated as not yet computed and is recalculated each call.
		// getOrigScoreCategoryCount returns the stored value without computing.
		if (this.scoreCategoryCount == null || this.scoreCategoryCount.intValue() == 0)
		{
			// compute the Score Category count.
			this.calcAndSetScoreCategoryCount();
		}
		return this.scoreCategoryCount.intValue();
	}

	public int getOrigScoreCategoryCount()
	{
		if (this.scoreCategoryCount == null)
			return 0;
		else
			return this.scoreCategoryCount.intValue();
	}

	public void setScoreCategoryCount(int scoreCategoryCount)
	{
		this.scoreCategoryCount = new Integer(scoreCategoryCount);
	}

	public void calcAndSetScoreCategoryCount()
	{
		// The calculator is created once and then reused, so keysets added or cleared later may
		// not be reflected in its results.
		if (this.scoreCategoryObj == null)
			this.scoreCategoryObj = new SKMComputeScoreCategories(this);

		int tempScoreCat = this.scoreCategoryObj.getScoreCategoryCount();
		this.scoreCategoryCount = new Integer(tempScoreCat);
	}

	public SKMComputeScoreCategories getScoreCategoryObject()
	{
		if (this.scoreCategoryObj == null)
			this.scoreCategoryObj = new SKMComputeScoreCategories(this);
		return this.scoreCategoryObj;
	}

	public int getUniqKeysetWeightCount()
	{
		if (this.scoreCategoryObj == null)
			this.scoreCategoryObj = new SKMComputeScoreCategories(this);

		Double[] scoreCatWeights = this.scoreCategoryObj
				.getScoreCategoryWeights();
		if (scoreCatWeights != null)

			return scoreCatWeights.length;
		else
			return 0;
	}

	public void clearKeysets()
	{
		// Only the keysets are cleared. The complex table threshold, constant, keyset count and
		// score category values are kept.
		this.vKeysets.clear();
	}

	public void setAccessionId11(String targetItemId)
	{
		// The same 8/3 split and length rule as in the constructor apply here.
		this.strItemAccessionId11 = new String(targetItemId);
		this.strItemAccessionId8 = this.strItemAccessionId11.substring(0, 8);
		this.iItemVersion = new Integer(this.strItemAccessionId11.substring(8,
				11));

	}

	// required decimal or fraction values
	public static final Integer NOT_REQUIRED_DECIMAL_OR_FRACTION = new Integer(
			-99);

	public static final Integer REQUIRED_FRACTION = new Integer(-1);

	// single line complex table keyset values for threshold and constant
	private static final Integer cmplxTableThresholdValue = new Integer(-1);

	private static final Integer cmplxTableConstantValue = new Integer(-2);

}
