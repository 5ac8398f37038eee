/*
 * Callback through which a ProgramAdminSelectTable reports the row the user selected.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

public interface ProgramAdminSelectTableListener 
{
	public void adminSelected(ProgramAdmin selectedAdmin, ProgramAdminSelectTable panel);

}
