/*
 * Holds one package from a submitted admin request: its name, its status and its sub-form data.
 * AdminDataService requires the name to be exactly 23 characters and the status to equal
 * Certified, ignoring case.
 */
package org.synorel.ibt.external.services.testplan2;

import java.util.List;

public class Entry
{
	private String packageName;

	private String packageStatus;

	private List<SubFormData> subFormData;

	private Entry()
	{
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getPackageStatus()
	{
		return packageStatus;
	}

	public void setPackageStatus(String packageStatus)
	{
		this.packageStatus = packageStatus;
	}

	public List<SubFormData> getSubFormData()
	{
		return subFormData;
	}

	public void setSubFormData(List<SubFormData> subFormData)
	{
		this.subFormData = subFormData;
	}
}
