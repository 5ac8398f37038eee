/*
 * Holds, for one cache proxy id and site code, a map from URL to logged certificate text. The
 * constructor and setter store the caller's Hashtable reference itself, so later changes to that
 * map show here. No serialVersionUID is declared, so Java derives one from the class shape.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class CacheProxyLoggedCertificates implements Serializable
{
	private String cpId;
	private String siteCode;
	// URL -> logged certificates
	private Hashtable<String, String> loggedCertificates;

	public CacheProxyLoggedCertificates(String cpId, String siteCode, Hashtable<String, String> loggedCertificates)
	{
		this.cpId = cpId;
		this.siteCode = siteCode;
		this.loggedCertificates = loggedCertificates;
	}

	public String getCpId()
	{
		return cpId;
	}

	public void setCpId(String cpId)
	{
		this.cpId = cpId;
	}

	public String getSiteCode()
	{
		return siteCode;
	}

	public void setSiteCode(String siteCode)
	{
		this.siteCode = siteCode;
	}

	public Hashtable<String, String> getLoggedCertificates()
	{
		return loggedCertificates;
	}

	public void setLoggedCertificates(Hashtable<String, String> loggedCertificates)
	{
		this.loggedCertificates = loggedCertificates;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CacheProxyLoggedCertificates[cpId=\"").append(cpId).append("\", siteCode=\"").append(siteCode);
		// Example: cpId "A", siteCode "S" and one entry u to c give
		// CacheProxyLoggedCertificates[cpId="A", siteCode="S", url="u", certificates="c"], and an
		// empty map gives ...siteCode="S"]. Entries follow Hashtable order, and a null map throws
		// NullPointerException here.
		for(String url : loggedCertificates.keySet())
			sb.append("\", url=\"").append(url).append("\", certificates=\"").append(loggedCertificates.get(url));
		sb.append("\"]");
		return sb.toString();
	}
}
