/*
 * Concrete remote candidate manager that runs one candidate's test session on top of
 * CandidateManagerBase. A session begins either with initialize(RegData), which only stores
 * registration data, or with initialize(param, startOption), which builds launch data if none is
 * set, records the option and calls startTest at once. startTest chooses between a fresh process
 * and recovery from stored session records. sendInstruction forwards client instructions to the
 * chosen process. remove tears the process down, updates the appointment status when no process
 * exists, and marks the session closed.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import javax.annotation.security.PermitAll;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

public class CandidateManagerEJBImpl extends CandidateManagerBase {

    private static final Logger Log = LoggerFactory
            .getLogger(CandidateManagerEJBImpl.class);

    private static final long serialVersionUID = 248275138292266133L;
    
    /**
     * Only the value 8 is tested, in startTest; initialize(RegData) resets it to 0.
     */
    private int startOption;

    @Override
    @PermitAll
    public void initialize(RegData registrationData) {
        Log.info("InitializeCandidateManagerEJB = {}",registrationData);
        setRegistrationData(registrationData);
        setProcessImpl(null);
        
        startOption = 0;
    }
    
    @Override
    @PermitAll
    public void initialize(IbtStartParameters param, int startOption) {
        // Registration data from an earlier initialize(RegData) is kept; otherwise launch data is
        // built from the candidate id and package id, so the registration check in
        // startTestNoRecovery passes.
        if (getRegistrationData() == null) {
            setRegistrationData(RegData.getDummyLaunchData (param.getCandidateId(),
                    param.getCandidateId(), param.getPackageId()));
        }
        // Cleared so a process from an earlier start cannot linger when startTestNoRecovery ends
        // up creating none.
        setProcessImpl(null);
        
        this.startOption = startOption;
        
        startTest(param);
    }

    /**
     * Ends the session: a live process removes itself, otherwise the appointment status is
     * updated, and in both cases the session is closed if registration data is known.
     */
    @Override
    @PermitAll
    public void remove(String subStatus, String subStatusDetail) {
        if (getRegistrationData() != null) {
            Log.info(  "remove(): RegData not null; candidateId = {}, subStatus = {}"
                     , getRegistrationData().getAppointmentId(), subStatus);
        } else {
            Log.info("CandidateManager is already removed");
            Log.info("remove(): RegData null; subStatus = {}", subStatus);
        }
        if (getProcessImpl() != null) {
            Log.info("remove(): executing getProcessImpl().removeAll() ......");
            getProcessImpl().removeAll(subStatus, subStatusDetail);
            setProcessImpl(null);
            Log.info("CandidateManager is removed");
        } else if (getRegistrationData() != null) {
            Log.info("remove(): setting status ......{}", getRegistrationData());
            String candidateId = getRegistrationData().getAppointmentId();
            String regSysId = getRegistrationData().getRegistrationSystemId();
            TestAppointmentData appData = ServerUtility.getResult1AccessTestSession
                    ().getAppointmentData(candidateId, regSysId, false);
            // A missing appointment record leaves no status to update.
            if (appData != null && appData.getStatusCode() != StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE) {
                // Status 33 with test mode 10 is written unless the appointment already carries
                // the restartable system-error status.
                StatusUpdateData statusData = new StatusUpdateData(candidateId,
                    regSysId, 33);
                // A null or blank sub-status becomes "Bean Timeout", the same text the no-argument
                // remove relies on.
                if (subStatus == null || subStatus.trim().isEmpty()) {
                    statusData.setSubStatus("Bean Timeout");
                } else {
                    statusData.setSubStatus(subStatus);
                }
                statusData.setTestModeCode(10);
                ServerUtility.getResult1AccessTestSession()
                    .updateAppointmentStatus (statusData);
            }    
        }
        if (getRegistrationData() != null) {
            String candidateId = getRegistrationData().getAppointmentId();
            String regSysId = getRegistrationData().getRegistrationSystemId();
            ServerUtility.getResult1AccessTestSession()
                .testSessionClosed(candidateId, regSysId);
        }
        // With registration data and process both gone, a second call only logs "already removed"
        // and changes nothing.
        setRegistrationData(null);
    }

    /**
     * Removal without a sub-status, as the container does on bean timeout; the appointment gets
     * the default "Bean Timeout" sub-status.
     */
    @PermitAll
    public void remove() {
        remove(null, null);
    }
    
    /**
     * Checks run in order: null parameters, packages not yet loaded, then admin data, then the
     * choice of start path. The first matching branch wins, so option 8 overrides every recovery
     * rule.
     */
    @Override
    @PermitAll
    public void startTest(IbtStartParameters param) {
        if (param == null) {
            Log.info("startTest(): Error/Exception");
            throw new ShutdownException("The parameter IbtStartParameters must not be null");
        }
        
        if (StartupProcessImpl.isPackageLoaded() == false) {
            Log.info("startTest(): Error/Exception");
            throw new ShutdownException(param.getCandidateId()+": packages aren't ready yet, "
                    + "please retry in few minutes");
        }
        
        // Must run before the branches, since startTestNoRecovery and recovery both read the admin
        // data it sets.
        setPackageAdminData(param);
        
        TestAppointmentData appData = ServerUtility.getResult1AccessTestSession()
            .getAppointmentData(param.getCandidateId(), param.getRegistrationSystemId(), false);
        if (appData != null) {
            Log.info("startTest appData.getFormCodeString()\t= {}",appData.getFormCodeString());
        }
        Log.info("startTest param = {}, param.isDeleteRecovery() = {}, appData = {}",new Object[]{param,param.isDeleteRecovery(),appData});
        // Option 8 always builds a regular process, with false as the last constructor argument,
        // regardless of the package structure.
        if (startOption == 8) {
            try {
                CMPStartParameter cmpParam = ServerUtility.getCacheAccess().getCMPStartParameter(param.getPackageId());            
                PackageData pkgData = ServerUtility.getCacheAccess()
                        .getPackageData(param.getPackageId(), ServerProperties.getServerId());
                setProcessImpl(new CandidateManagerProcess(param, getRegistrationData(), cmpParam, pkgData, false));
            } catch (Exception e) {
                Log.error("startTest()", e);
                throw new ShutdownException (param.getCandidateId()+": Error to access cache");
            }
        } else if (!param.isReviewLaunch() && 
                isDemoPackageReuseCandidateId(param, appData)) {
           param.setDeleteRecovery(true);
           startTestNoRecovery(param);
        } else if (!param.isTestSetParamEmpty()) {
            startTestNoRecovery(param);
        } else if (param.isDeleteRecovery() || appData == null 
                || appData.getFormCodeString() == null) {
            Log.info("Test Startup Process (ClientStarted): startup; cache proxy check completed");
            startTestNoRecovery(param);
        } else {
            Log.info("Test Startup Process (ClientStarted): recovery; "
                    + "cache proxy check completed apptId = {}",
                    appData.getExtAppointId());
            startTestRecovery(param, appData);
        }
    }
    
    /**
     * Creates a new process from the admin data; throws ShutdownException when admin data or
     * registration data is missing.
     */
    @PermitAll
    private void startTestNoRecovery(IbtStartParameters param) {
        if (getPackageAdminData() == null) {
            Log.info("startTestNoRecovery(): Admin data = null");
            throw new ShutdownException(param.getCandidateId() + ": packages aren't ready"
                    + " yet, please retry in few minutes");
        }
        if (getRegistrationData() == null) {
            Log.info("startTestNoRecovery(): Registration data = null");
            throw new ShutdownException(param.getCandidateId() + ": packages aren't ready"
                    + " yet, please retry in few minutes");
        }
        // The MST structure outside review takes the MST process. A package that matches neither
        // branch gets no new process, and with processImpl null, sendInstruction throws
        // CMPNotExistException.
        if (getPackageAdminData().getPkgStructure().equals("MST") 
                && !param.isReviewLaunch()) {
            setProcessImpl(this.initialCMPProcessMST(param));
        } else if (getPackageAdminData().isScoreTest() || 
                getPackageAdminData().getPkgType().equals("PRACTICE") ||
                getPackageAdminData().getPkgType().equals("GPOPAID") ||
                getPackageAdminData().getPkgType().equals("GPOFREE") ||
                getPackageAdminData().getPreBuiltObjectMode().equals("NONE") || 
                getPackageAdminData().getPreBuiltObjectMode().equals("INFO")) {
            setProcessImpl(this.initialCMPProcess(param));
        }
    }
    
    /**
     * Resumes from stored records and falls back to a fresh start when neither record type can be
     * restored.
     */
    @PermitAll
    private void startTestRecovery(IbtStartParameters param, TestAppointmentData appointData) {
        try {
            boolean isLRCExist = ServerUtility.getResult1AccessTestSession()
                .isLRCExist (param.getCandidateId(), param.getRegistrationSystemId());

            InstanceRecordData instanceData = ServerUtility.getLastInstanceDataStatusRestartable (
                    param.getCandidateId(), param.getRegistrationSystemId());
            // Reads as (MST structure and not review) or LRC exists or the last restartable
            // instance has sub-status "Server Down". Any of these deletes the type 2 records so
            // recovery uses the type 1 record.
            if (getPackageAdminData().getPkgStructure().equals("MST")
                    && !param.isReviewLaunch() ||
                isLRCExist || (instanceData != null &&
                    instanceData.getSubStatusCode() != null  &&
                    instanceData.getSubStatusCode().equals("Server Down"))) {
                ServerUtility.getResult1AccessTestSession()
                    .deleteSessionRecordByType(param.getCandidateId(),
                    		param.getRegistrationSystemId(), 2);
            }
            
            // With an LRC only the type 1 record is tried; otherwise type 2 is tried first, then
            // type 1. Both pass option 3 to initializeRecovery when they use the type 1 record.
            if ((isLRCExist && !recoverFromInitialCMP(param, 
                    3)) || 
                (!isLRCExist &&!recoverFromUpdatedCMP(param) && 
                    !recoverFromInitialCMP(param, 3))) {
                Log.info("Server can't recover from previous test, start from beginning ...");
                startTestNoRecovery(param);
            }
        } catch (ShutdownException e) {
            Log.error("startTestRecovery()", e);
            throw e;
        } catch (Exception e) {
            Log.error("startTestRecovery()", e);
            throw new ShutdownException(param.getCandidateId() + ": Error recovering the test");
        }
    }
    
    /**
     * Requires a process created by startTest or recovery, and returns whatever instructions that
     * process produces.
     */
    @Override
    @PermitAll
    public ClientInstruction[] sendInstruction(ServerInstruction inst) {
        if (getProcessImpl() == null) {
            throw new CMPNotExistException ("CandidateManagerProcess does not exist");
        }
        return getProcessImpl().processInstruction(inst);
    }
}
