/*
 * Asks for admin alert cleanup for one program admin, identified by a ProgramAdminKey. The admin
 * code and program are read through that key on each call, so a null key makes those getters
 * throw. Only the key appears in the text used for equality.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * In which the CacheProxy requests the AdminAlert in ES Database(to which
 * CacheProxy is connected)
 */
public class CleanupAdminAlerts extends AsynchMessageBase implements
		Serializable {
	private ProgramAdminKey programAdminKey;

	public CleanupAdminAlerts(ProgramAdminKey programAdminKey) {
		this.programAdminKey = programAdminKey;
	}

	public String getAdminCode() {
		return programAdminKey.getAdminName();
	}

	public Program getProgram() {
		return programAdminKey.getProgram();
	}

	public ProgramAdminKey getProgramAdminKey() {
		return programAdminKey;
	}

	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t" + "programAdminKey = " + programAdminKey + "\n");
		return buf.toString();
	}
}
