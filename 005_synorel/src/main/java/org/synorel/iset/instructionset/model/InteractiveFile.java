/*
 * Holds the attributes of one interactive file resource (dimensions, name, alternate text,
 * external file name, MIME type, a duration and a delivery mode) as a mutable serializable bean.
 * Each getter and setter only reads or writes its own field with no checks, so the ints stay 0 and
 * the strings stay null until they are set.
 */
package org.synorel.iset.instructionset.model;

import java.io.Serializable;

/**
 * class that represents an interactive file resource
 *
 */
public class InteractiveFile implements  Serializable {
	
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1607449195415946740L;
	/**
	 * The setters accept any int, including zero or negative sizes.
	 */
	private int height;
	private int width;
	private String name;
	private String alternateTextinfo;
	private String externalFileName;
	private String mimetype;
	private int timeDurationInfo;
	private String deliveryModeInfo;
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlternateTextinfo() {
		return alternateTextinfo;
	}
	public void setAlternateTextinfo(String alternateTextinfo) {
		this.alternateTextinfo = alternateTextinfo;
	}
	
	public String getExternalFileName() {
		return externalFileName;
	}
	public void setExternalFileName(String externalFileName) {
		this.externalFileName = externalFileName;
	}
	
	public String getMimetype() {
		return mimetype;
	}
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	public int getTimeDurationInfo() {
		return timeDurationInfo;
	}
	public void setTimeDurationInfo(int timeDurationInfo) {
		this.timeDurationInfo = timeDurationInfo;
	}
	public String getDeliveryModeInfo() {
		return deliveryModeInfo;
	}
	public void setDeliveryModeInfo(String deliveryModeInfo) {
		this.deliveryModeInfo = deliveryModeInfo;
	}

	
	
}
