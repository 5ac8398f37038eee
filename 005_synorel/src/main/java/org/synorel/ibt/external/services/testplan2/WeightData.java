/*
 * Names one delivery group and gives its weight as text. AdminDataService checks the text's length
 * and decimal places, then parses it with Double.parseDouble into a test config weight.
 */
package org.synorel.ibt.external.services.testplan2;

public class WeightData
{

	private String deliveryGroupName;

	private String deliveryGroupWeight;

	private WeightData()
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

}
