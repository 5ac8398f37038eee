package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * Registration system data. The data includes 
 * Registration system identifier, description and url.
 * 
 */
public class RegSysData implements Serializable
{
    private static final long serialVersionUID = 5986401171558676142L;

	private String regSysId;
	private String description;
	private String url;

	public RegSysData(String regSysId, String description, String url)
	{
		this.regSysId = regSysId;
		this.description = description;
		this.url = url;
	}

	/**
	 * @return the regSysId
	 */
	public String getRegSysId()
	{
		return regSysId;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	@Override
	public String toString()
	{
		// Prints the description before the id, for example "Main - R1"; a null field prints as
		// "null".
		return description + " - " + regSysId;
	}
}
