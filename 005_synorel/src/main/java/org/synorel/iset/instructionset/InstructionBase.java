/*
 * Root of the instruction tree: each node carries a task number, a vector of child instructions
 * and an optional bookmark string, all final. Equality and hashing use the task and the children,
 * and Vector.equals calls each child's equals in order, so comparing two nodes walks their whole
 * subtrees.
 */
package org.synorel.iset.instructionset;

import java.io.Serializable;
import java.util.Vector;

public class InstructionBase implements Serializable, DisplayConstants
{
	private static final long serialVersionUID = 4804778261228351833L;

	private final int nInstructionTask;
	private final Vector<InstructionBase> vInstructionData;
	private final String bookMarkString;

	public InstructionBase()
	{
		this.nInstructionTask = 0;
		this.vInstructionData = new Vector<InstructionBase>();
		this.bookMarkString = null;    
	}

	public InstructionBase(int nInstructionTask, Vector vInstructionData, String strBookmark)
	{
		this.nInstructionTask = nInstructionTask;
		// The vector is stored as passed, so later changes the caller makes to it show through
		// getInstructionData; nothing here checks that its elements are InstructionBase objects.
		this.vInstructionData = vInstructionData;
		this.bookMarkString = strBookmark;
	}

	public Vector getInstructionData()
	{
		return vInstructionData;
	}

	public int getInstructionTask()
	{
		return nInstructionTask;
	}

	public String getBookMarkString()
	{
		return bookMarkString;
	}

	/**
	 * Returns true if this object has the same values as the specified object.
	 */
	public boolean equals(Object o)
	{
		if(this == o) return true;

		if (!(o instanceof InstructionBase)) return false;

		final InstructionBase instructionBase = (InstructionBase) o;

		// The bookmark string is not compared, so nodes that differ only in bookmark count as
		// equal.
		if ( nInstructionTask != instructionBase.nInstructionTask ) return false;

		if ( vInstructionData != null )
		{
			return vInstructionData.equals( instructionBase.vInstructionData );
		}
		else
		{
			return instructionBase.vInstructionData == null;
		}
	}

	/*
	 * Hash code derived from the task number and child vector, matching equals
	 */
	public int hashCode()
	{
		return 31 * nInstructionTask + ( vInstructionData != null ? vInstructionData.hashCode() : 0 );
	}
}
