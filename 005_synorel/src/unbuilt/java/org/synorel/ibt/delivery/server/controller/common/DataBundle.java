package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * The <code>DataBundle</code> class holds the data which is passed within
 * the same system or sent remotely between the system.
 * 
 */
public class DataBundle implements Serializable, DataBundleIF {

  private static final long serialVersionUID = 3389307983085929386L;

  private ServerInstruction processInst;

  /**
   * Holds the client instructions in the order they were added; it is never null.
   */
  private ArrayList instructionList = new ArrayList();

  /**
   * Constructor of <code>DataBundle</code>.
   */
  public DataBundle() {
  }

  /**
   * Constructor of <code>DataBundle</code>.
   * 
   * @param inst
   *          - a ServerInstruction
   */
  public DataBundle(ServerInstruction inst) {
    this.processInst = inst;
  }

  /**
   * Get the ServerInstruction of the data bundle.
   * 
   * @return the ServerInstruction to be processed
   */
  public ServerInstruction getProcessInstruction() {
    return processInst;
  }

  /**
   * Set the ServerInstruction for the data bundle.
   * 
   * @param inst
   *          - a ServerInstruction
   */
  public void setProcessInstruction(ServerInstruction inst) {
    this.processInst = inst;
  }

  /**
   * Add an instruction to the data bundle.
   * 
   * @param inst
   *          - a ClientInstruction
   */
  public void addInstruction(ClientInstruction inst) {
    // A null instruction is silently dropped, so the list never holds null entries from this
    // method.
    if (inst != null) {
      instructionList.add(inst);
    }
  }

  /**
   * Add an array of instruction to the data bundle.
   * 
   * @param insts
   *          - an array of ClientInstruction
   */
  public void addInstruction(ClientInstruction[] insts) {
    if (insts != null) {
      // Elements of the array are added as they are, including any null entries; only a null array
      // is skipped.
      instructionList.addAll(Arrays.asList(insts));
    }
  }

  /**
   * Get an array of ClientInstruction stored in the data bundle.
   * 
   * @return an array of ClientInstruction; or null depending on the data bundle
   */
  public ClientInstruction[] getInstruction() {
    // Returns null rather than an empty array when no instruction was added, so callers must
    // null-check before iterating.
    ClientInstruction[] result = null;
    if (instructionList.size() > 0) {
      result = new ClientInstruction[instructionList.size()];
      instructionList.toArray(result);
    }
    return result;
  }
}
