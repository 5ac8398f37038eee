package org.synorel.ibt.delivery.server.controller.common;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

/**
 * The <code>MessageInstruction</code> class contains message instructions to be
 * sent to the client.
 * 
 */
public class MessageInstruction extends InstructionData {

  /**
   * Serial ID
   */
  private static final long serialVersionUID = 4252279565471506015L;

  /**
   * Holds the most recently added DisplayMessage; the button methods dereference it and throw
   * NullPointerException if none has been added yet.
   */
  private DisplayMessage msgInst;

  private StartTimer timerInst;

  /**
   * Position of msgInst in the inherited list; it stays -1 until a DisplayMessage is added.
   */
  private int msgInstIndex = -1;

  public DisplayMessage getDisplayMessage() {
    return msgInst;
  }

  public StartTimer getTimerInst() {
    return timerInst;
  }

  /**
   * Add an <code>ClientInstruction</code> to a specified
   * <code>ToolbarButton</code>.
   * 
   * @param buttonId
   *          - the id of the button
   * @param inst
   *          - a ClientInstruction based on the
   *          <code>ClientInstructionType</code>
   */
  public void addButtonInstruction(int buttonId, ClientInstruction inst) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons();
    // Only the upper bound is checked, so a negative button id still throws
    // ArrayIndexOutOfBoundsException.
    if (tempButtons != null && buttonId < tempButtons.length) {
      tempButtons[buttonId].addInstruction(inst);
    }
  }

  /**
   * Set a specified <code>ToolbarButton</code> with an
   * <code>ClientInstruction</code> . If the button has an existing instruction,
   * it will be replaced with the new instruction.
   * 
   * @param button
   *          - the id of the button
   * @param inst
   *          - a ClientInstruction based on the
   *          <code>ClientInstructionType</code>
   */
  public void setButtonInstruction(int button, ClientInstruction inst) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons();
    if (tempButtons != null && button < tempButtons.length) {
      tempButtons[button].setInstruction(inst);
    }
  }

  /**
   * Add an array of <code>ClientInstruction</code> to a specified
   * <code>ToolbarButton</code>.
   * 
   * @param button
   *          - the id of the button
   * @param insts
   *          - array of ClientInstruction
   */
  public void addButtonInstruction(int button, ClientInstruction[] insts) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons();
    if (tempButtons != null && button < tempButtons.length) {
      tempButtons[button].addInstructions(insts);
    }
  }
  
  /**
   * Add a list of <code>ClientInstruction</code> to a specified
   * <code>ToolbarButton</code>.
   * 
   * @param button
   *          - the id of the button
   * @param instList
   *          - list of ClientInstruction
   */
  public void addButtonInstruction(int button, ArrayList<ClientInstruction> instList) {
    if (instList != null && instList.size() > 0) {
      ClientInstruction[] insts = new ClientInstruction[instList.size()];
      instList.toArray(insts);
      this.addButtonInstruction(button, insts);
    }
  }

  /**
   * Set a specified <code>ToolbarButton</code> with an array of
   * <code>ClientInstruction</code> . If the button has an existing
   * instructions, they will be replaced with the new set of
   * <code>ClientInstruction</code>.
   * 
   * @param button
   *          the id of the button
   * @param inst
   *          an array of ClientInstruction
   */
  public void setButtonInstruction(int button, ClientInstruction[] inst) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons(); 
    if (tempButtons != null && button < tempButtons.length) {
      tempButtons[button].setInstructions(inst);
    }
  }

  /**
   * Set a specified <code>ToolbarButton</code> with a list of
   * <code>ClientInstruction</code>.
   * 
   * @param button
   *          the id of the button
   * @param inst
   *          a list of ClientInstruction
   */
  public void setButtonInstruction(int button, ArrayList<ClientInstruction> inst) {
    // An empty list leaves the button unchanged instead of clearing its instructions.
    if (inst.size() > 0) {
      ClientInstruction[] instArray = new ClientInstruction[inst.size()];
      inst.toArray(instArray);
      setButtonInstruction(button, instArray);
    }
  }

  /**
   * Replace all existing instructions on a specified button with the new set of
   * <code>ClientInstruction</code>.
   * 
   * @param button
   *          - the id of the button
   * @param inst
   *          - an array of ClientInstruction
   */
  public void replaceButtonInstruction(int button, ClientInstruction[] inst) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons(); 
    if (tempButtons != null && button < tempButtons.length) {
      tempButtons[button].replaceInstructions(inst);
    }
  }

  /**
   * Replace a specified <code>ClientInstruction</code> on a specified button
   * with a new <code>ClientInstruction</code>.
   * 
   * @param button
   *          - the id of the button
   * @param instId
   *          - type of the ClientInstruction to be replaced
   * @param inst
   *          - the new ClientInstruction
   */
  public void replaceButtonInstruction(ToolbarButton button, int instId, ClientInstruction inst) {
    ButtonAttributes[] tempButtons = msgInst.getMessageData().getMessageButtons(); 
    if (tempButtons != null) {
      for (ButtonAttributes tempButton : tempButtons) {
        if (tempButton.getToolbarButtonID().equals(button)) {
          ClientInstruction[] tempComps = tempButton.getInstructions();
          // Only the first instruction with the matching type on the first matching button is
          // replaced, and then the method returns.
          for (int k = 0; k < tempComps.length; k++) {
            if (tempComps[k].getType() == instId) {
              tempComps[k] = inst;
              tempButton.replaceInstructions(tempComps);
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Replace a specified <code>ClientInstruction</code> on a specified timer
   * with a new <code>ClientInstruction</code>.
   * 
   * @param instId
   *          - type of the ClientInstruction to be replaced
   * @param inst
   *          - the new ClientInstruction
   */
  public void replaceTimerInstruction(int instId, ClientInstruction inst) {
    if (timerInst != null) {
      ClientInstruction[] tempComps = 
          timerInst.getClientTimer().getTimeoutInstructions();
      // A new array is filled rather than the old one being edited, and every instruction of the
      // matching type is replaced.
      ClientInstruction[] newComps = new ClientInstruction[tempComps.length];
      for (int k = 0; k < tempComps.length; k++) {
        if (tempComps[k].getType() == instId) {
          newComps[k] = inst;
        } else {
          newComps[k] = tempComps[k];
        }
      }
      timerInst.getClientTimer().setTimeoutInstructions(newComps);
    }
  }

  /**
   * Add an <code>ClientInstruction</code> to the first position of every
   * button of the message.
   * 
   * @param inst
   *          - a ClientInstruction based on the <code>ClientInstructionType</code>
   */
  public void addButtonInstructionFirst(ClientInstruction inst) {
    ButtonAttributes[] buttons = msgInst.getMessageData().getMessageButtons();
    if (buttons != null) {
      for (ButtonAttributes attribs : buttons) {
        attribs.addInstructionFirst(inst);
      }
    }
  }

  /**
   * Remove a <code>ToolbarButton</code> with a specified button id.
   * 
   * @param buttonID
   *          - The id of the button
   */
  public void removeButton(int buttonID) {
    msgInst.getMessageData().removeButton(buttonID);
  }

  /**
   * Add an instruction to the instruction list.
   * 
   * @param inst
   *          - a ClientInstruction object
   */
  public int addInstruction(ClientInstruction inst) {
    int index = -1;
    if (inst != null) {
      index = super.addInstruction(inst);
      // The recorded index lets addCacheComponent(Object[]) attach cache data to the message
      // instruction.
      if (inst instanceof DisplayMessage) {
        this.msgInst = (DisplayMessage) inst;
        this.msgInstIndex = index;
      } else if (inst instanceof StartTimer) {
        this.timerInst = (StartTimer) inst;
      }
    }
    return index;
  }
  
  /**
   * Add an instruction to the instruction list.
   * 
   * @param inst
   *          - a ClientInstruction object
   */
  public int addInstruction(ClientInstruction inst, ArrayList<Object> cacheData) {
    int index = -1;
    if (inst != null) {
      index = super.addInstruction(inst, cacheData);
      if (inst instanceof DisplayMessage) {
        this.msgInst = (DisplayMessage) inst;
        this.msgInstIndex = index;
      } else if (inst instanceof StartTimer) {
        this.timerInst = (StartTimer) inst;
      }
    }
    return index;
  }

  /**
   * Add an instruction to the first element of the list.
   * 
   * @param inst
   *          - a ClientInstruction object
   */
  public void addInstructionFirst(ClientInstruction inst) {
    if (inst != null) {
      // Inserting at position 0 shifts every existing entry, so an index recorded earlier for a
      // DisplayMessage is moved up by one; inserting a DisplayMessage resets it to 0.
      if (this.msgInstIndex >= 0) {
        this.msgInstIndex++;
      }
      super.addInstruction(inst, 0);
      if (inst instanceof DisplayMessage) {
        this.msgInst = (DisplayMessage) inst;
        this.msgInstIndex = 0;
      } else if (inst instanceof StartTimer) {
        this.timerInst = (StartTimer) inst;
      }
    }
  }
  
  /**
   * Has no effect until a DisplayMessage with a non-null cache list has been added.
   */
  public void addCacheComponent(Object[] cacheComp) {
    super.addCacheComponent(msgInstIndex, cacheComp);
  }
}
