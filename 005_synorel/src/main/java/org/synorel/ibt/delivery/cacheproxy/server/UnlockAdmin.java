/*
 * Wraps one admin code, fixed at construction with no setter, as the serializable payload of an
 * unlock request.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that unlocks a test admin.
 */
public class UnlockAdmin implements Serializable {

    private String adminCode;
    
	private static final long serialVersionUID = -8424773574351449203L;

	public UnlockAdmin(String adminCode) {
		this.adminCode = adminCode;
	}

	public String getAdminCode() {
		return adminCode;
	}

	
	/**
	 * Renders the class name and a tab-indented adminCode line.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("UnlockAdmin");
		sb.append("\n\t");
		sb.append("adminCode").append(" = ").append(adminCode).append("\n");
		return sb.toString();
	}
}
