package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;

import org.synorel.ibt.registration.TestCodeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: This class used to store the test code map.
 */
public class TestCodeMapCache implements Serializable {

    /**
     * Access to the map is synchronized so a reload cannot be seen half done.
     */
    private static final Logger logger = LoggerFactory.getLogger(TestCodeMapCache.class);

    private static final long serialVersionUID = 6934844875209791269L;

    private TestCodeMap map;

    public synchronized TestCodeMap getMap() {
	return map;
    }

    public synchronized void setMap(TestCodeMap map) {
	this.map = map;
    }

    /**
     * The map is replaced by a freshly built instance rather than changed in place; if
     * construction throws, the old map is kept.
     */
    public synchronized void reloadCache() throws Exception {
	setMap(new TestCodeMap());
	logger.info("TestCodeMapCache: finished reloaded test code map.");
	logger.info("New map is: {}", map.toString());
    }
}
