/*
 * Rebuilds a candidate's result XML after delivery by resetting the test state, replaying the
 * saved instruction deltas, and writing the header, event log, appointment data and package
 * results through a ResultWriterIF. The overload that takes start parameters and registration data
 * stores them on the candidate manager and then calls the boolean-only overload, which does all
 * the work and returns the CRDSWebService produced when the appointment section is closed. All
 * state is reached through the candidate manager's ProcessData, and the writer created by each run
 * stays in the resultWriter field. The static validateXMLResult and parseXMLResult read the
 * gzipped file back by name through S3ResultsAccessLambda. They flag items whose termination type
 * is 8 and audio results whose file location is missing or does not match the item.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ExitOnConfirmation;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.SessionDelivery;
import org.synorel.ibt.delivery.server.controller.component.xmlgenerator.PackageXML;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.ResultWriterIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.XMLWriter;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.AudioType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestSetType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestType;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * iBT XML Generation Process. This process is a level lower than CMP
 */
public class XMLGenerationProcess implements Serializable {

	private static final Logger Log = LoggerFactory.getLogger(XMLGenerationProcess.class);
	
	private static final long serialVersionUID = -2936749909508483536L;
	
	/**
	 * Every method reads and writes state through this manager: ProcessData, result access, event
	 * log, registration process and the current delivery component. It is set only by the
	 * constructor.
	 */
	private CandidateManagerProcess candidateManager;
    /**
     * Replaced by a new XMLWriter on each run of generateXMLResults(boolean). It is null before
     * the first run, and because it is transient it is also null after deserialization.
     */
    private transient ResultWriterIF resultWriter;
    /**
     * Recorded by both generateXMLResults overloads. Being transient, it reads false after
     * deserialization.
     */
    private transient boolean isValidation;
    
    
    /**
     * Constructor.  It passes in CandidateManagerProcess so that
     * XMLGenerationProcess must be at a lower level than CMP.
     * @param candidateManager Candidate Manager Process
     */
    public XMLGenerationProcess(CandidateManagerProcess candidateManager) {
        this.candidateManager = candidateManager;
    }
    
    /**
     * The Result Writer which generates XML.
     * @return the resultWriter
     */
    public ResultWriterIF getResultWriter() {
        // Returns null until generateXMLResults has reached the point where the writer is created.
        // After that it returns the writer from the most recent run, even if that run failed
        // later.
        return resultWriter;
    }
    
    /**
     * Whether this XML generation was set up with validation.
     * @return isValidation Flag which contains the validation setting
     */
    public boolean isValidation() {
        return isValidation;
    }
    
    
    /**
     * Generate XML Result For Later State.
     * @param ibtParam ibt start params Object
     * @param regData Object which contains registration data required by ibt 
     * @param isValidation validate or not
     * @return CRDSWebService crds webservice
     */
    public CRDSWebService generateXMLResults(IbtStartParameters ibtParam,
                              RegData regData, boolean isValidation) {
        
        this.isValidation = isValidation;
        // The start parameters must be on ProcessData before delegating, because the delegate
        // reads getIbtParam() when it fills the site, lab and seat codes.
        ProcessData processData = candidateManager.getProcessData();
        processData.setIbtParam(ibtParam);
        // Replaces the registration process, so the delegate's getRegistrationData() call returns
        // the regData passed here.
        candidateManager.setRegistrationProcess(new RegistrationProcess(candidateManager,
                                                            regData));
        return generateXMLResults(isValidation);
    }
    
