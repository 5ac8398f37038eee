package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The item viewer screen size of a program, overriding the default size. Like ProgramXml, JAXB
 * maps the fields.
 */
@SuppressWarnings("serial")
@XmlAccessorType(XmlAccessType.FIELD)
public class IViewerProperties implements Serializable
{
	@XmlElement(name = "screen-width")
	private String screenWidth;

	@XmlElement(name = "screen-height")
	private String screenHeight;

	public String getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}
	public String getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}
	@Override
	public String toString() {
		return "IViewerProperties [screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + "]";
	}
}
