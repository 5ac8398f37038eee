/*
 * Direction component with no behavior of its own. It initializes through the leaf base class and
 * handles each event by first validating the bundle in preProcessEvent, then passing it to the
 * inherited dispatch.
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
  public void compInitialization(CompIF parent,
                                 CandidateManagerProcessIF candidateManager,
                                 CompDataBase dirData) {
    super.compInitialization(parent, candidateManager, dirData);
  }

  @Override
  public void processEvent(DataBundleIF dataBundle) {
    // Validation must come first because the inherited dispatch does not check for a null bundle
    // or instruction.
    super.preProcessEvent(dataBundle);
    super.processEvent(dataBundle);
  }
}
