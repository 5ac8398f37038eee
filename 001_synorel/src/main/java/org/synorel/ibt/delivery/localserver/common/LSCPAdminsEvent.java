/*
 * Serializable event holding a list of program-admin keys, stored by reference. The no-arg
 * constructor leaves the list null until setAdmins runs. No serialVersionUID is declared, so Java
 * derives one from the class shape.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;

public class LSCPAdminsEvent implements Serializable{
	private List<ProgramAdminKey> admins;

	public LSCPAdminsEvent() {
		super();
	}

	public LSCPAdminsEvent(List<ProgramAdminKey> admins) {
		super();
		this.admins = admins;
	}

	/**
	 * @return the admins
	 */
	public List<ProgramAdminKey> getAdmins() {
		return admins;
	}

	/**
	 * @param admins the admins to set
	 */
	public void setAdmins(List<ProgramAdminKey> admins) {
		this.admins = admins;
	}
	
	public String toString() {
		// The text is labelled LSCPStatusEvent, and a null list prints as null.
		return "LSCPStatusEvent[ admins="+admins+"]";
	}
	
	
	
}
