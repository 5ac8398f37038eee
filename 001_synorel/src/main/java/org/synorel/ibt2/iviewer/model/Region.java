/*
 * Lists the deployment regions DEV, TEST, UAT and PRD as an XML enumeration whose text equals each
 * constant name.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for region.
 * 
 */
@XmlType(name = "region")
@XmlEnum
public enum Region {

	DEV, TEST, UAT, PRD;

	public String value() {
		return name();
	}

	public static Region fromValue(String v) {
		return valueOf(v);
	}
}
