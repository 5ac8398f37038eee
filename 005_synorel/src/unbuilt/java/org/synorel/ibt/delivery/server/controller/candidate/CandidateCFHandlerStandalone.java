/*
 * Routes each instruction that a candidate's test client sends to the server in the standalone
 * setup, choosing a handler by the instruction's numeric type and forwarding any unlisted type to
 * the current candidate manager. Authentication runs first in a session: it loads the registration
 * and test package, registers the candidate as active, reads or creates the appointment record,
 * records a launch attempt, resolves the launch service from the token and creates the candidate
 * manager. The appointment data, launch service and candidate manager it stores on the handler are
 * read by the start, completion, failure, alert and close paths. Completion, failure, release and
 * close remove the candidate manager, and all of these except release also drop the
 * active-candidate entry. Alerts go either as asynchronous station messages when the appointment's
 * launch mode is 5 or 6, or to a local message queue when the alert, the site and the launch
 * service's local mode all allow it.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Properties;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.SitePropertiesUtil;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.localserver.common.LSCandAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFileWriter;
import org.synorel.ibt.delivery.server.utility.ServerConstantMapping;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.classutil.StackTraceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handler should only be invoked in the Standalone environment.
 * 
 */
public class CandidateCFHandlerStandalone extends CandidateCFHandlerBase
{
    private final static Logger log = LoggerFactory
            .getLogger(CandidateCFHandlerStandalone.class);

    private static final long serialVersionUID = -7910973020660661007L;

    /**
     * Constructor is empty
     */
    public CandidateCFHandlerStandalone()
    {
    }

    /**
     * <h4>Description</h4> <h4>Input</h4> ServerInstruction <h4>Output</h4>
     * ClientInstruction Array
     * 
     */

    public Object handleRequest(Object obj) throws Exception
    {
        try
        {
            // input is ServerInstruction and output is ClientInstruction
            ClientInstruction[] clientInstructions = null;
            // A non-ServerInstruction argument fails this cast with ClassCastException, which the
            // generic catch below wraps into a CFAppException.
            ServerInstruction serverInstruction = (ServerInstruction) obj;

            log.debug("Instruction type = {}", serverInstruction.getType());

            // Every listed type code returns its handler's result directly, so only the default
            // branch reaches the return after the switch.
            switch (serverInstruction.getType())
            {
                case 2013:
                {
                    return this.processClientAuthenticate(serverInstruction);
                }

                case 2004:
                {
                    return this.processClientStarted(serverInstruction);
                }

                case 2001:
                {
                    return this.processSendBatch(serverInstruction);
                }

                case 2008:
                {
                    return this.processTestCompleted(serverInstruction);
                }

                case 2009:
                {
                    return this.processClientFailed(serverInstruction);
                }
                case 2019:
                {
                    return this.postStatusAlert(serverInstruction);
                }

                case 2018:
                {
                    return this.postAdminAlert(serverInstruction);
                }
                case 2021:
                {
                    // Type 2021 only drops the candidate manager; the active-candidate entry and
                    // history are left for close or for a completion or failure handler to clear.
                    return this.releaseCandidateManager();
                }
                default:
                {
                    // Any other type is passed unchanged to the candidate manager created during
                    // authentication, and that manager's reply array is returned as is.
                    clientInstructions = this.getCandidateManager()
                            .sendInstruction(
                            serverInstruction);
                    break;
                }
            }

            return clientInstructions;
        }
        catch (CFAppException t)
        {
            // CFAppException is rethrown untouched so it is not wrapped a second time by the catch
            // below.
            throw t;
        }
        catch (Throwable t)
        {
            // Any other failure, Errors included, becomes a CFAppException carrying the full stack
            // trace text, so callers only ever see one exception type from this method.
            throw new CFAppException(
                    StackTraceUtil.getStackTrace(t));
        }
    }

