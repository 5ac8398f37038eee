package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A quick launch code of a program: a test that can be launched without a registration. Like
 * ProgramXml, JAXB maps the fields.
 */
@SuppressWarnings("serial")
@XmlAccessorType(XmlAccessType.FIELD)
public class QuickLaunch implements Serializable
{
	@XmlElement(name = "code")
	private String code;

	@XmlElement(name = "description")
	private String description;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString() {
		return "QuickLaunch [code=" + code + ", description=" + description + "]";
	}
}
