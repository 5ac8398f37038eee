/*
 * Leaf component data for a message handled by the Message controller and identified by a message
 * id given at construction. The constructor also marks the component as not loadable. It carries a
 * remaining time and a float time as well.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class MessageData extends LeafCompDataBase {
    private static final long serialVersionUID = 2960326526806795524L;
    private int msgId;
    private long remainingTime;
    private int floatTime;
    
    public MessageData(final int msgId) {
        super();
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Message");
        super.setLoadable(false);
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(final int msgId) {
        this.msgId = msgId;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(final long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getFloatTime() {
        return floatTime;
    }

    /**
     * The argument named compTime is stored as floatTime.
     */
    public void setFloatTime(final int compTime) {
        this.floatTime = compTime;
    }
    
    
        
}
