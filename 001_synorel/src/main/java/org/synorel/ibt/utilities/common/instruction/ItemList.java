package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;

/**
 * Client instruction to deliver the item list from the server to the client
 */
public class ItemList extends ClientInstructionBase {
	
	private static final long serialVersionUID = -7328141309398185856L;
	
	/**
	 * The same data type as ComponentList carries, told apart only by its type code.
	 */
	private TestBuilderData testBuilderData; 

	/**
	 * Sets member variable to supplied value.
	 * 
	 * @param testBuilderData Test Builder Data to build the Item List
	 */
	public  ItemList(TestBuilderData testBuilderData){
		this.testBuilderData = testBuilderData;
	
	} // ItemList

	/** @return instruction type 6002 */
	@Override
	public int getType() {
		
		// Client instruction type 6002; the receiver relies on it to read this as an item list
		// rather than a component list.
		return (6002);
	
	} // getType

	public TestBuilderData getTestBuilderData(){
		return testBuilderData; 
	} 
	   
	/**
	 * Returns string representation of current status.
	 * 
	 * @return string rep
	 */
    public String myToString()
    {
        // Nested lines get an extra tab so the output lines up under this instruction's header.
        return "\ttestBuilderData = " +
            (testBuilderData == null ? "null"
                    : testBuilderData.toString().replaceAll("\n", "\n\t").trim()) +
            "\n";
    } // myToString


} // ItemList
