package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.mst.componentdata.LogStatement;

/**
 * java bean to represent data of Delivery Block.
 * 
 * 
 */
public class DeliveryBlock implements LogStatement, Serializable
{

	private static final long serialVersionUID = -12840747112860008L;

	/**
	 * Delivery Steps
	 */
	private ArrayList<DeliveryStep> deliveryStepList = new ArrayList<DeliveryStep>();

	/**
	 * Get Delivery Steps
	 * 
	 * @return the deliveryStep
	 */
	public ArrayList<DeliveryStep> getDeliveryStep()
	{
		return deliveryStepList;
	}

	/**
	 * Set Delivery Steps
	 * 
	 * @param deliveryStep
	 *            the deliveryStep to set
	 */
	public void setDeliveryStep(ArrayList<DeliveryStep> deliveryStep)
	{
		// The list is stored by reference, so later changes by the caller show up here. Passing
		// null makes addDeliveryStep and getDeliveryStepSize throw.
		this.deliveryStepList = deliveryStep;
	}

	/**
	 * Adds delivery step to list
	 * 
	 * @param deliveryStepList
	 */
	public void addDeliveryStep(DeliveryStep deliveryStepList)
	{
		this.deliveryStepList.add(deliveryStepList);
	}

	/**
	 * Get the list size.
	 * 
	 * @return list size
	 */
	public int getDeliveryStepSize()
	{
		return deliveryStepList.size();
	}

	/**
	 * Get string presentation of DeliveryBlock
	 * 
	 * @return string presentation
	 */
	public String toString()
	{
		return generateLog("");
	}

	/**
	 * Get string presentation of DeliveryBlock
	 * 
	 * @param indent
	 *            provided indentation
	 * @return string presentation
	 */

	public String generateLog(String indent)
	{
		// Steps are logged two spaces deeper than the fields, and the title two spaces shallower,
		// which nests output under a parent log.
		String titleIndent = "";
		if (indent.length() > 2)
		{
			titleIndent = indent.substring(0, indent.length() - 2);
		}
		StringBuffer sf = new StringBuffer(titleIndent).append("Delivery Block:\n");
		if (deliveryStepList.size() > 0)
		{
			for (DeliveryStep ds : deliveryStepList)
			{
				sf.append(ds.generateLog(indent + "  "));
			}
		}
		return sf.toString();
	}

}
