package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.InstructionBase;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;

/**
 * A typed group of client instructions. Enabled and execute-once settings set on the group are
 * pushed down to each contained instruction.
 */
public class InstructionGroup implements Serializable {

	public static final int GROUP_TYPE_TEST_DIRECTION = 1;
	public static final int GROUP_TYPE_SECTION_DIRECTION = 2;
	public static final int GROUP_TYPE_PLAYBACK_DIRECTION = 3;
	public static final int GROUP_TYPE_RECORD_DIRECTION = 4;
	public static final int GROUP_TYPE_SET_LEADER = 5;
	public static final int GROUP_TYPE_SET_DIRECTION = 6; 
	public static final int GROUP_TYPE_GROUP_DIRECTION = 7;
	public static final int GROUP_TYPE_GIS = 8;
	public static final int GROUP_TYPE_MESSAGE = 9;
	public static final int GROUP_TYPE_ITEM = 10;

	private static final long serialVersionUID = -7439323902062827529L;
	private int groupType;
	private int itemIndex;
	private int startInstIndex;
	private int endInstIndex;
	/**
	 * Groups start enabled. This default is not pushed to instructions until setEnabled is called.
	 */
	private boolean isEnabled = true;
	private boolean isExecuteOnce;
	// all instructions contained in this group
	private ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>(); 
	// flag to indicate if this is reset or not in recovery 
	private boolean isResetInRecovery; 
	
	public InstructionGroup(int groupType) {
		this.groupType = groupType;
	}
	
	public void addInstruction(ClientInstruction inst){
	    // Nulls are dropped so loops over instList never see a null element.
	    if (inst == null) return;
	    
		instList.add(inst);
	}
	
	/**
	 * Returns the live list, not a copy. Changes by callers affect this group.
	 */
	public ArrayList<ClientInstruction> getInstructionList(){
		return instList;
	}
	
	/**
	 * @return Returns the groupType.
	 */
	public int getGroupType() {
		return groupType;
	}
	
	/**
	 * @return Returns the itemIndex.
	 */
	public int getItemIndex() {
		return itemIndex;
	}
	/**
	 * @param itemIndex The itemIndex to set.
	 */
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}
	
	/**
	 * @return Returns the startInstIndex.
	 */
	public int getStartInstructionIndex(){
		return startInstIndex;
	}
	
	/**
	 * @param startInstIndex The startInstIndex to set.
	 */
	public void setStartInstIndex(int startInstIndex){
		this.startInstIndex = startInstIndex;
	}
	
	/**
	 * @return Returns the endInstIndex.
	 */
	public int getEndInstIndex() {
		return endInstIndex;
	}
	
	/**
	 * @param endInstIndex The endInstIndex to set.
	 */
	public void setEndInstIndex(int endInstIndex) {
		this.endInstIndex = endInstIndex;
	}
	
	/**
	 * @return Returns the isExecuteOnce.
	 */
	public boolean isExecuteOnce() {
		return isExecuteOnce;
	}
	
	/**
	 * @param isExecuteOnce The isExecuteOnce to set.
	 */
	public void setExecuteOnce(boolean isExecuteOnce) {
		// Only instructions present now are updated. Ones added later keep their own setting. Each
		// one is cast to InstructionBase, so an instruction of another type throws
		// ClassCastException.
		this.isExecuteOnce = isExecuteOnce;
		
		//set each instruction also
		for (ClientInstruction inst : instList){
			((InstructionBase) inst).setToBeProcessedOnce(isExecuteOnce);
		}
	}
	
	/**
	 * @return Returns the isEnabled.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}
	
	/**
	 * @param isEnabled The isEnabled to set.
	 */
	public void setEnabled(boolean isEnabled) {
		// Propagates only to instructions already in the list.
		this.isEnabled = isEnabled;
		
		//set each instruction also
		for (ClientInstruction inst : instList){
			inst.setEnabled(isEnabled);
		}
	}	
	
	/**
	 * @return Returns the isResetInRecovery.
	 */
	public boolean isResetInRecovery() {
		return isResetInRecovery;
	}
	
	/**
	 * @param resetInRecovery The isResetInRecovery to set.
	 */
	public void setResetInRecovery(boolean resetInRecovery) {
		this.isResetInRecovery = resetInRecovery;
	}
	
	/**
	 * Returns the first Displayable in insertion order, or null if there is none.
	 */
	public ClientInstruction getDisplayInstruction(){
		
		//go through each inst to find a display instruction
		for (ClientInstruction inst : instList){
			if (inst instanceof Displayable)
				return inst;
		}
		return null;
	}
	
	public String toString(){
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\tType = "); sbuf.append(groupType); sbuf.append("\n");
		sbuf.append("\tEnabled = "); sbuf.append(isEnabled); sbuf.append("\n");
		sbuf.append("\tProcessed Once = "); sbuf.append(isExecuteOnce); sbuf.append("\n");
		sbuf.append("\tStart Index = "); sbuf.append(startInstIndex); sbuf.append("\n");
		sbuf.append("\tEnd Index = "); sbuf.append(endInstIndex);
		
		return sbuf.toString();
	}
	
}