    /**
     * Process the Authenticate message received from the client.
     * 
     * @param ss
     *            Authenticate received from the client
     * @return Either a ClientAuthenticatedResponse or a Shutdown instruction
     *         indicating the results of the processing.
     * @throws Throwable
     */
    protected Object processClientAuthenticate(
            ServerInstruction ss) throws Throwable
    {
        // Only an Authenticate instruction can be routed here; the cast relies on the dispatch in
        // handleRequest.
        Authenticate auth = (Authenticate) ss;
        // regSysId is the key for the active-candidate registry, history and appointment records;
        // a review launch appends "_RV", so an id "R1" becomes "R1_RV" and review data never
        // overwrites the original test's records.
        String regSysId = auth.getRegistrationSystemId();
        if (auth.isReviewLaunch())
            regSysId = regSysId + "_RV";

        // The registration itself is always looked up with the unsuffixed id, even for a review
        // launch.
        RegData regData = ServerUtility.getResult1AccessRegistration()
                .getRegistrationData(
                        auth.getCandidateId(),
                        auth.getRegistrationSystemId());

        // The package must be in the cache before getLoadedPackage is called, so this ensure step
        // has to come first.
        ServerUtility.getCacheAccess()
                .ensurePackageLoaded(
                        regData.getTestPackageCode(),
                        true);
        PackageAdminData packageAdminData = ServerUtility
                .getCacheAccess().getLoadedPackage(
                        regData.getTestPackageCode());

        // Delete Review data for Practice Tests
        if (!auth.isReviewLaunch()
                && packageAdminData.getPkgType() != null
                && packageAdminData.getPkgType().equals("PRACTICE"))
        {
            // For a practice package launched normally, any recovery data saved under the review
            // key (regSysId + "_RV") is deleted, so a later review starts from this attempt's data
            // rather than an older one.
            ServerUtility
                    .getResult1AccessTestSession()
                    .deleteRecovery(auth.getCandidateId(),
                            regSysId + "_RV",
                            false);
        }

        // The candidate is registered as active and a "STARTED" history entry is written before
        // any checks; the not-startable path below removes the registration again, but the history
        // entry stays.
        ActiveCandidateProcess.addActiveCandidate(new ActiveCandidateData(
                auth.getCandidateId(),
                regSysId, regData.getTestPackageCode()));
        ActiveCandidateProcess
                .addActiveHistory(
                        "STARTED",
                        auth.getCandidateId(),
                        regSysId);

        // Load any saved unfinished appointment data
        TestAppointmentData appointmentData = ServerUtility
                .getResult1AccessTestSession().getAppointmentData(
                        auth.getCandidateId(),
                        regSysId, false);
        // A null result means no appointment has been saved under this key yet, so this is a first
        // launch or the first review launch.
        this.setAppointmentData(appointmentData);
        if (this.getAppointmentData() == null)
        {
            // If Review Launch, the appointment is looked up with the original
            // Reg Sys Id
            if (auth.isReviewLaunch())
            {
                // A first review launch has no "_RV" appointment, so the original test's
                // appointment is loaded, re-keyed to the "_RV" id and reset to status 0 with no
                // substatus, giving the review its own record.
                appointmentData = ServerUtility
                        .getResult1AccessTestSession()
                        .getAppointmentData(
                                auth.getCandidateId(),
                                auth.getRegistrationSystemId(),
                                false);

                // Review data and Test is saved with _RV
                appointmentData.setRegistrationSystemId(regSysId);
                appointmentData.setStatusCode(0);
                appointmentData.setSubStatus(null);
                this.setAppointmentData(appointmentData);
            }
            else
            {
                // A first normal launch gets a fresh appointment with status 0, stamped with the
                // current system version id.
                appointmentData = new TestAppointmentData(
                        auth.getCandidateId(),
                        regSysId,
                        ServerUtility.getSystemVersionId(),
                        0);
                this.setAppointmentData(appointmentData);
            }
            // Whichever way it was built, the new appointment is persisted before the launch is
            // recorded further down.
            ServerUtility
                    .getResult1AccessTestSession()
                    .createOrUpdateAppointment(
                            appointmentData,
                            10);
        }
        else
        {
            // Candidate is retaking Test. Check to ensure that Delta file is
            // not corrupt.
            if (!((Result1AccessTestSessionFileWriter) ServerUtility
                    .getResult1AccessTestSession()).isLastDeltaValid(
                    this.getAppointmentData().getCandidateId(),
                    this.getAppointmentData().getRegistrationSystemId()))
            {
                return new Shutdown(
                        "Please reboot the computer before attempting "
                                + "to restart the test.", true);
            }

            // If the previous launch was interrupted, insert a
            // WorkstationDown record to indicate that we don't know what
            // happened.
            if (this.getAppointmentData().getStatusCode() == 20)
            {
                // Look for last record sequence for this candidate
                TestSessionData sessionData = ServerUtility
                        .getResult1AccessTestSession()
                        .getSessionLastRecordDataByType(
                                this.getAppointmentData()
                                        .getCandidateId(),
                                this.getAppointmentData()
                                        .getRegistrationSystemId(),
                                3);
                // The failure time defaults to now and is replaced by the last record's time when
                // one exists; with no record, only the appointment status is updated.
                Timestamp ts = new Timestamp(
                        System.currentTimeMillis());
                if (sessionData != null)
                {
                    ts = sessionData.getTimestamp();
                    // A log entry dated at the last record's time is built with event type "98",
                    // status "3" and the description "Workstation Down".
                    LogData cl = new LogData();
                    cl.setCandidateId(this.getAppointmentData()
                            .getCandidateId());
                    cl.setTimeStamp(sessionData.getTimestamp().getTime());
                    cl.setEventType("98");
                    cl.setEventStatus("3");
                    cl.setCompDesc("Workstation Down");
                    // The entry is wrapped in a one-element WorkstationStatus array, serialized to
                    // bytes and compressed, matching the form in which session records store
                    // recovery data.
                    ServerInstruction[] serverInstructions = new ServerInstruction[1];
                    serverInstructions[0] = new WorkstationStatus(cl);
                    byte[] data = ServerUtility.convertObjectToByte(serverInstructions);

                    // Compress the data
                    byte[] compress_data = ServerUtility.compressData(data);

                    // The new record takes the next sequence number, so a last record numbered 7
                    // is followed by 8, and it keeps the last record's batch sequence.
                    TestSessionData newsessionData = new TestSessionData(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData().getRegistrationSystemId(),
                            3,
                            sessionData.getRecordSeq() + 1);
                    // Both the uncompressed and the compressed lengths are stored next to the
                    // compressed bytes.
                    newsessionData.setRecoveryData(
                            compress_data, data.length,
                            compress_data.length);
                    newsessionData.setLastBatchSeq(sessionData.getLastBatchSeq());
                    ServerUtility
                            .getResult1AccessTestSession()
                            .insertSessionRecordData(newsessionData);
                }
                // The interrupted launch is closed out as status 33 with the substatus "Client
                // System Failure" at the chosen time.
                ServerUtility
                        .getResult1AccessTestSession()
                        .updateAppointmentStatus(
                                this.getAppointmentData().getCandidateId(),
                                this.getAppointmentData()
                                        .getRegistrationSystemId(),
                                33,
                                "Client System Failure", ts,
                                10);
            }

            // Check if the test is startable
            String msg = RegistrationProcess
                    .isTestStartable(this.getAppointmentData());
            // If there is an error message then we know that the test is not
            // startable
            if (msg != null)
            {
                // The active registration made at the start of this method is undone before the
                // client is told to shut down.
                ActiveCandidateProcess.removeActiveCandidate(
                        this.getAppointmentData()
                                .getCandidateId(),
                        this.getAppointmentData()
                                .getRegistrationSystemId());
                return new Shutdown(msg, true);
            }

        }
        // Update Appointment Status
        ServerUtility.getResult1AccessTestSession()
                .updateAppointmentStatus(
                        this.getAppointmentData().getCandidateId(),
                        this.getAppointmentData().getRegistrationSystemId(),
                        20,
                        "Launch Attempted",
                        null, 10);

        // authenticate the candidate
        try
        {
            // A token that resolves to no launch data is turned into an AuthenticateException,
            // which the first catch below handles.
            TestLaunchService testlaunch = TestLaunchService
                    .getTestLaunchData(auth.getToken());

            this.setLaunchService( testlaunch);
            if( this.getLaunchService() == null )
            {
                log.info("Token verification: Could not lookup launch data from token [token]");
                throw new Authenticate.AuthenticateException(
                       "Token verification : Invalid Token");
            }
            log.info("Authentication is successful: "
                     + "ID = " + this.getLaunchService().getApntmtID()
                     + "; Site = " + this.getLaunchService().getSitecode()
                     + "; Lab = " + this.getLaunchService().getLabcode()
                     + "; Seat = " + this.getLaunchService().getSeatcode()
                     );

            // Mark the package as loaded
            StartupProcessImpl.setPackageLoaded( true);

            // createClientProperties reads the launch service's local mode, so it must run after
            // setLaunchService above.
            Properties cprops = createClientProperties(regData);
            // The candidate manager is built from the registration data; later instructions are
            // forwarded to it by handleRequest.
            this.setCandidateManager(new CandidateManagerLocal(
                    regData));
            ClientAuthenticatedResponse authResponse = new ClientAuthenticatedResponse();
            authResponse.setClientProperties(cprops);
            authResponse.setADAParameters( getADAParameters( regData));

            // Store CPU time
            ActiveCandidateProcess.setCpuTime(this
                    .getAppointmentData()
                    .getCandidateId(),
                    this.getAppointmentData()
                            .getRegistrationSystemId());
            return authResponse;
        }
        catch (Authenticate.AuthenticateException ae)
        {
            // Update Appointment status
            ServerUtility.getResult1AccessTestSession()
                    .updateAppointmentStatus(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId(),
                            33,
                            "Authentication Failed", null,
                            10);
            // A rejected token records status 33 with the substatus "Authentication Failed" and
            // ends the client session with the exception's message.
            return new Shutdown(ae.getMessage(), true);
        }
        catch (PackageNotLoadedException ne)
        {
            // Update Appointment status
            ServerUtility.getResult1AccessTestSession()
                    .updateAppointmentStatus(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId(),
                            33,
                            "Package Not Loaded", null,
                            10);
            // A package that is not loaded records status 33 with the substatus "Package Not
            // Loaded" and shuts the client down the same way.
            return new Shutdown(ne.getMessage(), true);
        }
        catch (Throwable t)
        {
            // Update Appointment status
            ServerUtility.getResult1AccessTestSession()
                    .updateAppointmentStatus(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId(),
                            33,
                            "Authentication Failed", null,
                            10);
            // Any other failure also records status 33, "Authentication Failed", and is rethrown,
            // so handleRequest wraps it into a CFAppException instead of returning a Shutdown.
            throw t;
        }

    }

