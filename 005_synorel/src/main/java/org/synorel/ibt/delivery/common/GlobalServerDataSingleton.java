package org.synorel.ibt.delivery.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.serverdata.ADAMapData;
import org.synorel.ibt.delivery.common.serverdata.ADAMapDataProvider;
import org.synorel.ibt.delivery.common.serverdata.DataMasker;
import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.common.serverdata.JarVersionDataProvider;
import org.synorel.ibt.delivery.common.serverdata.ProgramData;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.common.serverdata.ServerData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data the server loads at startup (programs, jar versions, ADA settings, ...). The server
 * fills it once; it is sent to the cache proxies and stations, and in each JVM
 * {@link #initializeProviders()} hands each kind of data to its provider.
 */
public class GlobalServerDataSingleton implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(GlobalServerDataSingleton.class);

    private static GlobalServerDataSingleton instance;

    private List<ServerData> listServerData = new ArrayList<ServerData>();

    private DataMasker dataMasker = new DataMasker();

    public static synchronized GlobalServerDataSingleton getInstance() {
        if (instance == null) {
            instance = new GlobalServerDataSingleton();
        }
        return instance;
    }

    public List<ServerData> getListServerData() {
        return listServerData;
    }

    public DataMasker getDataMasker() {
        return dataMasker;
    }

    /**
     * Hands each kind of server data held here to its provider in this JVM.
     */
    public void initializeProviders() {
        for (ServerData data : listServerData) {
            if (data instanceof ProgramData) {
                ProgramDataProvider.getInstance().setData((ProgramData) data);
            } else if (data instanceof JarVersionData) {
                JarVersionDataProvider.getInstance().setData((JarVersionData) data);
            } else if (data instanceof ADAMapData) {
                ADAMapDataProvider.getInstance().setData((ADAMapData) data);
            }
            LOG.info("SERVER DATA : {} provided", data.getClass().getSimpleName());
        }
    }

    /**
     * @return the URLs that each "creator.event" outcome is posted to, or null before the program
     *         data is loaded
     */
    public Map<String, List<String>> getEVENT_OUTCOME_CHECKIN_POST_MAP() {
        for (ServerData data : listServerData) {
            if (data instanceof ProgramData) {
                return ((ProgramData) data).getEVENT_TYPE_POST_URL_MAP();
            }
        }
        return null;
    }
}
