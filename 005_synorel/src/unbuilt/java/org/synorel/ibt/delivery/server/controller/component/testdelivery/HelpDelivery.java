/*
 * Delivery component that relies wholly on its base classes: setup is the inherited
 * initialization, and events are checked and logged by preProcessEvent, then handed unchanged to
 * the inherited processEvent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class HelpDelivery extends LeafCompDeliveryBase {

    private static final long serialVersionUID = 1311456503134967280L;


	public HelpDelivery() {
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
		
        // Only reached when preProcessEvent found both the bundle and its instruction present;
        // otherwise a CandidateProcessException has already been thrown.
        super.processEvent(dataBundle);
	}
    


}