    /**
     * Builds the client properties from the configured client properties,
     * the registration data and the session parameters, and persists them.
     * @param registrationData
     * @return the client properties
     * @throws RemoteException
     */
    
    protected Properties createClientProperties(
                                         RegData registrationData) 
                    throws RemoteException
    {
        // get session parameters
        SessionParameters sessionParameters = ServerUtility.getCacheAccess()
                .getSessionParameters(
                                      registrationData.getTestPackageCode());

        // get the client properties
        Properties properties = (Properties) System.getProperties().get(
                                                                        "ibt.client.properties");

        // copy client properties into new properties object
        properties = (Properties) properties.clone();

        // set the data which we need on the client
        properties.setProperty(
                "ibt.testlaunch.param.apntmtID",
                registrationData.getAppointmentId());
        // These values go into the clone made above; Properties.clone copies the table, so the
        // shared template under the system property "ibt.client.properties" is left unchanged for
        // other candidates.
        properties.setProperty(
                "ibt.testlaunch.param.regSysID",
                registrationData.getRegistrationSystemId());
        properties.setProperty(
                "ibt.client.test.package.code",
                registrationData.getTestPackageCode());
        properties.setProperty("ibt.client.complete.url",
                registrationData.getCompletedURL());
        properties.setProperty("ibt.client.incomplete.url",
                registrationData.getIncompleteURL());
        // The IME flag comes from the package's session parameters and is stored as "true" or
        // "false".
        properties.setProperty("ibt.client.ime.enabled", String.valueOf(sessionParameters.isIMERequired()));


        // postDirect is "true" only for the exact, case-sensitive site types "Strategic" or "IT";
        // a site type of "it" gives "false".
        properties.setProperty("ibt.testlaunch.param.postDirect", String.valueOf(registrationData.getSiteType().equals("Strategic") || registrationData.getSiteType().equals("IT")));
        // postDirectUAS is set only when the launch service reports a local mode, and it holds
        // that value unchanged.
        if (this.getLaunchService().getLocalMode() != null)
        {
            properties.setProperty("ibt.testlaunch.param.postDirectUAS",
                                    this.getLaunchService().getLocalMode());
        }
 
        // The cache server, media server and collector URLs all point to the same configured local
        // access URL.
        properties.setProperty( "ibt.client.cache.cacheserverURL",
                ServerProperties.getServerPropertyImpl("ibt.local.access.url"));
        properties.setProperty( "ibt.client.media.mediaserverURL",
                ServerProperties.getServerPropertyImpl("ibt.local.access.url"));
        properties.setProperty( "ibt.collector.cf.url",
                ServerProperties.getServerPropertyImpl("ibt.local.access.url"));

        // Candidate Confirmation is skipped
        properties.setProperty("ibt.client.candidate.confirmation.skip",
                Boolean.toString(true));

        // The package's UI schema is mapped into UI-related entries in the same properties object.
        ServerConstantMapping.setUISchema(
                sessionParameters.getUISchema(), properties);

        // Launch-time properties are added before persisting, so the stored copy matches the
        // properties returned to the client.
        addPropsSetDuringLaunch(properties);
        // persist the client properties
        persistClientProperty(properties);
        return properties;
    }