    /**
     * Generate XML Result For First State
     * @param isValidation validate or not
     * @return CRDSWebService crds webservice
     */
    public CRDSWebService generateXMLResults(boolean isValidation) {
            
        this.isValidation = isValidation;
        
        ProcessData processData = candidateManager.getProcessData();
        PackageAdminData pkgAdminData = processData.getPackageAdminData();
        
        try {
            
            // The execution mode is set on the shared ProcessData at the start of every run and is
            // not restored when the method returns or throws.
            processData.setServerExecutionMode(3);
                       
            // cleanup: clear anything derived from test session data
            processData.setTestSession(false);
            processData.setObjectRemoved(false);
                       
            // Outside the serverless container, an eSKM package that is cached
            // must be available from the master before the process continues.
            if(!(ServerProperties.isServerlessContainer()) && pkgAdminData.getScoreModule().equals("eSKM")
            && ServerUtility.getCacheAccess().getLoadedPackage(processData.getPackageId()) != null) {            
                try {
                    //Needs to ensure that the master's packages is available
                	ServerUtility.getCacheAccess().ensurePackageLoaded(processData.getPackageId(), null, false);
                } catch (PackageNotLoadedException e) {
                    // The failure is only logged, and generation goes on with whatever package the
                    // cache holds.
                    Log.error("generateXMLResults(): package isn't available from master");
                    Log.error(processData.getCandidateId(), e);
                    //and continue to rest the process
                }
            }
            
            
            // Activation comes before the score-module setup below and before the delivery
            // component is looked up.
            candidateManager.activation();

            // There are three outcomes. "eSKM" with structure "MST" calls initializeESKM. "eSKM"
            // with any other structure does nothing. Any other module posts the initial SKM event
            // only when the test is scored and the current delivery component is a
            // SessionDelivery.
            if (pkgAdminData.getScoreModule().equals("eSKM")) {
                if (pkgAdminData.getPkgStructure().equals("MST")) {
                    candidateManager.initializeESKM();
                }
            } else {
                if (pkgAdminData.isScoreTest() &&
                candidateManager.getCurrentDeliveryComponent() instanceof SessionDelivery) {
                    ((SessionDelivery)
                                candidateManager.getCurrentDeliveryComponent()).postInitialSKMEvent();
                 }
            }
                       
            Result1AccessTestSessionIF result1Access = candidateManager.getResult1Access();
            
            // Get appointment data
            TestAppointmentData aptData =
               result1Access.getAppointmentData(processData.getCandidateId(),
               processData.getRegistrationSystemId(), true);
            
            // Delta extracted
            if (!result1Access.isDeltaExist(processData.getCandidateId(),
                processData.getRegistrationSystemId())) {
                // Thrown when isDeltaExist reports false for the candidate and registration
                // system. The catch block below logs it and rethrows it unchanged.
                throw new XMLNoDeltaException("There is no deltas (except WorkstationStatus and " +
                		"ServerStatus).");
            }
            // Stores the highest delta sequence number for this session record on ProcessData
            // before the replay starts.
            processData.setDeltaSeq(result1Access.getSessionRecordDeltaMaxSeq(
                    processData.getCandidateId(),
                    processData.getRegistrationSystemId()));
            
            
            // Create XML Writer and write out Header
            resultWriter = new XMLWriter(getXMLFileName(),
                           processData.getCandidateId(),
                           processData.getRegistrationSystemId(),
                           processData.getTimeZone(),
                           processData.getLocale());
            // Writer output follows the order of these calls: header, then the event log, then the
            // appointment section. Moving a call changes the layout of the file.
            resultWriter.writeHeader();
            
            // The state is reset and the delivery component replaced before the queued
            // results-collector instructions and the delta replay run against them.
            initialTestState();
                               
            // Process the queued results collector instructions
            candidateManager.getProcessUtilities().processResultsCollectorInstructions();
            
            // Write the event log, replaying the saved deltas
            resultWriter.writeEventLogStart();
            // Throws CandidateProcessException when no saved instructions exist. That exception
            // passes through the CandidateProcessException catch below without being logged again.
            processDeltaXML();
            
            resultWriter.writeEventLogEnd();
            
            // Create AppointmentData.
            resultWriter.writeAppointmentStart();
            // The appointment record merges three sources: ProcessData, the appointment data read
            // from result1Access, and the registration data held by the registration process.
            AppointmentData appointData = new AppointmentData();
            appointData.setCandidateId(processData.getCandidateId());
            appointData.setRegistrationSystemId(processData.getRegistrationSystemId());
            appointData.setPkgId(processData.getPackageId());
            appointData.setAdminCode(aptData.getAdminCode());
            RegData regData = candidateManager.getRegistrationProcess().getRegistrationData();
            appointData.setAdminDate(regData.getAdminDate());
            appointData.setPkgName(processData.getPackageData().getTitle());
            appointData.setLastName(regData.getTestTakerName().getLastName());
            appointData.setFirstName(regData.getTestTakerName().getFirstName());
            appointData.setMiddleName(regData.getTestTakerName().getMiddleName());
            appointData.setFuncCode(pkgAdminData.getFunctionCode());
            
            // The test start instant is wrapped in a Calendar that uses the candidate's time zone
            // and locale. The instant stays the same, and only its calendar fields follow that
            // zone.
            Calendar testDate = Calendar.getInstance(processData.getTimeZone(), processData.getLocale());
            testDate.setTimeInMillis(aptData.getTestStartDate().getTime());
            appointData.setTestDate(testDate);
            appointData.setTestCenterInfo(regData.getTestCenter());
                       
            appointData.setFormCode(aptData.getFormCodeString());
            appointData.setCandidatePhoto(aptData.getCandidatePhoto());
            appointData.setBiometricDataList(aptData.getBiometricDataList());
            appointData.setFaceData(aptData.getFaceData());
            appointData.setVoiceData(aptData.getVoiceData());
            // Starts as an empty string. It is replaced only when the extra registration data is
            // an ATSExtraRegData, whose customer number is then used.
            appointData.setCandidateProfileID("");
            appointData.setCurEdStatus(processData.getEducationStatus());
            
            // Get the customer number from extra ATS Registration data
            
            ExtraRegData extraRegData =
                ServerUtility.getResult1AccessRegistration().getExtraRegData
                    (regData.getAppointmentId(), regData.getRegistrationSystemId());
            if (extraRegData != null && extraRegData instanceof ATSExtraRegData) {
            	appointData.setCandidateProfileID(((ATSExtraRegData) extraRegData).getCustomerNumber());
            }

			// Proof of life is copied from any non-null extra registration data, whatever its
			// concrete type.
			if (extraRegData != null) {
				appointData.setProofOfLife(extraRegData.getProofOfLife());
			}

            PrometricStartParameters pp = processData.getIbtParam().getPrometricStartParameters();
            // When the start parameters carry no nested parameters object, the site, lab and seat
            // codes are left unset.
            if (pp != null) {
                appointData.setSiteCode(pp.getSiteCode());
                appointData.setLabCode(pp.getLabCode());
                appointData.setSeatCode(pp.getSeatCode());
            }

            // ADA Option data
            ADAProcess adaProcess = candidateManager.getADAProcess();
            // The ADA fields are copied only for ADA candidates. Otherwise AppointmentData keeps
            // its own defaults for them.
            if (adaProcess.isADACandidate()) {
                appointData.setADACandidate(adaProcess.isADACandidate());
                appointData.setTimeMultiplier(adaProcess.getTimeMultiplierData());
                appointData.setAdaBreak(adaProcess.isAdaBreak());
                appointData.setZoomText(adaProcess.isZoomText());
                appointData.setColorFiltering(adaProcess.isColorFiltering());
                appointData.setAdditionalADAOptions(adaProcess.getAdditionalADAOptions());
            }
            
            // The questionnaire responses are copied for every candidate, whatever values
            // ProcessData holds.
            appointData.setHowDidYouPrepareResponse(processData
                    .getHowDidYouPrepareResponse());
            appointData.setTimeToAnswerResponse(processData
                    .getTimeToAnswerResponse());
            appointData.setFrenchBestKnownLangResponse(processData
                    .getFrenchBestKnownLangResponse());
            appointData.setSpanishBestKnownLangResponse(processData
                    .getSpanishBestKnownLangResponse());
            appointData.setGermanBestKnownLangResponse(processData
                    .getGermanBestKnownLangResponse());
            appointData.setFrenchExperienceResponse(processData
                    .getFrenchExperienceResponse());
            appointData.setSpanishExperienceResponse(processData
                    .getSpanishExperienceResponse());
            appointData.setGermanExperienceResponse(processData
                    .getGermanExperienceResponse());
                      
            // The appointment record is written before the package component adds its own results,
            // which come before writeAppointmentEnd.
            resultWriter.writeAppointment(appointData,aptData);

            // The component class name is resolved from the package data with the "XML" key and
            // loaded reflectively. The cast fails with ClassCastException if the loaded class is
            // not a PackageXML, and that exception is then wrapped by the generic catch.
            PackageXML comp = (PackageXML)
              ServerUtility.loadClass(ServerUtility.getCompClassName(processData.getPackageData(),
                                       "XML"));
            // The component is initialised with a null first argument and the shared candidate
            // manager before it writes the package-specific results.
            comp.compInitialization(null, candidateManager, processData.getPackageData());
            comp.generateXMLResults();
                       
            // Closing the appointment section produces the CRDSWebService returned to the caller.
            CRDSWebService crdsService = resultWriter.writeAppointmentEnd();
            
            // Do XML validation
            if(isValidation && result1Access.isCompleteTest(aptData.getCandidateId(), aptData.getRegistrationSystemId())) {
                validateXMLResult(aptData.getCandidateId(),
                    aptData.getRegistrationSystemId(), new File(getXMLFileName()));
            }

            return crdsService;
            
        } catch (XMLWriterFileAccessException e) {
            // Four known XML exceptions are logged with the candidate id and rethrown unchanged. A
            // CandidateProcessException is rethrown without logging. Anything else is logged,
            // triggers a flush of the event log, and is wrapped.
            Log.error(processData.getCandidateId(), e);
            throw e;
        } catch (XMLTimingCalcException e) {
            Log.error(processData.getCandidateId(), e);
            throw e;
        } catch (XMLValidationException e) {
            Log.error(processData.getCandidateId(), e);
            throw e;
        } catch (XMLNoDeltaException e) {
            Log.error(processData.getCandidateId(), e);
            throw e;
        } catch (CandidateProcessException e) {
            throw e;
        } catch (Exception e) {
            Log.error("{}: XML result generation error", processData.getCandidateId(), e);
            // Persists the event log entries queued before the failure, so entries added during a
            // partial replay are still stored.
            candidateManager.getEventLog().persistEventLogQueueXML();
            throw new CandidateProcessException("CMP.generateXMLResults()", e);
        }
    }
    
