/*
 * Reply sent to the client once it is authenticated, carrying client properties, ADA parameters,
 * APIP preferences, test set ids, an admin code and a scored-test flag. toString prints only the
 * first two fields, and equals and hashCode build on toString, so two responses that differ only
 * in the later fields compare equal and share a hash.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.util.ArrayList;

import java.io.Serializable;
import java.util.Properties;

import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Jackson writes a logical type name into a property called "type" so that the reader can pick the
 * class when deserializing.
 */
@JsonTypeInfo(
	    use      = JsonTypeInfo.Id.NAME,
	    include  = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public class ClientAuthenticatedResponse implements Serializable {
	
	private static final long serialVersionUID = 1981290954957215441L;
	
	private Properties clientProperties;
	private ADAParameters adaParameters;

	public void setClientProperties(Properties clientProperties) {
		this.clientProperties = clientProperties;
	}

	public Properties getClientProperties() {
		return clientProperties;
	}

	public void setADAParameters(ADAParameters adaParameters) {
		this.adaParameters = adaParameters;
	}

	public ADAParameters getADAParameters() {
		return adaParameters;
	}


	/**
	 * Multi-line nested values get a tab after each line break and are then trimmed, so they print
	 * indented one level under their label.
	 */
	public String toString () {
		StringBuffer buffer = new StringBuffer("ClientAuthenticatedResponse:\n");
	
		buffer.append("\tclientProperties = ").append(clientProperties == null? "null" : clientProperties.toString().replaceAll("\n","\n\t").trim()).append("\n");
		buffer.append("\tadaParameters = ").append(adaParameters == null? "null" : adaParameters.toString().replaceAll("\n", "\n\t").trim()).append("\n");
		return buffer.toString();
	}
	
	public boolean equals(Object other) {
		return other != null && other.toString().compareTo(this.toString()) == 0;
	}
	public int hashCode() {
		return this.toString().hashCode();
	}

	/** The candidate's accessibility (APIP) preferences. */
	private Properties apipPreferences;
	/**
	 * Declared as ArrayList rather than List, so its setter accepts only that concrete type.
	 */
	private ArrayList<String> testSetIdList;
	private String adminCode;
	private boolean scoredTest;

	public Properties getAPIPPreferences() {
		return apipPreferences;
	}

	public void setAPIPPreferences(Properties apipPreferences) {
		this.apipPreferences = apipPreferences;
	}

    public ArrayList<String> getTestSetIdList() {
        return testSetIdList;
    }

    public void setTestSetIdList(ArrayList<String> testSetIdList) {
        this.testSetIdList = testSetIdList;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public boolean isScoredTest() {
        return scoredTest;
    }

    public void setScoredTest(boolean scoredTest) {
        this.scoredTest = scoredTest;
    }
}
