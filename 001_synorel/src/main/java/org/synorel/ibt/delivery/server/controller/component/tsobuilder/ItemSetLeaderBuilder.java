package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * The ItemSetLeaderBuilder class represents the builder of a Item Set Leader Test
 * State Object (TSO) organizational data container class for the delivery
 * engine.
 */
public class ItemSetLeaderBuilder extends LeafCompBuilderBase {

	private static final long serialVersionUID = -9126761428303241115L;

	public ItemSetLeaderBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase itemSetLeaderData) {
		// This goes through the leaf base, so the item-group direction push only happens for
		// ItemData.
		super.compInitialization(parent, candidateManager, itemSetLeaderData);
	}

}
