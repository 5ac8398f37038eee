/*
 * Wraps one AdminAlert together with a postOnCP flag. The alert is fixed at construction, while
 * the flag has a setter and defaults to false.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;

public class ClientAdminAlert extends ServerInstructionBase {
    private static final long serialVersionUID = -1070774794975168428L;
    
    // Fields.
    private AdminAlert adminAlert;
    
    public ClientAdminAlert(AdminAlert adminAlert) {
        this.adminAlert = adminAlert;
    }
    
    public ClientAdminAlert() {
    }

    /**
     * @return Returns the adminAlert.
     */
    public AdminAlert getAdminAlert() {
        return adminAlert;
    }

    @Override
    public String myServerInstructionToString() {
        // Relies on AdminAlert's own string form. A null alert prints as null, and postOnCP does
        // not appear in this text.
        return "\tadminAlert = " + adminAlert + "\n";
    }

   @Override
   public int getType() {
       return 2018;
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
