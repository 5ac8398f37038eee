/*
 * Server instruction of type 7006 that carries one item component id and its score. Both values
 * are set only by the constructor and read back through getters, so an instance never changes
 * after it is built.
 */
package org.synorel.ibt.utilities.common.instruction;

import java.math.BigDecimal;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;

public class SetItemScore extends ServerInstructionBase {
	private static final long serialVersionUID = -7859659305016850907L;

	private String itemCompId; 
	private BigDecimal scoreValue; 

	public SetItemScore(String itemCompId, BigDecimal scoreValue) {
		this.itemCompId = itemCompId; 
		this.scoreValue = scoreValue; 
	}

    /** @return instruction type 7006 */
    @Override
    public int getType()
    {
        return 7006;
    } // getType
    
    public String getItemCompId(){
    	return itemCompId; 
    }

    public BigDecimal getScoreValue(){
    	return scoreValue; 
    }
    
    /**
     * Returns string representation of current status.
     *
     * @return string rep
     */
    public String myServerInstructionToString()
    {
        // Null fields print as the text null. The score uses BigDecimal's own toString, so its
        // scale is kept, and a score of 1.50 prints as 1.50.
        return ("\titemCompId = " + itemCompId + "" +
        	    "\n\tscoreValue = " + scoreValue + 
        	    "\n");
    } // myServerInstructionToString

}