    /**
     * Reset Item stage is processed to get Initial Item State.
     */
    private void initialTestState() {
        
        ProcessData processData = candidateManager.getProcessData();
            
        // TestState
        
        TestState testState = processData.getTestStateExtension().getTestState();
        // The state pointer is moved to position 1,1 before any instruction is replayed against
        // this state.
        testState.moveStatePointer(1, 1);
        
        Item[] itemList = testState.getAllItems();
        // Re-enables every instruction of every item, so the replay starts from a state where none
        // are disabled. Instruction indices run from 1 to getNumberOfInstructions() inclusive.
        for (Item item : itemList) {
            for (int i = 1; i <= item.getNumberOfInstructions(); i++) {
               item.getInstruction(i).setEnabled(true);
            }
        }
        
        // Only the first session's item results are reset, and the delivery component is built for
        // that session alone.
        SessionData sessionData = processData.getPackageData().getFirstSessionData();
        sessionData.resetItemResultForXMLGen();
        // The class is resolved with the "DELIVERY" key and cast to SessionDelivery. It becomes
        // the current delivery component, which the replay later casts to CompDeliveryIF when it
        // calls processRecovery.
        CompIF deliveryComp = (SessionDelivery) ServerUtility.loadClass(
            ServerUtility.getCompClassName(sessionData, "DELIVERY"));
        deliveryComp.compInitialization(null, candidateManager, sessionData);
        candidateManager.setCurrentDeliveryComponent(deliveryComp);
        
    }
    
    
    /**
     * Using the delta from the instruction list to recreate item state
     * during the delivery service.
     * @param instData Delta Test Session Data
     */
    private void processDeltaXMLInst(TestSessionData[] instData) {
        
        // Every record is decompressed and deserialized in this first loop before any instruction
        // is replayed. As a result, a record that cannot be converted stops the method before any
        // event is processed.
        ServerInstruction[][] instList = new ServerInstruction[instData.length][];
        
        for (int i = 0; i < instData.length; i++) {
                               
            // Each record's delta bytes are uncompressed using the record's stored uncompressed
            // size, then turned back into an array of ServerInstruction.
            instList[i] = (ServerInstruction[])
             ServerUtility.convertByteToObject(ServerUtility.uncompressData
                (instData[i].getDeltaData(), instData[i].getUncompressedSize()));
        }
        
        // A single flag covers all records, not one per record. For LogEvent ids 23, 23 and 23
        // spread over two records, the first is skipped and processRecovery runs twice.
        boolean isFirstTestStartLog = true;
        for (ServerInstruction[] instructions : instList) {
            for (ServerInstruction inst : instructions) {

                // An invalid instruction is not replayed. Instead it adds an event log entry with
                // event type and status "97", its timestamp, and its text.
                if (!inst.isValid()) {
                    LogData logData = new LogData();
                    logData.setEventType("97");
                    logData.setEventStatus("97");
                    logData.setTimeStamp(inst.getTimestamp());
                    logData.setCompDesc("Invalid instruction due to rollback: "
                        + inst.toString());
                    candidateManager.getEventLog().addEventLogQueue(logData);

                } else {
                    // Ignores rollback, commit, exit and Get next
                    if (! (inst instanceof SetRollbackPoint) &&
                          !(inst instanceof SetCommitPoint) &&
                          !(inst instanceof ExitOnConfirmation) &&
                          !(inst instanceof GetNextComponent)) {
                        // Every valid instruction except the four control types is passed to the
                        // test state process with a fresh, empty DataBundle.
                        candidateManager.getTestStateProcess().processEvent(inst, new DataBundle());
                    }
                }
                
                // A repeated test start event means the session was recovered
                if (inst instanceof LogEvent) {
                    if (((LogEvent) inst).getLogEventID() == 23) {
                        if (isFirstTestStartLog) {
                            isFirstTestStartLog = false;
                        } else {
                            ((CompDeliveryIF)candidateManager.getCurrentDeliveryComponent())
                                                                   .processRecovery();
                        }
                    }
                }
            }
            // The event log queue is persisted after each record rather than once at the end.
            candidateManager.getEventLog().persistEventLogQueueXML();
            
        }
        // The dump file counter is reset once all records are replayed, and only outside the
        // serverless container.
        if (!ServerProperties.isServerlessContainer()) {
        	candidateManager.getEventLog().resetDumpFileCounter();
        }  
    }
    
