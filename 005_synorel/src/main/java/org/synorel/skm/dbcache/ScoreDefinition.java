package org.synorel.skm.dbcache;

import java.util.Vector;

import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * Class interface implements a score definitions
 */

public interface ScoreDefinition 
{
    /**
     * Format of the reported score result.
     */
    public static final String REPORTED_SCORERESULT_FORMAT = "NN.DD";
    /**
     * Rounding type codes are strings, so compare them with equals.
     */
    public static final String	NOROUNDING_OPERATION	= "0";		// Rounding types
    public static final String ROUNDING_OPERATION 		= "1";
    public static final String TRUNCATE_OPERATION 		= "2";
    
    /** verifies that the startTestUnitId equals to started test unit.
     */
	abstract public boolean isComponentIdEqual(String startTestUnitIdq);

    /** set calculate score off, so no one else will try to calculate.
     */
	abstract public void setCalculateScoreOff();

    /** get dependency array
     */
	public abstract Vector getDependencyID23s(String scoreOrForm);

	/** Get Parameter Order
	 */
    abstract public int getComponentParameterOrder(String id23_8)
    											throws SKM90DataNotFoundException;

	/** get component parameter Id23.
	 */
    abstract public String getComponentParameterId23 (int ordinalNumber);

	/** get all component parameters.
	 */
    abstract public String[] getComponentId23Parameters();

	/** get constant parameter by ordinal number.
	 */
    abstract public String getConstantParameter(int ordinalNumber)
    											throws SKM90DataNotFoundException;

    /** check if collections match
     */
	abstract public boolean isCollectionEqual(String id23_4);

	/** this is my child.
	 */
    abstract public boolean isThisScoreID23AChild (String grandParent);

    /** Score is legacy
     */
    abstract public boolean isLegacyScoreSpec();

    /** check for minimum item response count.
     */
    abstract public int getMinItemResponseCount();

    /** get table count.
     */
    abstract public int getMinTableCount();

    /** Get score component Id23.
     */
    abstract public String getComponentId23();

    /** Get User Score Id3.
     */
    abstract public String getUserScoreId3();

    /** Get User Score Component Name.
     */
    abstract public String getUserScoreName();

    /** Get User Score Description
     */
    abstract public String getUserScoreDescription();

    /** Get Score Operation Class name.
     */
    abstract public String getScoreOperationClassName();

    /** Get Test Event trigger id3.
     */
    abstract public String getTestEventTrigger();

    /** Checks the score to see if it is primary or not
     */
    abstract public boolean getPrimaryScore ();

    /** check to see if score can have NULL value.
     */
    abstract public boolean getNullScoreReportable();

    /** Get Report Print
     */
    abstract public boolean getReportScorePrint();

    /** Get report score screen
     */
    abstract public boolean getReportScoreScreen();

    /** Get Report exception
     */
    abstract public boolean getReportScoreException();

    /** Get AISTheta score
     */
    abstract public boolean getAISThetaScore();

    /** Get Trigger Index
     */
    abstract public int getTriggerIndex();

    /** Is Score triggered on item event.
     */
    abstract public boolean isScoreTriggeredOnItemEvent();

	/**
	 * Rounding type; expected to be one of the operation codes above.
	 */
	abstract public String getRoundType();
	abstract public String getRoundCode();

	abstract public String getRoundFormatCode();
	
	abstract public String getPkgLock();

}
