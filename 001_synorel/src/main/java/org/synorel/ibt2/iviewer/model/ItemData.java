package org.synorel.ibt2.iviewer.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for itemData complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemData", propOrder = { "program", "test", "data",
		"name", "type" })
public class ItemData {

	// Program and test are optional in the schema, while data, name and type are required; the
	// propOrder fixes their element order.
	protected String program;
	protected String test;
	@XmlElement(required = true)
	protected List<Data> data;
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected TransformationTemplate type;

	public String getProgram() {
		return program;
	}

	public void setProgram(String value) {
		this.program = value;
	}

	public String getTest() {
		return test;
	}

	public void setTest(String value) {
		this.test = value;
	}

	// Returns the live list, created on first access, so callers add entries through it; there is
	// no setter, and the getter never returns null.
	public List<Data> getData() {
		if (data == null) {
			data = new ArrayList<Data>();
		}
		return this.data;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public TransformationTemplate getType() {
		return type;
	}

	public void setType(TransformationTemplate value) {
		this.type = value;
	}

	// Each entry pairs a RequestDataElement key with a string value; duplicate keys are not
	// rejected.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "key", "value" })
	public static class Data {

		protected RequestDataElement key;
		protected String value;

		public RequestDataElement getKey() {
			return key;
		}

		public void setKey(RequestDataElement value) {
			this.key = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
