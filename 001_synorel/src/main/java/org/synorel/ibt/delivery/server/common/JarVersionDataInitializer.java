/*
 * Builds the jar version map at server startup by calling JarVersionUtility.createJarMaps and
 * returns it wrapped in a JarVersionData object.
 */
package org.synorel.ibt.delivery.server.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.common.serverdata.ServerData;
import org.synorel.ibt.delivery.server.utility.JarVersionUtility;
import org.synorel.ibt.system.server.startup.ServerDataInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static data loaded at Startup of the IBT Server
 *
 */
public class JarVersionDataInitializer implements ServerDataInitializer,Serializable{
    private static final long serialVersionUID = -7032245628352964122L;
    private static final Logger LOG = LoggerFactory.getLogger(JarVersionDataInitializer.class);

    /**
     * Set the data to map of Key value properties
     */
    @Override
    public ServerData loadData() {

        JarVersionData jarVersionData = new JarVersionData();      
        // The map is built anew on each loadData call, with no caching in this class. Any
        // exception thrown by the utility reaches the startup caller.
        jarVersionData.setJarVersionMap(JarVersionUtility.createJarMaps());        
        return jarVersionData;
    }
}
