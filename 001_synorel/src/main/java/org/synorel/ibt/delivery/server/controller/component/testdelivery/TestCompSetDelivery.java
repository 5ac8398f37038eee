/*
 * Delivers a test component set node by passing initialization and event handling to the node base
 * class, with base preprocessing done before each event is dispatched.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Node component delivery for a test component set.
 */
public class TestCompSetDelivery extends NodeCompDeliveryBase {


	private static final long serialVersionUID = 3477980626695200604L;

	/**
 	* {@inheritDoc}
 	*/
	public void compInitialization(final CompIF parent,
			final CandidateManagerProcessIF candidateManager,
			final CompDataBase testCompSetData) {
		super.compInitialization(parent, candidateManager, testCompSetData);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processEvent(final DataBundleIF dataBundle) {
		// For every event, the base preprocessing step runs before the base dispatch, and in that
		// order.
		super.preProcessEvent(dataBundle);
		super.processEvent(dataBundle);
	}

}
