/*
 * Carries one XML string as an asynchronous message. The whole string is printed in the text form,
 * so base-class equality compares the full XML.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

public class ClepRosterCandidateMsg extends AsynchMessageBase implements
		Serializable {
	private static final long serialVersionUID = 91320121016L;
	private String xml;
	
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
	
	public ClepRosterCandidateMsg(String xml){
		this.xml = xml;
	}

	@Override
	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t" + "xml= " + xml + "\n");
		return buf.toString();
	}
}
