/*
 * Carries a whole ProgramAdmin, set once in the constructor, as a Serializable asynchronous admin
 * message.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

public class UpdateProgramAdminMsg extends AsynchMessageBase implements Serializable {

	private ProgramAdmin admin;

	public UpdateProgramAdminMsg(ProgramAdmin inAdmin) {
		super();
		admin = inAdmin;
	}

	public ProgramAdmin getAdmin() {
		return admin;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		// Calling toString directly means a null admin throws NullPointerException here instead of
		// printing null.
		sb.append("\tadmin = ").append(admin.toString()).append("\n");
		return sb.toString();
	}

}
