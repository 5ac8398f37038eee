/*
 * Embedded break component with no behavior of its own. It initializes through the leaf base class
 * and handles each event by first validating the bundle in preProcessEvent, then passing it to the
 * inherited processEvent dispatch.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakEmbeddedDelivery extends LeafCompDeliveryBase {

    private static final long serialVersionUID = 8787754764568409386L;

    @Override
    public void compInitialization(CompIF parent, 
                                   CandidateManagerProcessIF candidateManager,
                                   CompDataBase breakData) {
        super.compInitialization(parent, candidateManager, breakData);
    }

    @Override
    public void processEvent(DataBundleIF dataBundle) {
        // Validation must come first because the inherited dispatch does not check for a null
        // bundle or instruction.
        super.preProcessEvent(dataBundle);
        super.processEvent(dataBundle);
    }

}
