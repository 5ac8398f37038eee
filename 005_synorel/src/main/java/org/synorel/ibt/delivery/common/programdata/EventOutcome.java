package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlValue;

/**
 * An event of a program whose outcome is posted to other systems, with the URLs it is posted
 * to, each with the style of the receiving system. Like ProgramXml, JAXB maps the fields, so
 * that the getters and setters serve the placeholder replacement in ProgramDetails.
 */
@SuppressWarnings("serial")
@XmlAccessorType(XmlAccessType.FIELD)
public class EventOutcome implements Serializable
{
	@XmlElement(name = "name")
	private String name;

	@XmlElementWrapper(name = "urls")
	@XmlElement(name = "url")
	private List<EventOutcomeUrl> eventOutcomeUrlList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<EventOutcomeUrl> getEventOutcomeUrlList() {
		return eventOutcomeUrlList;
	}
	public void setEventOutcomeUrlList(List<EventOutcomeUrl> eventOutcomeUrlList) {
		this.eventOutcomeUrlList = eventOutcomeUrlList;
	}
	@Override
	public String toString() {
		return "EventOutcome [name=" + name + ", eventOutcomeUrlList=" + eventOutcomeUrlList + "]";
	}

	/**
	 * A URL an outcome is posted to, for example {@code <url style="rr">http://...</url>}.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class EventOutcomeUrl implements Serializable
	{
		@XmlAttribute(name = "style")
		private String style;

		@XmlValue
		private String value;

		public String getStyle() {
			return style;
		}
		public void setStyle(String style) {
			this.style = style;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		@Override
		public String toString() {
			return "EventOutcomeUrl [style=" + style + ", value=" + value + "]";
		}
	}
}
