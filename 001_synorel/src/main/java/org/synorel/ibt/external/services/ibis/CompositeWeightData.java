/*
 * Holds a delivery group's name and weight as strings and copies them into the ibis client's
 * CompositeWeightData; CompositeSubFormData calls this conversion once per list element.
 */
package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;

public class CompositeWeightData implements Serializable
{
	private static final long serialVersionUID = 5680863632055345803L;

	private String deliveryGroupName;

	private String deliveryGroupWeight;

	/**
	 * Private like its parent's, so creation has to go through reflection.
	 */
	private CompositeWeightData()
	{

	}

	public String getDeliveryGroupName()
	{
		return deliveryGroupName;
	}

	public void setDeliveryGroupName(String deliveryGroupName)
	{
		this.deliveryGroupName = deliveryGroupName;
	}

	public String getDeliveryGroupWeight()
	{
		return deliveryGroupWeight;
	}

	public void setDeliveryGroupWeight(String deliveryGroupWeight)
	{
		this.deliveryGroupWeight = deliveryGroupWeight;
	}

	/**
	 * Both values are copied unchanged; the weight stays text and is neither parsed nor checked.
	 */
	public org.synorel.ibt.external.clients.ibis.CompositeWeightData convertIBISFormat()
	{
		org.synorel.ibt.external.clients.ibis.CompositeWeightData ibisData = new org.synorel.ibt.external.clients.ibis.CompositeWeightData();
		ibisData.setDeliveryGroupName(this.deliveryGroupName);
		ibisData.setDeliveryGroupWeight(this.deliveryGroupWeight);
		return ibisData;
	}

}
