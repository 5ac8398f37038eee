/*
 * Replaces the client events held in the shared test state with those carried by a
 * ClientEventOverride instruction. doFinalMove then advances to and executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientEventOverrideCommand
  extends ClientCommand
{
  /**
   * The <code>Log</code> instance for this application.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ClientEventOverrideCommand.class);

  /**
   * The parameter type must stay exactly ClientEventOverride, because the factory finds this
   * constructor by that exact type.
   */
  public ClientEventOverrideCommand(ClientEventOverride i)
  {
    super(i);
  }

  /**
   * @see org.synorel.ibt.delivery.client.command.ClientCommand#doFinalMove()
   */
  @Override
  protected void doFinalMove()
  {
    // Not a move instruction
    // Move on to next instruction
    TestStateNavigator.moveNextAndExecute();
  } // doFinalMove()

  @Override
  protected void commandSpecificExecute()
    throws Exception
  {
    // The cast holds because the constructor accepts only a ClientEventOverride.
    ClientEvent[] events =
      ((ClientEventOverride) getInstruction()).getClientEvents();

    // A null array leaves the test state's events untouched; an empty array is passed on and
    // replaces them.
    if (events != null)
    {
      LOG.debug("Overriding events: {}", events);
      AppCentral.getTestState().setClientEvent(events);
    }
    else
    {
      LOG.debug("No events to override");
    }
  } // commandSpecificExecute
} // ClientEventOverrideCommand
