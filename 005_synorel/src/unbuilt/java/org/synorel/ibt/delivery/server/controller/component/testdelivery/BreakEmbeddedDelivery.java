/*
 * Delivery component that adds nothing of its own: initialization defers to the inherited setup,
 * and every event is checked and logged by preProcessEvent before the inherited processEvent
 * handles it.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakEmbeddedDelivery extends LeafCompDeliveryBase {

    private static final long serialVersionUID = 8787754764568409386L;
	
	public BreakEmbeddedDelivery() {
		super();
		
	}
	
    @Override
    public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        // Set up parent component and candidate manager
        super.compInitialization(parentComp, candidateManager, compData);
        
    }
 
	@Override
	public void processEvent(DataBundleIF dataBundle) {
        
        // preprocess the instruction
        super.preProcessEvent(dataBundle);
		
        // Reached only after preProcessEvent returned, so the bundle and its instruction are known
        // to be non-null here.
        super.processEvent(dataBundle);
	}

	

}
