/*
 * Carries a session id and a session component id, both fixed at construction and read through
 * getters. The no-argument constructor leaves both null, which the debug text prints as "null".
 * getType returns the same constant code whatever the field values.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class SessionStart extends ServerInstructionBase {

    private String sessionId;
    private String sessionCompId;

    /**
     * Constructor for the SessionStart class.
     * 
     * @param sessionId
     * @param sessionCompId
     */
    public SessionStart(String sessionId, String sessionCompId) {
        this.sessionId = sessionId;
        this.sessionCompId = sessionCompId;
    }

    public SessionStart() {

    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getSessionCompId() {
        return this.sessionCompId;
    }

    public int getType() {
        return 2023;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\tsessionId = ").append(this.sessionId).append("\n");
        sb.append("\tsessionCompId = ").append(this.sessionCompId).append("\n");

        return sb.toString();
    }
}
