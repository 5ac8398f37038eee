/*
 * Keeps an ordered list of client instructions alongside a map from each list position to that
 * instruction's cache-component list, so instruction i and its components share key i. Every add
 * path writes both structures, and the positional insert shifts map keys upward to keep them
 * aligned. Getters return fresh arrays, and null in place of an empty one.
 */
package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;

/**
 * The <code>InstructionData</code> class holds client instructions together
 * with the cache components attached to each of them.
 * 
 */
public class InstructionData implements Serializable {

  /**
   * Serial ID
   */
  private static final long serialVersionUID = -6975498167601447380L;

  private ArrayList<ClientInstruction> instList;

  private HashMap<Integer, ArrayList<Object>> cacheCompList;

  public InstructionData() {
    this.instList = new ArrayList<ClientInstruction>();
    this.cacheCompList = new HashMap<Integer, ArrayList<Object>>();
  }

  /**
   * Registers a null component list, so addCacheComponent on this index is ignored; only the
   * overload taking cacheData gives a position a list to extend.
   */
  public int addInstruction(ClientInstruction inst) {
    instList.add(inst);
    int index = instList.size() - 1;
    cacheCompList.put(index, null);
    return index;
  }

  /**
   * Keys from index upward move up by one, highest first so none is overwritten before it moves;
   * e.g. keys 0..2 and index 1: key 2 goes to 3, 1 goes to 2, then 1 becomes null.
   */
  public void addInstruction(ClientInstruction inst, int index) {
    instList.add(index, inst);
    if (index < cacheCompList.size()) {
      for (int i = cacheCompList.size() - 1; i >= index; i--) {
        ArrayList data = cacheCompList.remove(i);
        cacheCompList.put(i + 1, data);
      }
    }
    cacheCompList.put(index, null);
  }
  
  public int addInstruction(ClientInstruction inst, ArrayList<Object> cacheData) {
    instList.add(inst);
    int index = instList.size() - 1;
    cacheCompList.put(index, cacheData);
    return index;
  }

  /**
   * Each copied instruction gets a new list, and an empty list replaces null so later
   * addCacheComponent calls on the copy take effect; the call dispatches to a subclass override
   * when one exists.
   */
  public void addInstruction(InstructionData data) {
    ClientInstruction[] insts = data.getInstruction();
    if (insts != null) {
      for (int i = 0; i < insts.length; i++) {
        Object[] cacheComp = data.getCacheComponent(i);
        this.addInstruction(insts[i], cacheComp != null
                ? new ArrayList<Object>(Arrays.asList(cacheComp)) : new ArrayList<Object>());
      }
    }
  }

  public ClientInstruction[] getInstruction() {
    ClientInstruction[] result = null;
    if (instList.size() > 0) {
      result = new ClientInstruction[instList.size()];
      instList.toArray(result);
    }
    return result;
  }

  /**
   * Returns null both when the position has no list and when its list is empty.
   */
  public Object[] getCacheComponent(int index) {
    ArrayList list = cacheCompList.get(index);
    Object[] result = null;
    if (list != null && list.size() > 0) {
      result = new Object[list.size()];
      list.toArray(result);
    }
    return result;
  }

  /**
   * HashMap does not specify iteration order, so the combined array is not guaranteed to follow
   * instruction order.
   */
  public Object[] getAllCacheComponent() {
    ArrayList result = new ArrayList();
    for (ArrayList list : cacheCompList.values()) {
      if (list != null) {
        result.addAll(list);
      }
    }
    Object[] resultList = null;
    if (result.size() > 0) {
      resultList = new Object[result.size()];
      result.toArray(resultList);
    }
    return resultList;
  }

  public void addCacheComponent(int index, Object[] cacheComp) {
    // An index of -1 marks an unset position and is ignored, as are null or empty arrays and
    // positions whose list is null.
    if (cacheComp != null && cacheComp.length > 0 && index != -1) {
      ArrayList list = cacheCompList.get(index);
      if (list != null) {
        list.addAll(Arrays.asList(cacheComp));
      }
    }
  }

  /**
   * Only ClientInstructionBase instances receive the flag; other instructions are left unchanged.
   */
  public void setToBeProcessedOnce(boolean value) {
    for (ClientInstruction tempInstructions : instList) {
      if (tempInstructions instanceof ClientInstructionBase) {
        ((ClientInstructionBase) tempInstructions).setToBeProcessedOnce(value);
      }
    }
  }
}
