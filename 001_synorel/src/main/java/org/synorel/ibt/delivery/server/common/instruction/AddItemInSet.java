/*
 * Server instruction of type 5009 that carries one CatItemData; ServerInstructionBase2 stamps its
 * timestamp when it is constructed.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;

public class AddItemInSet extends ServerInstructionBase2
{
	private static final long serialVersionUID = -8648794958700579441L;
	private CatItemData catItemData;
	public AddItemInSet(CatItemData catItemData)
	{
		this.catItemData = catItemData;
	}
	public int getType()
	{
		return 5009;
	}
	public String myServerInstructionToString()
	{
		// Puts a tab after each newline in the item's text, then trims it. For example, "a\nb"
		// yields "\tcatItemData = a\n\tb\n", and a null item prints as null.
		return     "\tcatItemData = " + (catItemData == null ? "null" : catItemData.toString().replaceAll("\n","\n\t").trim()) 	+ "\n"	;
	}
	public CatItemData getCatItemData()
	{
		return catItemData;
	}
}
