package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * Instructs the client to send the server instruction it carries back to the server.
 */
public class ServerCallback extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private ServerInstruction serverInstruction;

    public ServerCallback() {
    }

    public ServerCallback(ServerInstruction serverInstruction) {
        this.serverInstruction = serverInstruction;
    }

    public ServerInstruction getServerInstruction() {
        return serverInstruction;
    }

    public int getType() {
        return 1038;
    }

    public String myToString() {
        return "\tserverInstruction = "
                + (serverInstruction == null ? "null" : serverInstruction.toString().replaceAll("\n", "\n\t").trim())
                + "\n";
    }
}
