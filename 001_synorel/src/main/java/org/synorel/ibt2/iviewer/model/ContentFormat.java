/*
 * Lists the content formats ETSXML, QTI and HTML as an XML enumeration.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for contentFormat.
 * 
 */
@XmlType(name = "contentFormat")
@XmlEnum
public enum ContentFormat {

	ETSXML, QTI, HTML;

	public String value() {
		return name();
	}

	/**
	 * valueOf throws IllegalArgumentException for text that matches no constant and
	 * NullPointerException for null.
	 */
	public static ContentFormat fromValue(String v) {
		return valueOf(v);
	}
}
