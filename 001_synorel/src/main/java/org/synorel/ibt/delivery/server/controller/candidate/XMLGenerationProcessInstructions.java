package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * XMLGeneration Process Instruction Queue Class
 */
public class XMLGenerationProcessInstructions {

    /**
     * One list is shared by every user of the single instance; ArrayList is not synchronized, so
     * only getInstance is guarded.
     */
    List<ServerInstruction> instructions = new ArrayList<ServerInstruction>();

    private static XMLGenerationProcessInstructions instance = null;

    private XMLGenerationProcessInstructions() {
    }

    /**
     * synchronized to get only one object of XMLGeneration Process
     * @return XMLGenerationProcessInstructions
     */
    public static synchronized XMLGenerationProcessInstructions getInstance() {
        // Safe lazy creation only because the method is synchronized.
        if (instance == null) {
            instance = new XMLGenerationProcessInstructions();
        }
        return instance;
    }

    /**
     * @param instruction ServerInstruction need to add
     */
    public void addServerInstruction(ServerInstruction instruction) {
        this.instructions.add(instruction);
    }

    /**
     * To get ServerInstruction List
     * @return List<ServerInstruction>
     */
    public List<ServerInstruction> getServerInstructions() {
        // The live list is returned, so changes by callers affect the queue.
        return this.instructions;
    }

    /**
     * Empties the shared queue for every user of the instance.
     */
    public void clearAll() {
        this.instructions.clear();
    }
}