    /**
     * Sets the review launch parameters before delegating to the super class
     * and attaches the candidate process to the active candidate.
     * @param cs
     * @return Client Instructions
     * @throws RemoteException
     */
    @Override
    protected Object processClientStarted(ServerInstruction cs)
    throws RemoteException
    {
        IbtStartParameters startParams = ((ClientStarted) cs)
                .getStartParams();

        // For Review screen - show option is "ALL"
        if (startParams.isReviewLaunch())
        {
            ReviewLaunchParameter reviewLaunchParam = new ReviewLaunchParameter();
            reviewLaunchParam.setShowOption("ALL");
            startParams.setReviewLaunchParameter(reviewLaunchParam);
        }

        // The superclass does the actual start processing; its result is returned unchanged after
        // the step below.
        Object result = super.processClientStarted(cs);
        // The process is attached only when authentication has left both appointment data and a
        // candidate manager on this handler.
        if ((this.getAppointmentData() != null)
                && (this.getCandidateManager() != null))
        {
            // The active-candidate entry registered during authentication, found by candidate id
            // and registration key, is given the manager's process.
            ActiveCandidateData activeCandidateData = ActiveCandidateProcess
                    .getActiveCandidateData(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId());
            activeCandidateData.setCandidateProcess(this.getCandidateManager()
                    .getProcessImpl());
        }

        return result;
    }

