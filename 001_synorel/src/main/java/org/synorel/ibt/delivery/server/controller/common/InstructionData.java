package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;

/**
 * It encapsulates the individual data component for testing element.
 */
public class InstructionData implements Serializable {
    private static final long serialVersionUID = -6975498167601447380L;

    /**
     * instList and cacheCompList are kept aligned by position: the key i in cacheCompList holds
     * the cache components of instList entry i, and a null value means there are none.
     */
    private ArrayList<ClientInstruction> instList;
    private HashMap<Integer, ArrayList<Object>> cacheCompList;

    /**
     * Create an InstructionData object.
     */
    public InstructionData() {
        instList = new ArrayList<ClientInstruction>();
        cacheCompList = new HashMap<Integer, ArrayList<Object>>();
    }

    /**
     * Add a ClientInstruction object into the instruction list.
     * @param inst The ClientInstruction object.
     * @return The index of the instruction.
     */
    public int addInstruction(ClientInstruction inst) {
        instList.add(inst);
        int index = instList.size() - 1;
        // A null entry is stored as a placeholder for this index, so addCacheComponent will not
        // add to it. Only the overload that passes a list creates a container that can be appended
        // to.
        cacheCompList.put(index, null);
        return index;
    }

    /**
     * Insert a ClientInstruction object into the instruction list at the
     * given position.
     * @param inst The ClientInstruction object.
     * @param index The Index of the instruction.
     */
    public void addInstruction(ClientInstruction inst, int index) {
        instList.add(index, inst);
        // Keys from index upward are shifted by one, starting from the top so no entry is
        // overwritten. For example, inserting at 1 when keys are 0..2 moves 2 to 3, then 1 to 2,
        // then the new entry goes at 1. This relies on the keys being 0..size-1 with no gaps.
        if (index < cacheCompList.size()) {
            for (int i = cacheCompList.size() - 1; i >= index; i--) {
                ArrayList<Object> data = cacheCompList.remove(i);
                cacheCompList.put(i + 1, data);
            }
        }
        cacheCompList.put(index, null);
    }

    /**
     * Add a ClientInstruction object into the instruction list with
     * the given cache component list.
     * @param inst A ClientInstruction object.
     * @param compList The list of cache components.
     * @return The index of the instruction.
     */
    public int addInstruction(ClientInstruction inst,
            ArrayList<Object> compList) {
        instList.add(inst);
        int index = instList.size() - 1;
        cacheCompList.put(index, compList);
        return index;
    }

    /**
     * Add all ClientInstruction objects and their cache components of
     * the given InstructionData into the instruction list.
     * @param data A InstructionData object.
     */
    public void addInstruction(InstructionData data) {
        ClientInstruction[] instData = data.getInstruction();
        if (instData != null) {
            for (int i = 0; i < instData.length; i++) {
                Object[] cacheComp = data.getCacheComponent(i);
                // Each copied instruction always gets its own non-null list, even an empty one.
                // Later addCacheComponent calls can therefore append to it, unlike entries added
                // with addInstruction(inst).
                addInstruction(instData[i],
                        cacheComp != null
                                ? new ArrayList<Object>(Arrays.asList(cacheComp))
                                : new ArrayList<Object>());
            }
        }
    }

    /**
     * Return the list of ClientInstruction objects.
     * @return An array of ClientInstruction objects.
     */
    public ClientInstruction[] getInstruction() {
        // An empty list gives null, not a zero-length array.
        ClientInstruction[] instData = null;
        if (instList.size() > 0) {
            instData = new ClientInstruction[instList.size()];
            instList.toArray(instData);
        }
        return instData;
    }

    /**
     * Return the list of cache component objects with the given index.
     * @param instIndex The index of the instruction.
     * @return An array of cache components.
     */
    public Object[] getCacheComponent(int instIndex) {
        ArrayList<Object> compList = cacheCompList.get(instIndex);
        Object[] compData = null;
        // Both a missing entry and an empty entry give null.
        if (compList != null && compList.size() > 0) {
            compData = new Object[compList.size()];
            compList.toArray(compData);
        }
        return compData;
    }

    /**
     * Return all cache component objects.
     * @return An array of cache components.
     */
    public Object[] getAllCacheComponent() {
        ArrayList<Object> compList = new ArrayList<Object>();
        // HashMap.values() has no defined order, so the result is not guaranteed to follow
        // instruction order.
        for (ArrayList<Object> data : cacheCompList.values()) {
            if (data != null) {
                compList.addAll(data);
            }
        }
        Object[] compData = null;
        if (compList.size() > 0) {
            compData = new Object[compList.size()];
            compList.toArray(compData);
        }
        return compData;
    }

    /**
     * Add an array of cache component objects into the cache component
     * list with the given parameters.
     * @param index The index of the instruction.
     * @param cacheComp An array of cache components.
     */
    public void addCacheComponent(int index, Object[] cacheComp) {
        // An index of -1 is the value MessageInstruction uses when it has no DisplayMessage yet,
        // so that case is ignored. Components are added only where a list already exists.
        if (cacheComp != null && cacheComp.length > 0 && index != -1) {
            ArrayList<Object> compList = cacheCompList.get(index);
            if (compList != null) {
                compList.addAll(Arrays.asList(cacheComp));
            }
        }
    }

    /**
     * Set the <code>toBeProcessedOnce</code> flag for all
     * ClientInstructionBase objects.
     * @param state If true, instruction will be processed once only.
     */
    public void setToBeProcessedOnce(boolean state) {
        for (ClientInstruction inst : instList) {
            if (inst instanceof ClientInstructionBase) {
                ((ClientInstructionBase) inst).setToBeProcessedOnce(state);
            }
        }
    }
}
