package org.synorel.ibt.delivery.server.model.result1;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.ThreadLocalContextHolder;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.model.MediaData;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * This class implements {@link Result1AccessTestSessionIF} to write test data into a file
 * on the disk.
 */
public class Result1AccessTestSessionFile implements Result1AccessTestSessionIF, Serializable {

	/**
	 * Log
	 */
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessTestSessionFile.class); 
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 7019702427175405448L;

    /**
     * History File Prefix
     */
	public static  final String HISTORY_FILENAME_PREFIX = "history_";
    
	/**
	 * Delta File Prefix
	 */
    public static final String DELTA_FILENAME_PREFIX = "delta_";
    
    /**
     * Status File Name
     */
    public static final String STATUS_FILE = "status.txt";
    
    /**
     * File Extension
     */
    public static final String FILE_EXT = ".bin";

    /**
     * File access object for reading/writing on disk.
     */
    private FileAccessIF fileAccess;

    /**
     * Constructor
     * 
     * @param fileAccess file access.
     */
    public Result1AccessTestSessionFile(FileAccessIF fileAccess) {
    	this.fileAccess = fileAccess;
    }
    
    /**
     * Deletes the result directory of the candidate from the file store.
     *
     * @param candidateId id of the candidate.
     * @param regSysId registration system id
     * @param isDeleteResult not used.
     */
	@Override
	public void deleteRecovery(String candidateId, String regSysId, boolean isDeleteResult) {
		this.fileAccess.deleteResultDirectory(candidateId, regSysId);
	}

	/**
	 * No-op for the file store.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 */
	@Override
	public void deleteResults(String candidateId, String regSysId) {
	}

	/**
	 * Gets the test appointment data record.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param isIncludePhoto true if candidate's photo need to be included; otherwise, false.
	 * @return Test appointment data record.
	 */
	@Override
	public TestAppointmentData getAppointmentData(String candidateId, String regSysId, boolean isIncludePhoto){
		// A failed photo lookup is only logged, so the appointment is returned without a photo.
		TestAppointmentData appData = (TestAppointmentData)readFile(candidateId, regSysId, "appointment.bin");
		if (appData != null && appData.getCandidatePhoto() == null && isIncludePhoto)
		{
			try
			{
				// Get the photo from the registration system and set it to appData
				appData.setCandidatePhoto(ServerUtility.getResult1AccessRegistration().getPhoto(candidateId, regSysId));
			}
			catch(Exception e)
			{
				Log.error("Exception found getting photo for candidate", e);
			}
		}
		if (appData != null)
			Log.info("getAppointmentData(): subProgCode={} for appt={}", appData.getSubProgramCode(), candidateId);
		return appData;
	}

	/**
	 * Creates a new appointment record if the appointment is not found otherwise update the existing the record.
	 *
	 * @return Test appointment data
	 */
	@Override
	public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointData, int testModeCode) {
		
		return createOrUpdateAppointment(appointData, testModeCode, false);
	}

   /**
    * Creates a new appointment record if the appointment is not found otherwise update the existing the record.
    *
    * @param appointData appointment data.
    * @param testModeCode mode code. Use -1 if testModeCode would not be added to the history 
    *                     record.
    * @param replicate not used.
    * @return Test appointment data.
    */
	public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointData, int testModeCode, boolean replicate) {
       	// In cloud mode a status of 0 with either launch sub-status is raised to 20 before the
       	// comparison below, so such updates can add history.
       	if (ServerProperties.isServerCloudMode() && appointData != null &&
       		appointData.getStatusCode() == StatusBroker.STATUS_CODE_APPOINTMENT &&
       		(StringUtils.equals("Client Started", appointData.getSubStatus()) ||
            StringUtils.equals("Launch Attempted", appointData.getSubStatus())))
        {
            appointData.setStatusCode(StatusBroker.STATUS_CODE_TEST_RUNNING);
        }
        // erase digital signature and seat code during launch attempt.
        if(appointData != null && StringUtils.equals("Launch Attempted", appointData.getSubStatus())) {
            appointData.setDigitalSignature(null);
            appointData.setTestCenterSeatCode(null);
        }
		 
		// This dereferences appointData, so a null argument fails here even though the checks
		// above allow null.
		TestAppointmentData origAppData = (TestAppointmentData)readFile(appointData.getCandidateId(),
				appointData.getRegistrationSystemId(), "appointment.bin");
		boolean addInstanceHistory = true;
		
		if(origAppData != null) {
			// A history record is added only when the status code or sub-status differs from the
			// stored record, null and non-null counting as different, and never when the incoming
			// status code is 0.
			addInstanceHistory = (appointData.getStatusCode() != origAppData.getStatusCode() ||
					(appointData.getSubStatus() != null && origAppData.getSubStatus() == null) ||
					(appointData.getSubStatus() == null && origAppData.getSubStatus() != null) ||
					(appointData.getSubStatus() != null && origAppData.getSubStatus() != null && 
					 !appointData.getSubStatus().equals(origAppData.getSubStatus()))) && 
					 (appointData.getStatusCode() != StatusBroker.STATUS_CODE_APPOINTMENT);
			
			Log.info("appointmentId = {} appointData.getStatusCode = {},origAppData.getStatusCode = {}, " +
				"appointData.getSubStatus = {}, origAppData.getSubStatus = {}",
				appointData.getCandidateId(), appointData.getStatusCode(), origAppData.getStatusCode(),
				appointData.getSubStatus(), origAppData.getSubStatus());
		    
			try
			{
				// The stored record is cloned and then overlaid with the incoming data, so fields
				// the caller does not set keep their stored values.
				TestAppointmentData copyData = (TestAppointmentData)ReflectionUtil.clone(origAppData);
				
				copyData.setAppointmentData(appointData);
				// The signature and seat code are carried over only on status 20 with "Client
				// Started"; earlier in this method a "Launch Attempted" update clears them on the
				// incoming data.
				if(appointData.getDigitalSignature() != null && appointData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING && 
						"Client Started".equals(appointData.getSubStatus())) {
					copyData.setDigitalSignature(appointData.getDigitalSignature());
				}
				if(appointData.getTestCenterSeatCode() != null && appointData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING && 
						"Client Started".equals(appointData.getSubStatus())) {
					copyData.setTestCenterSeatCode(appointData.getTestCenterSeatCode());
				}

				Log.info("Writing audio information for apptmt={}",appointData.getCandidateId() );
				Log.info("Default input and output audio devices "+appointData.getDefaultAudioInputDevice()+" "+appointData.getDefaultAudioOutputDevice()+appointData.getOutptDeviceLastUpdDate()+" "+
						appointData.isActiveOutputUsbFlag()+ " "+appointData.getStatusCode()+" "+appointData.getSubStatus());
				// Device details are copied field by field, and only when non-null, so a partial
				// update never blanks a previously stored device.
				if(appointData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING && ("Client Started".equals(appointData.getSubStatus()) || "Test Delivered".equals(appointData.getSubStatus()))) {
					if(appointData.getDefaultAudioInputDevice() != null){
						copyData.setDefaultAudioInputDevice(appointData.getDefaultAudioInputDevice());
					}
					if(appointData.getDefaultAudioOutputDevice() != null){
						copyData.setDefaultAudioOutputDevice(appointData.getDefaultAudioOutputDevice());
					}
					if(appointData.getInptVendIdDeviceId() != null){
						copyData.setInptVendIdDeviceId(appointData.getInptVendIdDeviceId());
					}
					if(appointData.getOutptVendIdDeviceId() != null){
						copyData.setOutptVendIdDeviceId(appointData.getOutptVendIdDeviceId());
					}
					if(appointData.getDefaultVideoInputDevice() != null){
						copyData.setDefaultVideoInputDevice(appointData.getDefaultVideoInputDevice());
					}
					if(appointData.getInptDeviceLastUpdDate() != null){
						copyData.setInptDeviceLastUpdDate(appointData.getInptDeviceLastUpdDateStr());
					}
					if(appointData.getOutptDeviceLastUpdDate()!= null){
						copyData.setOutptDeviceLastUpdDate(appointData.getOutptDeviceLastUpdDateStr());
					}
					if(appointData.isActiveInputUsbFlag()!= null){
						copyData.setActiveInputUsbFlag(appointData.isActiveInputUsbFlag());
					}
					if(appointData.isActiveOutputUsbFlag()!= null){
						copyData.setActiveOutputUsbFlag(appointData.isActiveOutputUsbFlag());
					}
					Log.info("Writing audio information for apptmt={},  getInptDeviceLastUpdDate={}, getOutptDeviceLastUpdDate={}, isActiveInputUsbFlag={},isActiveOutputUsbFlag={} ",copyData.getCandidateId() ,
							copyData.getInptDeviceLastUpdDate(),
							copyData.getOutptDeviceLastUpdDate(),
							copyData.isActiveInputUsbFlag(),
							copyData.isActiveOutputUsbFlag());
				}
				
				appointData = copyData;
			}
			catch(Exception e)
			{
				Log.error("createOrUpdateAppointment()", e);
				throw new FileWriteException(e.getMessage(), e);
			}
		}

		// This runs after the merge, so the stored record carries the mode passed to this
		// call unless it is -1.
		if (testModeCode != -1)
			appointData.setTestModeCode(testModeCode);
		
		Log.info("createOrUpdateAppointment(): candidateId = {}, regSysId = {}, status = {}, subStatus = {}, accessCode = {}, "
				+ "addInstanceHistory = {}"
				+"packageCode = {}, AdminCode={}, TestSet = {}, TestCode={}, instance={}, Package = {}, TestStartdaDate={},  ADAflag = {}", appointData.getCandidateId(),
				appointData.getRegistrationSystemId(),
				appointData.getStatusCode(),
				appointData.getSubStatus(),
				appointData.getAccessCode(),
				addInstanceHistory,
				appointData.getPackageCode(),
				appointData.getAdminCode(),
				appointData.getTestSetId(),
				appointData.getTestCode(),
				appointData.getInstanceName(),
				appointData.getPackageId(),
				appointData.getTestStartDate(),
				appointData.isAdaCandidate());
		
		Log.info("createOrUpdateAppointment(): Extracting subProgCode from extraRegData ");
		try
		{
			// A failure to read registration data is only logged, so the appointment is still
			// written without a refreshed sub-program code.
			ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration().
											getExtraRegData(appointData.getCandidateId(), appointData.getRegistrationSystemId());
			if (extraRegData instanceof ATSExtraRegData)
			{
				String spcode = RegistrationSubsystem.getSubProgramCode((ATSExtraRegData) extraRegData);
				Log.info("createOrUpdateAppointment(): subProgCode={} from extraRegData for registr={}", spcode, appointData.getCandidateId());
				appointData.setSubProgramCode(spcode);
			}
		}
		catch(Exception e1)
		{
			Log.error("Error while reading subProgcode(): appt={}", appointData.getCandidateId(), e1);
		}
		
		Log.info("Group_Level_Statistical_Analysis_Data :: appointmentId={}, registrationSystemId={}, digitalSignature={}", appointData.getCandidateId(),
				appointData.getRegistrationSystemId(),
				appointData.getDigitalSignature());

		writeFile(appointData.getCandidateId(), appointData.getRegistrationSystemId(),
				"appointment.bin", appointData);

		// add an instance record if the status changed, or always for audio device details (mode 15)
		if ((addInstanceHistory && testModeCode != -1) || testModeCode == 15)
		{
			String subStatus = appointData.getSubStatus();
			
			if (testModeCode == 15)
			{
				subStatus = "Audio Device Info";
			}			
			
			if(testModeCode == 15 ) {
				
				if(appointData.getDefaultAudioOutputDevice() != null || appointData.getDefaultAudioInputDevice() != null || appointData.getInptVendIdDeviceId() != null || appointData.getOutptVendIdDeviceId() != null || appointData.getDefaultVideoInputDevice() != null || appointData.getInptDeviceLastUpdDate()!= null || appointData.getOutptDeviceLastUpdDate()!= null || appointData.isActiveInputUsbFlag() != null || appointData.isActiveOutputUsbFlag() != null) {
				
				InstanceRecordData instanceRecordData = new InstanceRecordData(appointData.getCandidateId(),
						appointData.getRegistrationSystemId(), ServerProperties.getServerId(), testModeCode,
						appointData.getStatusCode(), subStatus);
				
				instanceRecordData.setPrometricAppointId(appointData.getPrometricAppointId());
				instanceRecordData.setTestCenterCode(appointData.getTestCenterCode());
				instanceRecordData.setTestCenterLabCode(appointData.getTestCenterLabCode());
				Log.info("instanceRecordData.setTestCenterSeatCode**********"+appointData.getTestCenterSeatCode());
				instanceRecordData.setTestCenterSeatCode(appointData.getTestCenterSeatCode());
				// The restart reason is taken from the record as it was before this update, which
				// is null for a new appointment.
				instanceRecordData.setRestartReason(origAppData);
				if(appointData.getDefaultAudioInputDevice() != null){
					Log.info("Default input audio device is R1ATSF "+appointData.getDefaultAudioInputDevice());
					instanceRecordData.setDefaultAudioInputDevice(appointData.getDefaultAudioInputDevice());
				}
				if(appointData.getDefaultAudioOutputDevice() != null) {
					Log.info("Default output audio device is R1ATSF "+appointData.getDefaultAudioOutputDevice());
					instanceRecordData.setDefaultAudioOutputDevice(appointData.getDefaultAudioOutputDevice());
				}
				if(appointData.getInptVendIdDeviceId() != null) {
					instanceRecordData.setInptVendIdDeviceId(appointData.getInptVendIdDeviceId());
				}
				if(appointData.getOutptVendIdDeviceId() != null) {
					instanceRecordData.setOutptVendIdDeviceId(appointData.getOutptVendIdDeviceId());
				}
				if(appointData.getDefaultVideoInputDevice()!= null) {
					instanceRecordData.setDefaultVideoInputDevice(appointData.getDefaultVideoInputDevice());
				}
				Log.info("Audioinformation device details appt{}, InptDeviceLastUpdDate{} " + appointData.getCandidateId(),appointData.getInptDeviceLastUpdDate());
				if(appointData.getInptDeviceLastUpdDate()!= null) {
					instanceRecordData.setInptDeviceLastUpdDate(appointData.getInptDeviceLastUpdDateStr());
				}
				if(appointData.getOutptDeviceLastUpdDate()!= null) {
					instanceRecordData.setOutptDeviceLastUpdDate(appointData.getOutptDeviceLastUpdDateStr());
				}
				if(appointData.isActiveInputUsbFlag() != null) {
					instanceRecordData.setActiveInputUsbFlag(appointData.isActiveInputUsbFlag());
				}
				if(appointData.isActiveOutputUsbFlag() != null) {
					instanceRecordData.setActiveOutputUsbFlag(appointData.isActiveOutputUsbFlag());
				}
				
				// update digital signature to history file when it is updated to appointment file.
				if(appointData.getDigitalSignature() != null) {
					instanceRecordData.setDigitalSignature(appointData.getDigitalSignature());
				}
				// update substatusdetails to history file
				if(appointData.getSubStatusDetails() != null) {
					instanceRecordData.setSubStatusDetails(appointData.getSubStatusDetails());
				}
				
				insertInstanceData(instanceRecordData);
				}
		}
			
			
			else {
				
			InstanceRecordData instanceRecordData = new InstanceRecordData(appointData.getCandidateId(),
					appointData.getRegistrationSystemId(), ServerProperties.getServerId(), testModeCode,
					appointData.getStatusCode(), subStatus);
			
			instanceRecordData.setPrometricAppointId(appointData.getPrometricAppointId());
			instanceRecordData.setTestCenterCode(appointData.getTestCenterCode());
			instanceRecordData.setTestCenterLabCode(appointData.getTestCenterLabCode());
			Log.info("else instanceRecordData.setTestCenterSeatCode**********"+appointData.getTestCenterSeatCode());
			instanceRecordData.setTestCenterSeatCode(appointData.getTestCenterSeatCode());
			instanceRecordData.setRestartReason(origAppData);
			// update digital signature to history file when it is updated to appointment file.
			if(appointData.getDigitalSignature() != null) {
				instanceRecordData.setDigitalSignature(appointData.getDigitalSignature());
			}
			// update substatusdetails to history file
			if(appointData.getSubStatusDetails() != null) {
				instanceRecordData.setSubStatusDetails(appointData.getSubStatusDetails());
			}
			
			insertInstanceData(instanceRecordData);
		}
		}
		return appointData;
	}
	
	
	/**
	 * Updates status of an appointment.
	 *
	 * @param statusData status data.
	 */
	@Override
	public void updateAppointmentStatus(StatusUpdateData statusData) {
		// Appointment
		TestAppointmentData preAppointData = (TestAppointmentData)readFile(
				statusData.getCandidateId(), statusData.getRegSysId(), "appointment.bin");

		Log.info("preAppointData = {}", preAppointData);
		
		// check if APPT exists
		if(preAppointData == null)
		{
			//populate the appointment data
			preAppointData = new TestAppointmentData(statusData.getCandidateId(), statusData.getRegSysId(),
					ServerUtility.getSystemVersionId(), statusData.getStatus());
			
			// A missing appointment is created first so that the later read-modify-write has a
			// base; this call may already add a history record for the new status.
			createOrUpdateAppointment(preAppointData, statusData.getTestModeCode());
		}
		
		// Defaults are filled in on statusData itself, so the same timestamp goes into the history
		// record, the appointment and the posted event.
		if(statusData.getTimestamp() == null) {
			statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		if(statusData.getInstanceName() == null) {			
			statusData.setInstanceName(ServerProperties.getServerId());
		}
		preAppointData.setStatusCode(statusData.getStatus());
		// Update subStatus only if available
		if(statusData.getSubStatus() != null){
			preAppointData.setSubStatus(statusData.getSubStatus());
		}
		preAppointData.setStatusUpdated(statusData.getTimestamp());
		if(statusData.getTestModeCode() != -1)
			preAppointData.setTestModeCode(statusData.getTestModeCode());
		if(statusData.getMacAddress() != null)
			preAppointData.setLocalServerMacAddress(statusData.getMacAddress());

		if(statusData.getSiteCode() != null)
			preAppointData.setTestCenterCode(statusData.getSiteCode());

		if(statusData.getLabCode()!= null)
			preAppointData.setTestCenterLabCode(statusData.getLabCode());
		Log.info("if statusData.getSeatCode() !=null **********set to preApptData"+statusData.getSeatCode());
		if(statusData.getSeatCode()!= null)
			preAppointData.setTestCenterSeatCode(statusData.getSeatCode());

		//History
		InstanceRecordData instanceRecordData = new InstanceRecordData(statusData.getCandidateId(),
				statusData.getRegSysId(), ServerProperties.getServerId(), statusData.getTestModeCode(),
				statusData.getStatus(), statusData.getSubStatus());
		instanceRecordData.setTimestamp(statusData.getTimestamp());
		if(statusData.getSiteCode() != null)
			instanceRecordData.setTestCenterCode(statusData.getSiteCode());

		if(statusData.getLabCode()!= null)
			instanceRecordData.setTestCenterLabCode(statusData.getLabCode());
		Log.info("if statusData.getSeatCode() !=null **********set to instanceRecordData.setTestCenterSeatCode"+statusData.getSeatCode());
		if(statusData.getSeatCode()!= null)
			instanceRecordData.setTestCenterSeatCode(statusData.getSeatCode());
		instanceRecordData.setRestartReason(preAppointData);
		// History is written before the appointment, and the appointment is saved with mode -1 so
		// createOrUpdateAppointment does not add a second history record.
		insertInstanceData(instanceRecordData);

		//Appointment
		createOrUpdateAppointment(preAppointData, -1);

		// Status.txt
		fileAccess.writeTextFile(statusData.getCandidateId(), statusData.getRegSysId(),
				STATUS_FILE, String.valueOf(statusData.getStatus()));
		
		// Post the event referring to the status change.
		LSCandStatusEvent statusEvent = new LSCandStatusEvent(statusData.getCandidateId(),
				statusData.getRegSysId(), statusData.getStatus(), statusData.getSubStatus(),
				statusData.getTimestamp().getTime(), statusData.getInstanceName(),
				statusData.getMacAddress(), statusData.getDigitalSignature());
        statusEvent.setSource(ServerProperties.getCacheOption());
		Log.info("UpdateAppointmentStatus regId={},regSysId={},status={},subStatus={}",
				statusData.getCandidateId(), statusData.getRegSysId(), statusData.getStatus(), statusData.getSubStatus());
		fileAccess.postStatusEvent(statusEvent);
	}
	

	/**
	 * Checks whether program code of the appointment is available in the server property required to
	 * run on NDC using mode 1
	 *
	 * @param preAppointData preAppointData data.
	 * @return true if program code of the appointment is available in the server property required to
	 *                   run on NDC using mode 1 ; otherwise, false.
	 */
	
	private boolean isMode1NDCProgramsAppntsOnNDC(TestAppointmentData preAppointData) {
		String programCode;

		Log.info("isMode1ProgramsAppntsOnNDC preAppointData = {}", preAppointData);
		
		// The program code comes from the appointment, or failing that from the first three
		// characters of the registration package code; for example a package code "ABC123" gives
		// "ABC". Codes shorter than three characters give no program code.
		programCode = preAppointData.getTestProgramId();

		if(programCode == null) {
			RegData regData = (RegData)readXMLFile(preAppointData.getCandidateId(),
					preAppointData.getRegistrationSystemId(), "RegData.xml");
			if(regData != null) {
				String testPackageCode = regData.getTestPackageCode();
				if(testPackageCode != null && testPackageCode.length() >= 3 ) {
					programCode = testPackageCode.substring(0, 3);
				}
			}
		}
		
		Log.info("isMode1ProgramsAppntsOnNDC programCode = {}", programCode);
		
		return programCode != null && ServerProperties.getMode1AppntsProgramsOnNDC().
				contains(programCode);
	}

	/**
	 * No-op for the file store.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param resultDir result dir.
	 */
	@Override
	public void updateResultDataDirectory(String candidateId, String regSysId, String resultDir) {
	}
	

	/**
	 * Is LCR file exists?
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return always false for the file store.
	 */
	@Override
	public boolean isLRCExist(String candidateId, String regSysId) {
		return false;
	}

	/**
	 * Is session file exists.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return always true for the file store.
	 */
	@Override
	public boolean isDeltaExist(String candidateId, String regSysId) {
		return true;
	}

	/**
	 * Gets the test session data by record sequence number and type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param seq sequence number of the record.
	 * @param type type of the data
	 * @return Test session data.
	 */
	@Override
	public TestSessionData getSessionRecordData(String candidateId, String regSysId, int seq, int type) {
		// Delta files are named delta_<type>_<seq>.bin; for example type 3, sequence 7 gives
		// delta_3_7.bin.
		String fileName = DELTA_FILENAME_PREFIX + type + "_" + seq + ".bin";
		return (TestSessionData)readFile(candidateId, regSysId, fileName);
	}

	/**
	 * Gets the last session record data by the type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 * @return the last session record data by the type.
	 */
	@Override
	public TestSessionData getSessionLastRecordDataByType(String candidateId, String regSysId, int type) {

		int seq = getSessionRecordMaxSeq(candidateId, regSysId, type);
		// A sequence of 0 means there are no files of this type.
		if(seq <= 0)
			return null;
		return getSessionRecordData(candidateId, regSysId, seq, type);
	}

	/**
	 * Gets all session data by record type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 * @return all session data by record type.
	 */
	@Override
	public TestSessionData[] getSessionRecordDataByType(String candidateId, String regSysId, int type) {
		List<Object> objectList = readFileFilter(candidateId, regSysId, DELTA_FILENAME_PREFIX + type);
		TestSessionData[] dataList = null;
		
		// Returns null, not an empty array, when there are no files of this type.
		if (objectList != null && objectList.size() > 0)
		{
			// Records are keyed by their sequence so the array comes back in ascending order; two
			// records with the same sequence keep only the one read last.
			TreeMap<Integer, TestSessionData> sortedList = new TreeMap<Integer, TestSessionData>();
			
			for(Object data: objectList)
			{
				TestSessionData sessionData = (TestSessionData)data;
				sortedList.put(sessionData.getRecordSeq(), sessionData);
			}
			
			dataList = new TestSessionData[sortedList.size()];
			sortedList.values().toArray(dataList);
		}
		
		return dataList;
	}

	/**
	 * Inserts session record data into file system.
	 * @param testSessionData test session data.
	 */
	@Override
	public void insertSessionRecordData(TestSessionData testSessionData) {

		String fileName = DELTA_FILENAME_PREFIX + testSessionData.getDataType() + "_"
				+ testSessionData.getRecordSeq() + ".bin";
		if(testSessionData.getTimestamp() == null)
			testSessionData.setTimestamp(new Timestamp(System.currentTimeMillis()));
		writeFile(testSessionData.getCandidateId(), testSessionData.getRegistrationSystemId(),
				fileName, testSessionData);
	}

	/**
	 * Gets the maximum sequence number for session record data by type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 * @return the maximum sequence number for session record data by type.
	 */
	@Override
	public int getSessionRecordMaxSeq(String candidateId, String regSysId, int type) {
		String nameFile = DELTA_FILENAME_PREFIX + type;

		return getLastSequence(candidateId, regSysId, nameFile);
	}

	/**
	 * Gets the next available sequence number for session record data by type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 * @return the next available sequence number for session record data by type.
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId, String regSysId, int type) {
		// only types 3, 6 and 5 are sequenced; all others start at 1
		if(type != 3
				&& type != 6
				&& type != 5) {
			return 1;
		}
		
		int maxSeq = getSessionRecordMaxSeq(candidateId, regSysId, type);

		return maxSeq + 1;
	}
	
	/**
	 * Gets next sequence number 
	 * 
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id 
	 * @return new sequence number
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId, String regSysId) {
		
		List<String> fileNameList = fileAccess.getFileNameWithFilter(candidateId, regSysId, DELTA_FILENAME_PREFIX);
		List<String> fileNameNotSynchInstList = new ArrayList<>();
		for(String name: fileNameList) {
			// Type 3 files are left out, so this is one greater than the highest sequence over all
			// other delta types together; for example delta_5_4.bin and delta_6_9.bin give 10.
			if(!name.startsWith(DELTA_FILENAME_PREFIX + "3"))
				fileNameNotSynchInstList.add(name);
		}
		
		int lastSeq = 0;
		
		for(String name: fileNameNotSynchInstList) {
			// Each name needs a '.' and a number after its last '_' before the dot, otherwise
			// substring or parseInt throws.
			name = name.substring(0, name.indexOf("."));
			int index = name.lastIndexOf("_");
			int seq = Integer.parseInt(name.substring(index + 1));
			if(seq > lastSeq) {
				lastSeq = seq;
			}
		}
		return lastSeq + 1;
	}

	/**
	 * Gets the maximum sequence of session record/delta (type 3) for the given candidate and
	 * regsysid. 
	 *
	 * @param candidateId id of the candidate
	 * @param regSysId registration system id 
	 * @return maximum sequence of session record/delta
	 */
	@Override
	public int getSessionRecordDeltaMaxSeq(String candidateId, String regSysId) {
		return getLastSequence(candidateId, regSysId, DELTA_FILENAME_PREFIX + "3");
	}

	/**
	 * Deletes all session record files by type.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 */
	@Override
	public void deleteSessionRecordByType(String candidateId, String regSysId, int type) {
		List<String> filenameList = fileAccess.getFileNameWithFilter(candidateId, regSysId, DELTA_FILENAME_PREFIX + type); 
				
		if(!filenameList.isEmpty()) {
			for(String fileName : filenameList) {
				boolean isDeleted = fileAccess.deleteFile(candidateId, regSysId, fileName);
				if(isDeleted)
					Log.info("deleteSessionRecordByType: regId={}. regSysId={}, fileName={} is deleted successfully", candidateId, regSysId,fileName);
				else
					Log.info("deleteSessionRecordByType(): not able to delete the file regId={}. regSysId={}, fileName={}", candidateId, regSysId,fileName);
			}
			
		}
	}

	/**
	 * Deletes session record file by sequence number.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id..
	 * @param type type of the data
	 * @param seq sequence number of the record to be deleted.
	 */
	@Override
	public void deleteSessionRecordBySeq(String candidateId, String regSysId, int type, int seq) {
		String fileName = DELTA_FILENAME_PREFIX + type + "_" + seq + ".bin";
		boolean isDeleted = fileAccess.deleteFile(candidateId, regSysId, fileName);
		if(isDeleted)
			Log.info("deleteSessionRecordBySeq() regId={}, regSysId={}, fileName={} is deleted successfully", candidateId, regSysId,fileName);
		else
			Log.info("deleteSessionRecordBySeq(): not able to delete the file regId={}, regSysId={}, fileName={}", candidateId, regSysId,fileName);
	}

	/**
	 * Not implemented for the file store.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param seq sequence number fo the record.
	 * @param oldType old record type.
	 * @param newType new record type.
	 */
	@Override
	public void updateSessionRecordType(String candidateId, String regSysId, int seq, int oldType,
			int newType) {
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.updateSessionRecordType()");
	}

	/**
	 * Checks whether latest data file is not corrupted.
	 * A corrupted file is renamed with the "corrupted_" prefix.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return true: if data is not corrupted, or the corrupted file was renamed.
	 */
	public boolean isLastDeltaValid(String candidateId, String regSysId) {
		// Only the newest type-3 delta is checked; a file that cannot be read or decrypted is
		// renamed so it no longer counts toward the maximum sequence.
		int seq = getSessionRecordMaxSeq(candidateId, regSysId, 3);
		
		if (seq == 0)
			return true;
		
		try
		{
			getSessionRecordData(candidateId, regSysId, seq, 3);
		}
		catch(FileWriteException e)
		{
			String oldName = DELTA_FILENAME_PREFIX + 3 + "_" + seq + ".bin";
			String newName = "corrupted_" + 3 + "_" + seq + ".bin";
			return fileAccess.fileRename(candidateId, regSysId, oldName, newName);
		}
		
		return true;
	}

	/**
	 * Not implemented for the file store.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return true: if test completed.
	 */
	@Override
	public boolean isCompleteTest(String candidateId, String regSysId) {
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.isCompleteTest()");
	}

	/**
	 * Get all instance record data.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return all instance record data.
	 */
	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String candidateId,
			String regSysId) {

		List<String> nameList = fileAccess.getFileNameWithFilter(candidateId, regSysId, HISTORY_FILENAME_PREFIX);
		
		TreeMap<Integer, InstanceRecordData> sortedList = new TreeMap<Integer, InstanceRecordData>();
				
		for(String fileName : nameList) {
			InstanceRecordData instData = (InstanceRecordData)readFile(candidateId, regSysId, fileName);
			// Records are ordered by their stored sequence number, not by file name.
			sortedList.put(instData.getSeqenceNum(), instData);
		}
		ArrayList<InstanceRecordData> dataList = new ArrayList<InstanceRecordData>();
		dataList.addAll(sortedList.values());		
		return dataList;
	}

	/**
	 * Inserts a new instance record into the file system
	 * @param instanceData instance data.
	 */
	@Override
	public void insertInstanceData(InstanceRecordData instanceData) {
		int seq = instanceData.getSeqenceNum();
		// A sequence of 0 means not yet assigned, so the next one after the highest existing
		// history file is used; for example history_1 to history_4 give 5. A non-zero sequence
		// overwrites the file with that number.
		if(seq == 0) {
			seq = getLastSequence(instanceData.getCandidateId(), 
					instanceData.getRegistrationSystemId(), HISTORY_FILENAME_PREFIX) + 1;
			instanceData.setSeqenceNum(seq);
		}
		if(instanceData.getTimestamp() == null)
			instanceData.setTimestamp(new Timestamp(System.currentTimeMillis()));
		String fileName = HISTORY_FILENAME_PREFIX + seq + ".bin";
		writeFile(instanceData.getCandidateId(), instanceData.getRegistrationSystemId(), fileName, instanceData);
	}



	/**
	 * Not implemented for the file store.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @return LRC count.
	 */
	@Override
	public int getLRCCount(String candidateId, String regSysId) {
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.getLRCCount()");
	}

	/**
	 * Gets count for the given status.
	 * @param candidateId id of the candidate
	 * @param regSysId registration system id
	 * @param status status code
	 * @return count for the given status
	 */
	@Override
	public int getStatusCount(String candidateId, String regSysId, int status) {
		List<String> nameList = fileAccess.getFileNameWithFilter(candidateId, regSysId, HISTORY_FILENAME_PREFIX);
		int count = 0;
		if(!nameList.isEmpty()){
		for(String name : nameList) {
			InstanceRecordData data = (InstanceRecordData)readFile(candidateId, regSysId, name);
			if(data.getStatusCode() == status)
				count++;
		}
		}
		return count;
	}

	/**
	 * No-op for the file store.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param requiredRegData required registration data.
	 * @param optionRegData optional registration data.
	 */
	@Override
	public void updateRegistrationData(String candidateId, String regSysId, String requiredRegData,
			String optionRegData) {
		
	}

	/**
	 * No-op for the file store.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id. 
	 * @param event test event string..
	 */
	@Override
	public void updateTestStatusEvent(String candidateId, String regSysId, String event) {
		
	}
	
	/**
	 * Reads an object from the filesystem file.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param fileName file name.
	 * @return an object from the filesystem file.
	 */
	@Override
	public Object readFile(String candidateId, String regSysId, String fileName) {
		try
		{
			Object obj = fileAccess.readObjectFile(candidateId, regSysId, fileName);
			// The key is derived before the null check, so a failed key lookup throws even when
			// the file is absent.
			SecretKey secretKey = getSecretKey(candidateId, regSysId);
			if(obj == null) {
				return null;
			}
			
			// Files may hold a sealed object or raw encrypted bytes; any other stored type fails
			// the cast and is reported as FileWriteException.
			if(obj instanceof SealedObject) {
				// The file is read a second time here rather than reusing obj.
				SealedObject sealedObject = (SealedObject)fileAccess.readObjectFile(candidateId, regSysId, fileName);
				return EncryptionHelper.decryptObject(sealedObject, secretKey);
			}else {
				return EncryptionHelper.decrypt((byte[])obj, secretKey);
			}
		}
		catch(Exception e)
		{
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
	
	private Object readXMLFile(String candidateId, String regSysId, String fileName) {
		try
		{
			byte[] encXml = fileAccess.readByteFile(candidateId, regSysId, fileName);
			if(encXml == null)
				return null;
			// This key is generated from candidateId directly, without the container type 2
			// trimming or the per-thread cache used by getSecretKey.
			SecretKey secretKey = ServerUtility.generateSecretKey(candidateId);
			byte[] byteXml = EncryptionHelper.decrypt(encXml, secretKey);
			String xml = new String(byteXml);
			// The element name is rewritten before parsing; any failure is logged and returns null
			// rather than throwing.
			xml = xml.replaceAll("RegData-ADAParameter", "RegData_-ADAParameter");
			return ServerUtility.fromXML(xml);
		}
		catch(Exception e)
		{
			Log.error("readXMLFile(): {}", fileName, e);
			return null;
		}
	}
	/**
	 * Reads an object from the file system.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param fileName file name.
	 * @param secretKey secret key.
	 * @return an object from the filesystem file.
	 */
	public Object readFile(String candidateId, String regSysId, String fileName, SecretKey secretKey)
	{
		try
		{
			// This overload assumes a sealed object; a raw byte file or a missing file fails and
			// is reported as FileWriteException.
			SealedObject sealedObject = (SealedObject)fileAccess.readObjectFile(candidateId, regSysId, fileName);
			return EncryptionHelper.decryptObject(sealedObject, secretKey);
		}
		catch(Exception e)
		{
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads recovery data file from the file system.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param nameFilter file name filter.
	 * @return all recovery data files from the file system.
	 */
	private List<Object> readFileFilter(String candidateId, String regSysId, String nameFilter)
	{
		// One key is looked up up front and reused for every file in the loop.
		SecretKey secretKey = getSecretKey(candidateId, regSysId);
		List<String> nameList = fileAccess.getFileNameWithFilter(candidateId, regSysId, nameFilter);
		List<Object> list = new ArrayList<Object>();
		
		for(String name : nameList)
		{
			list.add(readFile(candidateId, regSysId, name, secretKey));
		}
		
		return list;
	}
	
	
	/**
	 * Writes an object to the file system.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param fileName file name.
	 * @param data serializable data.
	 */
	@Override
	public void writeFile(String candidateId, String regSysId, String fileName, Serializable data) {
		try
		{
			SecretKey secretKey = getSecretKey(candidateId, regSysId);
			// Writes always store a sealed object, even over a file that held raw encrypted bytes.
			SealedObject sealedObject = EncryptionHelper.encryptObject(data, secretKey);
			fileAccess.writeObjectFile(candidateId, regSysId, fileName, sealedObject);
		}
		catch(Exception e)
		{
			Log.error("writeFile()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the launch mode for a candidate
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param launchMode the launch mode.
	 * @param version version of the data
	 * @param cpId id of the content provider
	 * @param timestamp time stamp of the event
	 */
	@Override
	public void setLaunchMode(String candidateId, String regSysId,
			int launchMode, int version, String cpId, long timestamp) {
		LSLaunchModeEvent event = new LSLaunchModeEvent(candidateId, regSysId, launchMode, cpId);
		event.setTimestamp(timestamp);
		event.setVersion(version);
		fileAccess.postLaunchModeEvent(event);
	}

	/**
	 * Gets the last sequence.
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param nameFilter name filter.
	 * @return the last sequence.
	 */
	private int getLastSequence(String candidateId, String regSysId, String nameFilter) {
		List<String> fileList = fileAccess.getFileNameWithFilter(candidateId, regSysId, nameFilter);
		int lastSeq = 0;
		
		for(String name: fileList) {
			// For history_12.bin the part after the last '_' before the dot gives 12. The filter
			// is a name prefix, so the prefix "delta_3" also matches a type such as 30.
			name = name.substring(0, name.indexOf("."));
			int index = name.lastIndexOf("_");
			int seq = Integer.parseInt(name.substring(index + 1));
			if(seq > lastSeq) {
				lastSeq = seq;
			}
		}	
		return lastSeq;
	}
	
	/**
	 * Gets the secret key for the candidate supplied.
	 * @param candidateId id of the candidate
	 * @param regSysId registration system id
	 * @return the secret key for the candidate.
	 */
	private SecretKey getSecretKey(String candidateId, String regSysId) {
		try
		{
			// The key is derived from the id alone, so regSysId only scopes the thread-local cache
			// entry; for container type 2 a candidateId without a '.' makes indexOf return -1 and
			// substring throws, which surfaces as FileWriteException.
			String id = candidateId;
			// For container type 2, only the part of candidateId before the first '.'
			// is used for the encryption
			if(ServerProperties.getContainerType() == 2)
				id = candidateId.substring(0, candidateId.indexOf("."));
			// Keys are cached per thread, so a second read or write on the same thread reuses the
			// key instead of generating it again; a different thread derives its own.
			SecretKey secretKey = (SecretKey)ThreadLocalContextHolder.get(ThreadLocalContextHolder.getSecretKey(id, regSysId));
			if(secretKey != null)
				return secretKey;
			secretKey = ServerUtility.generateSecretKey(id);
			ThreadLocalContextHolder.put(ThreadLocalContextHolder.getSecretKey(id, regSysId), secretKey);
			return secretKey;
		}
		catch(Exception e)
		{
			Log.error("getSecretKey()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}

	/**
	 * Is candidate data exists?
	 *
	 * @param candidateId candidate id.
	 * @param regSysId registration system id.
	 * @return true: if candidate data exists.
	 */
	@Override
	public boolean candidateDataExists(String candidateId, String regSysId)
			throws DatabaseAccessException {
		// This checks the local launch data directory directly, bypassing fileAccess.
		String candidateDir = ServerProperties.getTestLaunchDataRootDirectory() +
				File.separator + regSysId + "-" + candidateId;
		File file = new File(candidateDir, "appointment.bin");
		return file.exists();
	}

	/**
	 * Updates the access code and creation date in the appointment record.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param accessCode access code.
	 * @param accessCodeCreatedDate access code creation date
	 */
	@Override
	public void updateAppointmentAccessCode(String candidateId, String regSysId, String accessCode,
			Timestamp accessCodeCreatedDate) {
		Log.info("updateAppointmentAccessCode() candidateId = {}, regSysId = {}, accessCode = {}, accessCodeCreatedDate = {}", candidateId, regSysId, accessCode, accessCodeCreatedDate);
		// Appointment
		TestAppointmentData preAppointData = (TestAppointmentData)readFile(
				candidateId, regSysId, "appointment.bin");

		// Nothing is created when there is no appointment; the update is simply skipped.
		if (preAppointData == null) {
			Log.info("updateAppointmentAccessCode() Appointment data does not exist in S3 for candidateId = {}, regSysId = {}, accessCode = {}, accessCodeExpirtDate = {}", candidateId, regSysId, accessCode, accessCodeCreatedDate);
			return;
		}
		preAppointData.setAccessCode(accessCode);
		preAppointData.setAccessCodeCreationDate2(accessCodeCreatedDate);
		writeFile(preAppointData.getCandidateId(), preAppointData.getRegistrationSystemId(),
				"appointment.bin", preAppointData);
	}

	/**
	 * Not supported for the file store; always returns null.
	 * 
	 */
	@Override
	public String[] getAppointmentId(String localId, String regSysId, String pkgId)
			throws Exception {
		return null;
	}

	/**
	 * No-op for the file store.
	 *
	 * @param regData registration data object
	 */
	@Override
	public void createADACodesByAppointment(RegData regData) {
	}

	/**
	 * No-op for the file store.
	 * 
	 * @param candidateId id of the candidate.
	 * @param regsys regisystration system
	 * @param aptData appointment data, see {@link TestAppointmentData} 
	 */
	@Override
	public void updateAdditionalRegDetails(String candidateId, String regsys, TestAppointmentData aptData) {

	}
	
	/**
	 * Update the session record meta data in file system
	 * @param candidateId id of the candidate
	 * @param regSysId registration system id.
	 * @param sessionRecordMetaData session record metadata.
	 */
	@Override
	public void updateSessionRecordMetaData(String candidateId, String regSysId, SessionRecordMetaData sessionRecordMetaData) {
		
		
		TestAppointmentData preAppointData = (TestAppointmentData)readFile(
				candidateId, regSysId, "appointment.bin");
		if (preAppointData == null) {
			return;
		}
					
		preAppointData.setSessionRecordMetaData(sessionRecordMetaData);
		writeFile(preAppointData.getCandidateId(), preAppointData.getRegistrationSystemId(),
				"appointment.bin", preAppointData);			
	}
	
	/**
	 * Get the session record meta data from file system
	 * @param candidateId id of the candidate<br>
	 * @param regSysId registration system id.<br>				 
	 *  @return instance of SessionRecordMetaData object.
	 */
	@Override
	public SessionRecordMetaData getSessionRecordMetaData(String candidateId, String regSysId) {
		TestAppointmentData apptData = getAppointmentData(candidateId, regSysId, false);
		if(apptData == null)
			return null;
		else
			return apptData.getSessionRecordMetaData(); 
	}

	/**
	 * Uploads the media in File System.
	 *
	 * @param mediaWrapper contains media and other data
	 */
	@Override
	public void uploadMedia(Mode1MediaDataWrapper mediaWrapper) {
		
		// Anything missing in the wrapper makes this a silent no-op.
		if(mediaWrapper != null && mediaWrapper.getFileName() != null && mediaWrapper.getMediaData() != null) {
			MediaData data = mediaWrapper.getMediaData();
			String fileName = mediaWrapper.getFileName();
			byte[] media = data.getMediaContents();
			
			//create secrete key
			try
			{
				SecretKey secretKey = getSecretKey(mediaWrapper.getCandidateId(), mediaWrapper.getRegSysId());
				SealedObject encObj = EncryptionHelper.encryptObject(media, secretKey);
				fileAccess.writeMediaFile(mediaWrapper.getCandidateId(), mediaWrapper.getRegSysId(), fileName, encObj);				
			}
			catch(Exception e)
			{
				Log.error("Unable to upload media for:{}-{}", mediaWrapper.getRegSysId(), mediaWrapper.getCandidateId());
				throw new FileWriteException(e.getMessage(), e);
			}			
		}
	}

	/**
	 * This call back method is being called whenever Test session is closed
	 * @param candidateId regid of the candidate
	 * @param regSysId registration system id.
	 */
	@Override
	public void testSessionClosed(String candidateId, String regSysId) {
	}

	/**
	 * Delete Instance Data; no-op for the file store.
	 * 
	 * @param candidateId regid of the candidate
	 * @param regsysId regsys id for CAT
	 */	
	
	@Override
	public void deleteInstanceData(String candidateId, String regsysId) {
		
	}

	/**
	 * Not supported for the file store; always returns null.
	 * @param candidateId regid of the candidate
	 * @param regSysId regsys id for MPT
	 * 
	 * @return {@link Apntmt}
	 */
	@Override
	public Apntmt getAppointmentData(String candidateId, String regSysId)
			throws DatabaseAccessException {
		return null;
	}

	/**
	 * No-op for the file store.
	 * @param regSysId
	 * @param aptId
	 * @param status
	 */
	@Override
	public void updateVideoInterviewStatus(String regSysId, String aptId, int status) {
		
	}

	/**
	 * Not supported for the file store.
	 * @param candidateId
	 * @param regsys
	 * @return always -1
	 */
	@Override
	public int getVideoInterviewStatus(String candidateId, String regsys) {
		return -1;
	}	
	
	/**
	 * Not supported for the file store; always returns null.
	 *
	 * @param appointmentData Apntmt appointment data
	 * @param testModeCode mode code. Use -1 if testModeCode is not applicable.
	 * @param replicate replication flag
	 */
	@Override
	public Apntmt createOrUpdateAppointment(Apntmt appointmentData, int testModeCode, boolean replicate)
			throws DatabaseAccessException {
		return null;
	}

	/**
	 * update file's last uploaded timestamp
	 * @param candidateId regid of the candidate
	 * @param regSysId regsys id for CAT
	 */	
	@Override
	public void updateLastUpdatedTime(String candidateId, String regSysId) {
		// no-op
	}
	
	/**
	 * Checks whether the file exists.
	 * 
	 * @param candidateId id of the candidate
	 * @param regSysId registration system id
	 * @param existFile filename to be tested
	 * 
	 * @return true if exists, otherwise false
	 */
	@Override
	public boolean existFile(String candidateId, String regSysId, String existFile) {
		return fileAccess.existFile(candidateId, regSysId, existFile);
	}
	
	
	/**
	 * Gets the test appointment data record.
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param isIncludePhoto true if candidate's photo need to be included; otherwise, false.
	 * @param version version to be retrieved
	 * @return Test appointment data record.
	 */
	public TestAppointmentData getAppointmentData(String candidateId, String regSysId, boolean isIncludePhoto, String version) {
		TestAppointmentData appData = (TestAppointmentData)readFile(candidateId, regSysId, "appointment.bin", version);
		if (appData != null && appData.getCandidatePhoto() == null && isIncludePhoto) {
			try {
				// Get the photo from the registration system and set it to appData
				appData.setCandidatePhoto(ServerUtility.getResult1AccessRegistration().getPhoto(candidateId, regSysId));
			} catch(Exception e) {
				Log.error("Exception found getting photo for candidate", e);
			}
		}
		return appData;
	}
	
	/**
	 * Reads an object from the file system for specific version
	 *
	 * @param candidateId id of the candidate.
	 * @param regSysId registration system id.
	 * @param fileName file name.
	 * @param secretKey secret key.
	 * @param version version of the file.
	 * @return an object from the filesystem file.
	 */
	public Object readFile(String candidateId, String regSysId, String fileName, SecretKey secretKey, String version) {
		try	{
			SealedObject sealedObject = (SealedObject)fileAccess.readObjectFile(candidateId, regSysId, fileName, version);
			return EncryptionHelper.decryptObject(sealedObject, secretKey);
		}
		catch(Exception e) {
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}

	// gets particular version of a file
	@Override
	public Object readFile(String candidateId, String regSysId, String fileName, String version) {
		try {
			SealedObject sealedObject = (SealedObject)fileAccess.readObjectFile(candidateId, regSysId, fileName, version);
			// A missing version returns null, unlike the overload that takes a key.
			if (sealedObject == null)
				return null;
			SecretKey secretKey = getSecretKey(candidateId, regSysId);
			return EncryptionHelper.decryptObject(sealedObject, secretKey);
		} catch(Exception e) {
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
}
