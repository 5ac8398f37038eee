/*
 * Loads key/value pairs from ada.properties at server startup and wraps them in ADAMapData. The
 * file sits under the properties folder of the directory named by the jboss.ibt.conf.dir system
 * property.
 */
package org.synorel.ibt.delivery.server.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Properties;

import org.synorel.ibt.delivery.common.serverdata.ADAMapData;
import org.synorel.ibt.delivery.common.serverdata.ServerData;
import org.synorel.ibt.system.server.startup.ServerDataInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADADataInitializer implements ServerDataInitializer, Serializable {
    private static final long serialVersionUID = -7032245628352964122L;
    private static final Logger LOG = LoggerFactory.getLogger(ADADataInitializer.class);

    @Override
    public ServerData loadData() {

        Properties properties = new Properties();
        try {           
            properties.load(new FileInputStream(System.getProperty("jboss.ibt.conf.dir") + File.separator + "properties" + File.separator + "ada.properties"));           
        } catch (Exception e) {
            LOG.error("ADADataInitializer.loadData", e);            
        }
        ADAMapData data = new ADAMapData();      
        data.setAdaMap(properties);
        return data;
    }

}
