/*
 * Root delivery node. For every instruction it runs preProcessEvent before the
 * NodeCompDeliveryBase navigation. On completion it clears the manager's current delivery
 * component, then runs the base completion.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class PackageDelivery extends NodeCompDeliveryBase {

	private static final long serialVersionUID = 3927020993520537616L;

	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
	}

	@Override	
	public void processEvent(DataBundleIF dataBundle) {
		super.preProcessEvent(dataBundle);
		super.processEvent(dataBundle);
	}

	@Override	
	public void compCompleted(DataBundleIF dataBundle) {
		// Cleared first, so the inherited completion logic runs with no current component set.
		getCandidateManager().setCurrentDeliveryComponent(null);
		super.compCompleted(dataBundle);
	}

}
