package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;

public abstract class ParseLeafBase extends ParseBase {

	private static final long serialVersionUID = 5902906245847612130L;

	protected ParseLeafBase(String pkgID) {
		super(pkgID);
	}

	/**
	 * Returns the bytes the ID section held beyond its fixed base size.
	 */
	protected int parseCompID(LeafCompDataBase compData) {

		StrTagData id = super.parseCompID();
		compData.setCompId(id.getData());
		return (id.getSectionSize() - id.getBaseSize());
	}
}
