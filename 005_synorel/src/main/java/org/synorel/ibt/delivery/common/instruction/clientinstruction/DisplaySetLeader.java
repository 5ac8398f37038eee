package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.List;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.util.str.StringHelper;

/**
 * Set leader instruction. It is processed once, logs events 21 and 22, and holds an ordered list
 * of buttons.
 */
public class DisplaySetLeader extends Displayable implements Indexical, LogEventInstruction {
    private static final long serialVersionUID = 6911458635297552076L;
    private String componentID;
    private int index;
    private boolean autoDismiss;
    private boolean setLeaderScrollChecked;
    private ArrayList<ButtonAttributes> setLeaderButtons;
    
    private boolean keepTestToolsVisible = false;

	public DisplaySetLeader(String tempComponentID, int index) {
	    componentID = tempComponentID;
	    this.index = index;
	this.setToBeProcessedOnce(true);
	    // The list exists only through this constructor. After the no-argument constructor, the
	    // button methods throw NullPointerException.
	    setLeaderButtons = new ArrayList<ButtonAttributes>();
	}
	public DisplaySetLeader() {
	}
	public int getType() {
		return 1039;
	}
	public int getStartedInstructionLogEvent() {
	    return 21;
	}
	public int getFinishedInstructionLogEvent() {
	    return 22;
	}
	public String getLogComponentID() {
	    return componentID;
	}
	public String getComponentID() {
		return componentID;
	}
	public int getIndex() {
	    return index;
	}
	/**
	 * Getter for property autoDismiss.
	 * @return Value of property autoDismiss.
	 */
	public boolean isAutoDismiss() {
		return autoDismiss;
	}
	/**
	 * Setter for property autoDismiss.
	 * @param autoDismiss New value of property autoDismiss.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

    /**
     * Rejects null, so every element of the list is non-null.
     */
    public void addSetLeaderButton(ButtonAttributes attributes) {
        if(attributes == null) {
            throw new IllegalArgumentException("Attempt to add a " +
                    "null set leader button");
        }
    	setLeaderButtons.add(attributes);
    }
    
    /**
     * @param attributes the array of items to add
     */
    public void addAllSetLeaderButtons(ButtonAttributes[] attributes) {
        if(attributes == null) {
            throw new IllegalArgumentException("Attempt to add a null array" +
                    " of set leader buttons");
        }

        for(ButtonAttributes button : attributes) {
            addSetLeaderButton(button);
        }
    }    
    
    /**
     * @return a copy of the set leader buttons as an array
     */
    public ButtonAttributes[] getSetLeaderButtons() {
        // The caller gets a new array. Changing it does not alter the stored list, though the
        // ButtonAttributes objects are shared.
        ButtonAttributes[] list = new ButtonAttributes[setLeaderButtons.size()];
        return setLeaderButtons.toArray(list);
    }
    
    /** Remove the button at the given index */
    public void removeButton(int index) {
        if(index < setLeaderButtons.size()) {
            this.setLeaderButtons.remove(index);
        }
    }
	
	/**
	 * Getter for property setLeaderScrollChecked.
	 * @return Value of property setLeaderScrollChecked.
	 */
	public boolean isSetLeaderScrollChecked() {
		return setLeaderScrollChecked;
	}	
	/**
	 * Setter for property setLeaderScrollChecked.
	 * @param setLeaderScrollChecked New value of property setLeaderScrollChecked.
	 */
	public void setSetLeaderScrollChecked(boolean setLeaderScrollChecked) {
		this.setLeaderScrollChecked = setLeaderScrollChecked;
	}	

	public boolean isKeepTestingToolsVisible() {
		return this.keepTestToolsVisible;
	}

	public void setKeepTestingToolsVisible(boolean keepTestToolsVisible) {
		this.keepTestToolsVisible = keepTestToolsVisible;
	}
	
	
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();		
		xmlBuffer.append("\t").append("componentID = " + componentID).append("\n");
		xmlBuffer.append("\t").append("index = " + index).append("\n");
		xmlBuffer.append("\t").append("autoDismiss = " + autoDismiss).append("\n");
		xmlBuffer.append("\t").append("setLeaderScrollChecked = " + setLeaderScrollChecked).append("\n");
		// The label says "Enabled" while the field and accessors say "Visible"; anything that
		// parses this output depends on the label text.
		xmlBuffer.append("\t").append("keepTestingToolsEnabled = " + keepTestToolsVisible).append("\n");
        xmlBuffer.append("\t").append(StringHelper.listToString("setLeaderButtons", this.setLeaderButtons)).append("\n");
		xmlBuffer.append(super.myToString()).append("\n");
		return xmlBuffer.toString();
	}
	/** 
	 * Should this class be treated as a Log Event Instruction
	 * Implementation of LogEventInstruction interface
	 */
	public void setLogEventInstType() {this.setLogEventInst(true);}

    /** The component ids of the items of the set this set leader leads. */
    private List<String> setMemberList;

    public List<String> getSetMemberList() {
        return setMemberList;
    }

    public void setSetMemberList(List<String> setMemberList) {
        this.setMemberList = setMemberList;
    }
}
