package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageSchedule;
import org.synorel.ibt.registration.RegData;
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

    /** prefix of the friendly names of quick launch packages */
    private static final String QUICK_LAUNCH_PREFIX = "QL:";

    private static TestCodeMapCache instance;

    private TestCodeMap map;

    /** when the map was last loaded from the database; null before */
    private Timestamp loadTimestamp;

    /**
     * @return the test code map cache of this server
     */
    public static synchronized TestCodeMapCache getInstance() {
	if (instance == null) {
	    instance = new TestCodeMapCache();
	}
	return instance;
    }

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
    /**
     * @return the mappings of friendly names (test codes) to packages; empty before the map is loaded
     */
    public synchronized List<PackageMapping> getTestCodeMap() {
	return (map == null) ? new ArrayList<PackageMapping>() : map.getTestCodeMapping();
    }

    public synchronized void setTestCodeMap(TestCodeMap testCodeMap) {
	setMap(testCodeMap);
    }

    /**
     * @return the update time of the map in the database when it was loaded, 0 before
     */
    public synchronized long getChecksum() {
	return (map == null) ? 0L : map.getChecksum();
    }

    public synchronized Timestamp getLoadTimestamp() {
	return loadTimestamp;
    }

    /**
     * Loads the map from the registration database.
     */
    public synchronized void loadTestCodeMap() {
	Result1AccessRegistrationIF access = ServerUtility.getResult1AccessRegistration();
	long checksum = access.getTestCodeMapUpdateTimestamp();
	List<PackageMapping> list = access.loadTestCodeMap();
	setMap(new TestCodeMap((list != null) ? list : new ArrayList<PackageMapping>(), checksum));
	loadTimestamp = new Timestamp(System.currentTimeMillis());
	logger.info("TestCodeMapCache: {} test code mappings loaded", getTestCodeMap().size());
    }

    /**
     * Loads the map again if it was changed in the database since it was loaded.
     */
    public synchronized void synchronizeTestCodeMapFile() {
	long updateTimestamp = ServerUtility.getResult1AccessRegistration().getTestCodeMapUpdateTimestamp();
	if (map == null || updateTimestamp != getChecksum()) {
	    loadTestCodeMap();
	}
    }

    /**
     * @return the package of a friendly name for the administration date of a registration, null if
     *         none is mapped
     */
    public String lookupTestCode(String friendlyName, RegData regData) {
	long adminDate = (regData != null && regData.getAdminDate() != null)
		? regData.getAdminDate().getTimeInMillis() : System.currentTimeMillis();
	PackageMapping mapping = findMapping(friendlyName, adminDate);
	return (mapping == null) ? null : mapping.getPkgId();
    }

    /**
     * @return the package of a friendly name for an administration date; the name itself if it is
     *         not mapped (a package id already)
     */
    public String resolvePkgIdByFriendlyName(String friendlyName, long adminDate, String appointmentId,
	    String regSysId, String testCenterCode) {
	PackageMapping mapping = findMapping(friendlyName, adminDate);
	if (mapping == null) {
	    logger.info("No package for {} (appointment {}, {}, site {})", friendlyName, appointmentId, regSysId,
		    testCenterCode);
	    return friendlyName;
	}
	return mapping.getPkgId();
    }

    public String resolvePkgIdByFriendlyName(String friendlyName, long adminDate, RegData regData) {
	return resolvePkgIdByFriendlyName(friendlyName, adminDate, regData.getAppointmentId(),
		regData.getRegistrationSystemId(),
		(regData.getTestCenter() != null) ? regData.getTestCenter().getTestCenterCode() : null);
    }

    public String resolvePkgIdByFriendlyName(String friendlyName, RegData regData) {
	return resolvePkgIdByFriendlyName(friendlyName,
		(regData.getAdminDate() != null) ? regData.getAdminDate().getTimeInMillis() : System.currentTimeMillis(),
		regData.getAppointmentId(), regData.getRegistrationSystemId(),
		(regData.getTestCenter() != null) ? regData.getTestCenter().getTestCenterCode() : null);
    }

    /**
     * @return the quick launch packages (friendly name "QL:...") that can be delivered now, by
     *         friendly name
     */
    public Map<String, PackageSchedule> lookupAllQuickLaunchPackages() {
	Map<String, PackageSchedule> result = new HashMap<String, PackageSchedule>();
	long now = System.currentTimeMillis();
	for (PackageMapping mapping : getTestCodeMap()) {
	    if (mapping.getFriendlyName() != null && mapping.getFriendlyName().startsWith(QUICK_LAUNCH_PREFIX)
		    && isValid(mapping, now)) {
		result.put(mapping.getFriendlyName(), new PackageSchedule(mapping.getPkgId(), Calendar.getInstance()));
	    }
	}
	return result;
    }

    /** @return the mapping of a friendly name valid at a time (a later load date wins) */
    private PackageMapping findMapping(String friendlyName, long time) {
	PackageMapping found = null;
	for (PackageMapping mapping : getTestCodeMap()) {
	    if (mapping.getFriendlyName() != null && mapping.getFriendlyName().equalsIgnoreCase(friendlyName)
		    && isValid(mapping, time) && (found == null || mapping.getLoadDate() > found.getLoadDate())) {
		found = mapping;
	    }
	}
	return found;
    }

    /** @return whether a mapping is loaded and not expired at a time (0 dates do not limit) */
    private static boolean isValid(PackageMapping mapping, long time) {
	return (mapping.getLoadDate() == 0 || mapping.getLoadDate() <= time)
		&& (mapping.getExpirationDate() == 0 || time <= mapping.getExpirationDate());
    }
}
