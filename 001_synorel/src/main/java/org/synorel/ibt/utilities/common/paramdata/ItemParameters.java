/*
 * Serializable holder for one item's key parts, section id, item table id and an operational flag.
 * All of it is read and written through plain accessors with no checks, and each field stays null
 * or false until its setter runs.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

public class ItemParameters implements Serializable
{
	private static final long	serialVersionUID	= 2376102034209379967L;
	private String[]			itemKey;
	private String				sectionId;
	private String				itemTableId;
	private boolean				isOperational;

	public boolean isOperational()
	{
		return isOperational;
	}

	public void setOperational(boolean isOperational)
	{
		this.isOperational = isOperational;
	}

	public String getItemTableId()
	{
		return itemTableId;
	}

	public void setItemTableId(String itemTableId)
	{
		this.itemTableId = itemTableId;
	}

	public String getSectionId()
	{
		return sectionId;
	}

	public void setSectionId(String sectionId)
	{
		this.sectionId = sectionId;
	}

	public String[] getItemKey()
	{
		return itemKey;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getItemKey.
	 */
	public void setItemKey(String[] itemKey)
	{
		this.itemKey = itemKey;
	}

}
