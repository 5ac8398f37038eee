/*
 * Extends the generic response parse with the attributes of item_response_information: the edit
 * mode and an optional minimum and maximum value. Reading either bound marks the response as
 * timed.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class OrderMatchResponse extends Response
{
	/**
	 * Stays -1 when the edit attribute is absent or its value is neither 2357 nor 2358; otherwise
	 * it becomes 8001 or 8002.
	 */
	private int editValue = -1;
	private int minValue;
	private int maxValue;
	private boolean timed = false;
	
	
	public OrderMatchResponse( ItemNode iResponseNode, ItemNode iModelNode, int iContentWidth, int iResponseOrdinal) throws Exception
	{
		updateData(iResponseNode, iContentWidth, iResponseOrdinal);
	}

	
	public void updateData(ItemNode iNode, int iContentWidth, int iResponseOrdinal) throws Exception
	{
		// The base parse runs first, and the node state is then saved so that moving to
		// item_response_information does not change the caller's position.
		super.updateData(iNode, iContentWidth, iResponseOrdinal);
 
		iNode.pushState();
		iNode.setCurrentTag("item_response_information");
		
		iNode.setItemAttrib();

		for (ItemAttribute iAttribute = iNode.getFirstAttribute(); iAttribute!= null; iAttribute = iNode.getNextAttribute())
		{
			switch (iAttribute.getTagType())
			{
				case 2356:
					switch (iAttribute.getValueTagType())
					{
						case 2357:
							editValue = 8001;
							break;
						case 2358:
							editValue = 8002;
							break;
					}
					break;
				// Either bound on its own is enough to set timed.
				case 4024:
					this.minValue = iAttribute.getIntValue();
					this.timed = true;
					break;
				case 4025:
					this.maxValue = iAttribute.getIntValue();
					this.timed = true;
						break;
			}
		}
		
		iNode.popState();
	}

	public int getEditValue()
	{
		return editValue;
	}
	

	public boolean isTimed()
	{
		return timed;
	}
}
