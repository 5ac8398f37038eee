/*
 * Serializable bean contract: field values read and written by name, a debug line separator, and a
 * response string holding the outcome of the last operation.
 */
package org.synorel.ibt.delivery.server.basicsimulation;

import java.io.Serializable;

public interface BasicLoadable extends Serializable 
{
	public String getDebugLineSep();
	public void setDebugLineSep(String sep);
	public String getResponseString();
	public void setResponseString(String responsestring);
	public String getFieldValues();
	public String getFieldValue(String fieldName);
	public void setFieldValue(String fieldName, String fieldValue);
}
