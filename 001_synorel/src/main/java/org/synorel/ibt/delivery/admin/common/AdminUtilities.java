package org.synorel.ibt.delivery.admin.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;

/**
 * Shared lookups and settings of the test center administration system (IAS): the maps from the
 * codes the delivery system and the STN database use to the administration's own types, and the
 * IAS settings. A setting is read from the system properties, or else from the IAS properties
 * files the cache proxy downloads and keeps in the system properties as {@link Properties} values.
 */
public class AdminUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminUtilities.class);

    /** Station status that a status alert of a candidate's test puts the candidate in. */
    public static final Map<StatusAlert, STNCandidateStatus> STATUS_ALERT_MAP = new HashMap<StatusAlert, STNCandidateStatus>();

    /**
     * Station status that an appointment status code of the delivery system stands for (the codes
     * of org.synorel.ibt.registration.StatusBroker: 0 appointment, 1 test builder, 20 test running,
     * 31-33 terminated restartable, 34 results collector started, 51-53 terminated not restartable,
     * 90 and 500 completed).
     */
    public static final Map<Integer, STNCandidateStatus> IBT_STN_STATUS_MAP = new HashMap<Integer, STNCandidateStatus>();

    /** Administration type of an STN program administration type code. */
    public static final Map<Integer, ProgramAdminType> PROGRAM_TYPE_MAP = new HashMap<Integer, ProgramAdminType>();

    /** Demographic of a demographic name of the STN database (the constant's name, e.g. FIRST_NAME). */
    public static final Map<String, VerifyDemographicsConstants> DEMOGRAPHICS_MAP = new HashMap<String, VerifyDemographicsConstants>();

    /** Code under which a station type is logged. */
    public static final Map<StationType, String> STATION_TYPE_CODE_MAP = new HashMap<StationType, String>();

    /** Code under which a station log type is logged. */
    public static final Map<StationLogType, String> LOG_TYPE_MAP = new HashMap<StationLogType, String>();

    static {
        STATUS_ALERT_MAP.put(StatusAlert.TEST_IN_PROGRESS, STNCandidateStatus.IN_PROGRESS);
        STATUS_ALERT_MAP.put(StatusAlert.SECTION_STARTED, STNCandidateStatus.IN_PROGRESS);
        STATUS_ALERT_MAP.put(StatusAlert.SECTION_ENDED, STNCandidateStatus.IN_PROGRESS);
        STATUS_ALERT_MAP.put(StatusAlert.CANDIDATE_ON_BREAK, STNCandidateStatus.BREAK);
        STATUS_ALERT_MAP.put(StatusAlert.TEST_INTERRUPTED, STNCandidateStatus.PAUSED);
        STATUS_ALERT_MAP.put(StatusAlert.TEST_SUCCESS, STNCandidateStatus.FINISHED);
        STATUS_ALERT_MAP.put(StatusAlert.TEST_QUIT_BY_ADMIN, STNCandidateStatus.NOT_COMPLETED);
        STATUS_ALERT_MAP.put(StatusAlert.TEST_FATAL_ERROR, STNCandidateStatus.DRIVER_ERROR);
        STATUS_ALERT_MAP.put(StatusAlert.TOKEN_INVALID, STNCandidateStatus.INVALID_TOKEN);
        STATUS_ALERT_MAP.put(StatusAlert.WRONG_CANDIDATE, STNCandidateStatus.WRONG_CANDIDATE);

        IBT_STN_STATUS_MAP.put(0, STNCandidateStatus.NOT_CHECKED_IN);
        IBT_STN_STATUS_MAP.put(1, STNCandidateStatus.IN_PROGRESS);
        IBT_STN_STATUS_MAP.put(20, STNCandidateStatus.IN_PROGRESS);
        IBT_STN_STATUS_MAP.put(34, STNCandidateStatus.IN_PROGRESS);
        IBT_STN_STATUS_MAP.put(31, STNCandidateStatus.PAUSED);
        IBT_STN_STATUS_MAP.put(32, STNCandidateStatus.PAUSED);
        IBT_STN_STATUS_MAP.put(33, STNCandidateStatus.PAUSED);
        IBT_STN_STATUS_MAP.put(51, STNCandidateStatus.NOT_COMPLETED);
        IBT_STN_STATUS_MAP.put(52, STNCandidateStatus.NOT_COMPLETED);
        IBT_STN_STATUS_MAP.put(53, STNCandidateStatus.NOT_COMPLETED);
        IBT_STN_STATUS_MAP.put(90, STNCandidateStatus.FINISHED);
        IBT_STN_STATUS_MAP.put(500, STNCandidateStatus.FINISHED);

        PROGRAM_TYPE_MAP.put(1, ProgramAdminType.OPERATIONAL);
        PROGRAM_TYPE_MAP.put(2, ProgramAdminType.CERTIFICATION);

        for (Field field : VerifyDemographicsConstants.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == VerifyDemographicsConstants.class) {
                try {
                    DEMOGRAPHICS_MAP.put(field.getName(), (VerifyDemographicsConstants) field.get(null));
                } catch (IllegalAccessException e) {
                    LOGGER.error("Cannot read demographic {}", field.getName(), e);
                }
            }
        }

        for (StationType type : new StationType[] {StationType.ADMIN_STATION, StationType.WORK_STATION, StationType.LOCAL_SERVER}) {
            STATION_TYPE_CODE_MAP.put(type, type.getAbbreviation());
        }
        for (Field field : StationLogType.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == StationLogType.class) {
                try {
                    StationLogType type = (StationLogType) field.get(null);
                    LOG_TYPE_MAP.put(type, type.getName());
                } catch (IllegalAccessException e) {
                    LOGGER.error("Cannot read station log type {}", field.getName(), e);
                }
            }
        }
    }

    /**
     * The other appointments of the roster that are linked to the candidate's (the same person's).
     */
    public static List<STNCandidate> getLinkedAppointments(STNCandidate candidate, STNRoster roster) {
        List<STNCandidate> linked = new ArrayList<STNCandidate>();
        if (candidate.getLinkedId() != null && roster != null) {
            for (STNCandidate other : roster.getCandidates()) {
                if (other != candidate && candidate.getLinkedId().equals(other.getLinkedId())) {
                    linked.add(other);
                }
            }
        }
        return linked;
    }

    /**
     * The system requirement properties files of a program: the IAS properties named
     * "sysreq-" + programCode + ....
     */
    public static SystemRequirementData getSystemRequirementData(String programCode) {
        SystemRequirementData data = new SystemRequirementData();
        data.setProgramCode(programCode);
        String prefix = "sysreq-" + programCode;
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            if (entry.getKey() instanceof String && ((String) entry.getKey()).startsWith(prefix)
                    && entry.getValue() instanceof Properties) {
                data.addProperty((String) entry.getKey(), (Properties) entry.getValue());
            }
        }
        return data;
    }

    /** Milliseconds between two saves of the IAS state to disk. */
    public static int getIASObjectPersistTime() {
        return getIntProperty("ias.object.persist.time", 30000);
    }

    /** Shortest time in milliseconds between two saves of the IAS state. */
    public static int getIASObjectMinimumPersistTime() {
        return getIntProperty("ias.object.minimum.persist.time", 5000);
    }

    /** Milliseconds after which the status of a station that stopped reporting is dropped. */
    public static long getIASStatusPurgeTime() {
        return getIntProperty("ias.status.purge.time", 600000);
    }

    /** How often a message to a secondary cache proxy is tried. */
    public static int getIASSecondaryMessageMaxAttempts() {
        return getIntProperty("ias.secondary.message.max.attempts", 3);
    }

    /** Milliseconds to wait after a failed message to a secondary cache proxy. */
    public static int getIASSecondaryFailedMsgPostSleepTime() {
        return getIntProperty("ias.secondary.failed.msg.post.sleep.time", 5000);
    }

    public static boolean isPerformHardwareCheck() {
        return Boolean.parseBoolean(getIASProperty("ias.perform.hardware.check", "true"));
    }

    public static boolean isPerformDiskSpaceCheck() {
        return Boolean.parseBoolean(getIASProperty("ias.perform.diskspace.check", "true"));
    }

    /** Station log texts are kept to 2 KB. */
    public static boolean isStringGreaterThan2Kb(String text) {
        return text != null && text.getBytes(StandardCharsets.UTF_8).length > 2048;
    }

    /**
     * Checks a user's password against the directory (LDAP) at url: the user authenticates when a
     * bind as uid=user,basedn succeeds.
     */
    public static boolean authenticate(String user, String passwd, String url, String basedn) {
        if (user == null || passwd == null || passwd.isEmpty()) {
            return false;
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, "uid=" + user + "," + basedn);
        env.put(Context.SECURITY_CREDENTIALS, passwd);
        try {
            new InitialDirContext(env).close();
            return true;
        } catch (NamingException e) {
            LOGGER.info("Directory authentication failed for user {}: {}", user, e.toString());
            return false;
        }
    }

    private static int getIntProperty(String name, int defaultValue) {
        String value = getIASProperty(name, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LOGGER.warn("Invalid value [{}] of {}, using {}", value, name, defaultValue);
            return defaultValue;
        }
    }

    private static String getIASProperty(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value != null) {
            return value;
        }
        for (Object props : System.getProperties().values()) {
            if (props instanceof Properties && ((Properties) props).getProperty(name) != null) {
                return ((Properties) props).getProperty(name);
            }
        }
        return defaultValue;
    }
}
