/*
 * Declares data access for test sessions, keyed mostly by a test-center string and an instance
 * string: appointment records and their statuses, session records numbered by an int seq and
 * grouped by an int type, instance records, counts and existence checks. Every method declares
 * DatabaseAccessException, so store failures reach callers as that one checked type. The interface
 * holds no state and fixes no call order.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;

public interface Result1AccessTestSessionIF {

    /**
     * The boolean isLRC is chosen by the caller; isLRCExist below takes the same test-center and
     * instance pair and returns a boolean, so a caller can query it first.
     */
    public void deleteRecovery(String testCenter, String instance, boolean isLRC) throws DatabaseAccessException;

    public TestAppointmentData getAppointmentData(String testCenter, String instance, boolean isLockForUpdate) 
    throws DatabaseAccessException;
    
    /**
     * launchTime is a long here, while the status updates below take a java.sql.Timestamp, so
     * callers convert between the two.
     */
    public void setLaunchMode(String testCenter, String instance, int launchMode, int version, String host,
            long launchTime) throws DatabaseAccessException;

    /**
     * Returns a TestAppointmentData instead of void; whether it is the same object as appnmt is
     * left to the implementation, so callers should use the returned value.
     */
    public TestAppointmentData createOrUpdateAppointment(
            TestAppointmentData appnmt, int status) throws DatabaseAccessException;

    public void updateResultDataDirectory(String testCenter, String instance, String directory)
            throws DatabaseAccessException;

    /**
     * Three overloads share the first five parameters: this one ends with an int type, the next
     * adds application name, version and host before the type, and the third takes a component
     * name instead of a type.
     */
    public void updateAppointmentStatus(String testCenterId, String instance, int status, String user, 
        Timestamp time, int type) throws DatabaseAccessException;

    public void updateAppointmentStatus(String testCenterId, String instance, int status, String user,
            Timestamp time, String applName, String applVersion, String host, int type)
            throws DatabaseAccessException;
    
    public void updateAppointmentStatus(String testCenter, String instance, int status, String user,
            Timestamp time, String componentName)throws DatabaseAccessException;
    
    public boolean isLRCExist(String testCenterId, String instance) throws DatabaseAccessException;

    public boolean isDeltaExist(String testCenterId, String instance) throws DatabaseAccessException;

    /**
     * For a given type, session records are read three ways: by an explicit seq here, through the
     * last-record reader, or as an array.
     */
    public TestSessionData getSessionRecordData(String testCenter, String instance, int seq, int type)
            throws DatabaseAccessException;

    public TestSessionData getSessionLastRecordDataByType(String testCenter, String instance, int type)
            throws DatabaseAccessException;

    public TestSessionData[] getSessionRecordDataByType(String testCenter, String instance, int type)
            throws DatabaseAccessException;

    /**
     * No test-center, instance or sequence argument is passed, so the record's keys travel inside
     * TestSessionData.
     */
    public void insertSessionRecordData(TestSessionData data)
            throws DatabaseAccessException;

    public int getSessionRecordNextSeq(String testCenter, String instance)
            throws DatabaseAccessException;

    public int getSessionRecordDeltaMaxSeq(String testCenter, String instance)
            throws DatabaseAccessException;

    public void deleteSessionRecordByType(String testCenter, String instance, int type)
            throws DatabaseAccessException;

    public void deleteSessionRecordBySeq(String testCenter, String instance,
            int type, int seq) throws DatabaseAccessException;

    /**
     * Both the old and the new type are passed, so a row can be matched on seq and its current
     * type.
     */
    public void updateSessionRecordType(String testCenter, String instance,
            int seq, int typeOld, int typeNew) throws DatabaseAccessException;

    public boolean isCompleteTest(String testCenterId, String instance) 
        throws DatabaseAccessException;

    public ArrayList<InstanceRecordData> getInstanceData(String testCenterId, String instance)
        throws DatabaseAccessException;
    
    public void insertInstanceData(InstanceRecordData data) throws DatabaseAccessException;
    
    public int getLRCCount(String testCenter, String instance) 
        throws DatabaseAccessException;
    
    public int getStatusCount(String testCenter, String instance, int status) 
        throws DatabaseAccessException;
    
    public void updateRegistrationData(String testCenter, String instance, String seCode, String regData) 
        throws DatabaseAccessException;

}
