/*
 * Calls the rollback handler's blockUntilAllCommitted when it reports open rollback points, then
 * advances to the next instruction through doFinalMove.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.RollbackHandler;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;

public class CommitAllCommand
  extends ClientCommand
{
  public CommitAllCommand(CommitAll i)
  {
    super(i);
  }

  @Override
  protected void commandSpecificExecute()
    throws Exception
  {
    RollbackHandler rh = AppCentral.getRollbackHandler();
    // With zero open rollback points the call is skipped and execution moves on at once.
    if (rh.getNumberOfOpenRollbackPoints() > 0)
    {
      rh.blockUntilAllCommitted();
    } // if
  } // commandSpecificExecute()

  @Override
  protected void doFinalMove()
  {
    // Not a move instruction
    // Move on to next instruction
    TestStateNavigator.moveNextAndExecute();
  } // doFinalMove()
} // CommitAllCommand