    /**
     * Process DatabaseAccessException
     */
    @Override
    protected ClientInstruction[] processDatabaseAccessException(
            DatabaseAccessException dbae)
    {
        // The candidate manager reference is cleared and the client gets a single Shutdown
        // carrying the database error's message.
        this.setCandidateManager(null);
        return new ClientInstruction[] { new Shutdown(
                dbae.getMessage(),
                true) };
    }

    /**
     * Process Shutdown Exception
     */
    @Override
    protected ClientInstruction[] processShutdownException(ShutdownException se)
    {
        // The shutdown reason is logged, the manager reference is cleared and the same message is
        // sent to the client in a single Shutdown.
        log.info("{}", se.getMessage());
        this.setCandidateManager(null);
        return new ClientInstruction[] { new Shutdown(
                se.getMessage(),
                true) };
    }

    /**
     * Process the TestCompleted message received from the client.
     * 
     * @param cs
     *            Test Completed Instruction
     * @return An array of Client Instructions returned by the candidate
     *         manager, or a Shutdown instruction in an array if a database
     *         access or shutdown error occurred.
     */

    protected Object processTestCompleted(
            ServerInstruction cs) throws RemoteException
    {
        try
        {

            // The completion is forwarded to the manager first, so its reply is captured before
            // the manager is removed.
            ClientInstruction[] objs = this.getCandidateManager()
                    .sendInstruction(cs);

            // After the manager is removed and cleared, the candidate leaves the active registry
            // and a "COMPLETED" history entry is added.
            this.getCandidateManager().remove();
            this.setCandidateManager(null);
            ActiveCandidateProcess.removeActiveCandidate(this
                    .getAppointmentData()
                    .getCandidateId(), this
                    .getAppointmentData()
                    .getRegistrationSystemId());
            ActiveCandidateProcess
                    .addActiveHistory(
                            "COMPLETED",
                            this.getAppointmentData()
                                    .getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId());
            return objs;
        }
        catch (DatabaseAccessException dbae)
        {
            // Database and shutdown failures are turned into a single Shutdown instruction by the
            // handlers above instead of propagating.
            return processDatabaseAccessException(dbae);
        }
        catch (ShutdownException se)
        {
            return processShutdownException(se);
        }

    }

