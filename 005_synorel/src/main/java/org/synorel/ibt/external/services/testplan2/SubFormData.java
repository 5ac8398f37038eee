/*
 * Pairs one sub-form code of a package with its delivery group weights. AdminDataService turns
 * each weight into one test config row tagged with this code.
 */
package org.synorel.ibt.external.services.testplan2;

import java.util.List;

public class SubFormData
{
	private String subFormCode;

	private List<WeightData> weightData;

	private SubFormData()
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

	public List<WeightData> getWeightData()
	{
		return weightData;
	}

	public void setWeightData(List<WeightData> weightData)
	{
		this.weightData = weightData;
	}
}
