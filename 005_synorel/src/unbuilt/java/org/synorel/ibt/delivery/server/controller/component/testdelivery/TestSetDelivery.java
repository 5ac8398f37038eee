package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Delivery for a test set; all event handling comes from the node base class.
 */
public class TestSetDelivery extends NodeCompDeliveryBase
{
	private static final long serialVersionUID = -2577266247346090198L;

	/**
	 * compInitialization - initializes the test set component
	 * 
	 * @param cif
	 *            - CompIF
	 * @param cmpif
	 *            - CandidateManagerProcessIF
	 * @param cdb
	 *            - CompDataBase
	 */
    @Override
    public void compInitialization(CompIF cif, CandidateManagerProcessIF cmpif, CompDataBase cdb)
    {
        super.compInitialization(cif, cmpif, cdb);
    }

    /**
     * processEvent - processes the event of the test set
     * 
     * @param dbif
     *            - DataBundleIF
     */
    @Override
    public void processEvent(DataBundleIF dbif)
    {
        // Handled by the super class
        super.preProcessEvent(dbif);
        // preProcessEvent must run before the base class handles the event.
        super.processEvent(dbif);
    }
}
