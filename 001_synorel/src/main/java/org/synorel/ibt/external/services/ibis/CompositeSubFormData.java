/*
 * Holds a sub-form code and its delivery-group weights, and converts them into the matching ibis
 * client type; convertIBISFormat hands each weight element to
 * CompositeWeightData.convertIBISFormat.
 */
package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;
import java.util.List;

public class CompositeSubFormData implements Serializable
{

	private static final long serialVersionUID = 5746218128543375019L;

	private String subFormCode;

	private List<CompositeWeightData> compositeWeightData;

	/**
	 * Private, so outside code cannot call it directly and instances have to be created
	 * reflectively.
	 */
	private CompositeSubFormData()
	{

	}

	public String getSubFormCode()
	{
		return subFormCode;
	}

	public void setSubFormCode(String subFormCode)
	{
		this.subFormCode = subFormCode;
	}

	public List<CompositeWeightData> getCompositeWeightData()
	{
		return compositeWeightData;
	}

	public void setCompositeWeightData(List<CompositeWeightData> compositeWeightData)
	{
		this.compositeWeightData = compositeWeightData;
	}

	public org.synorel.ibt.external.clients.ibis.CompositeSubFormData convertIBISFormat()
	{
		org.synorel.ibt.external.clients.ibis.CompositeSubFormData ibisData = new org.synorel.ibt.external.clients.ibis.CompositeSubFormData();
		ibisData.setSubFormCode(this.subFormCode);
		// The array is sized from the list and filled in the same order, so element i of the
		// result is converted element i; the list must be non-null, and an empty list gives an
		// empty array.
		org.synorel.ibt.external.clients.ibis.CompositeWeightData[] weightData = new org.synorel.ibt.external.clients.ibis.CompositeWeightData[compositeWeightData
				.size()];
		for (int i = 0; i < compositeWeightData.size(); i++)
		{
			weightData[i] = compositeWeightData.get(i).convertIBISFormat();
		}
		ibisData.setCompositeWeightData(weightData);
		return ibisData;
	}
}
