package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * 
 * ItemBuilder is the class that implements the builder pattern. It builds test
 * state object at the item level for the delivery engine.
 * 
 */
public class ItemBuilder extends LeafCompBuilderBase {

	/**
	 * Serialization version of the item builder.
	 */
	private static final long serialVersionUID = 6847575165843824451L;

	public ItemBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase initItemData) {
		// Direction levels for item groups are pushed by the leaf base, which this call reaches.
		super.compInitialization(parent, candidateManager, initItemData);
	}

}
