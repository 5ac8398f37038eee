/*
 * Wraps the list of Entry items sent as the packages parameter of submitAdminData.
 */
package org.synorel.ibt.external.services.testplan2;

import java.util.List;

public class Packages
{
	private List<Entry> entry;

	public Packages()
	{
	}

	public List<Entry> getEntry()
	{
		return entry;
	}

	public void setEntry(List<Entry> entry)
	{
		this.entry = entry;
	}
}
