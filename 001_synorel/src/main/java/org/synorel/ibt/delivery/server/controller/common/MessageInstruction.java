package org.synorel.ibt.delivery.server.controller.common;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

/**
 * This class represents a client message data.
 */
public class MessageInstruction extends InstructionData {
    private static final long serialVersionUID = 4252279565471506015L;

    private DisplayMessage msgInst;
    /**
     * Stays -1 until a DisplayMessage is added, and addCacheComponent(Object[]) does nothing in
     * that state.
     */
    private int msgInstIndex = -1;
    private StartTimer timerInst;

    /**
     * Get the DisplayMessage instruction of this message.
     * @return The DisplayMessage object.
     */
    public DisplayMessage getDisplayMessage() {
        return msgInst;
    }

    /**
     * Get StartTimer instruction in this message.
     * @return StartTimer object, null if no timer associated.
     */
    public StartTimer getTimerInst() {
        return timerInst;
    }

    /**
     * Add an instruction to the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction to be associated with.
     */
    public void addButtonInstruction(int index, ClientInstruction inst) {
        // Every button method here dereferences msgInst, so it throws NullPointerException if no
        // DisplayMessage has been added. Only an upper bound is checked, and a negative index
        // throws ArrayIndexOutOfBoundsException.
        ButtonAttributes[] buttons = msgInst.getMessageData()
                .getMessageButtons();
        if (buttons != null && index < buttons.length) {
            buttons[index].addInstruction(inst);
        }
    }

    /**
     * Set an instruction of the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction to be associated with.
     */
    public void setButtonInstruction(int index, ClientInstruction inst) {
        ButtonAttributes[] buttons = msgInst.getMessageData()
                .getMessageButtons();
        if (buttons != null && index < buttons.length) {
            buttons[index].setInstruction(inst);
        }
    }

    /**
     * Add an array of instructions to the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction array to be associated with.
     */
    public void addButtonInstruction(int index, ClientInstruction[] inst) {
        ButtonAttributes[] buttons = msgInst.getMessageData()
                .getMessageButtons();
        if (buttons != null && index < buttons.length) {
            buttons[index].addInstructions(inst);
        }
    }

    /**
     * Add a list of instructions to the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction list to be associated with.
     */
    public void addButtonInstruction(int index,
            ArrayList<ClientInstruction> inst) {
        // A null or empty list is ignored. The set variant below checks only for empty, and throws
        // on null.
        if (inst != null && inst.size() > 0) {
            ClientInstruction[] instList = new ClientInstruction[inst.size()];
            inst.toArray(instList);
            addButtonInstruction(index, instList);
        }
    }

    /**
     * Set an array of instructions of the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction array to be associated with.
     */
    public void setButtonInstruction(int index, ClientInstruction[] inst) {
        ButtonAttributes[] buttons = msgInst.getMessageData()
                .getMessageButtons();
        if (buttons != null && index < buttons.length) {
            buttons[index].setInstructions(inst);
        }
    }

    /**
     * Set a list of instructions of the button at the given index.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction list to be associated with.
     */
    public void setButtonInstruction(int index,
            ArrayList<ClientInstruction> inst) {
        if (inst.size() > 0) {
            ClientInstruction[] instList = new ClientInstruction[inst.size()];
            inst.toArray(instList);
            setButtonInstruction(index, instList);
        }
    }

    /**
     * Replace all associated instructions with the given data
     * to the associated button.
     * @param index The index of button to be associated with the instruction.
     * @param inst The ClientInstruction array to be associated with.
     */
    public void replaceButtonInstruction(int index, ClientInstruction[] inst) {
        ButtonAttributes[] buttons = msgInst.getMessageData()
                .getMessageButtons();
        if (buttons != null && index < buttons.length) {
            buttons[index].replaceInstructions(inst);
        }
    }

