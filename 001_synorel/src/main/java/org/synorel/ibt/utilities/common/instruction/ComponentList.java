package org.synorel.ibt.utilities.common.instruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;

/**
 * Client instruction to deliver the component list from the server to the client
 */
public class ComponentList extends ClientInstructionBase {
	
	private static final long serialVersionUID = 577387189032218035L;
	
	/**
	 * Holds the data the client uses to build the component list; it may be null.
	 */
	private TestBuilderData testBuilderData; 

	/**
	 * Sets member variable to supplied value.
	 * 
	 * @param testBuilderData
	 *            Test Builder Data to build the Component List
	 */
	public ComponentList(TestBuilderData testBuilderData){
		this.testBuilderData = testBuilderData;
	
	} // ComponentList

	/** @return instruction type 6001 */
	@Override
	public int getType() {
		
		// Client instruction type 6001; client types use the 600x range here, server types the
		// 700x range.
		return (6001);
	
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
        // A null value prints as "null"; otherwise nested lines are indented one tab, and the
        // final newline is added after the trim.
        return "\ttestBuilderData = " +
            (testBuilderData == null ? "null"
                    : testBuilderData.toString().replaceAll("\n", "\n\t").trim()) +
            "\n";
    } // myToString


} // ComponentList
