/*
 * Holds a per-package map from group keys to lists of DependencyData and answers two instruction
 * types by sending that map back inside a CacheDependencyList. The constructor keeps a shallow
 * copy of the map and logs each entry's component and display IDs. processInstruction is
 * synchronized and returns null for a null or unhandled instruction.
 */
package org.synorel.ibt.delivery.server.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheDependencyList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateCacheManager implements Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(CandidateCacheManager.class);

    public static final Integer MESSAGE_GROUP = new Integer(100);
    public static final Integer HELP_GROUP = new Integer(101);
    public static final Integer STATE_ITEM_GROUP = new Integer(102);
    public static final Integer OTHER_COMP_GROUP = new Integer(103);
    public static final int FETCH_LIST = 1; // meaning fetch all items in list
    public static final int PURGE_LIST = 2; // meaning purge all items in list
    private String pkgID;
    // remember that these are Integer key with List value
    private HashMap items;


    /**
     *
     * @param pkg
     * @param items HashMap of ArrayList
     */
    public CandidateCacheManager(String pkg, HashMap items) {


        pkgID = pkg;
        // HashMap.clone copies only the map, so the lists and DependencyData objects are still
        // shared with the caller, and later changes to them show up in items.
        this.items = (HashMap) items.clone();
        Iterator iter = items.keySet().iterator();
        while (iter.hasNext()) {

            Object key = iter.next();
            LOG.debug("CandidateCacheManager:GROUP {}", key);

            // Each value must be an ArrayList of DependencyData, or these casts throw
            // ClassCastException. The cloned list is only read for logging.
            ArrayList list = (ArrayList) ( ( ArrayList ) items.get(key) ).clone();
            for (int i = 0; i < list.size(); i++) {
                DependencyData data = (DependencyData) list.get(i);

                LOG.debug("CandidateCacheManager:component ID = {}", data.getCompId());
                // If getDisplayData returns null, reading its length throws and construction
                // fails.
                DisplayComp[] inlist = data.getDisplayData();
                for (int j = 0; j < inlist.length; j++) {
                    LOG.debug("CandidateCacheManager:display ID = {} ", inlist[j].getCompId());
                }
            }
        }

    }

    /**
     * Process an instruction.
     *
     * @param   inst  The <code>ServerInstruction</code> instance to process.
     * @return an array of <code>ClientInstruction</code> objects to be ret
     * urned to the requester.
     */
    public synchronized ClientInstruction[] processInstruction( ServerInstruction inst) {

        // This stays null unless a handled type replaces it, so callers must accept a null array.
        ClientInstruction[] instruction = null;
        ServerInstruction instruct = inst;
        if (instruct == null) {
            LOG.debug("CandidateCacheManager:Process Instruction CACHED_COMPONENTS null instruction");
            return instruction;
        }


        int instType = instruct.getType();

        switch (instType) {

            // Types 2004 and 2010 give the same answer, the whole cached map. Any other type
            // matches no case and returns null.
            case 2004:
            case 2010:
                LOG.debug( "CandidateCacheManager:Process Instruction CLIENT_STARTED" );
                instruction = new ClientInstruction [] {new CacheDependencyList(items)};
                LOG.debug("CandidateCacheManager:Process Instruction CLIENT_STARTED END");
                break;

        }
        return instruction;
    }


}
