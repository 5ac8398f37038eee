package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;

/**
 * Abstract class
 *
 * Implements behaviour common to leaf components
 *
 */
public abstract class LeafCompDeliveryBase extends CompDeliveryBase
{
  private static final long serialVersionUID = 4048429726432118907L;

  //**************************************************************************
  //  Overriding superclass methods
  //**************************************************************************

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
                                  CompDataBase compData )
  {
    super.compInitialization( parent, candidateManager, compData );
  }

  /**
   * Process the event (current instruction type) and send an instruction to the
   * input/output queue
   *
   * @param dataBundle
   *          object contains EventBundleIF
   */
  public void processEvent( DataBundleIF dataBundle )
  {
    ServerInstruction inst = dataBundle.getProcessInstruction();

    // Leaf handling of 5003 sets the termination code and completes the leaf only on a forward
    // index; 5013 is ignored.
    switch ( inst.getType() )
    {
      case 5003:
      {
        TestStateGoto gotoInst = ( TestStateGoto ) inst;

        // Makes sure the data implements ResultIF
        if ( getCompData() instanceof ResultIF )
        {
          ResultDataBase resultData = ( ( ResultIF ) getCompData() ).getResultData();
          // The termination code is only set when both the result data and the code are non-null.
          if ( resultData != null && gotoInst.getTermCode() != null )
          {
            resultData.setTerminationCode( gotoInst.getTermCode() );
            // "300" is stored on the result, then rewritten to "0" on the shared instruction, so
            // handlers after this one see "0".
            if ( gotoInst.getTermCode().equals( "300" ) )
            {
              gotoInst.setTermCode("0");
            }
          }
        }

        // If the index is > 0, then, it's consider jumping to the other component
        // that will cause exiting the current component.
        if ( gotoInst.getIndex() > 0 )
            compCompleted( dataBundle, null );

        break;
      }

      case 5013:
      {
        break;
      }

      default:
      {
        super.processEvent( dataBundle );
        break;
      }
    }
  }
}
