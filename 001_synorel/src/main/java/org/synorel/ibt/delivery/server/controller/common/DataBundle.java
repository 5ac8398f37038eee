package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * The individual data packet transmitted between Delivery System Server
 * and client.
 */
public class DataBundle implements DataBundleIF, Serializable {
    private static final long serialVersionUID = 3389307983085929386L;

    /**
     * The list is raw, so any type could be added through it; only the two addInstruction methods
     * fill it, and both accept only ClientInstruction values or arrays.
     */
    private ArrayList instructionList = new ArrayList();
    private ServerInstruction processInst;

    /**
     * Create an DataBundle object.
     */
    public DataBundle() {
    }

    /**
     * Create an DataBundle object with the given ServerInstruction object.
     * @param inst The ServerInstruction object sent from client to server.
     */
    public DataBundle (ServerInstruction inst) {
        // This object may be constructed with no ServerInstruction, in which case
        // getProcessInstruction returns null until one is set.
        processInst = inst;
    }

    /**
     * Return the ServerInstruction sent from client to server.
     * @return ServerInstruction object.
     */
    public ServerInstruction getProcessInstruction() {
        return processInst;
    }

    /**
     * Set the ServerInstruction sent from client to server.
     * @param inst The ServerInstruction object.
     */
    public void setProcessInstruction(ServerInstruction inst) {
        processInst = inst;
    }

    /**
     * Add a ClientInstruction object into the instruction list.
     * @param inst The ClientInstruction object.
     */
    public void addInstruction(ClientInstruction inst) {
        // A null instruction is dropped quietly, so the list never holds a null from this
        // overload.
        if (inst != null) {
            instructionList.add(inst);
        }
    }

    /**
     * Add an array of ClientInstruction objects into the instruction list.
     * @param inst An array of ClientInstruction objects.
     */
    public void addInstruction(ClientInstruction[] inst) {
        if (inst != null) {
            // A non-null array may still contain null elements, and they are added as they are.
            instructionList.addAll(Arrays.asList(inst));
        }
    }

    /**
     * Return the list of ClientInstruction objects.
     * @return An array of ClientInstruction objects.
     */
    public ClientInstruction[] getInstruction() {
        // An empty list gives null, not a zero-length array, so callers must check for null before
        // iterating.
        ClientInstruction[] inst = null;
        if (instructionList.size() > 0) {
            inst = new ClientInstruction[instructionList.size()];
            instructionList.toArray(inst);
        }
        return inst;
    }
}
