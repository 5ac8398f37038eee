package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 *
 * The package has one child component.
 */
public class PackageDelivery extends NodeCompDeliveryBase
{
  private static final long serialVersionUID = 3927020993520537616L;

  /**
   * This method set the defines relationship among the component and its parent
   * and child components.
   *
   * @param parent
   *          parent's component
   * @param candidateManager
   *          candidate manager component
   */
  public void compInitialization( CompIF parent,
                                  CandidateManagerProcessIF candidateManager,
                                  CompDataBase packageData )
  {
    super.compInitialization( parent, candidateManager, packageData );
  }

  /**
   * Process the event (current instruction type) and send an instruction to the
   * input/output queue
   *
   * @param dataBundle
   *          an object contains a list of ClientInstruction from the Student
   *          Test Delivery
   */
  public void processEvent( DataBundleIF dataBundle )
  {
    // Pre-processing runs here because the node base class does not call preProcessEvent itself.
    super.preProcessEvent( dataBundle );

    // Invoke the parent method with default behavior
    super.processEvent( dataBundle );
  }

  /**
   * This method initilaizes component and its children to their start postion
   *
   * @param dataBundle
   *          object contains the generated list of response and client
   *          instructions
   *
   * @param exception
   *          object that represents the error occurred during event processing
   */
  public void compCompleted( DataBundleIF dataBundle, Exception exception )
  {
    // Tells the test driver controller that the package has been completed
    getCandidateManager().setCurrentDeliveryComponent( null );

    super.compCompleted( dataBundle, exception );
  }
}
