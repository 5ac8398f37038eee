/*
 * Callback for receiving the Institution a user picked.
 */
package org.synorel.ibt.delivery.client.view.aidi.inst;

import org.synorel.ibt.plugin.client.Institution;

public interface InstitutionSelectListener {

	public void institutionSelectionMade(Institution inst);
}
