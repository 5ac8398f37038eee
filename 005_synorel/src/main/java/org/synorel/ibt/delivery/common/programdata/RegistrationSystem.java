package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A registration system of program-details.xml: its id, the other codes it is known by, its
 * description and program. Like ProgramXml, JAXB maps the fields.
 */
@SuppressWarnings("serial")
@XmlRootElement(name = "regsystem")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegistrationSystem implements Serializable
{
	@XmlElement(name = "id")
	private String id;

	@XmlElement(name = "description")
	private String description;

	@XmlElement(name = "program")
	private String program;

	@XmlElementWrapper(name = "aliases")
	@XmlElement(name = "alias")
	private List<String> aliasList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getProgram() {
		return program;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	public List<String> getAliasList() {
		return aliasList;
	}
	public void setAliasList(List<String> aliasList) {
		this.aliasList = aliasList;
	}
	@Override
	public String toString() {
		return "RegistrationSystem [id=" + id + ", description=" + description + ", program=" + program
				+ ", aliasList=" + aliasList + "]";
	}
}