    /**
     * Process the ClientFailed message received from the client.
     * 
     * @param cs
     *            Client Failed Instruction
     * @return An array of Client Instructions returned by the candidate
     *         manager, an empty array if the candidate process no longer
     *         exists, or a Shutdown instruction in an array if a database
     *         access or shutdown error occurred.
     */
    protected Object processClientFailed(ServerInstruction cs)
    throws RemoteException
    {
        ClientInstruction[] result = null;
        try
        {
            // As with completion, the manager's reply is taken before teardown, and teardown ends
            // with a "FAILED" history entry.
            ClientInstruction[] objs = this.getCandidateManager()
                    .sendInstruction(cs);

            this.getCandidateManager().remove();
            this.setCandidateManager(null);
            ActiveCandidateProcess.removeActiveCandidate(this
                    .getAppointmentData().getCandidateId(),
                    this.getAppointmentData().getRegistrationSystemId());
            ActiveCandidateProcess.addActiveHistory("FAILED",
                    this.getAppointmentData().getCandidateId(),
                    this.getAppointmentData().getRegistrationSystemId());
            result = objs;
            return result;
        }
        catch (CMPNotExistException cee)
        {
            // When the candidate manager's process no longer exists, this handler writes status 33
            // itself, with a substatus built from the ClientFailed instruction, in place of the
            // reply it could not get.
            ServerUtility
                    .getResult1AccessTestSession()
                    .updateAppointmentStatus(
                            this.getAppointmentData().getCandidateId(),
                            this.getAppointmentData()
                                    .getRegistrationSystemId(),
                            33,
                            ServerUtility
                                    .buildClientFailedSubstatus((ClientFailed) cs),
                            null,
                            10);
            // The reference is only cleared here, without calling remove, and the active entry and
            // "FAILED" history are handled as on the normal path.
            this.setCandidateManager(null);
            ActiveCandidateProcess.removeActiveCandidate(this
                    .getAppointmentData().getCandidateId(),
                    this.getAppointmentData().getRegistrationSystemId());
            ActiveCandidateProcess.addActiveHistory("FAILED",
                    this.getAppointmentData().getCandidateId(),
                    this.getAppointmentData().getRegistrationSystemId());
            // The client receives an empty instruction array in this case.
            result = new ClientInstruction[] {};
            return result;
        }
        catch (DatabaseAccessException dbae)
        {
            return processDatabaseAccessException(dbae);
        }
        catch (ShutdownException se)
        {
            return processShutdownException(se);
        }
    }

    /**
     * Removes and clears the candidate manager when one is set and always answers with an empty
     * instruction array; a second call does nothing more.
     */
    private Object releaseCandidateManager()
    {
        if (this.getCandidateManager() != null)
        {
            this.getCandidateManager().remove();
            this.setCandidateManager(null);
        }
        return new ClientInstruction[] {};
    }

