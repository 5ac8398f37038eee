/*
 * Base class for instructions that show something. It holds the UIData and a displayed flag, which
 * subclasses print through super.myToString.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.UIData;

public abstract class Displayable extends  ClientInstructionBase {
    	
    private UIData uiData;
    private boolean displayed;
    private boolean displayable = true;

    public void setUIData(UIData uiData) {
        this.uiData = uiData;
    }
	
    public UIData getUIData() {
		return uiData;
	}
    
    public boolean isDisplayed() {
		return displayed;
	}
    
    public void setDisplayed(boolean display) {
		this.displayed = display;
	}
	
	public String myToString(){
	    StringBuffer xmlBuffer = new StringBuffer();
	    xmlBuffer.append("\t" + "displayed = " + displayed +"\n");
	    // Leaves off the trailing newline, so each subclass appends "\n" after calling this
	    // method.
	    xmlBuffer.append("\t" + "uiData = " + (getUIData() == null ? "null" : getUIData().toString().replaceAll("\n", "\n\t").trim()));

	    return xmlBuffer.toString();
	} 
	
}
