package org.synorel.ibt.external.clients.ibis;

import java.io.Serializable;

/**
 * The composite admin data in the form the admin data service of the IBIS client takes (for reposting).
 */
public class CompositePackages implements Serializable {

	private static final long serialVersionUID = 1L;
	private CompositeEntry[] compositeEntry;

	public CompositeEntry[] getCompositeEntry() {
		return compositeEntry;
	}

	public void setCompositeEntry(CompositeEntry[] compositeEntry) {
		this.compositeEntry = compositeEntry;
	}
}