    /**
     * Post an admin alert
     * 
     * @param serverInstruction
     * @return ClientInstruction[]
     */
    private Object postAdminAlert(ServerInstruction serverInstruction)
    {
        try
        {
            // Appointments in launch mode 5 or 6 send the alert as a station message; every other
            // case, including no appointment data, takes the local-queue branch below.
            if ((this.getAppointmentData() != null)
                    && ((this.getAppointmentData().getLaunchMode() == 5) || (this
                            .getAppointmentData()
                            .getLaunchMode() == 6)))
            {
                log.info("Posting AdminAlert in 5 and 6");
                // The program is found in the cache proxy's program map by the station program
                // code and combined with the station admin code into the key that identifies the
                // alert's administration.
                Program program = (Program) CacheProxyUtil
                        .getProgramCodeMap()
                        .get(
                                this.getAppointmentData().getStnProgramCode());
                ProgramAdminKey adminKey = new ProgramAdminKey(
                        this.getAppointmentData().getStnAdminCode(),
                        program);
                AdminAlert adminAlert = ((ClientAdminAlert) serverInstruction)
                        .getAdminAlert();
                AdminAlertQueueEntry alertEntry = new AdminAlertQueueEntry(
                        adminAlert, adminKey, this.getAppointmentData()
                                .getCandidateId(),
                        this.getAppointmentData()
                                .getRegistrationSystemId());
                AdminAlertMsg alertMsg = new AdminAlertMsg(alertEntry);

                // The message is addressed to the fixed station "IASLocalServer", marked with this
                // station's id and sent through the asynchronous message handler.
                alertMsg.setTargetStationId(new StationId(
                        "IASLocalServer"));
                alertMsg.setSenderStationId(CacheProxyMode5.getInstance()
                        .getStationId());
                CacheProxyMode5.getInstance().getAsynchMessageHandler()
                        .sendMessage(alertMsg);

            }
            // Post Admin Alert for the other modes
            else
            {
                // This branch needs the launch service set during authentication for the site
                // code, local mode, lab code and alert URL.
                log.info("Posting AdminAlert in 2, 3 and 4");
                AdminAlert adminAlert = ((ClientAdminAlert) serverInstruction)
                        .getAdminAlert();
                String siteCode = this.getLaunchService().getSitecode();
                // Local mode counts only when the launch service's value equals "true" ignoring
                // case, so "TRUE" qualifies while null or "yes" does not.
                boolean localMode = this.getLaunchService().getLocalMode() != null &&
                                    this.getLaunchService().getLocalMode().equalsIgnoreCase("true");
                SiteAttributes siteAttributes = SitePropertiesUtil
                        .getSiteAttributes(siteCode);
                // The alert is queued only when the alert itself, local mode and the site's
                // attributes all allow it; otherwise nothing is sent and the client still gets an
                // empty reply.
                if (adminAlert.isPrometricAlert() && localMode
                        && siteAttributes.isPrometric())
                {
                    // The event carries the launch service's alert URL, the site and lab codes,
                    // the candidate id from the instruction and the alert's own code.
                    LSMessageQueue.getInstance().postMessage(
                        new LSCandAlertEvent(this.getLaunchService().getAlertURL(), 
                        siteCode, this.getLaunchService()
                                .getLabcode(), serverInstruction
                                .getCandidateId(), adminAlert
                                .getPrometricCode()));
                    log.debug(
                            "Admin alert {} is posted to LSMessageQueue",
                            adminAlert.getPrometricCode());
                }
            }

            // The client never receives instructions back from an alert post.
            return new ClientInstruction[0];
        }
        catch (Exception e)
        {
            // Any Exception while posting is logged at info level and swallowed, so a failed alert
            // is not reported back to the client.
            log.info(
                    "Unable to send the Prometric admin notifier",
                    e);
            return new ClientInstruction[0];
        }

    }

