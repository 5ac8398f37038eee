/*
 * Base class for commands that carry out one ClientInstruction on the client. The constructor
 * stores the instruction and turns the final move on. The pre-execute hook logs which command
 * runs. The post-execute hook disables run-once instructions, queues a finished LogEvent for the
 * server, logs the elapsed time and then calls the subclass's doFinalMove. executeWithoutFinalMove
 * runs the same hooks but skips that last step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.ibt.delivery.common.instruction.InstructionTypes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.LogEventInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.util.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientCommand
  extends Command
{
  /**
   * The <code>Log</code> instance for this application.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ClientCommand.class);

  /**
   * Set once by the constructor; both hooks dereference it, so a null instruction fails at
   * execution time.
   */
  private ClientInstruction instruction;
  /**
   * Starts true and is only ever cleared, so a command run once through executeWithoutFinalMove
   * also skips the final move on any later execute.
   */
  private boolean doFinalMove;

  public ClientCommand(ClientInstruction instruction)
  {
    super();
    setInstruction(instruction);

    setDoFinalMove(true);
  }

  public ClientInstruction getInstruction()
  {
    return instruction;
  }

  private void setInstruction(ClientInstruction instruction)
  {
    this.instruction = instruction;
  }

  private boolean isDoFinalMove()
  {
    return doFinalMove;
  }

  private void setDoFinalMove(boolean doFinalMove)
  {
    this.doFinalMove = doFinalMove;
  }

  /**
   * The flag must be cleared before execute so that the post-execute hook sees false.
   */
  public void executeWithoutFinalMove()
      throws Exception
  {
    setDoFinalMove(false);
    execute();
  } // executeWithoutFinalMove()

  /**
   * Executing command, class and instruction type shown in log.
   */
  @Override
  protected void commandSpecificPreExecute()
      throws Exception
  {
    // Under load testing this info line is skipped, but the start hook still runs.
    if (!ClientProperties.isLoadTest())
    {
      // Strips the package prefix plus its dot, e.g.
      // org.synorel.ibt.delivery.client.command.NoOpCommand becomes NoOpCommand; a class with no
      // package keeps its full name.
      LOG.info("Executing ClientCommand: " +
            (getClass().getPackage() != null ?
                  getClass().getName().substring(
                        getClass().getPackage().getName().length() + 1) :
                  getClass().getName()) +
            " for instruction " + InstructionTypes.typeToString(instruction.getType()));
    }

    logStartCommand();
  } // commandSpecificPreExecute()

  @Override
  protected void commandSpecificPostExecute()
      throws Exception
  {
    if (instruction.isToBeProcessedOnce())
    {
      LOG.info("Disabling instruction because only to be processed once");
      instruction.setEnabled(false);
    }

    // Runs before the final move, so the finished event is queued before the next instruction
    // starts.
    logEndCommandAndPostReturnInstructions();

    LOG.info("Instruction {} completed in {} ms. Doing final move",
          instruction.getType(),
          getTimeElapsedForExecuteStep().getDuration());

    if (isDoFinalMove())
    {
      LOG.debug("Doing final move");
      doFinalMove();
    }
  } // commandSpecificPostExecute()

  protected abstract void doFinalMove();

  private void logEndCommandAndPostReturnInstructions()
  {
    // Only LogEventInstruction subclasses report completion; the local variable shadows the field.
    if (instruction instanceof LogEventInstruction)
    {
      LogEventInstruction instruction = (LogEventInstruction) this.instruction;
      LogEvent logEvent = new LogEvent(instruction.getFinishedInstructionLogEvent(),
            instruction.getLogComponentID());
      AppCentral.getTestStateSynchronizer().addServerInstruction(logEvent);
    }
  }

  private static void logStartCommand()
  {
  } // logStartCommand()

} // ClientCommand
