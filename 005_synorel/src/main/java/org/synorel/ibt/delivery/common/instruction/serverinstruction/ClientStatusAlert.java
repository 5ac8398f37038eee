/*
 * Wraps a StatusAlert that can be tagged with a component ID. It also holds a postOnCP flag, which
 * defaults to false and is set separately.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;

public class ClientStatusAlert extends ServerInstructionBase {
    private static final long serialVersionUID = 2199906898587256322L;
    
    // Fields.
    private StatusAlert statusAlert;
    private String componentId;
    
    public ClientStatusAlert(StatusAlert statusAlert) {
        this.statusAlert = statusAlert;
    }
    
    public ClientStatusAlert() {
    }
    
    public ClientStatusAlert(StatusAlert alert, String componentId) {
        // Delegates the alert to the one-argument constructor, then adds the component ID. The
        // other constructors leave the ID null.
        this(alert);
        this.componentId = componentId;
    }

    /**
     * @return Returns the statusAlert.
     */
    public StatusAlert getStatusAlert() {
        return statusAlert;
    }
    
    public String getComponentId() {
        return componentId;
    }

    @Override
    public String myServerInstructionToString() {
        // No newline separates the two fields, so both print on one tab-separated line. postOnCP
        // is not printed.
        return "\tstatusAlert = " + statusAlert + "\tcomponentId = " + componentId + "\n";
    }

   @Override
   public int getType() {
       return 2019;
   }

    /** Whether the alert is also posted by the cache proxy. */
    private boolean postOnCP;

    public boolean isPostOnCP() {
        return postOnCP;
    }

    public void setPostOnCP(boolean postOnCP) {
        this.postOnCP = postOnCP;
    }
}