    /**
     * Using the delta from the instruction list to recreate item state
     * during the delivery service.  Sets the item state back to the last
     * state the delivery server saw.
     */
    private void processDeltaXML() {
        
        ProcessData processData = candidateManager.getProcessData();
        
        // Loads the candidate's session records of type 3, in the order result1Access returns
        // them, and replays them in that order.
        TestSessionData[] instData = 
        candidateManager.getResult1Access().getSessionRecordDataByType(
                processData.getCandidateId(),
                processData.getRegistrationSystemId(),
                3);
                        
        // Both null and an empty array count as having no saved instructions. The case is logged
        // at info level before the exception is thrown.
        if (instData == null || instData.length == 0) {
            Log.info("{}: process instruction error - there are no saved instructions!", processData.getCandidateId());
            throw new CandidateProcessException("There are no saved instructions!");
        }
        
        processDeltaXMLInst(instData);
        
    }
    
    /**
     * Perfom validation process.
     * @param candidateId candidate id
     * @param regSysId regstration sys id
     * @param file XML file 
     */
    public static void validateXMLResult(String candidateId, String regSysId, File file) {

        Log.info("iBT XML validation is performed for the candidate [{}, {}]", candidateId, regSysId);
        // Collects one line per failed item. The lines are written to the validation log only when
        // at least one failure is found.
        StringBuffer logMessages = new StringBuffer();
        try {
            boolean isError = false;

            // parseXMLResult uses only the file's name, so any directory part of the path is
            // ignored.
            CustomerRecord xmlRecords = parseXMLResult(file);
            
            CustomerRecord.CustomerResultData resultData = xmlRecords.getCustomerResultData();
            CustomerRecord.CustomerResultData.Session session = resultData.getSession();
            List<TestSetType> listTss = session.getTestSet();

            // The walk goes from test sets to tests to sections to the mixed item list of each
            // section.
            for (TestSetType tss : listTss) {

                List<TestType> tests = tss.getTest();
                for (TestType testObj : tests) {

                    List<TestType.Section> sectionList = testObj.getSection();
                    
                    for (Object sectionObj : sectionList) {

                        TestType.Section section = (TestType.Section) sectionObj;
                        
                        // The prefix is built once per section. For section "S1" and item "I3", a
                        // failure line reads "Termination Code = 8 - S1.I3".
                        String logMsg = "Termination Code = 8 - "
                                + section.getSectionResult().getSectionComponentID() + ".";
                        List<Object> itemList = section
                                .getCompositeOrCompositeCROrFillinBlank();
                        for (Object itemObj : itemList) {

                            // ItemType and EssayType fail only when their termination type is 8.
                            // AudioType goes to validateAudioItem. Any other entry type in the
                            // list is not checked.
                            if (itemObj instanceof ItemType) {
                                ItemType item = (ItemType) itemObj;
                                // need to convert to base 10

                                if (item.getItemResult().getTerminationType().intValue() == Integer
                                        .parseInt("8")) {
                                    isError = true;
                                    logMessages.append(logMsg
                                            + item.getItemResult()
                                                    .getItemComponentID() + "\n");
                                }

                            } else if (itemObj instanceof AudioType) {

                                if (validateAudioItem(logMessages,
                                        section.getSectionResult().getSectionComponentID(), logMsg, itemObj)) {
                                    isError = true;
                                }

                            } else if (itemObj instanceof EssayType) {
                                EssayType item = (EssayType) itemObj;
                                // need to convert to base 10

                                if (item.getEssayResult().getTerminationType().intValue() == Integer
                                        .parseInt("8")) {
                                    isError = true;
                                    logMessages
                                            .append(logMsg
                                                    + item.getEssayResult()
                                                            .getItemComponentID()
                                                    + "\n");
                                }
                            }
                        }
                    }
                }
            }
            
            if (isError) {
               
                // For candidate "C1" and registration system "R2" the log name is
                // "C1_R2_iBT_Validation.log". The exception message names the bucket and this
                // file.
                String logFileName = candidateId + "_" + regSysId + "_iBT_Validation.log";
                S3ResultsAccessLambda s3 = new S3ResultsAccessLambda(ServerProperties.isServerlessContainer());
                s3.writeXMLValidationLog(logFileName, logMessages.toString());
                String bucketName = s3.getBucketName();
                throw new XMLValidationException("iBT XML validation failed, "
                        + "the details can be found  from the s3 file " + bucketName + ":" + logFileName);
            }
            
            Log.info("iBT XML validation is successful for the candidate [{}, {}]", 
                    candidateId, regSysId);

        } catch (XMLValidationException e) {

            // Rethrowing keeps the message that names the validation log. Any other failure,
            // including a parse failure, is wrapped in a new XMLValidationException.
            throw e;

        } catch (Exception e) {

            throw new XMLValidationException("iBT XML validation exception ", e);

        }
    }
    
