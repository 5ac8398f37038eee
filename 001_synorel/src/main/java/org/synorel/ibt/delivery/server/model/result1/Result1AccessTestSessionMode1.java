/*
 * Combines two Result1AccessTestSessionIF delegates: a file source that holds session record
 * bodies, media and named files, and a database source that holds appointments, status, instance
 * rows and the SessionRecordMetaData index. A session record is written to the file source and its
 * sequence number is then added under its record type in that metadata. Reads by type, last record
 * and next sequence all look in the metadata first and then read bodies from the file source. Each
 * metadata change reads the whole object from dbSession, edits it and writes it back.
 * testSessionClosed may push the appointment as JSON onto a FIFO queue, and several interface
 * methods do nothing or throw MethodNotImplementedException.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentReplicationData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.JsonifyUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt2.cloud.common.service.FIFOQueueService;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.cloud.services.rds.domain.CloudApntmt;
import org.synorel.ibt2.cloud.services.rds.service.CloudAppointmentService;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;
import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * This class define all the methods used to write data to the database and file sources and to read data from the required source.
 * Session records are read from and written to the file source, while their sequence numbers are kept in the database session metadata.
 */
public class Result1AccessTestSessionMode1 implements Result1AccessTestSessionIF,Serializable {
    
    /**
     * Used only by testSessionClosed to log the replication JSON and any failure.
     */
    private static final Logger Log = LoggerFactory.getLogger(Result1AccessTestSessionMode1.class);
    
 
    /**
     * Fixed serial form ID; changing it stops instances serialized earlier from being read back.
     */
    private static final long serialVersionUID = 7019702427175405448L;

    
    /**
     * Delegate for record bodies, media and named files; set only by the constructor.
     */
    Result1AccessTestSessionIF fileSession;
    /**
     * Delegate for appointment data and for the SessionRecordMetaData that lists which sequence
     * numbers exist per record type.
     */
    Result1AccessTestSessionIF dbSession;
 
    /**
     * Assigned inside testSessionClosed through a service lookup on each push that is made; no
     * other method reads it.
     */
    private FIFOQueueService queueService;
        
    @Value("${apntmt_replication_sqs}")
    private String aptReplicationQueue;
    @Value("${sqs_root_url}")
    private String sqsRootUrl;
    
    /**
     * constructor to initiate file and database sources.
     * 
     * @param fileSession
     * @param dbSession
     */
    public Result1AccessTestSessionMode1(Result1AccessTestSessionIF fileSession, Result1AccessTestSessionIF dbSession)  {
        
        // No null check is made, and nearly every method dereferences one of these two delegates,
        // so both must be non-null.
        this.fileSession = fileSession;
        this.dbSession = dbSession;
        
    }

    /**
     * Passed straight to the database source; this mode adds nothing to appointment reads.
     */
    @Override
    public TestAppointmentData getAppointmentData(String candidateId, String regSysId, boolean isIncludePhoto) {
        
        return dbSession.getAppointmentData(candidateId, regSysId, isIncludePhoto);
    }
    
    /**
     * get appointment data from the database
     * @param candidateId
     * @param regSysId
     * @return Apntmt
     */
    @Override
    public Apntmt getAppointmentData(String candidateId, String regSysId) throws DatabaseAccessException { 
     
        return  dbSession.getAppointmentData(candidateId, regSysId);
     }

