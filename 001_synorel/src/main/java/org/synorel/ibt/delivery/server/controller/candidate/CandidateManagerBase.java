/*
 * Holds one candidate's server-side state (registration data, the active process and the package
 * admin data) and supplies the steps a concrete manager combines to start or resume a test. A
 * fresh start builds a process from cached package data through initialCMPProcess or
 * initialCMPProcessMST. A resume loads the latest stored session record of one type through
 * getCandidateManagerProcess, checks its package with validatePackage and calls initializeRecovery
 * on it. setPackageAdminData has to run before recoverFromUpdatedCMP, which reads adminData.
 * Failures surface as ShutdownException carrying the candidate id.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import javax.annotation.security.PermitAll;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CandidateManagerBase extends ClassBase 
implements CandidateManagerIF {

    private static final Logger Log = LoggerFactory
            .getLogger(CandidateManagerBase.class);

    private static final long serialVersionUID = 6538604911624707530L;
    
    private RegData registrationData;
    /**
     * The process that instructions go to; recovery assigns it from stored records, and
     * validatePackage nulls it on a package mismatch.
     */
    private ProcessIF processImpl;
    /**
     * Filled only by setPackageAdminData and left untouched by clear.
     */
    private PackageAdminData adminData;
    
    /**
     * Both initialize overloads do nothing in this class; a subclass overrides them to set up its
     * state.
     */
    @Override
    @PermitAll
    public void initialize(RegData registrationData) {
    }

    @Override
    @PermitAll
    public void initialize(IbtStartParameters param, int startOption) {
    }
    
    @PermitAll
    public PackageAdminData getPackageAdminData() {
        return adminData;
    }
    
    /**
     * Loads the package into the cache if needed and keeps its admin data, which later decides
     * between the MST and the regular process paths.
     */
    @PermitAll
    public void setPackageAdminData(IbtStartParameters param) {
        // A review launch may target a package this server has not loaded; a
        // PackageNotLoadedException then switches to the admin data held by the process under
        // review.
        if (param.isReviewLaunch()) {  // in case, if package is not loaded
            try {
                ServerUtility.getCacheAccess().ensurePackageLoaded
                    (param.getPackageId(), null, true);
                
                adminData = ServerUtility.getCacheAccess().getLoadedPackage(param.getPackageId());
            } catch (PackageNotLoadedException e) {
                Log.error("Package is not loaded, retrieving data from CandidateManagerProcess");
                
                String origRegId = param.getRegistrationSystemId();
                // Keeps the text before the first underscore as the original registration id, e.g.
                // "R7_2" gives "R7"; an id with no underscore makes substring throw
                // StringIndexOutOfBoundsException, which nothing here catches.
                origRegId = origRegId.substring(0, origRegId.indexOf("_"));
                
                CandidateManagerProcess process = ServerUtility.getCandidateManagerProcessInReview(
                        param.getCandidateId(), origRegId);
                
                adminData = process.getProcessData().getPackageAdminData();
            } 
        } else {
            // Outside a review launch the load carries the registration data and is not guarded,
            // so any exception from the cache reaches the caller.
            ServerUtility.getCacheAccess().ensurePackageLoaded
                (param.getPackageId(), registrationData, true);
            
            adminData = ServerUtility.getCacheAccess().getLoadedPackage(param.getPackageId());
        }
    }
    
    /**
     * True only for a demo-script package whose appointment exists with a status code of 500 or
     * more; startTest then starts fresh with recovery deletion set.
     */
    @PermitAll
    protected boolean isDemoPackageReuseCandidateId(IbtStartParameters param,
            TestAppointmentData appointData) {
        return ServerUtility.getCacheAccess().getSessionParameters(
                param.getPackageId()).isDemoScript()
                && appointData != null 
                && appointData.getStatusCode() >= 500;
    }

    /**
     * Builds a new regular process from the cached package data and start parameter of param's
     * package, passing true as the last constructor argument.
     */
    @PermitAll
    protected ProcessIF initialCMPProcess(IbtStartParameters param) {
        Log.info("Test Startup Process (ClientStarted) initialCMPProcess(): "
                + "construct CandidateManagerProcess");
        
        CandidateManagerProcess process;
        try {
            PackageData pkgData = ServerUtility.getCacheAccess().getPackageData(
                    param.getPackageId(), ServerProperties.getServerId());
            
            CMPStartParameter cmpParam = ServerUtility.getCacheAccess().getCMPStartParameter(param.getPackageId());
            
            process = new CandidateManagerProcess(param, registrationData, cmpParam,
                    pkgData, true);
        } catch (Exception e) {
            // Only a review launch that hit an unloaded package falls back to the reviewed
            // process's data; every other failure ends in ShutdownException.
            if (e instanceof PackageNotLoadedException && param.isReviewLaunch()) {
                try {
                    String origRegId = param.getRegistrationSystemId();
                    origRegId = origRegId.substring(0, origRegId.indexOf("_"));
                    
                    CandidateManagerProcess proc = ServerUtility.getCandidateManagerProcessInReview(
                            param.getCandidateId(), origRegId);
                    
                    CMPStartParameter cmpParam = proc.getProcessData().getCMPStartParameter();
                    // The reviewed process may hold no start parameter, so one is built from its
                    // package id and admin data.
                    if (cmpParam == null) {
                        cmpParam = new CMPStartParameter(proc.getProcessData().getPackageId());
                        cmpParam.setPkgAdminData(proc.getProcessData().getPackageAdminData());
                        
                    }
                    
                    process = new CandidateManagerProcess(param, registrationData, cmpParam,
                            proc.getProcessData().getPackageData(), true);
                } catch (Exception e1) {
                    Log.error("initialCMPProcess()", e1);
                    throw new ShutdownException(param.getCandidateId()+": Error to access cache");
                }
            } else {
                Log.info("initialCMPProcess()", e);
                throw new ShutdownException (param.getCandidateId()+": Error to access cache");
            }
        }
        
        return process;
    }

    @PermitAll
    protected ProcessIF initialCMPProcessMST(IbtStartParameters param) {
        Log.info("Test Startup Process (ClientStarted): construct CandidateManagerProcessMST");
        try {
            PackageData pkgData = ServerUtility.getCacheAccess().getPackageData(param.getPackageId(),
                    ServerProperties.getServerId());
            

            CMPStartParameter cmpParam = ServerUtility.getCacheAccess().getCMPStartParameter(param.getPackageId());

            return new CandidateManagerProcessMST(param, registrationData, cmpParam,
                    pkgData, true);
        } catch (ShutdownException e) {
            throw e;
        } catch (Exception e) {
            Log.error("initialCMPProcess()", e);
            throw new ShutdownException(param.getCandidateId()+": Error to access cache");
        }
    }

    /**
     * Tries to resume from the latest type 2 session record; returns false when there is none, so
     * the caller can fall back to the type 1 record.
     */
    @PermitAll
    protected boolean recoverFromUpdatedCMP(IbtStartParameters param) {
        try {
            // For MST delivery outside review, no type 2 record is consulted. A null adminData
            // throws NullPointerException here, which the catch turns into ShutdownException.
            if ((adminData.getDeliveryMethod().equals
                    ("MST")) && (!param.isReviewLaunch())) {
           	return false;
            }                
            processImpl = getCandidateManagerProcess(param.getCandidateId(), param
                    .getRegistrationSystemId(), 2);
        } catch (Exception e) {
            Log.error("recoverFromUpdatedCMP()", e);    
            throw new ShutdownException (param.getCandidateId()+": Error to retrieve "+
            "the updated CandidateManagerProcess in recovery");
        }
        // initializeRecovery gets option 2 here, while recoverFromInitialCMP passes on its
        // caller's option.
        if (processImpl != null) {
            validatePackage(param);
            ((CandidateManagerProcess) processImpl).initializeRecovery(param,
                    2);

            Log.debug("Recovered from updated CMP");
            return true;
        }
        Log.debug("Unable to recover from updated CMP");
        return false;
    }
    
    /**
     * Same steps as recoverFromUpdatedCMP but with type 1 records, no delivery-method check and a
     * caller-chosen recovery option.
     */
    @PermitAll
    protected boolean recoverFromInitialCMP(IbtStartParameters param, 
            int option) {
        try { 
            processImpl = getCandidateManagerProcess(param.getCandidateId(), param
                    .getRegistrationSystemId(), 1);
        } catch (Exception e) {
            Log.error("recoverFromInitialCMP()", e);
            throw new ShutdownException (param.getCandidateId()+": Error to retrieve "+
            "the initial CandidateManagerProcess in recovery");
        }
        if (processImpl != null) {
            validatePackage(param);
            ((CandidateManagerProcess) processImpl).initializeRecovery(param,
                    option);

            Log.debug("Recovered from initial CMP");
            return true;
        }

        Log.debug("Unable to recover from initial CMP");
        return false;
    }

    /**
     * Rejects a restored process whose start parameters name a different package than the current
     * launch. The process is dropped before throwing, so no mismatched process stays reachable.
     */
    @PermitAll
    protected void validatePackage(IbtStartParameters param) {
        if (processImpl != null
                && !processImpl.getIbtStartParameter().getPackageId().equals(
                        param.getPackageId())) {
            processImpl = null;
            Log.info("ValidatePackage(): Error/Exception");
            throw new ShutdownException(param.getCandidateId()+": Client is trying to recover "+
                "to a difference pacakge with same candidate ID!");
        }
    }

    /**
     * Returns null when the store has no record of the given type. A stored object that is not a
     * CandidateManagerProcess fails the cast, which the recover methods turn into
     * ShutdownException.
     */
    @PermitAll
    protected CandidateManagerProcess getCandidateManagerProcess(
            String candidateId, String regSysId, int type) {
        TestSessionData[] data = ServerUtility.getResult1AccessTestSession()
                .getSessionRecordDataByType(candidateId, regSysId, type);
        CandidateManagerProcess process = null;
        if (data != null && data.length > 0) {
            // The last array element is taken as the newest version.
            TestSessionData latestVersionData = data[data.length - 1];
            Log.info("  Recovery object is found: "
                    + "type = {}; uncompressed size = {}; "
                    + "compressed size = {}",
                    latestVersionData.getDataTypeString(), latestVersionData
                            .getUncompressedSize(), latestVersionData
                            .getCompressedSize());
            // A positive compressed size means the bytes are compressed; they are expanded to the
            // recorded uncompressed size before deserialising, otherwise the raw bytes are
            // deserialised directly.
            if (latestVersionData.getCompressedSize() > 0) {
                process = (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(ServerUtility.uncompressData(
                                latestVersionData.getDeltaData(),
                                latestVersionData.getUncompressedSize()));
            } else {
                process = (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(latestVersionData.getDeltaData());
            }
        }
        return process;
    }

    @PermitAll
    public RegData getRegistrationData() {
        return registrationData;
    }

    @PermitAll
    public void setRegistrationData(RegData registrationData) {
        this.registrationData = registrationData;
    }

    @Override
    @PermitAll
    public ProcessIF getProcessImpl() {
        return processImpl;
    }

    @PermitAll
    public void setProcessImpl(ProcessIF process) {
        this.processImpl = process;
    }

    /**
     * Resets registration data and process but keeps adminData.
     */
    @Override
    @PermitAll
    public void clear() {
        Log.info("CandidateManager's instance variables are cleared");
        registrationData = null;
        processImpl = null;
    }
}
