/*
 * Collects the client instructions for one group of a given type, along with the group's item
 * index and its start and end instruction indexes. Setting the enabled or execute-once flag stores
 * it on the group and copies it to each instruction already in the list. Instructions added later
 * keep their own settings, so set these flags after all addInstruction calls.
 * getDisplayInstruction picks the first Displayable instruction in the order the instructions were
 * added.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.InstructionBase;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;

public class InstructionGroup implements Serializable
{
  //Used for serialization
  private static final long serialVersionUID = -7439323902062827529L;

  public static final int GROUP_TYPE_TEST_DIRECTION = 1;

  public static final int GROUP_TYPE_SECTION_DIRECTION = 2;

  public static final int GROUP_TYPE_PLAYBACK_DIRECTION = 3;

  public static final int GROUP_TYPE_RECORD_DIRECTION = 4;

  public static final int GROUP_TYPE_SET_LEADER = 5;

  public static final int GROUP_TYPE_SET_DIRECTION = 6;

  public static final int GROUP_TYPE_GROUP_DIRECTION = 7;

  public static final int GROUP_TYPE_GIS = 8;

  public static final int GROUP_TYPE_MESSAGE = 9;

  public static final int GROUP_TYPE_ITEM = 10;

  /**
   * Set only by the constructor, which accepts any int without checking it against the type
   * constants above.
   */
  private int groupType;

  private int itemIndex;

  private int startInstIndex;

  private int endInstIndex;

  /**
   * Starts true, so a new group is enabled until setEnabled(false) is called.
   */
  private boolean isEnabled = true;

  private boolean isExecuteOnce;

  private ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();

  private boolean isResetInRecovery;

  public InstructionGroup(int groupType)
  {
    this.groupType = groupType;
  }

  public void addInstruction(ClientInstruction inst)
  {
    // Null is skipped, so the loops below can call methods on every element without a null check.
    if (inst != null)
    {
      instList.add(inst);
    }
  }

  public ArrayList<ClientInstruction> getInstructionList()
  {
    // Returns the live list, not a copy, so anything a caller adds or removes changes this group
    // and bypasses the null check.
    return instList;
  }

  public int getGroupType()
  {
    return groupType;
  }

  public int getItemIndex()
  {
    return itemIndex;
  }

  public void setItemIndex(int itemIndex)
  {
    this.itemIndex = itemIndex;
  }

  public int getStartInstructionIndex()
  {
    return startInstIndex;
  }

  public void setStartInstIndex(int startInstIndex)
  {
    this.startInstIndex = startInstIndex;
  }

  public int getEndInstIndex()
  {
    return endInstIndex;
  }

  public void setEndInstIndex(int endInstIndex)
  {
    this.endInstIndex = endInstIndex;
  }

  public boolean isExecuteOnce()
  {
    return isExecuteOnce;
  }

  public void setExecuteOnce(boolean isExecutedOnce)
  {
    this.isExecuteOnce = isExecutedOnce;
    // Each element must be an InstructionBase, or the cast throws ClassCastException partway
    // through the loop.
    for (ClientInstruction inst : instList)
    {
      ((InstructionBase) inst).setToBeProcessedOnce(isExecutedOnce);
    }
  }

  public boolean isEnabled()
  {
    return isEnabled;
  }

  public void setEnabled(boolean isEnabled)
  {
    this.isEnabled = isEnabled;
    for (ClientInstruction temp : instList)
    {
      temp.setEnabled(isEnabled);
    }
  }

  public boolean isResetInRecovery()
  {
    return isResetInRecovery;
  }

  public void setResetInRecovery(boolean isResetInRecovery)
  {
    this.isResetInRecovery = isResetInRecovery;
  }

  public ClientInstruction getDisplayInstruction()
  {
    // Scans in insertion order and returns null when the list is empty or holds no Displayable.
    for (ClientInstruction inst : instList)
    {
      if (inst instanceof Displayable)
      {
        return inst;
      }
    }
    return null;
  }

  public String toString()
  {
    // Prints only the type, the two flags and the start and end indexes, not the item index or the
    // instructions.
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("\tType = ");
    strBuff.append(groupType);
    strBuff.append("\n\tEnabled = ");
    strBuff.append(isEnabled);
    strBuff.append("\n\tProcessed Once = ");
    strBuff.append(isExecuteOnce);
    strBuff.append("\n\tStart Index = ");
    strBuff.append(startInstIndex);
    strBuff.append("\n\tEnd Index = ");
    strBuff.append(endInstIndex);
    return strBuff.toString();
  }
}
