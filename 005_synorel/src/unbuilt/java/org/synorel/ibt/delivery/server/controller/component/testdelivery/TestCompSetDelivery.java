/*
 * Node component that adds no behavior of its own. Initialization defers wholly to the base class.
 * processEvent runs the base pre-processing step and then gives every instruction to the base
 * handler, so all handling for this level lives in NodeCompDeliveryBase.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class TestCompSetDelivery extends NodeCompDeliveryBase {

	private static final long serialVersionUID = 3477980626695200604L;

	@Override
	public void compInitialization(CompIF parentCompIF,
			CandidateManagerProcessIF candidateProcess, CompDataBase compData) {
		super.compInitialization(parentCompIF, candidateProcess, compData);

	}

	@Override
	public void processEvent(DataBundleIF dataBundle)
	{
		super.preProcessEvent(dataBundle);

		super.processEvent(dataBundle);
	}
}
