/*
 * Serializable record of a resource, a type, a description and an optional description header, set
 * and read through plain accessors. toString prints one tab-indented line per field and appends
 * the header to the description line when the header has non-blank text.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

public class PRData implements Serializable {
	
	private String resource;
	private String type;

	private String description;
	private String descriptionHeader;
	
	
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public String getDescriptionHeader() {
		return descriptionHeader;
	}
	public void setDescriptionHeader(String descriptionHeader) {
		this.descriptionHeader = descriptionHeader;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer("PRData:\n");
		
		buffer.append("\tresource = " + resource + " \n");
		buffer.append("\ttype = " + type + " \n");
		// The header is trimmed only for this test. For example, description "Scanner down" with
		// header "Note:" prints "description = Scanner down Note:", while a null or all-space
		// header prints the description alone.
		if (descriptionHeader != null && !descriptionHeader.trim().equals("")) {
			buffer.append("\tdescription = " + description + " " + descriptionHeader + " \n");
		} else {
			buffer.append("\tdescription = " + description + " \n");
		}
		
		
		return buffer.toString();
	}

}
