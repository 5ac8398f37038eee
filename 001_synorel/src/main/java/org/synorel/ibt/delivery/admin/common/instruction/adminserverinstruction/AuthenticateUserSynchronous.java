package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.OAAMParams;

/**
 * Asks the primary cache proxy to authenticate a member of the test center staff (through OAAM).
 */
public class AuthenticateUserSynchronous extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String password;
    private OAAMParams params;
    /** Only cache the credential, without asking the server. */
    private boolean addToCacheOnly;

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public OAAMParams getParams() {
        return params;
    }

    public boolean isAddToCacheOnly() {
        return addToCacheOnly;
    }

    public void setAddToCacheOnly(boolean addToCacheOnly) {
        this.addToCacheOnly = addToCacheOnly;
    }

    public AuthenticateUserSynchronous(StationId stationId, String userId, String password, OAAMParams params) {
        setStationId(stationId);
        this.userId = userId;
        this.password = password;
        this.params = params;
    }

    public int getType() {
        return AdminInstructionTypes.AUTHENTICATE_USER_SYNCH;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tuserId = ").append(userId).append("\n");
        buffer.append("\tpassword = <hidden>\n");
        buffer.append("\tparams = ").append(params).append("\n");
        buffer.append("\taddToCacheOnly = ").append(addToCacheOnly).append("\n");
        return buffer.toString();
    }
}
