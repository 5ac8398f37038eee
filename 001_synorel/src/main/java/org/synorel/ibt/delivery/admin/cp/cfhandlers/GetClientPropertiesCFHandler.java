/*
 * Returns the client properties stored as an object under the system-properties key
 * "ibt.client.properties", wrapped in a GetClientPropertiesResponse; the stored instruction is not
 * read.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.Properties;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClientProperties;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClientPropertiesResponse;

public class GetClientPropertiesCFHandler extends AbstractAdminCFHandler {
    
    private GetClientProperties inst;

    public GetClientPropertiesCFHandler(GetClientProperties inst) {
        this.inst = inst;
    }

    @Override
    public GetClientPropertiesResponse processRequest() {
        // If the key is absent the response receives null, and a value there that is not a
        // Properties fails the cast with ClassCastException.
        return new GetClientPropertiesResponse(
                (Properties) System.getProperties().get("ibt.client.properties"));
    }

}
