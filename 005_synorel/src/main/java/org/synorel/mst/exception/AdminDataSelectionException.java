/*
 * Checked exception for a failed assembler unit selection. Besides the message and cause, it can
 * carry the AssemblerUnitSelection and AssemblerUnitGroup that were in effect when it was thrown.
 * Both stay null unless their setters are called, and ACDCellValidation reads both to build its
 * error text.
 */
package org.synorel.mst.exception;

import org.synorel.mst.cache.AssemblerUnitGroup;
import org.synorel.mst.componentdata.AssemblerUnitSelection;

public class AdminDataSelectionException extends Exception {
	private static final long serialVersionUID = -6829426340789099741L;

	private AssemblerUnitSelection auSel;
	private AssemblerUnitGroup aug;
	
	public AdminDataSelectionException(String msg){
		super(msg);
	}
	
	public AdminDataSelectionException(Exception e){
		super(e);
	}
	
	public AdminDataSelectionException(String msg, Exception e){
		super(msg, e);
	}
	
	public AssemblerUnitSelection getAssemblerUnitSelection(){
		return auSel;
	}

	public void setAssemblerUnitSelection(AssemblerUnitSelection auSel){
		this.auSel = auSel;
	}

	public AssemblerUnitGroup getAUG(){
		return aug;
	}

	public void setAUG(AssemblerUnitGroup aug){
		this.aug = aug;
	}
	
}