    /**
     * Replace the associated instruction of a button with the given data.
     * @param button The button to be associated with.
     * @param origInstType The original instruction type to be replaced.
     * @param newInst The instruction to be replaced with.
     */
    public void replaceButtonInstruction(ToolbarButton button,
            int origInstType, ClientInstruction newInst) {
        ButtonAttributes[] buttonList = msgInst.getMessageData()
                .getMessageButtons();
        if (buttonList != null) {
            for (ButtonAttributes btn : buttonList) {
                // Only the first button with a matching ID is changed, and only its first
                // instruction of origInstType. The method returns at once after that, so later
                // matches are left as they are.
                if (btn.getToolbarButtonID().equals(button)) {
                    ClientInstruction[] instList = btn.getInstructions();
                    // The instructions returned by getInstructions are changed in place and then
                    // passed back. This assumes that array is non-null and has no null elements.
                    for (int j = 0; j < instList.length; j++) {
                        if (instList[j].getType() == origInstType) {
                            instList[j] = newInst;
                            btn.replaceInstructions(instList);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replace the associated instruction of the timer associated with this
     * message with the given data.
     * @param origInstType The original instruction type to be replaced.
     * @param newInst The instruction to be replaced with.
     */
    public void replaceTimerInstruction(int origInstType,
            ClientInstruction newInst) {
        if (timerInst != null) {
            ClientInstruction[] timeoutInst = timerInst.getClientTimer()
                    .getTimeoutInstructions();
            // Unlike the button version, every timeout instruction of origInstType is replaced,
            // not only the first. A fresh array is built and then set.
            ClientInstruction[] instList = new ClientInstruction[timeoutInst.length];
            for (int i = 0; i < timeoutInst.length; i++) {
                if (timeoutInst[i].getType() == origInstType) {
                    instList[i] = newInst;
                } else {
                    instList[i] = timeoutInst[i];
                }
            }
            timerInst.getClientTimer().setTimeoutInstructions(instList);
        }
    }

    /**
     * Add an instruction to every button of the message, and make it
     * the first one to be executed.
     * @param inst The ClientInstruction to be associated with.
     */
    public void addButtonInstructionFirst(ClientInstruction inst) {
        ButtonAttributes[] buttonList = msgInst.getMessageData()
                .getMessageButtons();
        if (buttonList != null) {
            for (ButtonAttributes button : buttonList) {
                button.addInstructionFirst(inst);
            }
        }
    }

    /**
     * Remove an existing button at the given index.
     * @param index The index of the button to be removed.
     */
    public void removeButton(int index) {
        msgInst.getMessageData().removeButton(index);
    }

    /**
     * Add a ClientInstruction object into the instruction list.
     * @param inst The ClientInstruction object.
     * @return The index of the instruction.
     */
    @Override
    public int addInstruction(ClientInstruction inst) {
        // A null instruction is not stored and gives -1, which addCacheComponent treats as "no
        // index".
        int index = -1;
        if (inst != null) {
            index = super.addInstruction(inst);
            if (inst instanceof DisplayMessage) {
                // When more than one DisplayMessage is added, the last one wins for msgInst and
                // msgInstIndex. The same holds for StartTimer.
                msgInst = (DisplayMessage) inst;
                msgInstIndex = index;
            } else if (inst instanceof StartTimer) {
                timerInst = (StartTimer) inst;
            }
        }
        return index;
    }

    /**
     * Add a ClientInstruction object into the instruction list with
     * the given cache component list.
     * @param inst A ClientInstruction object.
     * @param cacheCompList The list of cache components.
     * @return The index of the instruction.
     */
    @Override
    public int addInstruction(ClientInstruction inst,
            ArrayList<Object> cacheCompList) {
        int index = -1;
        if (inst != null) {
            index = super.addInstruction(inst, cacheCompList);
            if (inst instanceof DisplayMessage) {
                msgInst = (DisplayMessage) inst;
                msgInstIndex = index;
            } else if (inst instanceof StartTimer) {
                timerInst = (StartTimer) inst;
            }
        }
        return index;
    }

    /**
     * Add the ClientInstruction object into the first position of
     * the instruction list.
     * @param inst The ClientInstruction object.
     */
    public void addInstructionFirst(ClientInstruction inst) {
        if (inst != null) {
            // Inserting at 0 shifts every existing instruction up by one, so msgInstIndex is
            // moved up with them.
            super.addInstruction(inst, 0);
            if (msgInstIndex >= 0) {
                msgInstIndex++;
            }
            if (inst instanceof DisplayMessage) {
                msgInst = (DisplayMessage) inst;
                msgInstIndex = 0;
            } else if (inst instanceof StartTimer) {
                timerInst = (StartTimer) inst;
            }
        }
    }

    /**
     * Add an array of cache component objects into the cache component
     * list of the DisplayMessage object.
     * @param cacheComp An array of cache components.
     */
    public void addCacheComponent(Object[] cacheComp) {
        // The components are attached at whatever msgInstIndex currently holds. That entry must
        // have been created with a list, not with a null placeholder, or nothing is added.
        super.addCacheComponent(msgInstIndex, cacheComp);
    }
}
