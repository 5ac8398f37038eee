package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.EventActionIF;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.NodeCompBuilderIF;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class
 *
 * Implements behaviour common to non-leaf components.
 *
 */
public abstract class NodeCompDeliveryBase extends CompDeliveryBase implements
  NodeCompDeliveryIF
{
  private static final Logger Log = LoggerFactory.getLogger( NodeCompDeliveryBase.class );
  private static final long serialVersionUID = 7636876698031114664L;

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
    // The section is recorded after base initialization, which is what makes getCompData valid
    // here.
    super.compInitialization( parent, candidateManager, compData );

    // Save Current Section Information into the Session Data
    if ( getCompData() instanceof SectionData )
      getProcessData().setCurrSectionData( ( SectionData ) getCompData() );
  }

  /**
   * This method set the map list used during the component processing
   *
   * @param compIndex
   *          index of the data component.
   *
   * @param seletedCompData
   *          the selected data component(PackageData, SectionData, ItemGroup,
   *          ItemData, SetItemData, ItemSetData, MessageData, BreakData,
   *          TestStateData etc)
   */
  public void setInstCompMap( int compIndex, CompDataBase seletedCompData )
  {
    // Components that do not hold NodeCompDataBase register nothing and do not propagate upward.
    if ( getCompData() instanceof NodeCompDataBase )
    {
      NodeCompDataBase compData = ( NodeCompDataBase ) getCompData();

      // setup for the fast search
      compData.getInstCompMap().put( new Integer( compIndex ), seletedCompData );

      // recursively invoke setInstCompMap function to its parent and set compIndex
      if ( super.getParentComp() != null )
        ( ( NodeCompBuilderIF ) getParentComp() ).setInstCompMap( compIndex,
          getCompData() );
    }
  }

  /**
   * Process the event (current instruction type) and send an instruction to the
   * input/output queue
   *
   * @param dataBundle
   *          object contains InputEvent
   */
  public void processEvent( DataBundleIF dataBundle )
  {
    ServerInstruction inst = dataBundle.getProcessInstruction();

    switch ( inst.getType() )
    {
      case 5003:
      {
        TestStateGoto gotoInst = ( TestStateGoto ) inst;
        CompDataBase selectedCompData = null;
        int compIndex = gotoInst.getIndex();

        Log.debug( "Test state: compIndex = {}", compIndex );

        // data of the current node
        NodeCompDataBase nodeCompData = ( NodeCompDataBase ) getCompData();

        // A compIndex of 0 denotes exiting the current node.  If the compIndex
        // is not 0, then, Go to the component at the index

        // Look up the component registered at this index
        selectedCompData = nodeCompData.getInstCompMap().get( new Integer( compIndex ) );

        if ( compIndex != 0 &&
             selectedCompData != null )
        {
          Log.debug( "The component is found - {}", selectedCompData.getClass().getName() );

          // A node target is loaded and receives the original goto so it can continue the search
          // further down. A loadable leaf is started with SetCompCurrent instead.
          if ( selectedCompData instanceof NodeCompDataBase )
          {
            loadChildComponent( selectedCompData );

            if ( getCandidateManager().isWriteResultToXML() )
              getCandidateManager().getEventLog().addEventLog(
                  selectedCompData,
                  gotoInst.getTimestamp(),
                  "1",
                  null );

            ( ( CompDeliveryIF ) getChildComp() ).processEvent( dataBundle );
          }
          else if ( selectedCompData.isLoadable() )
          {
            loadChildComponent( selectedCompData );

            dataBundle.setProcessInstruction( new SetCompCurrent() );
            ( ( CompDeliveryIF ) getChildComp() ).processEvent( dataBundle );
          }
          else
            // Tell the CM that this is the component to deliver
            getCandidateManager().setCurrentDeliveryComponent( this );
        }
        else
        {
          Log.debug( "{}", nodeCompData.getInstMapPrint() );

          // Reaching here in the package with a positive index means the index is not registered
          // anywhere; this is treated as unresolvable and throws.
          if ( compIndex > 0 &&
              nodeCompData instanceof PackageData )
          {
            Log.info( "{}: can't find component with index = {}",
                      getCandidateManager().getProcessData().getCandidateId(),
                      compIndex );

            throw new CandidateProcessException( getCompName() +
              ".processEvent(): can't find component with index = " + compIndex );
          }

          // Makes sure the data implements ResultIF
          if ( nodeCompData instanceof ResultIF )
          {
            ResultDataBase resultData = ((ResultIF) nodeCompData).getResultData();
            if ( resultData != null && gotoInst.getTermCode() != null )
              resultData.setTerminationCode( gotoInst.getTermCode() );
          }

          // If the index is > 0, then, it's consider jumping to the other component
          // that will cause exiting the current component.
          if ( compIndex > 0 )
              compCompleted( dataBundle, null );
        }

        break;
      } // End of TestStateGoto

      // Type 5013 is deliberately ignored by node components.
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

  /**
   * This method initilaizes component and its children to their start postion
   *
   * @param dataBundle
   *          object contains the generated list of response and clinet
   *          instructions
   *
   * @param exception
   *          object that represents the error occurred during event processing
   */
  public void compCompleted( DataBundleIF dataBundle, Exception exception )
  {
    // Clear Current Section Information in the Session Data
    if ( getCompData() instanceof SectionData )
      getProcessData().setCurrSectionData( ( SectionData ) null );

    if ( getCandidateManager().isWriteResultToXML() )
    {
      ServerInstruction inst = dataBundle.getProcessInstruction();

      // do not log out the package component
      if ( ! ( getCompData() instanceof PackageData ) )
      {
        // Log the time expiry
        if ( inst.getType() == 5001 )
          getCandidateManager().getEventLog().addEventLog(
            getCompData(),
            inst.getTimestamp(),
            "2",
            "Time Expired" );
        else if ( inst instanceof EventActionIF )
          getCandidateManager().getEventLog().addEventLog(
            getCompData(),
            inst.getTimestamp(),
            "2",
            ( ( EventActionIF  ) inst ).getEventAction() );
        else
          getCandidateManager().getEventLog().addEventLog(
            getCompData(),
            inst.getTimestamp(),
            "2",
            null );
      }
    }

    // Logging happens before base completion, while the instruction still belongs to this node.
    super.compCompleted( dataBundle, exception );
  }
}
