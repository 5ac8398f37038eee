/*
 * Names the transformation parameters, such as screen size, resource paths and switches. fromValue
 * accepts only the exact camel-case constant names and throws IllegalArgumentException for any
 * other text.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for trnsformnParam.
 * 
 */
@XmlType(name = "trnsformnParam")
@XmlEnum
public enum TrnsformnParam {

	screenWidth, screenHeight, cssPath, jsPath, resourcePath, fullHTML, targetDevice, includeRationale, keyStrokeLoggingSwitch;

	public String value() {
		return name();
	}

	public static TrnsformnParam fromValue(String v) {
		return valueOf(v);
	}
}
