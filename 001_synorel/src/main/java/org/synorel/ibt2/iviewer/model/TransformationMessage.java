/*
 * Defines the shared header fields of transformation messages, namely requestor, region, content
 * format and engine version, as an abstract JAXB type. XmlSeeAlso registers TransformationRequest,
 * so binding this base type also makes the subclass known to the JAXB context.
 */
package org.synorel.ibt2.iviewer.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for transformationMessage complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transformationMessage", propOrder = { "requestor", "region",
		"contentFormat", "trnsformnEngnVrsn" })
@XmlSeeAlso({ TransformationRequest.class })
public abstract class TransformationMessage {

	// Requestor and content format are marked required in the schema, while region and engine
	// version may be absent.
	@XmlElement(required = true)
	protected String requestor;
	// Region is plain text here rather than the Region enum, so any string is accepted.
	protected String region;
	@XmlElement(required = true)
	protected ContentFormat contentFormat;
	protected String trnsformnEngnVrsn;

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String value) {
		this.requestor = value;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String value) {
		this.region = value;
	}

	public ContentFormat getContentFormat() {
		return contentFormat;
	}

	public void setContentFormat(ContentFormat value) {
		this.contentFormat = value;
	}

	public String getTrnsformnEngnVrsn() {
		return trnsformnEngnVrsn;
	}

	public void setTrnsformnEngnVrsn(String value) {
		this.trnsformnEngnVrsn = value;
	}
}
