/*
 * Hands out named private strings from server properties to a caller who supplies a group and its
 * password. Group "all", when its password matches, gets two name/value rows: neea and all. Group
 * "neea", when its password matches, gets only the neea row. A wrong password or any other group
 * raises CFAppException.
 */
package org.synorel.ibt.delivery.localserver.server;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.localserver.common.LSDisconnectedPasswordService;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class LSDisconnectedPasswordServer extends CFServiceServerBase implements LSDisconnectedPasswordService {
    
    /**
     * Each row of the result is a {name, value} pair, and the password is compared exactly, case
     * included, with the property for the chosen group.
     */
    public String[][] getSecrets(String group, String password) throws CFAppException, IOException {
        try {
            if (group.equals("all")) {
                if (password.equals(ServerProperties.getServerPropertyImpl("ibt.disconnected.private.all.password"))) {
                    // Row 0 carries the neea string and row 1 the base string under the label
                    // "all", so callers can rely on this order.
                    String [ ] [ ] secrets = new String [ ] [ ] { {"neea", ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.neea")}, {"all", ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.base")}};
                    return secrets;
                } else {
                    throw new CFAppException("Incorrect Password.");
                }
            } else if (group.equals("neea")) {
                if (password.equals(ServerProperties.getServerPropertyImpl("ibt.disconnected.private.neea.password"))) {
                    String [ ] [ ] secrets = new String [ ] [ ] { {"neea", ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.neea")}};
                    return secrets;
                } else {
                    throw new CFAppException("Incorrect Password.");
                } 
            } else {
                throw new CFAppException("unsupported group " + group);
            }
        } catch (RuntimeException e) {
            throw new CFAppException("Exception handing request:" + e.toString());
        }
    }

}