    /**
     * update appointment data in the database only
     */
    @Override
    public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointmentData, int testModeCode) throws DatabaseAccessException {
        
        return dbSession.createOrUpdateAppointment(appointmentData,  testModeCode);
    }
          
    /**
     * update appointment data in the database only.
     */
    @Override
    public Apntmt createOrUpdateAppointment(Apntmt appointmentData, int testModeCode, boolean replicate) throws DatabaseAccessException {
        return dbSession.createOrUpdateAppointment(appointmentData, testModeCode, replicate);
    }
  
    
    /**
     * update appointment status in the database.
     */
    @Override
    public void updateAppointmentStatus(StatusUpdateData statusData) {
        dbSession.updateAppointmentStatus(statusData);
       
    }
    

    /**
     * fetch session record from the file source.
     */
    @Override
    public TestSessionData getSessionRecordData(String candidateId, String regSysId, int seq, int type) {
        //this will come from file always
      
          return fileSession.getSessionRecordData(candidateId, regSysId, seq, type);
                  
    }

    /**
     * Finds the sequence through the metadata, then reads that one record from the file, so the
     * file is never searched.
     */
    @Override
    public TestSessionData getSessionLastRecordDataByType(String candidateId, String regSysId, int type) {
        int maxSeq = this.getSessionRecordMaxSeq(candidateId, regSysId, type);
        // Zero means no record of this type, including when no metadata exists at all; null is
        // returned and the file source is not touched.
        if (maxSeq == 0){
            return null;
        }
        
        return this.getSessionRecordData(candidateId, regSysId, maxSeq, type);
    }
    
    /**
     * Returns null when the candidate has no metadata; otherwise returns whatever list the
     * metadata holds for the type.
     */
    private ArrayList<Integer> getDeltaSeqList(String candidateId, String regSysId, int type){
        
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(candidateId, regSysId);
        
        if (metaData == null){      
           return null; 
        }
        
        return metaData.getSequenceList(type);
        
    }
    
    /**
     * When no metadata exists yet a new object is created, so the first insert for a candidate
     * starts the index; the whole object is then written back.
     */
    private void addDeltaSeq(String candidateId, String regSysId, int seq, int type){
        
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(candidateId, regSysId);
        
        if (metaData == null){
            metaData = new SessionRecordMetaData();
           
        }
        
        metaData.addSeq(type, seq);
        dbSession.updateSessionRecordMetaData(candidateId, regSysId, metaData);
        
    }
    
    /**
     * With no metadata there is nothing to remove, so nothing is written.
     */
    private void deleteDeltaSeq(String candidateId, String regSysId, int seq, int type){
        
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(candidateId, regSysId);
        
        if (metaData == null){
            return;
        }
        
        metaData.removeSeq(type, seq);
        dbSession.updateSessionRecordMetaData(candidateId, regSysId, metaData);
        
    }
    
    /**
     * Removes the whole sequence list for one type, not one entry.
     */
    private void deleteDeltaSeq(String candidateId, String regSysId, int type){
        
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(candidateId, regSysId);
        
        if (metaData == null){
            return;
        }
        
        metaData.removeSeqList(type);
        dbSession.updateSessionRecordMetaData(candidateId, regSysId, metaData);
        
    }
    

    /**
     * get session record data of a type for every sequence listed in the database metadata, reading each record from the file source.
     */
    @Override
    public TestSessionData[] getSessionRecordDataByType(String candidateId, String regSysId, int type) {
       // Returns null rather than an empty array when the type has no listed sequences.
       ArrayList<Integer> seqList  = getDeltaSeqList(candidateId, regSysId, type);
       
       if (seqList == null ||   seqList.size() == 0){
           
           return null;
           
       }
       
       // The array keeps the metadata list order; for a list [1, 2, 4] it has three slots holding
       // file records 1, 2 and 4, each exactly as the file source returns it.
       TestSessionData records[] = new TestSessionData[seqList.size()];
       
       for (int i=0; i < seqList.size(); i++){
           
           TestSessionData data= this.getSessionRecordData(candidateId, regSysId, seqList.get(i), type);
           records[i] = data;
           
       }
       return records;
      
    }

    /**
     * insert session record in the file and add its sequence to the database metadata.
     */
    @Override
    public void insertSessionRecordData(TestSessionData testSessionData) {
        // The caller must already have set the record sequence, for example from
        // getSessionRecordNextSeq; this method assigns none.
        String candidateId = testSessionData.getCandidateId();
        String regSysId = testSessionData.getRegistrationSystemId();
        
        // The file is written before the metadata, so if the file write throws, no sequence is
        // listed for a record that was never stored.
        fileSession.insertSessionRecordData(testSessionData);
        
        addDeltaSeq(candidateId, regSysId, testSessionData.getRecordSeq(), testSessionData.getDataType());
       
    }
    

    /**
     * Reads the maximum from the metadata index, not from the file; returns 0 when no metadata
     * exists.
     */
    @Override
    public int getSessionRecordMaxSeq(String candidateId, String regSysId, int type) {
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(candidateId, regSysId);
        
        if (metaData == null){
            return 0;
        }        
        return  metaData.getMaxSeq(type);
        
    }
    
    /**
     * Nothing is reserved: with a max of 4 this gives 5, and with no metadata it gives 1, but the
     * number only enters the index when an insert calls addDeltaSeq.
     */
    @Override
    public int getSessionRecordNextSeq(String candidateId, String regSysId, int type){
        
        int max = getSessionRecordMaxSeq(candidateId, regSysId, type);
        
        return max+1;
    }
    
    /**
     * With no list nothing is deleted; with an empty list the loop is skipped but the type's list
     * is still cleared.
     */
    @Override
    public void deleteSessionRecordByType(String candidateId, String regSysId, int type) {
 
        ArrayList<Integer> list = getDeltaSeqList(candidateId, regSysId, type);
        
        if (list == null){
            return;
        }
        
        for(int i=0; i < list.size(); i++){
            
            // Each listed sequence is deleted from the file one by one, driven by the metadata
            // list read before any change.
            fileSession.deleteSessionRecordBySeq(candidateId, regSysId, list.get(i), type);
        }
        
      
        // The metadata is cleared only after the file deletes, so the list is still available to
        // drive them.
        deleteDeltaSeq(candidateId, regSysId, type);
       
    }

    @Override
    public void deleteSessionRecordBySeq(String candidateId, String regSysId, int seq, int type) {
         fileSession.deleteSessionRecordBySeq(candidateId, regSysId, seq, type);
         deleteDeltaSeq(candidateId, regSysId, seq, type);
        
    }

    /**
     * Not supported in this mode; every call throws MethodNotImplementedException.
     */
    @Override
    public void updateSessionRecordType(String candidateId, String regSysId, int seq, int oldType, int newType) {
        throw new MethodNotImplementedException("Result1AccessTSFileWriter.getLRCCount()");
     
    }

   @Override
    public boolean isCompleteTest(String candidateId, String regSysId) {
        
        return  dbSession.isCompleteTest(candidateId, regSysId);
        
   }


    @Override
    public ArrayList<InstanceRecordData> getInstanceData(String candidateId, String regSysId) {

       return dbSession.getInstanceData(candidateId, regSysId);
    }

   
    /**
     * Instance rows share the metadata index under record type 100; if type 100 already reports a
     * max of 2, this instance gets sequence 3.
     */
    @Override
    public void insertInstanceData(InstanceRecordData instanceData) {

        // instance records are sequenced under record type 100
        int seq = this.getSessionRecordNextSeq(instanceData.getCandidateId(), instanceData.getRegistrationSystemId(), 100);
        
        // The sequence is set before both writes, so the database row and the file copy carry the
        // same number.
        instanceData.setSeqenceNum(seq);
        dbSession.insertInstanceData(instanceData);
        fileSession.insertInstanceData(instanceData);
        // Registering the sequence last makes the next call get seq + 1.
        addDeltaSeq(instanceData.getCandidateId(), instanceData.getRegistrationSystemId(), seq, 100);
    }

    /**
     * Does nothing in this mode; neither source is changed.
     */
    @Override
    public void deleteInstanceData(String candidateId, String regSysId) {
        return;
    }

    @Override
    public void uploadMedia(Mode1MediaDataWrapper mediaWrapper) {
        // Returns silently when the wrapper, its file name or its data is null; neither source is
        // changed.
        if (mediaWrapper == null ||  mediaWrapper.getFileName() == null || mediaWrapper.getMediaData() == null){
            return;
        }
        //upload the media to the file source
        fileSession.uploadMedia(mediaWrapper);
        
        // After the file upload, the file name is added to the candidate's metadata, which is
        // created if none exists yet.
        SessionRecordMetaData metaData = dbSession.getSessionRecordMetaData(mediaWrapper.getCandidateId(), mediaWrapper.getRegSysId());
        
        if (metaData == null){
            metaData = new SessionRecordMetaData();
           
        }
        
        metaData.addMediaFileName(mediaWrapper.getFileName());
        dbSession.updateSessionRecordMetaData(mediaWrapper.getCandidateId(), mediaWrapper.getRegSysId(), metaData);
  
    }

    /**
     * Sends the appointment only when its push flag is 'y' or 'Y'; a session close with any other
     * flag sends nothing.
     */
    @Override
    public void testSessionClosed(String candidateId, String regSysId) {

        //add an SQS message to replication queue..
    	Apntmt data = getAppointmentData(candidateId, regSysId);
		
    	// Any exception in this block, including a null appointment, is logged and swallowed, so
    	// closing the session never fails because of replication.
    	try
		{  			 
    	// The char flag is turned into a String so it can be compared case-insensitively.
    	String pushMsgReqdFlg = Character.toString(data.getPushMsgReqdFlg());
		
     if(pushMsgReqdFlg.equalsIgnoreCase("y")){
    	 
    	 // Only the in-memory appointment gets this sub-status; it is sent in the message, and
    	 // this method makes no dbSession call to store it.
    	 data.setApntmtSbStsTxt("Process Pending");
    	
    	 AppointmentReplicationData replicationData = new AppointmentReplicationData(candidateId, regSysId, data, 1);
    	 	replicationData.setAppointmentId(candidateId);
		 	replicationData.setRegSysId(regSysId);
	 		replicationData.setTestAppointmentData(data);
         
	 		// The whole replication object, appointment included, is serialized into the message
	 		// body.
	 		String json = JsonifyUtility.jsonify(replicationData);
           Log.info("TestApptData Json:"+json);
       
            // Both the URL root and the queue name are read from DynamoDbConfiguration properties
            // at call time; the URL is formed by plain concatenation.
            String sqsRootUrl = (String) DynamoDbConfiguration.getProperties().get("sqs_root_url");
            String replicationQueueName = (String) DynamoDbConfiguration.getProperties().get(EnvironmentPropertiesLoader.APNTMT_REPLICATION_SQS);
              
                queueService = SpringServiceLookup.getFIFOSqsQueueServiceImpl();
                // The third argument is a key built from regSysId and candidateId, so every
                // message for one appointment uses the same key.
                queueService.push(sqsRootUrl+replicationQueueName, json, regSysId+":"+candidateId);
     }
		}
		catch(Exception e){
		// Logged with the candidate and registration system IDs; the caller gets no error.
		Log.error("unable to replicate appointment data to Central for :"  + candidateId + "-"+ regSysId + "for replication", e);		
		} 		
       
    }

   

    /**
     * Not supported in this mode; every call throws MethodNotImplementedException.
     */
    @Override
    public int getLRCCount(String candidateId, String regSysId) {
       throw new MethodNotImplementedException("Result1AccessTSFileWriter.getLRCCount()");

    }

    @Override
    public int getStatusCount(String candidateId, String regSysId, int status) {
     
        // Status counts come from the database source only.
        return dbSession.getStatusCount(candidateId, regSysId, status);
    }

    @Override
    public void updateRegistrationData(String candidateId, String regSysId,
            String requiredRegData, String optionRegData) {
        dbSession.updateRegistrationData(candidateId, regSysId,
                requiredRegData, optionRegData);

    }

    
    @Override
    public void updateTestStatusEvent(String candidateId, String regSysId,
                String event) {
            
        dbSession.updateTestStatusEvent(candidateId, regSysId, event);

    }
    /**
     * method to verify whether candidate data exist in the file source or not.
     * @param candidateId
     * @param regSysId
     * @return boolean
     */
    @Override
    public boolean candidateDataExists(String candidateId, String regSysId) throws DatabaseAccessException {
        // Existence is decided by the file source only, not the database.
        return fileSession.candidateDataExists(candidateId, regSysId);
    }
    
    @Override
    public void updateAppointmentAccessCode(String candidateId,String regSysId, String accessCode, 
            Timestamp accessCodeCreatedDate){
        // The access code and its creation time are stored in the database source only.
        dbSession.updateAppointmentAccessCode(candidateId, regSysId, accessCode, accessCodeCreatedDate);
    }
    
    @Override
    public String[] getAppointmentId(String localId, String regSysId, String pkgId) throws Exception {
        
        return dbSession.getAppointmentId(localId, regSysId, pkgId);
        
    }

    @Override
    public void createADACodesByAppointment(RegData regData) {
        //noop
        
    }

    @Override
    public void updateAdditionalRegDetails(String candidateId, String regsys,
            TestAppointmentData aptData) {
        //noop
        
    }

    /**
     * The database is cleared first; if it throws, the file source is left untouched.
     */
    @Override
    public void deleteRecovery(String candidateId, String regSysId, boolean isDeleteResult) throws DatabaseAccessException {
        dbSession.deleteRecovery(candidateId, regSysId, isDeleteResult);
        fileSession.deleteRecovery(candidateId, regSysId, isDeleteResult);
        
    }

    @Override
    public void deleteResults(String candidateId, String regSysId) throws DatabaseAccessException {
        //noop
        
    }

    @Override
    public void updateResultDataDirectory(String candidateId, String regSysId, String resultDir)
            throws DatabaseAccessException {
        //noop
        
    }

    /**
     * LRC data is never kept in this mode, so callers always see false.
     */
    @Override
    public boolean isLRCExist(String candidateId, String regSysId) throws DatabaseAccessException {
        //noop, always false
        return false;
    }
    
    /**
     * Not supported in this mode; every call throws MethodNotImplementedException.
     */
    @Override
    public boolean isDeltaExist(String candidateId, String regSysId) throws DatabaseAccessException {
        throw new MethodNotImplementedException("isDeltaExist");
    }

    /**
     * Written to both sources, database first; a database failure means the file source is not
     * updated.
     */
    @Override
    public void setLaunchMode(String candidateId, String regSysId, int launchMode, int version, String cpId, long timestamp)
            throws DatabaseAccessException {
       
        dbSession.setLaunchMode(candidateId, regSysId, launchMode, version, cpId, timestamp);
        fileSession.setLaunchMode(candidateId, regSysId, launchMode, version, cpId, timestamp);
        
    }

    /**
     * Named files go only to the file source and, unlike uploadMedia, are not recorded in the
     * metadata.
     */
    @Override
    public void writeFile(String candidateId, String regSysId, String fileName, Serializable data) {
       
        fileSession.writeFile(candidateId, regSysId, fileName, data);
    }

    /**
     * Read back from the file source only.
     */
    @Override
    public Object readFile(String candidateId, String regSysId, String fileName) {

        return fileSession.readFile(candidateId, regSysId, fileName);
    }

    /**
     * Only the typed overload works in this mode; this one always throws.
     */
    @Override
    public int getSessionRecordNextSeq(String candidateId, String regSysId) throws DatabaseAccessException {
        throw new MethodNotImplementedException("getSessionRecordNextSeq");
    }

    /**
     * The delta maximum is the maximum for record type 3; if that type reports 7, this returns 7.
     */
    @Override
    public int getSessionRecordDeltaMaxSeq(String candidateId, String regSysId)
            throws DatabaseAccessException {
        
        return getSessionRecordMaxSeq(candidateId, regSysId, 3);
    }

    /**
     * The metadata is the same object the sequence helpers read and write.
     */
    @Override
    public SessionRecordMetaData getSessionRecordMetaData(String candidateId, String regSysId) {
        
        return dbSession.getSessionRecordMetaData(candidateId, regSysId);
    }

    /**
     * Replaces the stored metadata with the object as given, so callers should start from
     * getSessionRecordMetaData to keep existing entries.
     */
    @Override
    public void updateSessionRecordMetaData(String candidateId, String regSysId,
            SessionRecordMetaData sessionRecordMetaData) {
        dbSession.updateSessionRecordMetaData(candidateId, regSysId, sessionRecordMetaData);
        
    }

    /**
     * Works only in cloud server mode; in any other mode every call throws a RuntimeException.
     */
    @Override
    public List<CloudApntmt> getAppointmentUsingApNo(String apId,
			String regSysId) {


    	
    	if(ServerProperties.isServerCloudMode())
    	{
    	
    	// The service is looked up on each call rather than kept in a field.
    	CloudAppointmentService cloudAppointmentService = SpringServiceLookup.getCloudAppointmentService();
    	
    	return cloudAppointmentService.getAppointmentUsingApNo(apId, regSysId);
    	
    	}
    	else
    	{
    		throw new RuntimeException("Unify Lite model is not supported in Central Server");
    	}
	}

	/**
	 * Same mode rule as getAppointmentUsingApNo, with the test title added to the lookup.
	 */
	@Override
	public List<CloudApntmt> getAppointmentUsingApNoAndTestTitle(String apId,
			String regSysId,String testTitle) {
    	if(ServerProperties.isServerCloudMode())
    	{
    	
    	CloudAppointmentService cloudAppointmentService = SpringServiceLookup.getCloudAppointmentService();
    	
    	return cloudAppointmentService.getAppointmentUsingApNoAndTestTitle(apId, regSysId,testTitle);
    	
    	}
    	else
    	{
    		throw new RuntimeException("Unify Lite model is not supported in Central Server");
    	}

	}
	@Override
    public void updateLastUpdatedTime(String candidateId, String regSysId) {
       // The timestamp is updated in the database source only.
       dbSession.updateLastUpdatedTime(candidateId, regSysId);
       
    }

    @Override
    public void updateVideoInterviewStatus(String regSysId, String aptId, int status) {
        // The parameter order here is regSysId, then aptId, and it is passed on unchanged.
        dbSession.updateVideoInterviewStatus(regSysId, aptId, status);
        
    }

    @Override
    public int getVideoInterviewStatus(String candidateId, String regsys) {

        return dbSession.getVideoInterviewStatus(candidateId, regsys);
    }

	/**
	 * Checked in the file source only, unaffected by metadata entries.
	 */
	@Override
	public boolean existFile(String candidateId, String regSysId,
			String fileName) {
		return fileSession.existFile(candidateId, regSysId, fileName);
	}
}
