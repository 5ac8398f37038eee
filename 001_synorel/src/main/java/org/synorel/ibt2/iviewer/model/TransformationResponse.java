/*
 * Carries a transformation result for JAXB binding: optional format and version strings plus a
 * list of Data entries, each with a required type, code and text string.
 */
package org.synorel.ibt2.iviewer.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for transformationResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transformationResponse", propOrder = { "format", "version",
		"data" })
public class TransformationResponse {

	protected String format;
	protected String version;
	// Because the element is required and nillable, a null entry in the list is written as an
	// element marked xsi:nil instead of being dropped.
	@XmlElement(required = true, nillable = true)
	protected List<Data> data;

	public String getFormat() {
		return format;
	}

	public void setFormat(String value) {
		this.format = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	// Creates the list on the first call and has no setter, so entries are added through the
	// returned list. An empty list writes no data elements.
	public List<Data> getData() {
		if (data == null) {
			data = new ArrayList<Data>();
		}
		return this.data;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "type", "code", "text" })
	public static class Data {

		@XmlElement(required = true)
		protected String type;
		@XmlElement(required = true)
		protected String code;
		@XmlElement(required = true)
		protected String text;

		public String getType() {
			return type;
		}

		public void setType(String value) {
			this.type = value;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String value) {
			this.code = value;
		}

		public String getText() {
			return text;
		}

		public void setText(String value) {
			this.text = value;
		}
	}
}
