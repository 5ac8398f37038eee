/*
 * Rebuilds a candidate's result XML by replaying the instructions saved for the candidate's
 * session, and can then check the written file. generateXMLResults puts the shared ProcessData
 * into XML generation mode, prepares scoring and the first session component, and drives an
 * XMLWriter in a fixed order: header, results-collector instructions, event log around the
 * instruction replay, then appointment data and package results written by a PackageXML component.
 * The CRDSWebService returned when the appointment ends goes back to the caller. validateXMLResult
 * and parseXMLResult are static: they unmarshal the compressed file with JAXB and log items whose
 * termination type is 8, along with audio location mismatches.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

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
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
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
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.Session.Test;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.Session.Test.Section;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemType;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLGenerationProcess implements Serializable
{
    private static final long serialVersionUID = -2936749909508483536L;

    private static final Logger logger = LoggerFactory.getLogger(XMLGenerationProcess.class);

    /**
     * The only non-transient instance field; every step reaches process data, result access, the
     * event log and delivery components through this manager.
     */
    private CandidateManagerProcess candidateManager;

    /**
     * Created by each generateXMLResults run; null before the first run and after deserialization,
     * since it is transient.
     */
    private transient ResultWriterIF resultWriter;

    /**
     * Holds the flag from the most recent generateXMLResults call; being transient, it reads false
     * after deserialization.
     */
    private transient boolean validation;

    public XMLGenerationProcess(CandidateManagerProcess candidateManager)
    {
        super();
        this.candidateManager = candidateManager;
    }

    public ResultWriterIF getResultWriter()
    {
        return resultWriter;
    }

    public boolean isValidation()
    {
        return validation;
    }

    /**
     * Stores the start parameters and installs a RegistrationProcess built from regData on the
     * manager before delegating. Callers of the one-argument overload must already have set the
     * start parameters, because getIbtParam() is read later.
     */
    public CRDSWebService generateXMLResults(IbtStartParameters ibtParameter, RegData regData, boolean pValidation)
    {
        this.validation = pValidation;
        candidateManager.getProcessData().setIbtParam(ibtParameter);

        candidateManager.setiSerInterface(new RegistrationProcess(candidateManager, regData));

        return generateXMLResults(pValidation);
    }

    /**
     * Returns the web service object from writeAppointmentEnd. The XML exception types are logged
     * and rethrown unchanged, a CandidateProcessException passes through, and anything else is
     * wrapped in a CandidateProcessException.
     */
    public CRDSWebService generateXMLResults(boolean pValidation)
    {
        this.validation = pValidation;
        ProcessData processData = candidateManager.getProcessData();

        try
        {
            // XML generation mode
            processData.setServerExecutionMode(3);
            // Marks this as a non-session run with no object removed before activation runs.
            processData.setTestSession(false);
            processData.setObjectRemoved(false);

            // Make sure package is loaded
            if (processData.getPackageAdminData().getScoreModule().equals("eSKM") &&
                (ServerUtility.getCacheAccessCF().getLoadedPackage(processData.getPackageId()) != null))
                ServerUtility.getCacheAccessCF().ensurePackageLoaded(processData.getPackageId(), false);

            // initialize activate instruction
            candidateManager.activation();

            // eSKM packages initialize ESKM only when the structure is MST, and other eSKM
            // structures do nothing here; for other score tests, the initial SKM event is posted
            // only if the current delivery component is a SessionDelivery.
            if (processData.getPackageAdminData().getScoreModule().equals("eSKM")){
                if (processData.getPackageAdminData().getPkgStructure().equals("MST")){
                    candidateManager.initializeESKM();
                }
            }
            else if (processData.getPackageAdminData().isScoreTest()){
                if (candidateManager.getCurrentDeliveryComponent() instanceof SessionDelivery)
                    ((SessionDelivery) candidateManager.getCurrentDeliveryComponent()).postInitialSKMEvent();
            }

            // One result-access object serves the appointment lookup, the delta check, the max
            // delta sequence and the completeness check below.
            Result1AccessTestSessionIF result1AccessTestSession = candidateManager.getResult1Access();

            // Get appointment
            TestAppointmentData appointmentData = result1AccessTestSession.getAppointmentData(processData
                    .getCandidateId(), processData.getRegistrationSystemId(), true);

            // verify there exist some delta(s) except WorkstationStatus and ServerStatus
            if (!result1AccessTestSession.isDeltaExist(processData.getCandidateId(), processData
                    .getRegistrationSystemId()))
                throw new XMLNoDeltaException("There is no deltas (except WorkstationStatus and ServerStatus).");

            // Get / initialize all required session data
            processData.setDeltaSeq(result1AccessTestSession.getSessionRecordDeltaMaxSeq(processData.getCandidateId(),
                    processData.getRegistrationSystemId()));
            // The path depends only on candidate and registration system ids, so the later
            // validation rebuilds the same path and reads the file this writer produced.
            resultWriter = new XMLWriter(buildXMLFilePath(), processData.getCandidateId(), processData
                    .getRegistrationSystemId(), processData.getTimeZone(), processData.getLocale());

            // Write XML header
            resultWriter.writeHeader();

            // Initialize first session component
            enterFirstSession();

            // Process ResultCollector instructions
            candidateManager.getProcessUtilities().processResultsCollectorInstructions();

            // Start eventlog
            resultWriter.writeEventLogStart();

            // Replay instructions
            replayInstructions();

            // End eventlog
            resultWriter.writeEventLogEnd();

            // Appointment content is written only after the event log is closed, so its start tag
            // follows the replayed events.
            resultWriter.writeAppointmentStart();

            // Create and initialize appointment data
            AppointmentData appData = new AppointmentData();
            appData.setCandidateId(processData.getCandidateId());
            appData.setRegistrationSystemId(processData.getRegistrationSystemId());
            appData.setPkgId(processData.getPackageId());
            appData.setAdminCode(appointmentData.getAdminCode());

            // Name, admin date, test center and appointment id come from the registration data,
            // while admin code, form code, photo and start date come from the stored appointment
            // record.
            RegData candidateRegData = candidateManager.getRegistrationProcess().getRegistrationData();
            appData.setAdminDate(candidateRegData.getAdminDate());
            appData.setPkgName(processData.getPackageData().getTitle());
            appData.setLastName(candidateRegData.getTestTakerName().getLastName());
            appData.setFirstName(candidateRegData.getTestTakerName().getFirstName());
            appData.setMiddleName(candidateRegData.getTestTakerName().getMiddleName());
            appData.setFuncCode(processData.getPackageData().getTestFunctionCode());

            // Takes the stored start instant and expresses it in the candidate's time zone and
            // locale, so the writer formats the local date.
            Calendar testDate = Calendar.getInstance(processData.getTimeZone(), processData.getLocale());
            testDate.setTimeInMillis(appointmentData.getTestStartDate().getTime());
            appData.setTestDate(testDate);

            appData.setTestCenterInfo(candidateRegData.getTestCenter());

            appData.setFormCode(appointmentData.getFormCode());
            appData.setCandidatePhoto(appointmentData.getCandidatePhoto());
            // Defaults to an empty string; only ATS extra registration data replaces it with the
            // customer number.
            appData.setCandidateProfileID("");
            appData.setCurEdStatus(processData.getEducationStatus());

            ExtraRegData extraRegData;

            // Looked up by appointment id and registration system id; a null result leaves the
            // profile ID empty and proof of life unset.
            extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(
                    candidateRegData.getAppointmentId(), candidateRegData.getRegistrationSystemId());
            if ((extraRegData != null) && (extraRegData instanceof ATSExtraRegData))
                appData.setCandidateProfileID(((ATSExtraRegData) extraRegData).getCustomerNumber());

            if (extraRegData != null)
                appData.setProofOfLife(extraRegData.getProofOfLife());

            // Site, lab and seat codes stay unset when the start parameters carry no Prometric
            // section.
            PrometricStartParameters ps = processData.getIbtParam().getPrometricStartParameters();
            if (ps != null)
            {
                appData.setSiteCode(ps.getSiteCode());
                appData.setLabCode(ps.getLabCode());
                appData.setSeatCode(ps.getSeatCode());
            }

            // ADA data

            ADAProcess adaProcess = candidateManager.getADAProcess();
            // Non-ADA candidates keep the AppointmentData defaults for every ADA field.
            if (adaProcess.isADACandidate())
            {
                appData.setADACandidate(adaProcess.isADACandidate());
                appData.setTimeMultiplier(adaProcess.getTimeMultiplierData());
                appData.setAdaBreak(adaProcess.isAdaBreak());
                appData.setZoomText(adaProcess.isZoomText());
                appData.setColorFiltering(adaProcess.isColorFiltering());
                appData.setAdditionalADAOptions(adaProcess.getAdditionalADAOptions());
            }

            resultWriter.writeAppointment(appData, appointmentData);

            // A null phase is passed to component initialization here and in enterFirstSession.
            Byte phase = null;

            // The class name comes from the package data under the "XML" key and is loaded
            // reflectively; a class that is not a PackageXML fails the cast and ends up wrapped by
            // the generic catch.
            PackageXML packageXML = (PackageXML) (ServerUtility.loadClass(ServerUtility.getCompClassName(
                    processData.getPackageData(), "XML")));
            packageXML.compInitialization(phase, candidateManager, processData.getPackageData());
            packageXML.generateXMLResults();

            // Closing the appointment also yields the web service object handed back to the
            // caller.
            CRDSWebService webService = resultWriter.writeAppointmentEnd();

            // Validation runs only when requested and only for a test the result store reports as
            // complete; otherwise the file is returned unchecked.
            if (pValidation
                    && result1AccessTestSession.isCompleteTest(appointmentData.getCandidateId(), appointmentData
                            .getRegistrationSystemId()))
            {
                validateXMLResult(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(),
                        new File(buildXMLFilePath()));
            }
            return webService;
        }
        catch (XMLWriterFileAccessException we)
        {
            // The candidate id is the log message and the exception is attached, and the same
            // exception is rethrown so callers can tell the failure kinds apart.
            logger.error(processData.getCandidateId(), we);

            throw we;
        }
        catch (XMLTimingCalcException te)
        {
            logger.error(processData.getCandidateId(), te);

            throw te;
        }
        catch (XMLValidationException ve)
        {
            logger.error(processData.getCandidateId(), ve);

            throw ve;
        }
        catch (XMLNoDeltaException de)
        {
            logger.error(processData.getCandidateId(), de);

            throw de;
        }
        catch (CandidateProcessException cpe)
        {
            // Rethrown without logging; replayInstructions, for one, logs its own no-instructions
            // case before throwing this type.
            throw cpe;
        }
        catch (Exception ex)
        {
            logger.error("{}: XML result generation error", processData.getCandidateId(), ex);

            throw new CandidateProcessException("CMP.generateXMLResults()", ex);
        }
    }

    /**
     * Resets the test state to section 1, item 1, enables every instruction of every item (indexes
     * run from 1 to the count inclusive), and installs the first session's delivery component as
     * current. It must run before the replay, whose recovery handling casts the current component
     * to CompDeliveryIF.
     */
    private void enterFirstSession()
    {
        ProcessData processData = candidateManager.getProcessData();

        TestState testState = processData.getTestStateExtension().getTestState();

        byte sectionId = 1;
        byte itemId = 1;
        // initialize first item from the current testState
        testState.moveStatePointer(sectionId, itemId);

        // Mark all items valid
        for (Item item : testState.getAllItems())
        {
            for (int i = 1; i <= item.getNumberOfInstructions(); i++)
            {
                item.getInstruction(i).setEnabled(true);
            }
        }

        // The loaded class must be a SessionDelivery, because the cast is to that type even though
        // the variable is a CompIF.
        CompIF firstSession = (SessionDelivery) (ServerUtility.loadClass(ServerUtility.getCompClassName(processData
                .getPackageData().getFirstSessionData(), "DELIVERY")));
        Byte phase = null;

        firstSession.compInitialization(phase, candidateManager, processData.getPackageData().getFirstSessionData());
        candidateManager.setCurrentDeliveryComponent(firstSession);

    }

    /**
     * Fetches the session records of type 3, decompresses each record's delta data using its
     * stored uncompressed size, and deserializes it into an instruction array. The arrays are then
     * replayed in record order, and the event log queue is persisted after each array.
     */
    private void replayInstructions()
    {
        ProcessData processData = candidateManager.getProcessData();

        // Get instructions arrays
        TestSessionData[] sessionDataArray = candidateManager.getResult1Access().getSessionRecordDataByType(
                processData.getCandidateId(), processData.getRegistrationSystemId(),
                3);

        // there should be some instructions
        if ((sessionDataArray == null) || (sessionDataArray.length == 0))
        {
            logger.info("{}: process instruction error - there are no saved instructions!", processData
                    .getCandidateId());

            throw new CandidateProcessException("There are no saved instructions!");
        }

        // Every record is decoded before any is replayed, so a decoding failure leaves the test
        // state untouched.
        ServerInstruction[][] serverInstructions = new ServerInstruction[sessionDataArray.length][];
        for (int i = 0; i < sessionDataArray.length; i++)
            serverInstructions[i] = (ServerInstruction[]) ServerUtility.convertByteToObject(ServerUtility
                    .uncompressData(sessionDataArray[i].getDeltaData(), sessionDataArray[i].getUncompressedSize()));

        LogData eventData;
        // Tracked across all records, so only the first recovery event in the whole replay is
        // skipped, not the first one in each record.
        boolean firstRecovery = true;
        for (ServerInstruction[] deltaInstructions : serverInstructions)
        {
            for (ServerInstruction instruction : deltaInstructions)
            {
                // Write invalid instruction to the event log
                if (!instruction.isValid())
                {
                    // Invalid instructions are only logged, with type and status "97" and the
                    // instruction's own timestamp, and never reach the test state.
                    eventData = new LogData();
                    eventData.setEventType("97");
                    eventData.setEventStatus("97");
                    eventData.setTimeStamp(instruction.getTimestamp());
                    eventData.setCompDesc("Invalid instruction due to rollback: " + instruction.toString());
                    candidateManager.getEventLog().addEventLogQueue(eventData);
                }
                else
                {
                    // The rollback, commit, exit-on-confirmation and next-component instructions
                    // are skipped; every other valid instruction updates the test state with a
                    // fresh DataBundle.
                    if (!((instruction instanceof SetRollbackPoint) || (instruction instanceof SetCommitPoint) ||
                        (instruction instanceof ExitOnConfirmation) || (instruction instanceof GetNextComponent)))
                        // process valid instruction to test state (including log occurred events)
                        candidateManager.getTestStateProcess().processEvent(instruction, new DataBundle());
                }

                // Check for logevent recovery
                if (instruction instanceof LogEvent)
                {
                    // Checked for valid and invalid instructions alike. Example: three recovery
                    // events across the replay mean the first is skipped and processRecovery runs
                    // twice, on whichever delivery component is current at that moment.
                    LogEvent logevent = (LogEvent) instruction;
                    if (logevent.getLogEventID() == 23) // EVENT_RECOVERY
                    {
                        if (firstRecovery)
                            firstRecovery = false; // the first recovery event is skipped
                        else
                            ((CompDeliveryIF) candidateManager.getCurrentDeliveryComponent()).processRecovery();
                    }
                }
            }
            // Flushes the queued events once per record, so the events from each delta batch are
            // written together.
            candidateManager.getEventLog().persistEventLogQueueXML();
        }
    }

    /**
     * Writes findings to a log file beside the XML file; when nothing is flagged the log is
     * deleted, otherwise an XMLValidationException names the log's path. If the log cannot be
     * opened, it logs an error and returns without validating.
     */
    public static void validateXMLResult(String candidateId, String registrationSystemId, File xmlFile)
    {
        boolean flagChk = false;
        logger.info("iBT XML validation is performed for the candidate [{}, {}]", candidateId, registrationSystemId);
        // For candidate C1 and registration system R2 this gives <xml
        // dir>/C1_R2_iBT_Validation.log; a log left by an earlier run is deleted first.
        File logFile = new File(xmlFile.getParent() + File.separator + candidateId + "_" + registrationSystemId + "_iBT_Validation.log");
        if (logFile.exists())
            logFile.delete();

        RandomAccessFile log = null;
        try
        {
            // Mode "rw" creates the file; output starts at offset zero because any older file was
            // deleted above.
            log = new RandomAccessFile(logFile, "rw");
        }
        catch (Exception e)
        {   
            logger.error("Unable to create XML validation log file");
            return;
        }
      
        String strForTerminationType = "Termination Code = 8 - ";
      

        try
        {
              CustomerRecord customerRec = parseXMLResult(xmlFile);
            ItemType itemTypeObj;
            EssayType essayTypeObj;

            Iterator<Test> testIterator = customerRec.getCustomerResultData().getSession().getTest()
                    .iterator();
            Iterator<Section> sectionIterator;
            Iterator<Object> compsiteOrItemsOrFillinblanks;
            Section sectionObj;
            Object compositeOrObj;
            Test testObj;
            String errMsg;
            while (testIterator.hasNext())
            {
                testObj = testIterator.next();
                sectionIterator = testObj.getSection().iterator();

                while (sectionIterator.hasNext())
                {
                    sectionObj = sectionIterator.next();
                    // Each finding is this prefix, the section component id, a dot and the item
                    // id, e.g. section S1 and item I3 give "Termination Code = 8 - S1.I3".
                    errMsg = strForTerminationType + sectionObj.getSectionResult().getSectionComponentID() + ".";
                    // Entries that are not ItemType, AudioType or EssayType are passed over
                    // without any check.
                    compsiteOrItemsOrFillinblanks = sectionObj.getCompositeOrCompositeCROrFillinBlank().iterator();

                    while (compsiteOrItemsOrFillinblanks.hasNext())
                    {
                        compositeOrObj = compsiteOrItemsOrFillinblanks.next();
                        if (compositeOrObj instanceof ItemType)
                        {
                            itemTypeObj = (ItemType) compositeOrObj;
                            if (itemTypeObj.getItemResult().getTerminationType().intValue() == Integer.parseInt("8"))
                            {
                                flagChk = true;
                                String sErrorEssay = errMsg + itemTypeObj.getItemResult().getItemComponentID() + "\n";
                                // writeBytes keeps only the low byte of each character, so ids are
                                // written as single-byte text.
                                log.writeBytes(sErrorEssay);
                            }

                        }
                        else if (compositeOrObj instanceof AudioType)
                        {
                            // Audio entries get the termination check plus location checks, and
                            // any of them marks the run as failed.
                            if (checkAudioResult(log, sectionObj.getSectionResult().getSectionComponentID(), errMsg, compositeOrObj))
                                flagChk = true;
                        }
                        else if (compositeOrObj instanceof EssayType)
                        {
                            essayTypeObj = (EssayType) compositeOrObj;
                            if (essayTypeObj.getEssayResult().getTerminationType().intValue() == Integer.parseInt("8"))
                            {
                                flagChk = true;
                                String sErrorEssay = errMsg + essayTypeObj.getEssayResult().getItemComponentID()+ "\n";
                                log.writeBytes(sErrorEssay);
                            }
                        }
                    }
                }
            }
            // Closing and nulling the log here keeps the finally block from closing it twice and
            // lets the log be deleted on success.
            if (log != null)
                log.close();
            log = null;

            if (flagChk)
            {
                throw new XMLValidationException("iBT XML validation failed, the details can be found  from the file "
                        + logFile.getCanonicalPath());
            }
            else
            {
                logFile.delete();
            }

        }catch ( XMLValidationException e)
        {        
            // Rethrown as is so the validation failure is not wrapped into the generic message
            // below.
            throw e;        
        }
        catch (Exception e)
        {        
            // Parse failures, missing result parts and write errors all end up wrapped here.
            throw new XMLValidationException("iBT XML validation exception ", e);
        }
        finally
        {
            try
            {
                // Only reached with an open log when an exception skipped the close above.
                if (log != null)
                    log.close();
            }
            catch (IOException e)
            {
                logger.error("Unable to close Log file");
            }
        }
    }

    /**
     * XML result data consistency check for audio item
     */
    private static boolean checkAudioResult(RandomAccessFile log, String sectionCompId, String errorStr, Object compositeOrObj)
            throws IOException
    {
        // Becomes true when any check writes a line. Example: termination type 8 with an empty
        // location writes the termination line, then a mismatch line, because an empty string does
        // not contain the item id.
        boolean hasError = false;
        // The caller passes only objects already tested as AudioType.
        AudioType audioTypeObj = (AudioType) compositeOrObj;
        // Check 1 : Check TT=8 for Audio item
        if (audioTypeObj.getAudioResult().getTerminationType().intValue() == Integer.parseInt("8"))
        {
            hasError = true;
            String sError1 = errorStr + audioTypeObj.getAudioResult().getItemComponentID() + "\n";
            log.writeBytes(sError1);
        }
        // Check 2 : check the consistency between audio item and audio file
        // location files
        if ((audioTypeObj.getAudioResult() != null)
                && ((audioTypeObj.getAudioResult().getTerminationType().intValue() != Integer.parseInt("0")) || (audioTypeObj
                        .getAudioResult().getAudioFileLocation() != null && audioTypeObj.getAudioResult()
                        .getAudioFileLocation().length() != 0)))
        {
            // The location must contain the item component id as a substring. For item I5, a
            // location ending in I5.wav passes, and any location without "I5" is reported.
            if ((audioTypeObj.getAudioResult().getAudioFileLocation() != null)
                    && (audioTypeObj.getAudioResult().getAudioFileLocation().indexOf(audioTypeObj.getAudioResult().getItemComponentID()) == -1))
            {
                hasError = true;
                String sError3 = "Audio location is mis-match with audio item " + sectionCompId + "."
                        + audioTypeObj.getAudioResult().getItemComponentID() + "; audio location = "
                        + audioTypeObj.getAudioResult().getAudioFileLocation() + "\n";
                log.writeBytes(sError3);
            }
        }
        // Check 3 : Check Location for Audio item
        else
        {
            // Reached only with termination type 0 and a null or empty location, for example type
            // 0 with "" logs the null/blank line.
            hasError = true;
            String sError2 = "Audio location is null/blank - " + sectionCompId + "." + audioTypeObj.getAudioResult().getItemComponentID() + "\n";
            log.writeBytes(sError2);

        }
        // Errors from the first check and the location checks are combined, so one audio item can
        // write two lines.
        return hasError;
    }

    /**
     * Generates file name for the xml file.
     * 
     * @return String The expected XML filename in the format <CandidateId>_<RegistrationSystemId>_<Version>.xml.gz
     */
    private String buildXMLFilePath()
    {
        ProcessData processData = candidateManager.getProcessData();

        // Starts from the configured XML directory. Example: candidate C1 and registration system
        // R2 give <dir>/C1_R2_01.70.xml.gz.
        StringBuffer fileName = new StringBuffer(ServerProperties.getXMLDirectory());
        fileName.append(File.separator);
        fileName.append(processData.getCandidateId());
        fileName.append("_");
        fileName.append(processData.getRegistrationSystemId());
        fileName.append("_");
        // A fixed literal segment, so every run for the same candidate overwrites the same file.
        fileName.append("01.70");
        fileName.append(".xml.gz");
        return fileName.toString();
    }

    /**
     * Parse XML results and return it as a Java Object for iBT XML Writer.
     * 
     * @param pXMLFile XML result file, optionally zip or gzip compressed
     * @return CustomerRecord XML Writer Result file as Java object.
     */
    public static CustomerRecord parseXMLResult(File pXMLFile)
    {
        // Only this raw stream is tracked for closing; the zip or gzip wrapper is built on top of
        // it.
        FileInputStream inSt = null;
        try
        {
            inSt = new FileInputStream(pXMLFile);

            InputStream inStream = inSt;
            // Tested before ".gz", so a name such as a.zip.gz is read as a zip. A match at index 0
            // (a name starting with the suffix) does not count.
            if (pXMLFile.getName().indexOf(".zip") > 0)
            {
                ZipInputStream zipIn = new ZipInputStream(inSt);
                // Only the first zip entry is read; the unmarshaller consumes that entry's
                // content.
                zipIn.getNextEntry();
                inStream = zipIn;
            }
            else if (pXMLFile.getName().indexOf(".gz") > 0)
            {
                inStream = new GZIPInputStream(inSt);
            }

            // A new JAXBContext for the schema package is built on every call.
            JAXBContext jaxbContext = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
            Unmarshaller marshaller = jaxbContext.createUnmarshaller();
            return (CustomerRecord) marshaller.unmarshal(inStream);
        }
        catch (Exception e)
        {
            // Open, decompress and unmarshal failures, including a root element of another type,
            // are all wrapped in a CandidateProcessException.
            throw new CandidateProcessException("ServerUtility.parseXMLResult()", e);
        }
        finally
        {
            try
            {
                if (inSt != null)
                    inSt.close();
            }
            catch (IOException e)
            {
                logger.error("Unable to close XML result file");
            }
        }
    }

}
