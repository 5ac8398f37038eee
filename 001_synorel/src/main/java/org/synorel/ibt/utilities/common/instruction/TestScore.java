package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;
import org.synorel.util.str.StringHelper;

/**
 * Client instruction to deliver the test score from the server to the client
 */

public class TestScore extends ClientInstructionBase {
	
	private static final long serialVersionUID = 3433964450930286334L;
	
	/**
	 * The array reference is stored and returned directly, so outside changes to it show through.
	 */
	private SKMScoreData[] testScore; 

	/**
	 * Sets member variable to supplied value.
	 * 
	 * @param testScore test score data
	 */
	public TestScore(SKMScoreData[] testScore){
		this.testScore = testScore;
	
	} // TestScore

	/** @return instruction type 6004 */
	@Override
	public int getType() {
		
		return (6004);
	
	} // getType

	public SKMScoreData[] getTestScore(){
		return testScore; 
	} 
	
	/**
	 * Returns string representation of current status.
	 * 
	 * @return string rep
	 */
    public String myToString()
    {
        // StringHelper formats the labelled array.
        return "\t" +
            StringHelper.arrayToString("testScore", testScore) +
            "\n";
    } // myToString
} // TestScore