    /**
     * Returns true when the audio item fails any check, and appends one log line for each check it
     * fails.
     */
    private static boolean validateAudioItem(StringBuffer log, String sectionCompId,
                                String logMsg, Object itemObj) throws IOException {
        
        boolean error = false;
        
        AudioType item = (AudioType) itemObj;
        //check to see if item was terminated
        if (item.getAudioResult().getTerminationType().intValue() == Integer
                .parseInt("8")) {
            error = true;
            log.append(logMsg + item.getAudioResult().getItemComponentID()
                    + "\n");
        }

        // Not skipped, or an audio location is present
        if (item.getAudioResult() != null
                && (item.getAudioResult().getTerminationType().intValue() != Integer
                        .parseInt("0")
                || (item.getAudioResult().getAudioFileLocation() != null && item
                        .getAudioResult().getAudioFileLocation().length() != 0))) {

            // Check that the audio location name contains the item component id
            if (item.getAudioResult().getAudioFileLocation() != null
                    && item.getAudioResult().getAudioFileLocation()
                            .indexOf(item.getAudioResult().getItemComponentID()) == -1) {

                error = true;
                log.append("Audio location is mis-match with audio item "
                        + sectionCompId + "."
                        + item.getAudioResult().getItemComponentID()
                        + "; audio location = "
                        + item.getAudioResult().getAudioFileLocation() + "\n");
            } // End of validating the audio location
        } else {

            error = true;
            log.append("Audio location is null/blank - "
                    + sectionCompId + "."
                    + item.getAudioResult().getItemComponentID()
                    + "\n");

        }
        
        return error;
    }
    
