package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * The ItemSetBuilder class represents the builder of a item set Test State
 * Object (TSO) organizational data container class for the delivery engine.
 *
 */
public class ItemSetBuilder extends NodeCompBuilderBase{

	private static final long serialVersionUID = 7271837677900265976L;

	public ItemSetBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase initItemSetData) {
		// Item sets are tree nodes, so initialization goes through the node base rather than the
		// leaf base.
		super.compInitialization(parent, candidateManager, initItemSetData);
	}
}
