/*
 * Holds an item reference, an interactive id, a vector of target text data and a selected flag on
 * top of InstructionBase's task, child vector and bookmark. All values come from the constructor
 * and are read through getters.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

public class InsertTextTargetData extends InstructionBase
{
	private String strItemRef;
	private String strInteractiveID;
	private String strTargetText;

	private Vector vTargetTextData;
	
	private boolean bSelected;

	public InsertTextTargetData(int i, Vector vector, String strItemRef,
			String strInteractiveID, Vector vTargetTextData, boolean bSelected, String s)
	{
		// The last argument becomes the bookmark string kept by InstructionBase.
		super(i, vector, s);
	
		this.strItemRef = strItemRef;
		this.strInteractiveID = strInteractiveID;
		this.vTargetTextData = vTargetTextData;
		this.bSelected = bSelected;
	}

	public String getInteractiveID()
	{
		return strInteractiveID;
	}

	public String getItemRef()
	{
		return strItemRef;
	}

	public Vector getTextData()
	{
		return vTargetTextData;
	}

	/**
	 * Package-private, so only classes in this package can read the selected flag.
	 */
	boolean isSelected()
	{
		return bSelected;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o )
	{
		if (this == o) return true;
		if (!(o instanceof InsertTextTargetData)) return false;
		if (!super.equals(o)) return false;

		final InsertTextTargetData insertTextTargetData = (InsertTextTargetData) o;

		// Adds the selected flag and the reference fields to InstructionBase's check of task and
		// children; the bookmark takes no part at either level.
		if (bSelected != insertTextTargetData.bSelected) return false;
		if (strInteractiveID != null ? !strInteractiveID.equals(insertTextTargetData.strInteractiveID) : insertTextTargetData.strInteractiveID != null) return false;
		if (strItemRef != null ? !strItemRef.equals(insertTextTargetData.strItemRef) : insertTextTargetData.strItemRef != null) return false;
		if (strTargetText != null ? !strTargetText.equals(insertTextTargetData.strTargetText) : insertTextTargetData.strTargetText != null) return false;
		if (vTargetTextData != null ? !vTargetTextData.equals(insertTextTargetData.vTargetTextData) : insertTextTargetData.vTargetTextData != null) return false;

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{		return 31 * super.hashCode() + (strItemRef != null ? strItemRef.hashCode() : 0);
	}
}
