/*
 * Builds, recovers and holds the candidate's server-side process object (processImpl) together
 * with the registration data and the package admin data. setPackageAdminData fills adminData from
 * the package cache, and a review launch falls back to the process in review when the package is
 * not loaded. The initial* methods build a fresh process from a prebuilt object or from package
 * data and return it without storing it. The recoverFrom* methods rebuild one from stored session
 * records and assign processImpl directly. registrationData is passed into every process these
 * methods build, and recoverFromUpdatedCMP reads adminData, so both should be set before those
 * calls; most failures end the start with a ShutdownException that carries the candidate id.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This represents the candidate 'gateway' bean for the server side. All other
 * candidate-specific objects will 'live' and be passed through this object
 */
@SuppressWarnings("serial")
public abstract class CandidateManagerBase extends ClassBase implements
        CandidateManagerIF {

    private static final Logger Log = LoggerFactory
            .getLogger(CandidateManagerBase.class);

    private static final long serialVersionUID = 6538604911624707530L;

    // Stores registration information from the registration server
    private RegData registrationData;
    /**
     * The current process for this candidate. The recoverFrom* methods overwrite it, which can
     * leave it null when no record exists. validatePackage nulls it on a package mismatch, and
     * clear nulls it.
     */
    private ProcessIF processImpl;
    /**
     * Set only by setPackageAdminData and left untouched by clear. recoverFromUpdatedCMP reads its
     * delivery method, so while this is null that method ends in a ShutdownException through its
     * catch block.
     */
    private PackageAdminData adminData;

    /**
     * All three fields start out null.
     */
    public CandidateManagerBase() {

    }

    /**
     * Empty in this class, so calling it changes no field.
     */
    @Override
    public void initialize(RegData regdata) {

    }

    /**
     * Empty in this class as well; neither the parameters nor searchType are stored.
     */
    @Override
    public void initialize(IbtStartParameters ibtStartParameters,
            int searchType) {
    }

    /**
     * @return the package admin data
     */
    public PackageAdminData getPackageAdminData() {
        // Null until setPackageAdminData has run.
        return this.adminData;
    }

    /**
     * @param ibtStartParameters
     * @throws PackageNotLoadedException
     */
    public void setPackageAdminData(IbtStartParameters ibtStartParameters) {
        // Only a review launch recovers from a PackageNotLoadedException. In the other branch
        // nothing is caught, so any exception from the cache calls reaches the caller.
        if(ibtStartParameters.isReviewLaunch()){
            try {
                // ensurePackageLoaded runs before getLoadedPackage so that the lookup finds the
                // package already in the cache.
                ServerUtility.getCacheAccess()
                .ensurePackageLoaded(ibtStartParameters.getPackageId(), true);
                this.adminData = ServerUtility.getCacheAccess().getLoadedPackage(
                    ibtStartParameters.getPackageId());
            } catch (PackageNotLoadedException e) {
                // fall back to the admin data of the process in review
                Log.error("Package is not loaded, retrieving data from CandidateManagerProcess");
                String registrationSystemId=ibtStartParameters.getRegistrationSystemId();
                // The prefix is the part of the registration system id before the first
                // underscore, so "ABC_01" gives "ABC". An id without an underscore makes indexOf
                // return -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
                String registrationSystemPrefix=registrationSystemId.substring(0,registrationSystemId.indexOf("_"));
                // Takes the admin data held by the process in review, found by candidate id and
                // prefix.
                this.adminData=ServerUtility.getCandidateManagerProcessInReview(ibtStartParameters.getCandidateId(),
                        registrationSystemPrefix).getProcessData().getPackageAdminData();
            }
        }else{
            ServerUtility.getCacheAccess()
            .ensurePackageLoaded(ibtStartParameters.getPackageId(), true);
            this.adminData = ServerUtility.getCacheAccess().getLoadedPackage(
                ibtStartParameters.getPackageId());
        }
    }

    /**
     * This method is used to indicate if this is a test of a demo package and the candidate id is being reused.
     *
     * @param ibtStartParameters
     *            the IbtStartParameters object
     * @param testAppointmentData
     *            the appointment data, may be null
     * @return indicate if a package is a demo package and its candidate id is being reused
     */
    protected boolean isDemoPackageReuseCandidateId(
        IbtStartParameters ibtStartParameters,
        TestAppointmentData testAppointmentData) {
        // The demo flag comes from the session parameters of the requested package.
        final boolean isDemoScript = ServerUtility.getCacheAccess()
                .getSessionParameters(ibtStartParameters.getPackageId())
                .isDemoScript();
        // All three conditions must hold. A null appointment gives false, and the status code
        // threshold is inclusive: 500 gives true and 499 gives false.
        return (isDemoScript && testAppointmentData != null && testAppointmentData.getStatusCode() >= 500);
    }

    /**
     * initial TSO process.
     *
     * @param ibtStartParameters
     *            the IbtStartParameters object
     * @return ProcessIF
     */
    protected ProcessIF initialTSOProcess(IbtStartParameters ibtStartParameters) {
        // checking if this is the TSO use case
        ProcessIF process;
        // Stays null when the lookup throws or finds nothing.
        PreBuildObjectData preBuildObjectData = null;
        // Marks that the prebuilt lookup failed with an unexpected exception. The code then builds
        // a plain CMP instead of ending the start.
        boolean initialCMPProcess = false;
        try {
            // A value of -1 means no specific prebuilt object was requested, so the else branch
            // searches by constraint instead.
            if (ibtStartParameters.getPrebuiltObjectId() != -1) {
                // the client gave a non-default prebuilt object id,
                // look up form by id
                preBuildObjectData = ServerUtility.getCacheAccess()
                        .getPreBuildObject(
                                ibtStartParameters.getPackageId(),
                                ibtStartParameters.getPrebuiltObjectId(),
                                ServerProperties.getServerId());
                // A missing object whose id was requested explicitly is fatal, unlike a failed
                // search.
                if (preBuildObjectData == null) {
                    Log.info("initialTSOProcess(): Error/Exception");
                    throw new ShutdownException(
                            ibtStartParameters.getCandidateId()
                                    + ": The Pre-built object "
                                    + "(ID = "
                                    + ibtStartParameters.getPrebuiltObjectId()
                                    + ") does not exist, version = "
                                    + ServerUtility.getSystemVersionId());
                }

            } else {
                // Searches by constraint and admin code, skipping the excluded forms. It may
                // return null when nothing qualifies.
                preBuildObjectData = ServerUtility.getCacheAccess()
                        .getPreBuildObject(
                                ibtStartParameters.getPackageId(),
                                ibtStartParameters
                                        .getPrebuiltObjectConstraint(),
                                ibtStartParameters.getAdminCode(),
                                ibtStartParameters.getExcludeForms(),
                                ServerProperties.getServerId());
            }
        } catch (ShutdownException se) {
            // Rethrown here so the generic catch below cannot turn a ShutdownException into the
            // CMP fallback.
            throw se;
        } catch (Exception e) {
            Log.error("initialTSOProcess(): Error to retrieve TSO", e);
            // Logged, but the start continues to the CMP branch below.
            initialCMPProcess = true;
        }
        if (preBuildObjectData != null) {
            // found the TSO from the database
            Log.info(
                    "Test Startup Process (ClientStarted): pre-build startup instruction; ID = {}",
                    preBuildObjectData.getObjectId());
            // Only this branch persists state. Event type 4 is the record type that recoverFromTSO
            // later reads back.
            process = new DeltaPersistentProcess(ibtStartParameters,
                    registrationData, preBuildObjectData);
            process.persistTestState(4);
            Log.info("Test Startup Process (ClientStarted): initial parameters are persisted");
            // Writes back the id actually used, so a search by constraint leaves the chosen object
            // id in the start parameters.
            ibtStartParameters.setPrebuiltObjectId(preBuildObjectData
                    .getObjectId());

        } else if (initialCMPProcess == true
                || (ibtStartParameters.getPrebuiltObjectId() != -1 || ibtStartParameters
                        .getExcludeForms() == null)
                || ibtStartParameters.getExcludeForms().size() <= 0) {
            // creating the initial CMP
            Log.info("Test Startup Process (ClientStarted): construct CandidateManagerProcess");
            // Reached when the lookup threw, when an id was given, or when excludeForms is null or
            // empty. With id -1 and excludeForms [A], a null search result skips this branch and
            // ends in "All forms are blocked". With excludeForms empty, a plain CMP is built here.
            // The null test before size() keeps the size call from running on null.
            try {
                CMPStartParameter cmpStartParameter = ServerUtility
                        .getCacheAccess().getCMPStartParameter(
                                ibtStartParameters.getPackageId());
                PackageData packageData = ServerUtility.getCacheAccess()
                        .getPackageData(ibtStartParameters.getPackageId(),
                                ServerProperties.getServerId());
                // Built from the package data rather than a prebuilt object, and nothing is
                // persisted here.
                process = new CandidateManagerProcess(ibtStartParameters,
                        registrationData, cmpStartParameter, packageData, true);
            } catch (Exception e) {
                Log.error("initialTSOProcess()", e);
                // Any cache error at this stage ends the start; there is no further fallback.
                throw new ShutdownException(
                        ibtStartParameters.getCandidateId()
                                + ": Error to access cache");
            }

        } else {
            // throw an exception indicating all forms are excluded
            Log.info("initialCMPProcess(): All forms are blocked");
            // Only reached after a successful search that returned nothing while some forms were
            // excluded.
            throw new ShutdownException(ibtStartParameters.getCandidateId()
                    + ": All forms are blocked");
        }
        // The result is returned but not stored in processImpl; the caller has to do that.
        return process;
    }

    /**
     * initial candidate manager process.
     *
     * @param ibtStartParameters
     *            the IbtStartParameters object
     * @return the ProcessIF object
     */
    protected ProcessIF initialCMPProcess(IbtStartParameters ibtStartParameters) {
        // Declared as CandidateManagerProcess so that initializeRecovery can be called without a
        // cast.
        CandidateManagerProcess process;
        PreBuildObjectData preBuildObjectData = null;
        // Set only when the lookup throws something other than a ShutdownException; it routes to
        // the plain CMP branch.
        boolean prebuildFailed = false;
        try {
            // A review launch without an explicit id skips the search entirely, so
            // preBuildObjectData stays null and the CMP branch is taken.
            if (ibtStartParameters.getPrebuiltObjectId() != -1) {
                // The request has a prebuilt object, look up the object
                preBuildObjectData = ServerUtility.getCacheAccess()
                        .getPreBuildObject(
                                ibtStartParameters.getPackageId(),
                                ibtStartParameters.getPrebuiltObjectId(),
                                ServerProperties.getServerId());
                if (preBuildObjectData == null) {
                    Log.info("initialCMPProcess(): Error/Exception");
                    throw new ShutdownException(
                            ibtStartParameters.getCandidateId()
                                    + ": The Pre-built object "
                                    + "(ID = "
                                    + ibtStartParameters.getPrebuiltObjectId()
                                    + ") does not exist, version = "
                                    + ServerUtility.getSystemVersionId());
                }
            } else if (!ibtStartParameters.isReviewLaunch()) {
                // The request does not have a prebuilt object, look up one
                preBuildObjectData = ServerUtility.getCacheAccess()
                        .getPreBuildObject(
                                ibtStartParameters.getPackageId(),
                                ibtStartParameters
                                        .getPrebuiltObjectConstraint(),
                                ibtStartParameters.getAdminCode(),
                                ibtStartParameters.getExcludeForms(),
                                ServerProperties.getServerId());
            }
        } catch (ShutdownException se) {
            // Rethrown so the generic catch below cannot swallow it.
            throw se;
        } catch (Exception e) {
            Log.error("initialCMPProcess(): Error to get prebuilt object", e);
            // The error is logged and the start continues to the CMP branch.
            prebuildFailed = true;
        }
        // The branch order is the same as in initialTSOProcess. A prebuilt object wins, otherwise
        // a plain CMP, and "all forms blocked" only when a lookup ran, some forms are excluded and
        // no object was found.
        if (preBuildObjectData != null) {
            // Create a new CandidateManagerProcess from PreBuild data
            Log.info(
                    "Test Startup Process (ClientStarted): pre-build TSO; ID = {}",
                    preBuildObjectData.getObjectId());
            // The start parameters receive the object id and form code before they are handed to
            // the constructor.
            try {
                CMPStartParameter cmpStartParameter = ServerUtility
                        .getCacheAccess().getCMPStartParameter(
                                ibtStartParameters.getPackageId());
                ibtStartParameters.setPrebuiltObjectId(preBuildObjectData
                        .getObjectId());
                ibtStartParameters.setPrebuiltObjectFormCode(preBuildObjectData
                        .getShortForm());
                process = new CandidateManagerProcess(ibtStartParameters,
                        registrationData, cmpStartParameter,
                        preBuildObjectData, true);
                // Recovery type 1 is the same value recoverFromInitialCMP uses as its record event
                // type.
                process.initializeRecovery(ibtStartParameters, 1);
            } catch (Exception e) {
                // Any failure while building from the prebuilt object ends the start.
                Log.error("initialCMPProcess()", e);
                throw new ShutdownException(
                        ibtStartParameters.getCandidateId()
                                + ": Error to access cache");
            }
            Log.info("Test Startup Process (ClientStarted): pre-build CandidateManagerProcess");

        } else if (prebuildFailed == true || ibtStartParameters.isReviewLaunch()
                || ((ibtStartParameters.getPrebuiltObjectId() != -1 || ibtStartParameters
                        .getExcludeForms() == null) || ibtStartParameters
                        .getExcludeForms().size() <= 0)) {
            // creating the CMP
            Log.info("Test Startup Process (ClientStarted): construct CandidateManagerProcess");
            try {
                // The package data is read first. For a review launch a PackageNotLoadedException
                // here leads to the in-review fallback in the catch block.
                PackageData packageData = ServerUtility.getCacheAccess()
                        .getPackageData(ibtStartParameters.getPackageId(),
                                ServerProperties.getServerId());
                CMPStartParameter cmpStartParameter = ServerUtility
                        .getCacheAccess().getCMPStartParameter(
                                ibtStartParameters.getPackageId());

                // A plain CMP built from the package data, with no initializeRecovery call, unlike
                // the prebuilt branch.
                process = new CandidateManagerProcess(ibtStartParameters,
                        registrationData, cmpStartParameter, packageData, true);

            } catch (Exception e) {
                // The fallback applies only when both conditions hold. Any other exception, or
                // this one outside a review, ends the start.
                if (e instanceof PackageNotLoadedException
                        && ibtStartParameters.isReviewLaunch()) {

                    try {
                        // the package data is not in the cache: build the process
                        // from the process in review
                        CMPStartParameter cmpStartParameter;
                        CandidateManagerProcess candidateManagerProcessInReview; 
                        String registrationSystemId=ibtStartParameters.getRegistrationSystemId();
                        // Uses the same prefix rule as setPackageAdminData: the text before the
                        // first underscore of the registration system id.
                        candidateManagerProcessInReview=ServerUtility.getCandidateManagerProcessInReview(ibtStartParameters.getCandidateId(), 
                                registrationSystemId.substring(0,registrationSystemId.indexOf("_")));
                        cmpStartParameter = candidateManagerProcessInReview.getProcessData()
                        .getCMPStartParameter();
                        // When the process in review carries no start parameter, a new one is made
                        // from its package id and admin data.
                        if(cmpStartParameter==null){
                            cmpStartParameter = new CMPStartParameter(candidateManagerProcessInReview.getProcessData()
                                            .getPackageId());
                            cmpStartParameter.setPkgAdminData(candidateManagerProcessInReview.getProcessData().getPackageAdminData());
                        }
                        // Reuses the package data of the process in review in place of the cached
                        // copy.
                        process = new CandidateManagerProcess(ibtStartParameters,
                                registrationData, cmpStartParameter,
                                candidateManagerProcessInReview.getProcessData()
                                        .getPackageData(), true);
                    } catch (Exception e1) {
                        // Failures inside the fallback also end the start with the cache-access
                        // message.
                        Log.error("initialCMPProcess()", e1);
                        throw new ShutdownException(
                                ibtStartParameters.getCandidateId()
                                        + ": Error to access cache");
                    }
                } else {
                    // Logged at info level before ending the start.
                    Log.info("initialCMPProcess()", e);
                    throw new ShutdownException(
                            ibtStartParameters.getCandidateId()
                                    + ": Error to access cache");
                }
            }
        } else {
            // throw an exception indicating all forms are excluded
            Log.info("initialCMPProcess(): All forms are blocked");
            // Same outcome as in initialTSOProcess: a search ran and found nothing while some
            // forms were excluded.
            throw new ShutdownException(ibtStartParameters.getCandidateId()
                    + ": All forms are blocked");
        }
        // Returned without being stored in processImpl.
        return process;
    }

    /**
     * @param ibtStartParameters
     *            the IbtStartParameters object
     * @return the ProcessIF object
     */
    protected ProcessIF initialCMPProcessMST(IbtStartParameters ibtStartParameters) {
        // This MST path never looks up a prebuilt object; it always builds from package data.
        Log.info("Test Startup Process (ClientStarted): construct CandidateManagerProcessMST");
        try {
            PackageData packageData = ServerUtility.getCacheAccess()
                    .getPackageData(ibtStartParameters.getPackageId(),
                            ServerProperties.getServerId());
            CMPStartParameter cmpStartParameter = ServerUtility.getCacheAccess()
                    .getCMPStartParameter(ibtStartParameters.getPackageId());
            // Each call returns a new instance and does not touch processImpl.
            return new CandidateManagerProcessMST(ibtStartParameters,
                    registrationData, cmpStartParameter, packageData, true);
        } catch (ShutdownException se) {
            // Rethrown so it keeps its own message instead of the cache-access one.
            throw se;
        } catch (Exception e) {
            Log.error("initialCMPProcess()", e);
            // Any other failure while reading the cache ends the start.
            throw new ShutdownException(
                    ibtStartParameters.getCandidateId() + ": Error to access cache");
        }
    }

    /**
     * check if there is an updated CMP instance.
     *
     * @param ibtStartParameters
     *            the IbtStartParameters object
     * @return if there is an updated CMP instance
     */
    protected boolean recoverFromUpdatedCMP(
            IbtStartParameters ibtStartParameters) {
        try {

            // For an MST delivery outside a review this returns false before touching processImpl.
            // A null delivery method throws here, and the catch turns that into a
            // ShutdownException.
            if (adminData.getDeliveryMethod().equals("MST")
                    && !ibtStartParameters.isReviewLaunch()) {
                return false;
            }

            // Check for an updated CMP instance
            processImpl = getCandidateManagerProcess(
                    ibtStartParameters.getCandidateId(),
                    ibtStartParameters.getRegistrationSystemId(),
                    2);

        } catch (Exception e) {

            // Any failure reaching the stored record ends up here, including null adminData or a
            // deserialization error.
            Log.error("recoverFromUpdatedCMP()", e);
            throw new ShutdownException(
                    ibtStartParameters.getCandidateId()
                            + ": Error to retrieve the updated "
                            + "CandidateManagerProcess in recovery");
        }
        // On success the package is checked first, which may throw and null processImpl. Recovery
        // then runs with type 2, matching the event type of the record that was read.
        if (processImpl != null) {
            // Recovery to the updated CMP instance
            this.validatePackage(ibtStartParameters);
            ((CandidateManagerProcess) processImpl).initializeRecovery(
                    ibtStartParameters, 2);

            Log.debug("Recovered from updated CMP");
            // True means processImpl now holds the recovered process.
            return true;
        }
        // check if we can recover from the initial CMP instance
        Log.debug("Unable to recover from updated CMP");
        // processImpl is null at this point, because the lookup found no record.
        return false;
    }

    /**
     * check if there is the initial CMP instance.
     *
     * @param ibtStartParameters
     *            IbtStartParameters
     * @return if there is an initial CMP instance
     */
    protected boolean recoverFromInitialCMP(IbtStartParameters ibtStartParameters,
            int recoveryType) {
        // Reads records of event type 1. The recovery type passed to initializeRecovery comes from
        // the caller rather than being fixed.
        try {
            // Check for the initial CMP instance
            processImpl = getCandidateManagerProcess(
                    ibtStartParameters.getCandidateId(),
                    ibtStartParameters.getRegistrationSystemId(),
                    1);
        } catch (Exception e) {
            Log.error("recoverFromInitialCMP()", e);
            // Record lookup or deserialization failures end the start.
            throw new ShutdownException(
                    ibtStartParameters.getCandidateId()
                            + ": Error to retrieve the "
                            + "initial CandidateManagerProcess in recovery");
        }
        // As with the updated CMP, the package id must match before recovery starts.
        if (processImpl != null) {
            // Recovery to the initial CMP instance
            this.validatePackage(ibtStartParameters);
            ((CandidateManagerProcess) processImpl).initializeRecovery(
                    ibtStartParameters, recoveryType);

            Log.debug("Recovered from initial CMP");
            return true;
        }
        // Unable to recover from the initial CMP instance
        Log.debug("Unable to recover from initial CMP");
        // processImpl is left null here.
        return false;
    }

    /**
     * recover from TSO.
     *
     * @param ibtStartParameters
     *            IbtStartParameters
     * @return the recover result
     */
    protected boolean recoverFromTSO(IbtStartParameters ibtStartParameters,
            TestAppointmentData testAppointmentData) {
        // start a new test or resume a test by using a TSO
        if (testAppointmentData.getObjectCode() > 0 && !ibtStartParameters.isReviewLaunch()) {
            // recover from a TSO
            TestSessionData[] recordSessionData;
            // This block runs only when the appointment has a positive object code and this is not
            // a review launch. testAppointmentData must be non-null, because it is dereferenced
            // before any check.
            try {
                // Reads the type 4 records, the kind written by persistTestState(4) in
                // initialTSOProcess.
                recordSessionData = ServerUtility
                        .getResult1AccessTestSession()
                        .getSessionRecordDataByType(
                                ibtStartParameters.getCandidateId(),
                                ibtStartParameters.getRegistrationSystemId(),
                                4);
            } catch (Exception e) {
                // Failure to read the records ends the start with this message.
                Log.error("startTestRecovery()", e);
                throw new ShutdownException(
                        ibtStartParameters.getCandidateId()
                                + ": Server can't retrieve the initial parameters in recovery");
            }
            // Unlike the CMP recoveries, a missing record is fatal here rather than a false
            // result. Only the first record is used.
            if ((recordSessionData != null)
                    && (recordSessionData.length != 0)) {
                // found the TSO cached file
                Object[] data = (Object[]) ServerUtility
                        .convertByteToObject(ServerUtility.uncompressData(
                                recordSessionData[0].getDeltaData(),
                                recordSessionData[0].getUncompressedSize()));

                // The deserialized record must be an Object[] whose third element is a String;
                // that String is the input to generateSecretKey below.
                try {
                    // recover from a TSO
                    PreBuildObjectData preBuildObjectData = ServerUtility
                            .getCacheAccess().getPreBuildObject(
                                    ibtStartParameters.getPackageId(),
                                    testAppointmentData.getObjectCode(),
                                    ServerProperties.getServerId());
                    CMPStartParameter cmpStartParameter = ServerUtility
                            .getCacheAccess().getCMPStartParameter(
                                    ibtStartParameters.getPackageId());
                    // The start parameters are updated from the appointment before the process is
                    // built.
                    ibtStartParameters.setPrebuiltObjectId(testAppointmentData
                            .getObjectCode());
                    ibtStartParameters.setPrebuiltObjectFormCode(testAppointmentData
                            .getFormCode());
                    CandidateManagerProcess cmpInstance = new CandidateManagerProcess(
                            ibtStartParameters, registrationData,
                            cmpStartParameter, preBuildObjectData, true);

                    // The key derived from the stored String becomes the cache encryption key of
                    // the new process's test state.
                    SecretKey cacheEncryptionKey = EncryptionHelper
                            .generateSecretKey((String) data[2]);
                    cmpInstance.getProcessData().getTestState()
                    .setCacheEncryptionPassword(cacheEncryptionKey);
                    // Recovery type 4, matching the record type read above.
                    cmpInstance.initializeRecovery(ibtStartParameters, 4);
                    // processImpl is assigned only after every step succeeded, so a failure leaves
                    // its earlier value in place.
                    this.processImpl = cmpInstance;
                } catch (Exception e) {
                    Log.error("recoverFromTSO()", e);
                    // Any lookup, construction or key error ends the start.
                    throw new ShutdownException(
                            ibtStartParameters.getCandidateId()
                                    + ": Error to recover the test from TSO");
                }
                Log.debug("Recovered from TSO");
                return true;

            } else {
                // throw an exception indicating the initial parameters does not exist
                Log.info("recoverFromTSO(): Error/Exception");
                // Reached when there is an object code but no stored record.
                throw new ShutdownException(
                        ibtStartParameters.getCandidateId()
                                + ": The initial parameters does not exist");
            }
        }

        // unable to recover from TSO
        Log.debug("Unable to recover from TSO");
        // Also returned for review launches and for object codes of zero or less; processImpl is
        // unchanged.
        return false;
    }

    /**
     * validate package.
     *
     * @param ibtStartParameters
     *            IbtStartParameters
     */
    protected void validatePackage(IbtStartParameters ibtStartParameters) {
        // Compares the package ids with String equals, so a null package id on the recovered
        // process throws a NullPointerException.
        if ((this.processImpl != null)
                && !this.processImpl.getIbtStartParameter().getPackageId()
                        .equals(ibtStartParameters.getPackageId())) {
            // Nulled before throwing, so this bean does not keep a process that belongs to another
            // package.
            processImpl = null;
            Log.info("ValidatePackage(): Error/Exception");
            throw new ShutdownException(
                    ibtStartParameters.getCandidateId()
                            + ": Client is trying to recover "
                            + "to a difference pacakge with same candidate ID!");
        }
    }

    protected CandidateManagerProcess getCandidateManagerProcess(
            String candidateId, String registrationSystemId, int eventType) {
        // Returns null when there is no record; otherwise only the first returned record is
        // deserialized.
        TestSessionData[] recordSessionData = ServerUtility
                .getResult1AccessTestSession().getSessionRecordDataByType(
                        candidateId, registrationSystemId, eventType);
        CandidateManagerProcess process = null;
        if (recordSessionData != null && recordSessionData.length != 0) {
            Log.info(
                    "  Recovery object is found: type = {}; uncompressed size = {}; compressed size = {}",
                     recordSessionData[0].getDataTypeString(),
                    recordSessionData[0].getUncompressedSize(),
                    recordSessionData[0].getCompressedSize());
            // A positive compressed size means the bytes are stored compressed and are inflated to
            // the uncompressed size first. Otherwise the raw delta data is deserialized directly.
            if (recordSessionData[0].getCompressedSize() > 0) {
                process = (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(ServerUtility.uncompressData(
                                recordSessionData[0].getDeltaData(),
                                recordSessionData[0].getUncompressedSize()));
            } else {
                process = (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(recordSessionData[0]
                                .getDeltaData());
            }
        }
        // Null when no record of that event type exists.
        return process;
    }

    /**
     * Returns the registrationData.
     *
     * @return RegData
     */
    public RegData getRegistrationData() {
        return this.registrationData;
    }

    /**
     * Sets the registrationData.
     *
     * @param registrationData
     *            registrationData
     */
    public void setRegistrationData(RegData registrationData) {
        this.registrationData = registrationData;
    }

    /**
     * Returns the processImpl.
     *
     * @return ProcessIF
     */
    @Override
    public ProcessIF getProcessImpl() {
        // May be null, for example before any start or recovery or after clear. The bean's
        // activation hook checks for null before calling activation().
        return this.processImpl;
    }

    /**
     * Sets the processImpl.
     *
     * @param processImpl
     *            processImpl
     */
    public void setProcessImpl(ProcessIF processImpl) {
        // Replaces the process without validatePackage or any other check.
        this.processImpl = processImpl;
    }

    @Override
    public void clear() {
        // adminData is deliberately left as it is, so a later recoverFromUpdatedCMP still sees the
        // last loaded admin data.
        Log.info("CandidateManager's instance variables are cleared");
        this.registrationData = null;
        this.processImpl = null;
    }
    
}
