/*
 * Delivery component with no handling of its own: initialization goes straight to the inherited
 * setup, and each incoming event is first checked and logged by preProcessEvent, then dispatched
 * by the inherited processEvent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class DirectionDelivery extends LeafCompDeliveryBase {

    private static final long serialVersionUID = -2002773879795139761L;
	

	public DirectionDelivery() {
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
		
        // Runs only when preProcessEvent did not throw, so a null bundle or instruction never
        // reaches the inherited dispatch.
        super.processEvent(dataBundle);
	}
    
    

}
