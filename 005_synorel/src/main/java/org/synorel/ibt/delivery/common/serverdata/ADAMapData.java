package org.synorel.ibt.delivery.common.serverdata;

import java.util.Properties;

/**
 * The ADA (accommodation) settings of ada.properties, such as the description of each ADA code
 * under "ada.desc.&lt;code&gt;".
 */
public class ADAMapData implements ServerData {

    private static final long serialVersionUID = 1L;

    private Properties adaMap = new Properties();

    public void setAdaMap(Properties adaMap) {
        this.adaMap = adaMap;
    }

    public Properties getADAProperties() {
        return adaMap;
    }
}
