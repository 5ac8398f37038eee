/*
 * Handles a DismissADABreak instruction. It posts admin and status alerts, then builds a fresh
 * command for the instruction at the test state's current item and instruction indexes and
 * executes it. Next it clears the global timer's ADA break flag, unblocks test-mode moves held
 * under the same reason text and shows the calculator window once for each recorded hide.
 * doFinalMove is empty, so this command does not advance the test itself.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.calculator.CalcWindowController;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissADABreak;
import org.synorel.ibt.delivery.common.state.TestState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DismissADABreakCommand
  extends ClientCommand
{
   /**
   * The <code>Log</code> instance for this application.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DismissADABreakCommand.class);

  public DismissADABreakCommand(DismissADABreak i)
  {
    super(i);
  }

  /**
   * Empty on purpose: this command moves no pointer, and any movement comes from the command
   * rebuilt in commandSpecificExecute.
   */
  @Override
  protected void doFinalMove()
  {

  }

  @Override
  protected void commandSpecificExecute()
    throws Exception
  {
	AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.CANDIDATE_ENDED_UUB);
	AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.TEST_IN_PROGRESS);
    TestState ts = AppCentral.getTestState();
    // The item and instruction pointers are read as they stand, so the instruction current before
    // the break runs again.
    int itemIdx = ts.getCurrentItemIndex();
    int instrIdx = ts.getCurrentInstructionIndex();
    ClientInstruction ci = ts.getItem(itemIdx).getInstruction(instrIdx);
    // Runs through the factory, so an instruction type with no mapping throws here, before the
    // timer flag is cleared or moves are unblocked.
    ClientCommandFactory.buildCommand(ci).execute();
    
    //Notify global timer
    LOG.debug("Notifying global timer about ending of ada (uub) break");
    AppCentral.getGlobalTimer().setBreakTimeADA(false);
    // The reason string must match the one used when the block was set for this break.
    TestStateNavigator.unblockTestModeMove("ADA break in progress");
    
    CalcWindowController calcWindowController = 
   	  AppCentral.getItemView().getContainer().getCalcWindowController();
    	
    // Ends only when the count reaches zero, so each showDueToDialog call has to lower it; e.g. a
    // count of 2 leads to two calls.
    while (calcWindowController.getCountHideDueToDialogCalls() > 0)
   	{
   	  calcWindowController.showDueToDialog();
   	}
    
  } // commandSpecificExecute() 
} // DismissADABreakCommand
