/*
 * Lists the template codes I, CLTL, SM, SL and CSM that select a transformation, and the XML text
 * matches each constant name exactly.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for transformationTemplate.
 * 
 */
@XmlType(name = "transformationTemplate")
@XmlEnum
public enum TransformationTemplate {

	I, CLTL, SM, SL, CSM;

	public String value() {
		return name();
	}

	public static TransformationTemplate fromValue(String v) {
		return valueOf(v);
	}
}
