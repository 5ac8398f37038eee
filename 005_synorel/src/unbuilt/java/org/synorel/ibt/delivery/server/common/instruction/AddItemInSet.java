package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;

/**
 * This instruction tells the server to add catItemData to the item set
 */

public class AddItemInSet extends ServerInstructionBase2 {

	private static final long serialVersionUID = -8648794958700579441L;
	/**
	 * May be null; the string form prints "null" instead of failing.
	 */
	private CatItemData catItemData;

	/**
	 * 
	 * @param catItemData
	 */
	public AddItemInSet(CatItemData catItemData) {
		super();
		this.catItemData = catItemData;
	}

	@Override
	public int getType() {
		// Fixed type code that identifies this instruction; it must stay distinct from the other
		// instruction codes.
		return 5009;
	}

	@Override
	public String myServerInstructionToString() {
		StringBuffer buff = new StringBuffer();
		// Nested newlines gain a tab so multi-line item data stays indented under this field.
		buff.append("\tcatItemData = " + ((this.catItemData == null) ? "null" : this.catItemData.toString().replaceAll("\n", "\n\t").trim()) + "\n");
		return(buff.toString());
	}

	/**
	 * Get the catItemData
	 * @return catItemData
	 */
	public CatItemData getCatItemData() {
		return catItemData;
	}
	
}
