package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The packages of a composite admin data submission.
 */
public class CompositePackages implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CompositeEntry> compositeEntry;

	public List<CompositeEntry> getCompositeEntry() {
		if (compositeEntry == null) {
			compositeEntry = new ArrayList<>();
		}
		return compositeEntry;
	}

	public void setCompositeEntry(List<CompositeEntry> compositeEntry) {
		this.compositeEntry = compositeEntry;
	}

	public org.synorel.ibt.external.clients.ibis.CompositePackages convertIBISFormat() {
		org.synorel.ibt.external.clients.ibis.CompositeEntry[] entries = new org.synorel.ibt.external.clients.ibis.CompositeEntry[getCompositeEntry().size()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = compositeEntry.get(i).convertIBISFormat();
		}
		org.synorel.ibt.external.clients.ibis.CompositePackages ibisData = new org.synorel.ibt.external.clients.ibis.CompositePackages();
		ibisData.setCompositeEntry(entries);
		return ibisData;
	}

}
