/*
 * Help component with no behavior of its own. It initializes through the leaf base class and
 * handles each event by validating the bundle first, then passing it to the inherited dispatch.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class HelpDelivery extends LeafCompDeliveryBase{

  private static final long serialVersionUID = 1311456503134967280L;

  public HelpDelivery() {
    super();
  }

  @Override
  public void compInitialization(CompIF parent,
                                 CandidateManagerProcessIF candidateManager,
                                 CompDataBase helpData) {
    super.compInitialization(parent, candidateManager, helpData);
  }

  @Override
  public void processEvent(DataBundleIF dataBundle) {
    // Validation must come first because the inherited dispatch does not check for null.
    super.preProcessEvent(dataBundle);
    super.processEvent(dataBundle);
  }

}