    /**
     * Post a status alert
     * 
     * @param serverInstruction
     * @return ClientInstruction[]
     */
    private Object postStatusAlert(ServerInstruction serverInstruction)
    {
        try
        {
            // The same mode split as for admin alerts: modes 5 and 6 send a station message,
            // everything else goes to the local-queue branch.
            if ((this.getAppointmentData() != null)
                    && ((this.getAppointmentData().getLaunchMode() == 5) || (this
                            .getAppointmentData()
                            .getLaunchMode() == 6)))
            {
                log.info("Posting StatusAlert in 5 and 6");
                StatusAlert statusAlert = ((ClientStatusAlert) serverInstruction)
                        .getStatusAlert();

                Program program = (Program) CacheProxyUtil
                        .getProgramCodeMap()
                        .get(
                                this.getAppointmentData().getStnProgramCode());
                ProgramAdminKey adminKey = new ProgramAdminKey(
                        this.getAppointmentData().getStnAdminCode(),
                        program);

                // Unlike the admin alert, the status alert message takes the admin key, candidate
                // id and registration key directly rather than through a queue entry.
                StatusAlertMsg statusAlertMsg = new StatusAlertMsg(
                        adminKey, this.getAppointmentData()
                                .getCandidateId(),
                        this.getAppointmentData()
                                .getRegistrationSystemId(),
                        statusAlert);
                // As with admin alerts, the target is the fixed station "IASLocalServer" and the
                // sender is this station's id.
                statusAlertMsg.setTargetStationId(new StationId(
                        "IASLocalServer"));
                statusAlertMsg.setSenderStationId(CacheProxyMode5
                        .getInstance().getStationId());
                CacheProxyMode5.getInstance().getAsynchMessageHandler()
                        .sendMessage(statusAlertMsg);

            }
            // Post Status Alert for the other modes
            else
            {
                log.info("Posting StatusAlert in 2, 3 and 4");
                
                StatusAlert statusAlert = ((ClientStatusAlert) serverInstruction)
                    .getStatusAlert();
                String siteCode = this.getLaunchService().getSitecode();
                // Local mode is read exactly as for admin alerts: a non-null value equal to "true"
                // ignoring case.
                boolean localMode = 
                    this.getLaunchService().getLocalMode() != null 
                    && 
                    this.getLaunchService().getLocalMode().equalsIgnoreCase("true");
                
                SiteAttributes siteAttributes = SitePropertiesUtil
                        .getSiteAttributes(siteCode);
                
                // All three checks must pass before the status alert's code is queued with the
                // site, lab and candidate details.
                if (statusAlert.isPrometricAlert() && localMode && siteAttributes.isPrometric())
                {                
                    LSMessageQueue.getInstance().postMessage(
                            new LSCandAlertEvent(this.getLaunchService().getAlertURL(), siteCode, 
                                            this.getLaunchService().getLabcode(),
                                            serverInstruction.getCandidateId(),
                                            statusAlert.getPrometricCode()));
                    log.debug(
                            "Status alert {} is posted to LSMessageQueue",
                            statusAlert.getPrometricCode());
                }
            }

            return new ClientInstruction[]{};
        }
        catch (Exception e)
        {
            // Failures here are logged at error level, whereas admin alert failures are logged at
            // info, and the client again gets an empty array.
            log.error(
                "Unable to send the Prometric status notifier",
                e);
            return new ClientInstruction[0];
        }

    }

    /**
     * <h4>Description</h4> Close function. Releases the candidate manager and
     * removes the active candidate.
     */
    public void close() throws Exception
    {

        // remove candidate manager
        if (this.getCandidateManager() != null)
        {
            // close removes the candidate manager if one is still set, so it does nothing further
            // after completion, failure or release has already dropped it.
            this.getCandidateManager().remove();
            this.setCandidateManager(null);
        }

        if (this.getAppointmentData() != null)
        {
            // The active-candidate entry is removed whenever appointment data exists, but close
            // writes no history entry.
            ActiveCandidateProcess.removeActiveCandidate(this
                    .getAppointmentData().getCandidateId(), this
                    .getAppointmentData()
                    .getRegistrationSystemId());
        }

    }

}
