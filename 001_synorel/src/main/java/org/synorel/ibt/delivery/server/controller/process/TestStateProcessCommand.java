package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.util.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for instruction-specific commands built by TestStateProcessCommandFactory. It holds the
 * instruction, the bundle and the owning TestStateProcess, and all three are fixed at
 * construction.
 */
public abstract class TestStateProcessCommand extends Command implements
  Serializable {
  private static final Logger Log = LoggerFactory
      .getLogger(TestStateProcessCommand.class);
  /** Serial Version UID */
  private static final long serialVersionUID = 5849451649416456311L;

  /** Server instruction */
  private ServerInstruction instruction;

  /** Data bundle send by Candidate Manager Process to TestStateProcess */
  private DataBundleIF dataBundle;

  /** TestStateProcess instance */
  private TestStateProcess testStateProcess;

  /**
   * Constructor
   *
   * @param instruction Server Instruction send by Candidate Manager
   * @param dataBundle Data bundle send by Candidate Manager to TestStateProcess
   * @param testStateProcess Current TestStateProcess instance
   */
  protected TestStateProcessCommand(ServerInstruction instruction,
      DataBundleIF dataBundle, TestStateProcess testStateProcess) {
    this.instruction = instruction;
    this.dataBundle = dataBundle;
    this.testStateProcess = testStateProcess;
  }

  /**
   * @return the instruction
   */
  public ServerInstruction getInstruction() {
    return instruction;
  }

  /**
   * @return the dataBundle
   */
  public DataBundleIF getDataBundle() {
    return dataBundle;
  }

  /**
   * @return the testStateProcess
   */
  public TestStateProcess getTestStateProcess() {
    return testStateProcess;
  }

  /**
   *  {@inheritDoc}
   */
  protected void commandSpecificPreExecute() throws Exception {
  }

  /**
   *  {@inheritDoc}
   */
  protected void commandSpecificPostExecute() throws Exception {
  }

  /**
   *  {@inheritDoc}
   */
  protected void commandSpecificExecute() {

    // default implementation;

    Log.debug(
        "TestStateProcessCommand.commandSpecificExecute(): no instruction specific logic for {}",
        instruction.getClass().getName());
  }
}
