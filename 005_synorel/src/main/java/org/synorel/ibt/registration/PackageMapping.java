/*
 * Holds one package's mapping data: a friendly name, a package id, an optional condition code,
 * load and expiration values kept as plain longs, and a list of test set ids. The constructors
 * fill only the scalar fields, and the test set list is supplied separately through its setter.
 */
package org.synorel.ibt.registration;

import java.util.List;

public class PackageMapping implements java.io.Serializable
{
    
    private static final long serialVersionUID = -7823654756558844646L;

    /**
     * No constructor sets this, so it stays null until setTestSetIdList is called.
     */
    private List<String> testSetIdList;

    private String friendlyName;
    private String pkgId;
    private String conditionCode;
    private long loadDate;
    private long expirationDate;


    /**
     * Leaves out the test set list, and puts each field after pkgId on its own tab-indented line.
     */
    @Override
	public String toString() {
		return "PackageMapping: " +
			"pkgId = " + pkgId +
			"\n\tfriendlyName = " + friendlyName +
			"\n\tcondCode = " + conditionCode +
			"\n\tloadDate = " + loadDate +
			"\n\texpirationDate = " + expirationDate;
	}
	

	/**
	 * Leaves every string and the list null and both dates at zero.
	 */
	public PackageMapping(){}

    public PackageMapping(String friendlyName, String pkgId, long loadDate, long expirationDate)
    {
		this.friendlyName = friendlyName;
		this.pkgId = pkgId;

		this.setLoadDate(loadDate);
		this.setExpirationDate(expirationDate);
    }


    /**
     * Same as the four-argument form with the condition code added; the four-argument form leaves
     * the condition code null.
     */
    public PackageMapping(String friendlyName, String pkgId, long loadDate, long expirationDate, 
		    	  String conditionCode)
    {
		this.friendlyName = friendlyName;
		this.pkgId = pkgId;

		this.setLoadDate(loadDate);
		this.setExpirationDate(expirationDate);

		this.setConditionCode(conditionCode);
    }


    public String getFriendlyName()
    {
	return friendlyName;
    }


    public void setFriendlyName(String friendlyName)
    {
	this.friendlyName = friendlyName;
    }



    public String getPkgId()
    {
	return pkgId;
    }


    public void setPkgId(String pkgId)
    {
	this.pkgId = pkgId;
    }


    public String getConditionCode()
    {
	return conditionCode;
    }


    public void setConditionCode(String conditionCode)
    {
	this.conditionCode = conditionCode;
    }


    public long getLoadDate()
    {
	return loadDate;
    }


    public void setLoadDate(long loadDate)
    {
	this.loadDate = loadDate;
    }


    public long getExpirationDate()
    {
	return expirationDate;
    }


    public void setExpirationDate(long expirationDate)
    {
	this.expirationDate = expirationDate;
    }

    /**
     * The test sets (delivery groups) of the package, as the test code map lists them.
     */
    public List<String> getTestSetIdList()
    {
	return testSetIdList;
    }

    public void setTestSetIdList(List<String> testSetIdList)
    {
	this.testSetIdList = testSetIdList;
    }
}