    /**
     * XML File name format
     *  <CID>_<RST>_01.70.xml.gz
     * @return file name
     */
    private String getXMLFileName() {
        
        // For candidate "C1" and registration system "R2" this gives "C1_R2_01.70.xml.gz". The
        // writer and the validation lookup both use this name.
        ProcessData processData = candidateManager.getProcessData();
        StringBuffer name = new StringBuffer();
        name.append(processData.getCandidateId());
        name.append("_");
        name.append(processData.getRegistrationSystemId());
        name.append("_");
        name.append("01.70");
        name.append(".xml.gz");
        return name.toString();
    }
    
    
    /**
     * Parsing xml result file
     * @param file xml result file
     * @return CustomerRecord
     */
    public static CustomerRecord parseXMLResult(File file) {
        
        try {
            S3ResultsAccessLambda s3 = new S3ResultsAccessLambda(ServerProperties.isServerlessContainer());
            // The gzipped result is read from S3ResultsAccessLambda by file name only, then
            // decompressed in memory.
            byte[] zipFileBytes = s3.readXmlResultZipFile(file.getName());
            ByteArrayInputStream bytestream  = new ByteArrayInputStream(zipFileBytes);
            InputStream xmlFile = new GZIPInputStream(bytestream);

            // The JAXB context is built from the schema package that holds CustomerRecord and the
            // other result types.
            JAXBContext jaxCxt = JAXBContext
                    .newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");

           
            Unmarshaller um = jaxCxt.createUnmarshaller();

            // External entities are not resolved
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            // The unmarshaller reads through the StAX reader built from this factory, so the
            // factory's settings apply to the parse. The cast fails if the root element does not
            // map to CustomerRecord.
            return (CustomerRecord) um.unmarshal(xif.createXMLStreamReader(xmlFile));

        } catch (Exception e) {

            // Any failure here is wrapped in a CandidateProcessException. When the call comes from
            // validateXMLResult, that exception is wrapped again in an XMLValidationException.
            throw new CandidateProcessException(
                    "ServerUtility.parseXMLResult()", e);
        }
    }
    
    

  
}
