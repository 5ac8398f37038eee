/*
 * Serializable request holding one admin code, which is set only in the constructor and never
 * changes afterwards.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class UnlockAdmin implements Serializable {
	private String adminCode;
	
	/**
	 * Serialized instances read back only while this value stays the same.
	 */
	private static final long serialVersionUID = -8424773574351449203L;
	
	public UnlockAdmin(String adminCode) {
		super();
		this.adminCode = adminCode;
	}

	public String getAdminCode() {
		return adminCode;
	}
	
	/**
	 * Prints the class name, then the code on an indented line.
	 */
	public String toString() {
		StringBuffer sf = new StringBuffer("UnlockAdmin\n");
		sf.append("\tadminCode = ").append(adminCode).append("\n");
		return sf.toString();
	}
}
