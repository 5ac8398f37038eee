package org.synorel.ibt.delivery.client.state;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to execute client events.
 * 
 *  
 */
public class ClientEventExecuter {

  /** Logger object. */
  private static final Logger logger =
      LoggerFactory.getLogger(ClientEventExecuter.class);

  /** Exception for a requested client event that is not supported. */
  public static class UnsupportedClientEventException extends Exception {

    /**
     * Creates a new exception.
     * 
     * @param eventId Id of event.
     */
    private UnsupportedClientEventException(final ClientEvent.ClientEventID eventId) {
      super("Unsupported client event: " + eventId.toString());
    }
  }

  /** Ensures class can not be instantiated. */
  private ClientEventExecuter() {
  }

  /**
   * Executes the instructions of a client event.
   * 
   * @param eventId Id of the client event to execute.
   * @throws Exception Exception occurred during execution.
   */
  public static void execute(final ClientEvent.ClientEventID eventId) throws Exception {
    logger.info("Executing client event: {}", eventId);
    ClientEvent event = AppCentral.getTestState().getClientEvent(eventId);
    // A client event that the current test state does not define is reported as unsupported rather
    // than skipped.
    if (event == null) {
      throw new UnsupportedClientEventException(eventId);
    }
    // The stop-talking dialog is marked as displayed before its instructions run, so code running
    // during those instructions sees the flag already set.
    if (eventId == ClientEvent.STOP_TALKING) {
      AudioStatus.setStopTalkingDialogDisplayed(true);
    }
    TestStateNavigator.executeInstructionsNoFinalMove(event
        .getInstructionsCloned());
  }
}
