/*
 * Names the keys allowed in SetLeaderData.Data entries. Because value() returns name(), the
 * lowercase constants are written to XML exactly as spelled.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for requestDataElement.
 * 
 */
@XmlType(name = "requestDataElement")
@XmlEnum
public enum RequestDataElement {

	contentFile, formatFile, externalID, externalVrsn;

	public String value() {
		return name();
	}

	public static RequestDataElement fromValue(String v) {
		return valueOf(v);
	}
}
