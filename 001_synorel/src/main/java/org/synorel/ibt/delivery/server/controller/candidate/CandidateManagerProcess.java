/*
 * Runs one candidate's test session on the server: it builds the test state, delivers it, recovers
 * it after a restart, scores it and tears it down. The constructors load the start parameters, the
 * appointment, and the alert and scoring modules into a shared ProcessData. processInstruction
 * then dispatches each client instruction by type to builder or delivery handlers, which pass
 * events to a TestStateProcess and to the current builder or delivery component. After the object
 * is restored, initializeRecovery calls activation to rebuild the transient services and replays
 * stored delta instructions before processClientStarted sends the Startup instruction.
 * persistTestState stores this whole object as a session record, and removeAll writes the
 * remaining deltas, sets the final status and drops the component references.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.TestSetParam;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheStartupData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissSectionSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGIS;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySectionSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Startup;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RejectCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.CandidateProcess;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.controller.common.ServerPropertyData;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.PackageDelivery;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.SessionDelivery;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.CompBuilderIF;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.PackageBuilder;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreESKMECPImpl;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreESKMImpl;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreLocalImpl;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreSKMImpl;
import org.synorel.ibt.delivery.server.controller.process.TestStateProcess;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionImpl;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMScoreWrapper;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessPackageLoaderImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.ClientExternalCache;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionAdaptive;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.ResultWriterIF;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.SectionSummary;
import org.synorel.ibt.plugin.client.SectionType;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.utilities.common.instruction.ComponentList;
import org.synorel.ibt.utilities.common.instruction.TestBuilderCompleted;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.skm.itemscoring.impl.ItemScoringImplIBT;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.FieldTestScore;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.linear.score.LinearScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.linear.score.LinearScoreSession;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * The main process of candidate management.
 *
 */
public class CandidateManagerProcess implements CandidateManagerProcessIF {

    /** Logger */
    private static final Logger Log = LoggerFactory.getLogger(CandidateManagerProcess.class);

    /**
     * persistTestState stores this object's serialized bytes as recovery data, so the serialized
     * form must stay loadable. Transient fields are not stored: activation re-creates
     * result1Access and alertProcess, the XML process is created lazily by its getters, and
     * cmpUtil comes only from its setter.
     */
    private static final long serialVersionUID = -6813497316156368028L;

    /**
     * Substatus attached to the ShutdownException that processSendBatch throws when the client's
     * batch timestamps drift too far from the server clock.
     */
    private static final String CLIENT_STATION_DATETIME_INCORRECT = "Incorrect Wks Date/Time";

    // Service
    private transient Result1AccessTestSessionIF result1Access;

    // Component
    protected transient XMLGenerationProcess xmlProcess;
    /**
     * Holds the registration data and performs every status update in this class. buildTestState
     * can swap in a copy stripped of ADA parameters for the length of a build and restores the
     * original afterwards.
     */
    private RegistrationProcess registrationProcess;
    /**
     * Builder component used while a test state is built or a pre-built object is generated. It is
     * loaded by class name from the package data and cast to PackageBuilder or CompBuilderIF.
     */
    private CompIF currBuilderComp;
    /**
     * Delivery component for the current session once the test state exists. Recovery and cleanup
     * cast it to CompDeliveryIF, and SKM start events are posted only when it is a
     * SessionDelivery. removeAll sets it to null.
     */
    private CompIF currDeliveryComp;
    /**
     * Created with this process and the package id in the base constructor; removeAll sets it to
     * null.
     */
    private InxclusionIF inxclusion;

    // score
    protected SKMScoreWrapper skmScore;
    /**
     * eSKM score sessions keyed by test set id. initializeESKM fills the map and scoreTest removes
     * an entry once that test set is scored. A non-empty map makes initializeESKM refresh the
     * score configurations of existing sessions instead of starting new ones.
     */
    private Map< String, LinearScoreSession> scoreSessionMap;
    /**
     * Item scoring modules. Keys are test set ids, or the fixed keys "SKM", "APCJ" and "ECP";
     * getItemScoring decides which key a lookup uses.
     */
    protected Map<String, ItemScoreIF> itemScoringMap;

    // Process
    private TestStateProcess testStateProcess;
    /**
     * Server properties snapshot; initializeRecovery re-reads it so a restarted test uses the
     * current settings.
     */
    private ServerPropertyData serverPropertyData;
    private ComponentOverrideProcess componentOverrideProcess;
    private EventLogProcess eventLogProcess;
    private ADAProcess adaProcess;

    // Data
    private ProcessData processData;
    /**
     * ProcessData is created with a reference back to this object and carries the session state
     * shared by the helper processes.
     */
    private CandidateProcessUtilities processUtilities;
    /**
     * Appointment record for this candidate. It can be null until createAppointment builds one.
     * Every change made here is written back through createOrUpdateAppointment, which returns the
     * object kept afterwards.
     */
    private TestAppointmentData testAptData;
    /**
     * Transient, so activation chooses a new implementation after the object is restored, based on
     * container type and launch mode.
     */
    private transient AlertProcessIF alertProcess;

    /**
     * Controls whether removeAll sends a TEST_INTERRUPTED alert. It is set to true at construction
     * and at recovery, and cleared by exit-on-confirmation, and by a client failure outside launch
     * modes 5 and 6.
     */
    private boolean isSendISERInterruptedEvent;
    /**
     * Substatus remembered for teardown. removeAll uses it when its caller passes none. Failures
     * set it, and a completed initializeRecovery clears it.
     */
    private String substatusOnBeanTimeout;
    
    /**
     * Set by generatePreBuiltObject. While it is true, getCacheAccess returns a new
     * CacheAccessPackageLoaderImpl on every call instead of the shared cache access.
     */
    private boolean isLoadPackage;
    /**
     * True when initializeRecovery moved the test on to the next session because the client
     * reported a different session id.
     */
    private boolean isNewSession;
    /**
     * Makes removeContentsCacheInReview act at most once per activation; activation sets it back
     * to true.
     */
    private boolean isFirstSendBatch;
    /**
     * Load timestamp of the review content cache as recorded by this session.
     * removeContentsCacheInReview purges the cache only while the data manager still reports this
     * same timestamp, so another review session that reloads the content keeps it. A value of 0
     * means this session recorded no load.
     */
    private long contentsLoaded;

    /**
     * Base form template per test set id. buildTestState replaces it with the appointment's
     * delivery template map, and validatePrebuiltObject fills it with a single entry for each form
     * it checks.
     */
    private Map<String, String> baseFormTemplateMap = new HashMap<>();

    /**
     * Transient and set only through setCmpUtil. scoreTest requests log uploads through it when it
     * is present and otherwise falls back to ServerUtility.
     */
    private transient CMPUtil cmpUtil = null;
    
    /**
     * Program tokens cached after the first client start, so that a recovered start sends the same
     * tokens without a new lookup.
     */
    private Map<String, String> programTokens;
    /**
     * True while processDeltaRecovery replays stored deltas; updateTestInfo writes no status
     * events during that time.
     */
    private boolean isProcessDeltaRecovery;

    /**
     * Base setup shared by both full constructors. It creates the empty scoring maps, the
     * ProcessData and the helper processes, and it marks the process as a non-test session until a
     * caller says otherwise.
     */
    public CandidateManagerProcess(IbtStartParameters ibtParam, PackageData pkgData){
        scoreSessionMap = new HashMap<>();
        itemScoringMap = new HashMap<>();
        isSendISERInterruptedEvent = true;
        isFirstSendBatch = true;
        processData = new ProcessData(this);
        processData.setIbtParam(ibtParam);
        processData.setTestSession(false);
        processData.setStartedWithLRC(ibtParam.isLrcAvailable());
        processData.setPackageData(pkgData);
        processUtilities = new CandidateProcessUtilities(this);
        componentOverrideProcess = new ComponentOverrideProcess();
        serverPropertyData = ServerProperties.getServerPropertyData();
        // Execution mode is 1 on production servers and 2 elsewhere. processSendBatch checks
        // client clock drift only in these two modes, and other steps later switch the mode (4, 5
        // or 6).
        processData.setServerExecutionMode(serverPropertyData.isProduction() ? 1 : 2);        
        result1Access = ServerUtility.getResult1AccessTestSession();
        eventLogProcess = new EventLogProcess(this);

        inxclusion = new InxclusionImpl(this, ibtParam.getPackageId());
    }

    /**
     * Full setup for a live or building session: package admin data, the SKM wrapper when
     * required, registration, ADA flag, delta sequence and appointment. For test sessions it also
     * sets up the alert process, the appointment record and item scoring. It finishes with the
     * review-launch setup, which does nothing unless this is a review launch.
     */
    public CandidateManagerProcess(IbtStartParameters ibtParam, RegData regData, 
        CMPStartParameter cmpParam, PackageData pkgData, boolean isTestSession){

        // Delegates to the base constructor first, so processData and result1Access already exist
        // for every step below.
        this(ibtParam, pkgData);

        // Test mode
        processData.setTestSession(isTestSession);

        // Package admin data
        processData.setPackageAdminData(cmpParam.getPkgAdminData());
        processData.setCMPStartParameter(cmpParam);
        // A registration system id ending in "QC" marks item QC. In item QC mode,
        // processInstruction ignores send-batch instructions (type 2001), and the alert process is
        // always the adaptive one.
        processData.setItemQC(ibtParam.getRegistrationSystemId().endsWith("QC"));

        // Components
        if (processData.getPackageAdminData().getPkgStructure().equals("Legacy") &&
            processData.getPackageAdminData().isScoreTest() &&
            processData.getPackageAdminData().getScoreModule().equals("SKM")){
            skmScore = new SKMScoreWrapper(this);
            Log.debug("  SKMScore module is created");
        }
        registrationProcess = new RegistrationProcess(this, regData);
        
        // The ADA process is built from the registration data's ADA flag; createAppointment later
        // copies that flag into the appointment.
        adaProcess = new ADAProcess(this, regData.isAdaCandidate());  
        Log.info("From AdaProcess**********\t"+adaProcess.isADACandidate());

        // Starts the delta sequence at the highest sequence already stored for this candidate, so
        // new deltas continue the numbering instead of restarting it.
        processData.setDeltaSeq(result1Access.getSessionRecordDeltaMaxSeq(
            ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId()));

        // Stored recovery data is deleted before the appointment is read when the start parameters
        // ask for it.
        if (ibtParam.isDeleteRecovery()){
            result1Access.deleteRecovery(processData.getCandidateId(),
                processData.getRegistrationSystemId(), true);
            Log.debug("The recovery data is deleted");
        }

        // Create test appointment
        testAptData = result1Access.getAppointmentData(ibtParam.getCandidateId(), 
            ibtParam.getRegistrationSystemId(), false);

        Log.info("subprogramCode={} for appt={}",
            testAptData != null ? testAptData.getSubProgramCode() : null, ibtParam.getCandidateId());

        // Alert process
        if (isTestSession){
            // Alert process choice: item QC, or a container type other than 1 or 3, gets the
            // adaptive alerts. Otherwise launch modes 5 and 6 (outside review) get
            // AlertProcessMode5, and every other case gets AlertProcess.
            Log.debug("Running Mode = CMP");
            if ( !processData.isItemQC() && (serverPropertyData.getCMPContainerType() == 1 ||
                    serverPropertyData.getCMPContainerType() == 3)){
                if (!processData.getIbtParam().isReviewLaunch() && testAptData != null && 
                    (testAptData.getLaunchMode()==5 || testAptData.getLaunchMode()==6)){
                    alertProcess = new AlertProcessMode5(this);
                    // For launch modes 5 and 6 the cache proxy is told that the test was launched,
                    // but only when it knows this candidate; an unknown candidate is skipped
                    // silently.
                    STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().
                        findSTNCandidate(ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
                    if (candidate != null){
                        CacheProxyMode5.getInstance().setTestLaunched(candidate.getProgramAdminKey(), 
                            ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
                    }
                }else{
                    alertProcess = new AlertProcess(this);
                }
            }else{
                alertProcess = new AlertProcessAdaptive();
            }
            // Creates or updates the appointment with status 0 and write mode 3, using the test
            // set parameters and exclude forms from the start parameters.
            createAppointment(0, 3, ibtParam);

            // Create item scoring module
            setItemScoring();
        }

        // Runs in every mode but returns at once unless the start parameters mark a review launch.
        // It reads testAptData's test set list, so the appointment must already be loaded.
        initialReviewLaunch();
    } 

    /**
     * Starts a session from a pre-built object. Instead of building a test state, it takes the
     * object's test state, cache list and item parameters. It then creates the TestStateProcess
     * and the first session's delivery component.
     */
    public CandidateManagerProcess(IbtStartParameters ibtParam, RegData regData, 
        CMPStartParameter cmpParam, PreBuildObjectData preBuildObjectData, boolean isTestSession){

        this(ibtParam, regData, cmpParam, preBuildObjectData.getPackageData(), isTestSession);

        processData.setTestStateExtension(preBuildObjectData.getTestState());
        processData.setCacheList(preBuildObjectData.getCacheList());
        processData.setPackageData(preBuildObjectData.getPackageData());
        processData.setItemParamList(preBuildObjectData.getItemParamList());
        
        // The TestStateProcess must be created after the pre-built test state is installed,
        // because it is given the TestState from processData at this point.
        testStateProcess = new TestStateProcess(this, processData.getTestState());
    
        SessionData sessionData = processData.getPackageData().getFirstSessionData();
        sessionData.setSessionId(ibtParam.getSessionId());
        // The delivery class name comes from the session data ("DELIVERY") and is loaded
        // reflectively. The cast requires that class to be a SessionDelivery.
        currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
            ServerUtility.getCompClassName(sessionData, "DELIVERY"));
        currDeliveryComp.compInitialization(null, this, sessionData);

        processData.setCurrentSessionData(sessionData);

        // Test configuration info from the pre-built object is added to the appointment and saved
        // only for test sessions; otherwise it is dropped.
        if (preBuildObjectData.getTestConfigInfo() != null && isTestSession){
            testAptData.addTestConfigInfo(preBuildObjectData.getTestSetId(), 
                preBuildObjectData.getTestConfigInfo());
            testAptData = result1Access.createOrUpdateAppointment(testAptData, 3);
        }
    }

    /*
     * Re-creates the services, the alert process and the scoring modules.
     */
    @Override
    public void activation(){
        // A new activation owns no loaded review content yet, and its first send batch may purge
        // that content again.
        isFirstSendBatch = true;
        contentsLoaded = 0L;
        // result1Access is transient, so it is null after the object is restored and must be
        // fetched again before the appointment read below.
        if (result1Access == null){
            result1Access = ServerUtility.getResult1AccessTestSession();
        }
        // The appointment is re-read on every activation (with the flag true, unlike the
        // constructor's false), so changes made elsewhere while the object was stored are picked
        // up.
        testAptData = result1Access.getAppointmentData(processData.getCandidateId(),
            processData.getRegistrationSystemId(), true);
        processData.testStateInitialize();
        // Unlike the constructor, this choice ignores item QC and sends XML generation (mode 3) to
        // the adaptive alerts. Container types 1 and 3 otherwise pick Mode5 or the regular alert
        // process by launch mode.
        if (!isWriteResultToXML() && 
                (serverPropertyData.getCMPContainerType()==1 || serverPropertyData.getCMPContainerType()==3)){
            if (testAptData != null && (testAptData.getLaunchMode()==5 || testAptData.getLaunchMode()==6)){
                alertProcess = new AlertProcessMode5(this);
            }else{
                alertProcess = new AlertProcess(this);
            }
        }else{
            alertProcess = new AlertProcessAdaptive();
        }
        // An SKM wrapper that survived storage is kept. Only its debug logging flag is refreshed
        // from the current server properties.
        if (processData.getPackageAdminData().getPkgStructure().equals("Legacy") && 
                processData.getPackageAdminData().isScoreTest() && 
                processData.getPackageAdminData().getScoreModule().equals("SKM")){
            if (skmScore == null){
                skmScore = new SKMScoreWrapper(this);
                Log.debug("  SKMScore module is created");
            }
            skmScore.setDebugLog(serverPropertyData.isDebugSKM());
        }

        // For Legacy eSKM packages, initializeESKM refreshes or starts the score sessions, and
        // each test set then gets a scorer. Live tests use ItemScoreESKMImpl on that set's
        // session, review launches use a local scorer, and "ECP" always gets its own scorer.
        if (processData.getPackageAdminData().getPkgStructure().equals("Legacy") && 
                processData.getPackageAdminData().getScoreModule().equals("eSKM")){
            initializeESKM();
            for (String testSetId : scoreSessionMap.keySet()){
                if (!getIbtStartParameter().isReviewLaunch()){
                    itemScoringMap.put(testSetId, 
                        new ItemScoreESKMImpl( scoreSessionMap.get(testSetId)));
                    Log.info("  ItemScoreESKMImpl module is created, {}", testSetId);
                }else{
                    itemScoringMap.put(testSetId, new ItemScoreLocalImpl());
                    Log.info("  ItemScoreLocalImpl module is created, {}", testSetId);
                }
            }
            itemScoringMap.put("ECP", new ItemScoreESKMECPImpl());
        }
    }

    /**
     * Initializes the test resources for a restarted test.
     *
     * @param ibtParam   The iBT start parameter.
     * @param option     The option of recovery.
     */
    @Override
    public void initializeRecovery(IbtStartParameters ibtParam, int option){
        try{
            // Status 20 is recorded before any recovery step runs, so it is already in place if a
            // later step fails.
            registrationProcess.setUpdatedStatus(20);
            isSendISERInterruptedEvent = true;

            // Gather the test parameters
            processData.setIbtParam(ibtParam);
            processData.setOption(option);
            processData.setRecovery(true);
            processData.setUpdatedTestStatePersisted(false);
            processData.setCandidateInitTimeStamp(0L);
            processData.setObjectRemoved(false);
            processData.setTestSession(true);
            // Server properties are re-read so a restarted test picks up settings changed while it
            // was down.
            serverPropertyData = ServerProperties.getServerPropertyData();

            // activation must run after the new start parameters are in place, because it reads
            // the candidate and registration ids from them.
            activation();

            Log.info("Test Startup Process (ClientStarted): activation/parameters are completed");

            // The delta sequence is seeded again from storage, because deltas may have been
            // written after this object was last persisted.
            processData.setDeltaSeq(result1Access.getSessionRecordDeltaMaxSeq(
                    ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId()));

            // The ADA process is rebuilt from the stored registration data, because the transient
            // setup above does not cover it.
            adaProcess = new ADAProcess(this, registrationProcess.getRegistrationData().isAdaCandidate());

            // Option 2: the test state is reset for recovery, and the result-collector check below
            // must pass. Then every stored session record of type 2 (the type removeAll persists)
            // is deleted.
            if (option == 2){
                Log.info("Test Startup Process (ClientStarted): option = client recovery from CMP");
                testStateProcess.resetInRecovery();

                // Check whether the status of LRC is recoverable
                if (processData.isStartedWithLRC() && !ibtParam.isLrcAvailable()){
                    alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_FATAL_ERROR));
                    substatusOnBeanTimeout = "No Cache Proxy";
                    throw new ShutdownException("The test was launched with the result "+
                            "collector, but the test is restarted without result collector.");
                }else{
                    processData.setStartedWithLRC(ibtParam.isLrcAvailable());
                }

                result1Access.deleteSessionRecordByType(ibtParam.getCandidateId(), 
                    ibtParam.getRegistrationSystemId(), 2);
                Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
            }else if (option == 3){

                Log.info("Test Startup Process (ClientStarted): option = server recovery from CMP");
                long ts = processDeltaRecovery(true);
                testStateProcess.resetInRecovery();

                // When the property is enabled and delivery is "MST", a recovered pointer outside
                // the last section ends the test instead of resuming it.
                if (ServerProperties.isRecoveryWrongSectionShutdown() &&
                        processData.getPackageAdminData().getDeliveryMethod().equals("MST") &&
                        !processData.getTestStateExtension().isCurrentStatePointInLastSection()){
                    throw new ShutdownException("Your test session is recovered to a wrong section\n"+ 
                            "and it will be terminated!");
                }

                // The last instance data with incomplete status code is server down, add down log data
                InstanceRecordData instData = ServerUtility.getLastInstanceDataStatusRestartable(
                    ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
                if (instData != null && instData.getSubStatusCode()!=null && 
                        instData.getSubStatusCode().equals("Server Down")){
                    LogData logData = processUtilities.createDownLogData(ts, "99", "Server is down");
                    eventLogProcess.addEventLogQueue(logData);
                    addTestDownEventLog(logData);
                }
                Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
            }else if(option == 6){
                Log.info("Test Startup Process (ClientStarted): option = recovery from CMP");
                
                long ts = processDeltaRecovery(true);
                testStateProcess.resetInRecovery();

                if (ServerProperties.isRecoveryWrongSectionShutdown() &&
                        processData.getPackageAdminData().getDeliveryMethod().equals("MST") &&
                        !processData.getTestStateExtension().isCurrentStatePointInLastSection()){
                    throw new ShutdownException("Your test session is recovered to a wrong section\n"+ 
                            "and it will be terminated!");
                }

                // The last instance data with incomplete status code is server down, add down log data
                InstanceRecordData instData = ServerUtility.getLastInstanceDataStatusRestartable(
                    ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
                if (instData != null && instData.getSubStatusCode()!=null && 
                        instData.getSubStatusCode().equals("Server Down")){
                    LogData logData = processUtilities.createDownLogData(ts, "99", "Server is down");
                    eventLogProcess.addEventLogQueue(logData);
                    addTestDownEventLog(logData);
                }                
                Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
            }

            // Determine whether the test continues with a new session.
            isNewSession = false;
            // New-session detection: if the stored session id differs from the one the client
            // sent, the next session's data is adopted under the client's id and gets its own
            // delivery component. If there is no next session, the test is shut down.
            if (processData.getCurrentSessionData() != null){
                String sessionId = processData.getCurrentSessionData().getSessionId();
                if (sessionId!=null && !sessionId.equals(ibtParam.getSessionId())){
                    SessionData data = processData.getPackageData().getNextSessionData(sessionId);
                    if (data == null){
                        throw new ShutdownException(ibtParam.getCandidateId() + 
                            "There is no more session left in your test session!");
                    }
                    data.setSessionId(processData.getIbtParam().getSessionId());
                    processData.setCurrentSessionData(data);
                    isNewSession = true;
                    currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
                        ServerUtility.getCompClassName(data, "DELIVERY"));
                    currDeliveryComp.compInitialization(null, this, data);
                }
            }

            // Recovery succeeded, so an earlier failure substatus must not be applied at teardown.
            // The persisted flag is cleared again so removeAll may store one updated state.
            substatusOnBeanTimeout = null;
            processData.setUpdatedTestStatePersisted(false);
        }catch(ShutdownException e){
            throw e;
        }catch(Exception e){
            throw new CandidateProcessException("CMP.initializeRecovery()", e);
        }
    }

    /**
     * Updates the information in a deserialized test state extension object for recovery.
     *
     * @param testState  The test state extension object.
     */
    private void initializeTestStateRecovery(TestStateExtension testState){

        // The following flags are set to make sure all start item instruction are only processed once.

        // Start Item instructions
        TestState ts = testState.getTestState();
        // The StartAllTimers instruction is queued on the start item and marked to be processed
        // once, so a resumed client restarts its timers a single time.
        StartAllTimers startAllTimerInst = new StartAllTimers();
        startAllTimerInst.setToBeProcessedOnce(true);
        ts.getStartItem().addInstruction(startAllTimerInst);

        // Enable audio and video
        setItemEnabled(testState);

        // The recovery action depends on the instruction at the saved pointer: break items, item
        // displays, set leaders, messages, GIS or direction screens, or a pending next-component
        // or end-delivery-step call.
        Item item = ts.getCurrentItem();
        ClientInstruction currInst = item.getInstruction(ts.getCurrentInstructionIndex());
        // A component id containing "Break Item Instructions" moves the pointer to instruction 1
        // of the following item, so the break screen is not shown again.
        if (item.getComponentId()!=null && item.getComponentId().indexOf("Break Item Instructions")>=0) {
            ts.getStartItem().addInstruction(new MoveStateItemPointer(
                    ts.getCurrentItemIndex()+1, 1, false));
        }else if (currInst instanceof DisplayItem){
            setItemForDisplayItem(testState);
        }else if (currInst instanceof DisplaySetLeader && !setInstructionPointForSectionTimeout(testState.getTestState())){
            setInstructionEnabled(testState, ts.getCurrentItemIndex(), ts.getCurrentInstructionIndex(), true);
        }else if (currInst instanceof DisplayMessage && !setInstructionPointForSectionTimeout(testState.getTestState())){
            setInstructionEnabled(testState, ts.getCurrentItemIndex(), ts.getCurrentInstructionIndex(), true);
        }else if (currInst instanceof DisplayGIS || currInst instanceof DisplayDir){
            setInstructionEnabled(testState, ts.getCurrentItemIndex(), ts.getCurrentInstructionIndex(), true);
        }else if ( (currInst instanceof AskServer && ((AskServer)currInst).getServerInstruction() instanceof GetNextComponent) ||
                    currInst instanceof ServerCallback && ((ServerCallback)currInst).getServerInstruction() instanceof EndDeliveryStep){

            // Re-enable the next EndDeliveryStep callback of the current item
            int numInst = item.getNumberOfInstructions();
            // Instructions are indexed from 1. The scan runs from the current instruction to the
            // last one and re-enables only the first EndDeliveryStep callback it finds; if there
            // is none, nothing is queued.
            for (int i = ts.getCurrentInstructionIndex(); i <= numInst; i++){
                if (item.getInstruction(i) instanceof ServerCallback && 
                    ((ServerCallback)item.getInstruction(i)).getServerInstruction() 
                    instanceof EndDeliveryStep){
                    ts.getStartItem().addInstruction(new EnableInstruction(ts.getCurrentItemIndex(), ts.getCurrentItemIndex(), i, false));
                    break;
                }
            }
        }

        // The delivery component does its own recovery first. A pointer sitting on a GotoComponent
        // callback is then replayed through the TestStateProcess, so the component jump happens
        // again on the server.
        if (currDeliveryComp != null){
            ((CompDeliveryIF)currDeliveryComp).processRecovery();
            if (currInst instanceof ServerCallback){
                ServerInstruction inst = ((ServerCallback)currInst).getServerInstruction();
                if (inst instanceof GotoComponent){
                    testStateProcess.processEvent(inst, new DataBundle());
                }
            }
        }
        // The toolbar reset is queued after the pointer moves above, so its UI instruction runs
        // after them when the start item executes.
        resetTestStateUI(testState);

        // Re-add the minimum time instructions of expired section timers
        ClientTimerData[] activeTimerList = testState.getTestState().getActiveTimers();
        if (activeTimerList != null){
            for (ClientTimerData timer : activeTimerList){
                if (timer.getType() == ClientTimerData.SECTION_TIMER && 
                        timer.getMinTime()==0 && timer.getMinTimeInstructions()!=null){
                    for (ClientInstruction inst : timer.getMinTimeInstructions()){
                        testState.getTestState().getStartItem().addInstruction(inst);
                    }
                }
            }
        }
    }

    /**
     * Walks the instructions after the current one and sets each set leader's instruction group to
     * enabled only when the cached item info reports audio or video.
     */
    private void setItemEnabled(TestStateExtension testState){

        TestState ts = testState.getTestState();
        Item item = ts.getCurrentItem();
        int instIndex = ts.getCurrentInstructionIndex();
        for (int i = instIndex + 1; i <= item.getNumberOfInstructions(); i++){
            if (item.getInstruction(i) instanceof DisplaySetLeader){
                InstructionGroup instGroup = testState.findInstructionGroup(ts.getCurrentItemIndex(), i);
                DisplaySetLeader setLeaderInst = (DisplaySetLeader)item.getInstruction(i);

                // Item info is looked up by package id and the set leader's component id through
                // getCacheAccess, which follows the isLoadPackage switch.
                ItemInfoCacheData itemInfoData = getCacheAccess().getItemInfoCacheData(
                    processData.getPackageId(), setLeaderInst.getComponentID());
                instGroup.setEnabled(itemInfoData.hasAudio() || itemInfoData.hasVideo() );
            }
        }
    }
    
    /**
     * Returns true and queues timeout handling when the current section has a time limit above 0
     * and no remaining time. Example: limit 1800 and remaining 0 queue a TimerExpired callback for
     * the first active section timer, followed by the section's pointer move. Any other case
     * returns false and queues nothing.
     */
    private boolean setInstructionPointForSectionTimeout(TestState testState){
        
        SectionData sectionData = processData.getCurrSectionData();
        if (sectionData != null && sectionData.getTimerParam().getTimeLimit() > 0 && 
            ((SectionResultData)sectionData.getResultData()).getRemainingTime() == 0){
            ClientTimerData[] timerList = testState.getActiveTimers();
            if (timerList != null){
                for (ClientTimerData timer : timerList){
                    // Only the first active section timer gets a TimerExpired callback; the loop
                    // stops after it.
                    if (timer.getType() == ClientTimerData.SECTION_TIMER){
                        testState.getStartItem().addInstruction(
                                new ServerCallback(
                                        new TimerExpired(timer.getTimerId(), timer.getType())));
                        break;
                    }
                }
            }
            MoveStateItemPointer inst = sectionData.getMoveStateItemPointer();
            testState.getStartItem().addInstruction(inst);            
            return true;
        }
        return false;
    }

    /**
     * A section timeout takes priority over everything else. If the item itself has no time left,
     * the groups of all earlier instructions are disabled and the pointer moves to the next item.
     * Otherwise the current group is re-enabled and the earlier ones are disabled.
     */
    private void setItemForDisplayItem(TestStateExtension testState){
        TestState ts = testState.getTestState();
        if (setInstructionPointForSectionTimeout(ts)) return;
        if (ts.getCurrentItem().getTimeRemaining() == 0){
            // Counts down from the instruction before the current one to instruction 1. For
            // example, current index 4 visits 3, 2 and 1.
            for (int i = ts.getCurrentInstructionIndex() - 1; i >= 1; i--){
                setInstructionEnabled(testState, ts.getCurrentItemIndex(), i, false);
            }

            ts.getStartItem().addInstruction(new MoveStateItemPointer(ts.getCurrentItemIndex()+1, 1, false));
        }else{
            // The current group is enabled before the earlier ones are disabled.
            // setInstructionEnabled changes each group only once per recovery, so an earlier
            // instruction in the same group cannot switch it off again.
            setInstructionEnabled(testState, ts.getCurrentItemIndex(), ts.getCurrentInstructionIndex(), true);
            for (int i = ts.getCurrentInstructionIndex() - 1; i >= 1; i--){
                setInstructionEnabled(testState, ts.getCurrentItemIndex(), i, false);
            }
        }
    }

    /**
     * Updates the states of the tool bar buttons.
     *
     * @param testState  The test state extension object.
     */
    private void resetTestStateUI(TestStateExtension testState){
        // A current section keeps only the toolbar buttons that the section defines and then adds
        // its client-handling tools (review-launch aware). With no current section, all buttons
        // are removed.
        UIData uiData = testState.getTestState().getUIState();
        if (processData.getCurrSectionData() != null){
            SectionData sectionData = processData.getCurrSectionData();
            ButtonAttributes[] toolList = uiData.getToolbarButtons();
            if (toolList != null){
                for (ButtonAttributes button : toolList){
                    if (!sectionData.isToolExist(button.getToolbarButtonID())){
                        uiData.removeToolbarButton(button.getToolbarButtonID());
                    }
                }
            }
            toolList = sectionData.getClientHandlingTools(
                processData.getIbtParam().isReviewLaunch());
            uiData.addAllToolbarButtons(toolList);
        }else{
            uiData.removeAllToolbarButton();
        }
        UIInstruction uiInst = new UIInstruction(uiData);
        // Marked to be processed once, so it runs a single time when the client replays the start
        // item.
        uiInst.setToBeProcessedOnce(true); // for recovery
        testState.getTestState().getStartItem().addInstruction(uiInst);
    }

    /**
     * Update enable flag and reset flag in the <code>InstructionGroup</code> object
     * for a test state extension object.
     *
     * @param testState the test state extension object.
     * @param itemIndex the index of current test item fragment.
     * @param instIndex the index of current instruction.
     * @param isEnable  the enable flag.
     */
    private void setInstructionEnabled(TestStateExtension testState, int itemIndex, int instIndex, boolean isEnable){
        // Each instruction group is changed at most once per recovery: the isResetInRecovery flag
        // is set after the first change, and later calls skip the group. A null group is ignored.
        InstructionGroup instGroup = testState.findInstructionGroup(itemIndex, instIndex);
        TestState ts = testState.getTestState();
        if (instGroup != null && !instGroup.isResetInRecovery()){
            // Enabling a group also queues a pointer move to the group's first instruction, so the
            // client resumes at the start of the group rather than in the middle of it.
            switch(instGroup.getGroupType()){
                case InstructionGroup.GROUP_TYPE_TEST_DIRECTION:
                case InstructionGroup.GROUP_TYPE_SECTION_DIRECTION:
                case InstructionGroup.GROUP_TYPE_PLAYBACK_DIRECTION:
                case InstructionGroup.GROUP_TYPE_RECORD_DIRECTION:
                case InstructionGroup.GROUP_TYPE_GIS:
					instGroup.setEnabled(isEnable);
					if (isEnable){
						ts.getStartItem().addInstruction(new MoveStateItemPointer(
								ts.getCurrentItemIndex(), instGroup.getStartInstructionIndex(), false));
					}
					instGroup.setResetInRecovery(true);
                    break;
                case InstructionGroup.GROUP_TYPE_MESSAGE: {
                    instGroup.setEnabled(isEnable);
                    if (isEnable){
                        ts.getStartItem().addInstruction(new MoveStateItemPointer(
                                ts.getCurrentItemIndex(), instGroup.getStartInstructionIndex(), false));
                    }
                    instGroup.setResetInRecovery(true);
                    
                    ClientInstruction inst = instGroup.getDisplayInstruction();
                    if ( inst!=null && (inst instanceof DisplayMessage) ){
                        int msgSeq = ((DisplayMessage)inst).getMessageData().getMsgSequence();
                        // When the message sequence number is 72, a second pointer move to the
                        // instruction before the group start is queued after the first one, so it
                        // is the move that takes effect last.
                        if (msgSeq + 1 == 73){
                            //move the state pointer to the instruction before the group start
                            ts.getStartItem().addInstruction(new MoveStateItemPointer( 
                                            ts.getCurrentItemIndex(), 
                                            instGroup.getStartInstructionIndex() -1, false));
                        }
                    }
                    break;
                }
                case InstructionGroup.GROUP_TYPE_ITEM:
                    // For item groups, each StartTimer in the group is removed from the active
                    // timers, and its time limit becomes the remaining time when that is above 0.
                    // Example: 45 seconds left gives a limit of 45 on restart. An empty group is
                    // left unchanged and is not marked as reset.
                    for (int i=0; i<(instGroup.getInstructionList()).size(); i++) {
                        ClientInstruction inst1=(instGroup.getInstructionList()).get(i);
                        if( inst1 instanceof StartTimer) {
                            ClientTimerData timerData=((StartTimer)inst1).getClientTimer();
                            ts.removeActiveTimer(timerData.getTimerId());
                            //change restart time limit
                            if(timerData.getRemainingTime()>0) {
                                timerData.setTimeLimit((int)timerData.getRemainingTime());
                            }
                        }
                        // reenable the group 
                        instGroup.setEnabled(isEnable);
                        if (isEnable){
                            ts.getStartItem().addInstruction(new MoveStateItemPointer(
                                    ts.getCurrentItemIndex(), instGroup.getStartInstructionIndex(), false));
                        }
                        instGroup.setResetInRecovery(true);                          
                    }
                    break;
                // Set and group directions follow the requested flag only while their display
                // instruction is still enabled; otherwise the group is forced off.
                case InstructionGroup.GROUP_TYPE_SET_DIRECTION:
                case InstructionGroup.GROUP_TYPE_GROUP_DIRECTION:
					if (instGroup.getDisplayInstruction().isEnabled()) {
						instGroup.setEnabled(isEnable);
						if (isEnable){
							ts.getStartItem().addInstruction(new MoveStateItemPointer(
									ts.getCurrentItemIndex(), instGroup.getStartInstructionIndex(), false));
						}
					} else {
						instGroup.setEnabled(false);
					}						
					instGroup.setResetInRecovery(true);	
					break;
               // For set leaders, the first DisplaySetLeader in the group decides the state by
               // audio/video presence, ignoring the requested flag. A pointer move to the group
               // start is queued in either case.
               case InstructionGroup.GROUP_TYPE_SET_LEADER: {
                    Iterator iterator = instGroup.getInstructionList().iterator();

                    while(iterator.hasNext()) {
                        ClientInstruction inst = (ClientInstruction)iterator.next();
                        if(inst instanceof DisplaySetLeader){
                            DisplaySetLeader setLeaderInst = (DisplaySetLeader) inst;
                            ItemInfoCacheData itemInfoData = getCacheAccess().getItemInfoCacheData(
                                processData.getPackageId(), setLeaderInst.getComponentID());
                            instGroup.setEnabled(itemInfoData.hasAudio() || itemInfoData.hasVideo() );
                            ts.getStartItem().addInstruction(new MoveStateItemPointer(
                                ts.getCurrentItemIndex(), instGroup.getStartInstructionIndex(), false));
                            instGroup.setResetInRecovery(true);
                            break;
                        }
                    }
                    break;
               }
            }
        }
    }

    /*
     * Load server components cache with review launch
     */
    private void loadComponentCacheReviewLaunch(){
        // Applies only to review launches whose package is not loaded. If the data manager already
        // holds the content, a new load timestamp is stamped on it. Otherwise the content is read
        // from file and cached. In both cases contentsLoaded records the timestamp, so this
        // session becomes the one allowed to purge the content later.
        if (processData.getIbtParam().isReviewLaunch()){
            try{
                if (!getCacheAccess().isPackageLoaded(processData.getPackageId())){
                    if ( CacheServiceHandler.getDataManager().isContentLoaded(processData.getPackageId()) ){
                        contentsLoaded = System.currentTimeMillis();
                        CacheServiceHandler.getDataManager().setContentsLoadTimestamp(processData.getPackageId(), contentsLoaded);
                        Log.info("The package [{}] is not loaded; the component cache is already loaded, "+
                                           "set load timestamp", processData.getPackageId());
                    }else{
                        Map<String, Object> compMap = CacheServiceHandler.getDataManager().
                            loadContentFromFileInReviewLaunch(processData.getPackageId());
                        // A null component map from the file load stops the start, wrapped in a
                        // CandidateProcessException like every other failure here.
                        if (compMap == null){
                            throw new CandidateProcessException("CMP.loadComponentCacheReviewLaunch(): component is null");
                        }
                        CacheServiceHandler.getDataManager().setContentCache(processData.getPackageId(), compMap);
                        contentsLoaded = CacheServiceHandler.getDataManager().getContentsLoadTimestamp(processData.getPackageId());
                        Log.info("The package [{}] is not loaded; the component cache is loaded.", processData.getPackageId());
                    }
                }
            }catch(Exception e){
                throw new CandidateProcessException("CMP.loadComponentCacheReviewLaunch()", e);
            }
        }
    }

    /*
     * Initialize test state for review launch case
     */
    protected void initialReviewLaunch(){
        // Replaces this review session's data with the original test's package, scores and test
        // state. Everything is re-enabled and the navigation and buttons are adjusted for review.
        // The TestStateProcess and delivery component are created last.
        if (processData.getIbtParam().isReviewLaunch()){

            Log.info("Initializing review launch [{}, {}] ......", 
                processData.getCandidateId(), processData.getRegistrationSystemId());

            try{

                ReviewLaunchParameter reviewParam =
                    processData.getIbtParam().getReviewLaunchParameter();
                    
                String pkgType = processData.getPackageAdminData().getPkgType();

                // Replace original CMP data
                String origRegId = processData.getRegistrationSystemId();
                // The original registration id is the text before the first "_", for example
                // "ABC_RV" becomes "ABC". An id without "_" makes substring throw, which ends in
                // the wrapped exception below.
                origRegId = origRegId.substring(0, origRegId.indexOf("_"));
                CandidateManagerProcess process =
                    processUtilities.generateUpdatedCMP(processData.getCandidateId(), origRegId, true);
                processData.setPackageAdminData(process.getProcessData().getPackageAdminData());
                processData.setPackageData(process.getProcessData().getPackageData());
                processData.setTestScoreMap(process.getProcessData().getTestScoreMap());
                // Score report messages are copied for every test set on this appointment, taken
                // from the regenerated original process.
                for (String testSetId : testAptData.getTestSetIdList()){
                    processData.addScoreReportMsgMap(testSetId, 
                        process.getProcessData().getScoreReportMsgData(testSetId));
                }

                TestStateExtension origTestState = process.getProcessData().getTestStateExtension();

                // The original state is initialized and its pointer reset to item 1, instruction
                // 1, so review starts at the beginning.
                origTestState.getTestState().initialize();
                origTestState.getTestState().moveStatePointer(1, 1);
                
                //GPO Tools sections
                if(pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))){
                	removeButtonsInReviewLaunch(origTestState.getTestState().getUIState());
                }

                processData.setTestStateExtension(origTestState);
                processData.setCacheList(process.getProcessData().getBackupServerCacheList());
                
                // Review sessions score with ItemScoreLocalImpl for every test set.
                for (String testSetId : testAptData.getTestSetIdList()){
                    itemScoringMap.put(testSetId, new ItemScoreLocalImpl());
                }
                
                // Processed-once UI instructions left on the start item by an earlier recovery are
                // disabled, so they do not overwrite the review toolbar.
                disableUIInstructionStartItem(origTestState);
                if(pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))){
                	addDisplaySummary(origTestState);
                }

                // Items and instructions are indexed from 1. Every item is made not to require a
                // complete response, and every instruction is enabled before the per-type rules
                // below may disable some again.
                Item[] itemList = origTestState.getTestState().getAllItems();
                Map<String, ItemInfoCacheData> itemInfoMap = getItemInfoMap();
                for (int itemIndex=1; itemIndex <= itemList.length; itemIndex++){
                    Item item = itemList[itemIndex-1];
                    item.setCompleteResponseRequired(false);
                    for (int instIndex=1; instIndex <= item.getNumberOfInstructions(); instIndex++){
                        ClientInstruction inst = item.getInstruction(instIndex);
                        inst.setEnabled(true);

                        UIData uiData = null;

                        if (inst instanceof UIInstruction){
                            UIInstruction uiInst = (UIInstruction)inst;
                            uiData = uiInst.getUIData();
                            if (uiData.getToolbarButtons() != null){
                                setButtonInstructionForReview(uiData.getToolbarButtons());
                            }
                            // A UI data id of -1 is not registered as a review button; any other
                            // id is registered under its decimal string.
                            if (uiData.getUiDataId() != -1){
                                origTestState.setReviewButton(String.valueOf(uiData.getUiDataId()), uiData);
                            }
                        }else if (inst instanceof Displayable){
                            Displayable displayableInst = (Displayable)inst;
                            uiData = displayableInst.getUIData();
                        }
                        
                        //GPO Removing Tool buttons from UIData
                        if(pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))){
	                        removeButtonsInReviewLaunch(uiData);
	                    }
                 
                        if (inst instanceof DisplayItem){
                            DisplayItem displayInst = (DisplayItem)inst;
                            origTestState.setReviewButton(displayInst.getComponentID(), 
                                displayInst.getUIData());

                            ItemInfoCacheData itemInfo = itemInfoMap.get(displayInst.getComponentID());
                            // Items of class 3 with type 6 or 21 stay visible regardless of the
                            // show option. All other items are filtered by score in
                            // setDisplayItemEnabledReviewLaunch.
                            if (itemInfo.getItemClass() != 3 ||
                                    (itemInfo.getItemType() != 6 && itemInfo.getItemType() != 21)) {
                                setDisplayItemEnabledReviewLaunch(item, displayInst);
                            }

                            // Hide the answer and rationale buttons for this item type
                            if( (itemInfo.getItemClass()==3) && (itemInfo.getItemType()==6) ) {
                                if(displayInst.getUIData()!=null && displayInst.getUIData().getToolbarButtons()!=null) {
                                    for(ButtonAttributes b:displayInst.getUIData().getToolbarButtons()) {
                                        if(b.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) ||
                                           b.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER)     ||
                                           b.getToolbarButtonID().equals(ToolbarButton.TOOL_DISPLAY_RATIONAL)      )  {
                                            b.setEnabled(false);
                                            b.setVisible(false);
                                        }

                                    }
                                }
                            }
                        }else if (inst instanceof DisplaySetLeader){
                            DisplaySetLeader displayableInst = (DisplaySetLeader)inst;
                            origTestState.setReviewButton(displayableInst.getComponentID(), displayableInst.getUIData());
                            // A suppressed set leader is disabled together with its group.
                            // Otherwise every set leader button keeps all its instructions except
                            // those of type 1048.
                            if(reviewParam!=null && reviewParam.isSuppressSetLeader()){
	                            setInstructionDisabled(origTestState, itemIndex, instIndex, displayableInst);
	                        }else if (displayableInst.getSetLeaderButtons() != null){
	                            for (ButtonAttributes btn : displayableInst.getSetLeaderButtons()){
	                                ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
	                                for (ClientInstruction setLeaderInst : btn.getInstructions()){
	                                    if (setLeaderInst.getType() != 1048){
	                                        instList.add(setLeaderInst);
	                                    }
	                                }
	                                ClientInstruction replaceInsts[] = new ClientInstruction[instList.size()];
	                                instList.toArray(replaceInsts);
	                                btn.replaceInstructions(replaceInsts);
	                            }
	                        }
                        }else if (inst instanceof DisplayGIS){
                            DisplayGIS displayableInst = (DisplayGIS)inst;

                            // A suppressed GIS screen is disabled with its group. Otherwise any
                            // instruction on its button that involves the ADA_BREAK toolbar is
                            // disabled.
                            if(reviewParam!=null && reviewParam.isSuppressGIS()){
                                setInstructionDisabled(origTestState, itemIndex, instIndex, displayableInst);
                          
                            }else if (displayableInst.getGisData().getButton() != null){                                
                                ButtonAttributes button = displayableInst.getGisData().getButton();
                                for (ClientInstruction gisInst : button.getInstructions()){
                                    if (ServerUtility.isToolbarExist(gisInst, ToolbarButton.ADA_BREAK)){
                                        gisInst.setEnabled(false);
                                    }
                                }
                            }

                        }else if (inst instanceof DisplayDir){
                            DisplayDir displayableInst = (DisplayDir)inst;
                            UIData ui = displayableInst.getUIData();
                            // Direction screens without UI data get a new UIData, so the three
                            // hidden, disabled answer and rationale buttons can be attached and
                            // the screen registered under its direction component id.
                            if (ui == null){
                                ui = new UIData();
                                displayableInst.setUIData(ui);
                            }
                            
                            ButtonAttributes correctBtn = new ButtonAttributes(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
                            correctBtn.setVisible( false );
                            correctBtn.setEnabled( false );
                            ui.addToolbarButton( correctBtn );
                            
                            ButtonAttributes myAnswerBtn = new ButtonAttributes(ToolbarButton.TOOL_VIEW_MY_ANSWER);
                            myAnswerBtn.setVisible( false );
                            myAnswerBtn.setEnabled( false );
                            ui.addToolbarButton( myAnswerBtn );
                            
                            ButtonAttributes rationaleBtn = new ButtonAttributes(ToolbarButton.TOOL_DISPLAY_RATIONAL);
                            rationaleBtn.setVisible( false );
                            rationaleBtn.setEnabled( false );
                            ui.addToolbarButton( rationaleBtn );
                            
                            origTestState.setReviewButton(
                                displayableInst.getDirectionData().getComponentId(), ui);
                            if(reviewParam!=null && reviewParam.isSuppressDir()){
                                setInstructionDisabled(origTestState, itemIndex, instIndex, displayableInst);
                            }
                        }else if (inst instanceof DisplayMessage){
                            DisplayMessage displayableInst = (DisplayMessage)inst;
                            // Message screens are registered as review buttons under their index
                            // as a string.
                            origTestState.setReviewButton(
                                String.valueOf(displayableInst.getIndex()), displayableInst.getUIData());
                            if(reviewParam!=null && reviewParam.isSuppressMsg()){
                                setInstructionDisabled(origTestState, itemIndex, instIndex, displayableInst);
                            }
                        } 
                    }

                    // The correct response comes from the cached item info when it has one, so
                    // review can show it.
                    ItemInfoCacheData itemInfoData = itemInfoMap.get(item.getComponentId());
                    if (itemInfoData!=null && itemInfoData.getCorrectResponse()!=null) {
                        item.setCorrectResponse(itemInfoData.getCorrectResponse());
                    }
                }

                // Disable the instructions of the suppressed sections
                if(reviewParam!=null && (reviewParam.isSuppressAIDI() || reviewParam.isSuppressWriting() || reviewParam.isSuppressSpeaking())){
                    boolean sectionStart = false;
                    for (Item item2 : itemList){
                        if (!sectionStart) {
                            if ((reviewParam.isSuppressAIDI()) && item2.getAttributes()!=null && item2.getAttributes().length()>=20 && 
                                    item2.getAttributes().substring(17,20).equals("ECP") &&
                                    item2.getComponentId().equals("Section start instructions")){
                                    sectionStart = true;
                            } else if ((reviewParam.isSuppressWriting()) && item2.getAttributes()!=null && 
                                    item2.getAttributes().contains("WRITING") && 
                                    item2.getComponentId().equals("Section start instructions")){
                                    sectionStart = true;
                            } else if ((reviewParam.isSuppressSpeaking()) && item2.getAttributes()!=null && 
                                    item2.getAttributes().contains("SPEAKING") && 
                                    item2.getComponentId().equals("Section start instructions")){
                                sectionStart = true;
                            }  
                        }
                        if (sectionStart){
                            for (int instIndex=1; instIndex <= item2.getNumberOfInstructions(); instIndex++){
                                item2.getInstruction(instIndex).setEnabled(false);
                            }
                            if (!item2.getComponentId().equals("Section end instructions")) {
                                sectionStart = true;
                            }else {
                                sectionStart = false;
                            }                               
                        } 
                    }
                }
                
                // Final review adjustments are made on the test state itself, and every active
                // timer is removed so nothing runs out during review.
                origTestState.disableReviewInstruction();
                origTestState.repalceReviewInstruction();
                origTestState.disableUIStartItem(pkgType);
                origTestState.removeAllActiveTimer();
                if(pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE"))){
                	origTestState.setReviewGroupForReviewMode();
                }
                // The TestStateProcess is created only after the review state is fully prepared,
                // because it is given the state from processData at this point.
                testStateProcess = new TestStateProcess(this, processData.getTestState());

                SessionData sessionData = processData.getPackageData().getFirstSessionData();
                sessionData.setSessionId(processData.getIbtParam().getSessionId());
                currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
                    ServerUtility.getCompClassName(sessionData, "DELIVERY"));
                currDeliveryComp.compInitialization(null, this, sessionData);

                processData.setCurrentSessionData(sessionData);
            }catch(Exception e){
                throw new CandidateProcessException("CMP.initialTestStateInReview()", e);
            }
        }
    }
    
    /**
     * Reads the item info map from the cache for the appointment's application version. If the
     * package is not loaded, the serialized map is read from the package's item info file using
     * the key password. A file error becomes a RemoteException.
     */
    private Map<String, ItemInfoCacheData> getItemInfoMap() throws RemoteException {
        try {
            return getCacheAccess().getItemInfoMap(processData.getPackageId(), 
                testAptData.getApplicationVersion());
        }
        catch (PackageNotLoadedException e) {
            Log.error("Package [{}] is not loaded, reading the item info from file.", 
                processData.getPackageId());
            try {
            	PackageAdminData pkgAdminData = processData.getPackageAdminData();
                return (Map<String, ItemInfoCacheData>)ServerUtility.getPackageFileAccess().
                    readObjectFromFile(pkgAdminData.getItemInfoFile(), pkgAdminData.getKeyPassword());
            }
            catch (PackageFileException e1) {
                throw new RemoteException("Error to read item info file", e);
            }
        }
    }
    
    /**
     * Button instructions of type 1028 are cast to MoveToNextItem and those of type 1045 to
     * MoveToNextItemWait. Both stop checking the response, so review navigation is never blocked
     * by an unanswered item.
     */
    private void setButtonInstructionForReview(ButtonAttributes[] buttons){
        for (ButtonAttributes btn : buttons){
            if (btn.getInstructions()!=null){
                for (ClientInstruction btnInst : btn.getInstructions()){
                    if (btnInst.getType() == 1028){
                        ((MoveToNextItem)btnInst).setCheckResponse(false);
                    }else if (btnInst.getType() == 1045){
                        ((MoveToNextItemWait)btnInst).setCheckResponse(false);
                    }
                }
            }
        }
    }

    /**
     * Disables every instruction of the enclosing group when one exists, otherwise only the given
     * instruction.
     */
    private void setInstructionDisabled(TestStateExtension origTestState, int itemIndex, int instIndex, ClientInstruction displayableInst){
        InstructionGroup instGroup = origTestState.findInstructionGroup(itemIndex, instIndex);
        if (instGroup != null){
            for (ClientInstruction instruction : instGroup.getInstructionList()){
                instruction.setEnabled(false);
            }
        }else{
            displayableInst.setEnabled(false);
        }
    }

    /**
     * Filters items by their score string when a review parameter exists. INCORRECT shows only "0"
     * items, or everything except "1" when omitted and unseen items are included. CORRECT shows
     * only "1", or everything except "0". Example: score "2" with INCORRECT stays visible only
     * when omitted and unseen items are included. Other show options leave all items enabled.
     */
    private void setDisplayItemEnabledReviewLaunch(Item item, DisplayItem displayableInst){
        ReviewLaunchParameter reviewParam =
            processData.getIbtParam().getReviewLaunchParameter();
        if (reviewParam == null){
            return;
        }
        if (reviewParam.getShowOption().equals("INCORRECT")){
            if (reviewParam.isShowOmitNotSeen()){
                
                if (item.getScore().equals("1")) {
                    displayableInst.setEnabled(false);
                }
            }else{
                if (!item.getScore().equals("0")) {
                    displayableInst.setEnabled(false);
                }
            }
        }else if (reviewParam.getShowOption().equals("CORRECT")){
            if (reviewParam.isShowOmitNotSeen()){
                if (item.getScore().equals("0")) {
                    displayableInst.setEnabled(false);
                }
            }else{
                if (!item.getScore().equals("1")) {
                    displayableInst.setEnabled(false);
                }
            }
        }
    }

    /**
     * Disables only the start item's UIInstructions that are marked processed-once; other start
     * item instructions are left as they are.
     */
    private void disableUIInstructionStartItem(TestStateExtension testState){
        Item startItem = testState.getTestState().getStartItem();
        for (int i=1; i <= startItem.getNumberOfInstructions(); i++){
            if (startItem.getInstruction(i) instanceof UIInstruction &&
                    startItem.getInstruction(i).isToBeProcessedOnce() == true){
                startItem.getInstruction(i).setEnabled(false);
            }
        }
    }

    /**
     * Builds a section summary screen for review. The dismiss button copies its icons from the
     * first GIS screen that has a button; without one, no summary is added. Test scores are
     * attached, the summary replaces the first NoOp of item 1, and each supported section is
     * summarized.
     */
    private void addDisplaySummary(TestStateExtension testState){
        
        DisplaySectionSummary displaySummary = new DisplaySectionSummary();
        // get the Dismiss button exist in GIS. 
        ButtonAttributes button = null;
        itemLoop:
        for (int i = 1; i <= testState.getTestState().getNumberOfItems(); i++){
            Item item = testState.getTestState().getItem(i);
            for (int j=1; j <= item.getNumberOfInstructions(); j++){
                if (item.getInstruction(j) instanceof DisplayGIS){
                    DisplayGIS gisInst = (DisplayGIS)item.getInstruction(j);
                    ButtonAttributes btn = gisInst.getGisData().getButton();
                    if (btn != null){
                        button = new ButtonAttributes(ToolbarButton.GIS_DISMISS);
                        button.addInstruction(new DismissSectionSummary());
                        button.setEnabled(true);
                        button.setVisible(true);
                        button.setIconID(btn.getIconID());
                        button.setIconIDGray(btn.getIconIDGray());
                        button.setIconIDOver(btn.getIconIDOver());
                        button.setIconIDPressed(btn.getIconIDPressed());
                        break itemLoop;
                    }
                }
            }
        }
        // get the Dismiss button exist in GIS end.
        
        if(button==null) return;
        
        displaySummary.setDismissButton(button);
        // setScores is called once for each test set that has scores, in the order of the
        // appointment's test set list, each time with a new name-to-value map.
        for (String testSetId : getTestAppointmentData().getTestSetIdList()){
            if (processData.getTestScore(testSetId) != null){
                Map<String, String> scores = new HashMap<String, String>();
                for (SKMScoreData score : processData.getTestScore(testSetId)){
                    scores.put(score.getScoreName(), score.getScoreValue());
                }
                displaySummary.setScores(scores);
            }
        }
        
        Item fi = testState.getTestState().getItem(1);
        // The summary replaces the first NoOp of item 1 when the client processes the start item.
        // If item 1 has no NoOp, the summary is never shown.
        for(int j=1; j <= fi.getNumberOfInstructions(); j++){
            //find the 1st NoOp
            if(fi.getInstruction(j) instanceof NoOp){
                testState.getTestState().getStartItem().addInstruction(new ReplaceInstruction(1, j, displaySummary));
                break;
            }
        }


        
        ArrayList<SectionSummary> sectionSummaryList = new ArrayList<SectionSummary>();
        displaySummary.setSectionSummaryList(sectionSummaryList);
        
        SectionSummary curSummary = null; 
        int sectionCounter=0;
        
        // Sections are numbered by every start marker, so an unsupported section still uses up a
        // number. Only supported sections produce a summary, which is added when its end marker is
        // reached. Items in between are recorded as essays in writing sections and as normal
        // questions elsewhere.
        for (Item item : testState.getTestState().getAllItems()) {
            
            String attributes = item.getAttributes();
            String componentId = item.getComponentId();
            
            if ( "Section start instructions".equals(componentId) ) {
                SectionType type = determineSectionTypeGRE(attributes);
                ++sectionCounter;
                if (null!=type) {    //Do not record section summary for not-supported-section
                    curSummary = new SectionSummary( type, type.getName(), sectionCounter);
                    Log.debug("addDisplaySummary(): found start of new section, section number  {} , type {}", 
                                   sectionCounter,  type);
                }
            }
            else if ( "Section end instructions".equals(componentId) ) {
                Log.debug("addDisplaySummary(): found end of section number {}", sectionCounter );
                if (null!=curSummary)     sectionSummaryList.add(curSummary);
                curSummary = null;
            }
            else if (null!=curSummary) {
                if (curSummary.getType() == SectionType.WRITING ) {
                    Log.debug("addDisplaySummary(): found essay question, adding to section {}", sectionCounter );
                    recordWritingQuestionInReviewLaunch(curSummary, item);
                }
                else {
                    Log.debug("addDisplaySummary(): found normal question, adding to section {}", sectionCounter );
                    recordNormalItemInReviewLaunch(curSummary, item);
                }
            }
        }
	}
    
    /**
     * Passes four flags per question. An unseen item gives (false, false, false, false). A seen
     * item with a response and a score other than "2" gives (true, true, false, false) for a null
     * score, (true, true, true, false) for "0" and (true, true, true, true) for "1", and nothing
     * for any other score. A seen item without a response, or with score "2", gives (true, false,
     * false, false).
     */
    private void recordNormalItemInReviewLaunch(SectionSummary curSummary, Item item) {
        if ( !item.isSeen() ){
            curSummary.addQuestion(false, false, false, false);
        }else if (item.getResponse() != null && !"2".equals(item.getScore())) {
            if ( item.getScore() == null )
                curSummary.addQuestion( true, true, false, false );
            else if(  "0".equals( item.getScore() ) )
                curSummary.addQuestion(true, true, true, false);
            else if(  "1".equals( item.getScore() ))
                curSummary.addQuestion(true, true, true, true);
        }  else 
            curSummary.addQuestion(true, false, false, false);

    } 

    /**
     * An unseen essay is recorded as (false, false, null) and a seen essay without a response as
     * (true, false, null). Otherwise the response is cast to EssayItemResponse and its complete
     * text is recorded.
     */
    private void recordWritingQuestionInReviewLaunch(SectionSummary curSummary, Item item) {
            
         if ( !item.isSeen() )
             curSummary.addEssayQuestion(false, false, null );
         else if (item.getResponse() == null) 
                 curSummary.addEssayQuestion(true, false, null );
         else {
                EssayItemResponse response = (EssayItemResponse)(Object)item.getResponse();
                curSummary.addEssayQuestion(true, true, response.getCompleteText());
         }
   }

    /**
     * Attributes of length at least 7 that begin with "GRIGEN" or "GRIGGP" are classified by the
     * character at index 6: W, V or Q. Any other character there falls back to index 7, if
     * present. Example: "GRIGGPxV..." gives VERBAL. Every other input, including null, is logged
     * and returns null.
     */
    private SectionType determineSectionTypeGRE(String sectionAttributes) {
        //Returns null for sections that are not supported
        if (null != sectionAttributes && (sectionAttributes.startsWith("GRIGEN") || sectionAttributes.startsWith("GRIGGP")) && sectionAttributes.length() >= 7) {
            char identifierChar = sectionAttributes.charAt(6);
            if ( identifierChar == 'W')  
                return SectionType.WRITING;
            else if (identifierChar == 'V')
                return SectionType.VERBAL;
            else if (identifierChar == 'Q')
                return SectionType.QUANTITATIVE;
            else if (sectionAttributes.length() >= 8) {
                char identifierCharEight = sectionAttributes.charAt(7);
                if ( identifierCharEight == 'W')  
                    return SectionType.WRITING;
                else if (identifierCharEight == 'V')
                    return SectionType.VERBAL;
                else if (identifierCharEight == 'Q')
                    return SectionType.QUANTITATIVE;
            }
        }            
        Log.info("Unable to determine section type from section attributes {}",
           sectionAttributes);
        return null;
    }
    
    /**
     * Removes the mark, calculator, help, quit and ADA break buttons. The ADA options button is
     * removed only when the package type is not PRACTICE, GPOPAID or GPOFREE.
     */
    private void removeButtonsInReviewLaunch(UIData uiData){
		if(uiData != null){
			ButtonAttributes[] buttonList = uiData.getToolbarButtons();
			if(buttonList != null){
				   for(ButtonAttributes button: buttonList){
					  if(button.getToolbarButtonID().equals(ToolbarButton.TOOL_MARK) ||
					      button.getToolbarButtonID().equals(ToolbarButton.TOOL_CALCULATOR) ||
					      button.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP) ||
					      button.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT) ||
					      button.getToolbarButtonID().equals(ToolbarButton.ADA_BREAK) ||
					      ((button.getToolbarButtonID().equals(ToolbarButton.ADA_OPTIONS) ) &&
					      !(processData.getPackageAdminData().getPkgType().equals("PRACTICE") || processData.getPackageAdminData().getPkgType().equals("GPOPAID") || processData.getPackageAdminData().getPkgType().equals("GPOFREE"))
					      )){
					     uiData.removeToolbarButton(button.getToolbarButtonID());
				    }
				}
			}
		}		

    }

    /**
     * Processes the stored delta data.
     *
     * @param isSaveDelta  Saves the delta or not.
     * @return the timestamp of the last valid instruction in delta data.
     */
    public long processDeltaRecovery(boolean isSaveDelta){

        // The flag stays set for the whole replay, so updateTestInfo writes no status events.
        isProcessDeltaRecovery = true;
        
        // Session records of type 3 hold the compressed, serialized delta instruction batches.
        TestSessionData sessionDataList[] = result1Access.getSessionRecordDataByType(
            processData.getCandidateId(), processData.getRegistrationSystemId(), 3);
        
        long timestamp = 0L;
        if (sessionDataList != null && sessionDataList.length > 0){
            ArrayList<ServerInstruction> instList = new ArrayList<ServerInstruction>();
            // For packages not scored with "SKM", records and instructions are walked from newest
            // to oldest. Each instruction is inserted at the front of the list, so the list ends
            // up oldest first. The walk stops at a SaveTestState, or at a RecoveryPoint at or
            // before the current pointer, and that instruction's timestamp is kept. Example: with
            // the pointer at item 5, instruction 2, a point (6,1) is replayed, while (5,2) stops
            // the walk.
            if (!processData.getPackageAdminData().getScoreModule().equals("SKM")){
                // Need to find the starting point in delta
                int itemIndex = getProcessData().getTestState().getCurrentItemIndex();
                int instIndex = getProcessData().getTestState().getCurrentInstructionIndex();
                Log.info("processDeltaRecovery(): candidateId = {}, itemIndex = {}, instIndex = {}", 
                    new Object[] {processData.getCandidateId(), itemIndex, instIndex} );
                forloop:
                for (int i=sessionDataList.length-1; i>=0; i--){
                    ServerInstruction inst[] = (ServerInstruction[])ServerUtility.convertByteToObject( 
                        ServerUtility.uncompressData(sessionDataList[i].getDeltaData(), 
                        sessionDataList[i].getUncompressedSize()) );
                    for (int j=inst.length-1; j>=0; j--){
                        if (inst[j] instanceof SaveTestState){
                            timestamp = inst[j].getTimestamp();
                            Log.info("processDeltaRecovery(): candidateId = {}, recovery start inst = {}", 
                                processData.getCandidateId(), inst[j]);
                            break forloop;
                        }else if (inst[j] instanceof RecoveryPoint){
                            RecoveryPoint recPoint = (RecoveryPoint)inst[j];
                            Log.info("processDeltaRecovery(): candidateId = {}, RecoveryPoint inst = {}", 
                                processData.getCandidateId(), inst[j]);
                            if (recPoint.getItemIndex() < itemIndex ||
                                (recPoint.getItemIndex()==itemIndex && 
                                    recPoint.getInstIndex() <= instIndex)){
                                timestamp = inst[j].getTimestamp();
                                Log.info("processDeltaRecovery(): candidateId = {}, recovery start inst = {}", 
                                    processData.getCandidateId(), inst[j]);
                                break forloop;
                            }else{
                                instList.add(0, inst[j]);
                            }
                        }else{
                            instList.add(0, inst[j]);
                        }
                    }
                }
            }else{
                // Simply add all delta data
                for (TestSessionData data : sessionDataList){
                    ServerInstruction inst[] = (ServerInstruction[])ServerUtility.convertByteToObject( 
                        ServerUtility.uncompressData(data.getDeltaData(), data.getUncompressedSize()) );
                    instList.addAll(Arrays.asList(inst));
                }
            }
            
            // Update result1Access service
            Result1AccessTestSessionIF temp = result1Access;
            // Without saving, the replay runs against a fresh Result1AccessTestSessionAdaptive,
            // and the stored service is put back afterwards.
            if (!isSaveDelta){
                result1Access = new Result1AccessTestSessionAdaptive();
            }

            // Process the instruction
            if (instList.size() > 0){
                ServerInstruction processInst[] = new ServerInstruction[instList.size()];
                instList.toArray(processInst);
                // When there is anything to replay, the returned timestamp becomes that of the
                // last instruction in the list. Otherwise it stays at the stopping instruction's
                // timestamp, or 0.
                timestamp = processInstructionRecovery(processInst);
            }
            
            // Restore result1Access service
            if (!isSaveDelta){
                result1Access = temp;
            }
        }
        isProcessDeltaRecovery = false;
        return timestamp;
    }

    /**
     * Processes instruction and saves the last timestamp.
     *
     * @param instList  The instruction list.
     * @return the timestamp of the last instruction processed.
     */
    public long processInstructionRecovery(ServerInstruction instList[]){
        // A null list replays nothing and returns 0; an empty array also returns 0, because no
        // last instruction is recorded.
        if (instList == null){
            return 0L;
        }
        
        // The session delivery component posts its initial SKM event before any replayed
        // instruction reaches the TestStateProcess.
        if (currDeliveryComp instanceof SessionDelivery){
            ((SessionDelivery)currDeliveryComp).postInitialSKMEvent();
        }
        // The TestStateProcess is flagged for recovery only during this loop and is switched back
        // once every instruction is handled.
        testStateProcess.setProcessInstructionRecovery(true);
        ServerInstruction lastInst = null;

        for (ServerInstruction inst : instList){
            lastInst = inst;
            // Instructions invalidated by a rollback are not replayed; they are logged as event
            // "97" with their own timestamp instead. Status, alert, commit/rollback,
            // next-component, break-lock and CLEP policy instructions are skipped. The returned
            // timestamp is still that of the last element, even if it was skipped.
            if (!inst.isValid()){
                LogData logData = new LogData();
                logData.setEventType("97");
                logData.setEventStatus("97");
                logData.setTimeStamp(inst.getTimestamp());
                logData.setCompDesc("Invalid instruction due to rollback: " + inst.toString());
                eventLogProcess.addEventLogQueue(logData);
            }else if (!((inst instanceof AOStopTest) ||              // Exempt events
                 (inst instanceof WorkstationStatus) ||
                 (inst instanceof ServerStatus) ||
                 (inst instanceof SetRollbackPoint) ||
                 (inst instanceof SetCommitPoint) ||
                 (inst instanceof ClientAdminAlert) ||
                 (inst instanceof ClientStatusAlert) ||
                 (inst instanceof GetNextComponent) ||
                 (inst instanceof BreakLockTimeExpired) ||
                 (inst instanceof AcceptCLEPPolicy) ||
                 (inst instanceof RejectCLEPPolicy) )){
                testStateProcess.processEvent(inst, new DataBundle());            
            }

        }
        testStateProcess.setProcessInstructionRecovery(false);
        if (lastInst != null){
            return lastInst.getTimestamp();
        }
        return 0L;
    }

    /*
     * Creates or updates the test appointment.
     */
    private void createAppointment(int status, int mode, IbtStartParameters ibtParam){

        // Create other parameters
        List<TestSetParam> testSetParamList = null;
        String excludeForms = null;
        if (ibtParam != null){
            testSetParamList = ibtParam.getTestSetParamList();
            if (!ibtParam.isExcludeFormEmpty()){
                excludeForms = ibtParam.getExcludeInfo();
            }
        }
        
        if (testAptData == null){
            testAptData = new TestAppointmentData(
                processData.getCandidateId(),
                processData.getRegistrationSystemId(), 
                ServerUtility.getSystemVersionId(), status);
        }else{
            testAptData.setStatusCode(status);
        }

        testAptData.setTestStartDate(System.currentTimeMillis());
        testAptData.setPackageId(processData.getPackageId());
        testAptData.setTargetSystem(processData.getPackageAdminData().getTargetSystem());

        // Check whether the prebuilt object ID has been set
        if (testSetParamList != null){
            Map<String, Integer> pboMap = testAptData.getPrebuiltObjectIdMap();
            Map<String, String> formMap = testAptData.getFormCodeMap();
            for (TestSetParam testSetParam : testSetParamList){
                Integer pboId = pboMap.get(testSetParam.getTestSetId());
                // A pre-built object id is filled in only when none is recorded or it is 0 or -1,
                // and a form code only when none is recorded, so values set by an earlier start
                // are kept.
                if (pboId==null || pboId.intValue()==0 || pboId.intValue()==-1){
                    testAptData.addPrebuiltObjectId(
                        testSetParam.getTestSetId(), testSetParam.getPrebuiltObjId());
                }
                
                String formCode = formMap.get(testSetParam.getTestSetId());
                if (formCode==null){
                    testAptData.addFormCode(
                        testSetParam.getTestSetId(), testSetParam.getPrebuiltObjFormCode());
                }
            }
        }

        testAptData.setExcludeForms(excludeForms);
        // Use the administration date if it is set
        if (registrationProcess.getRegistrationData()!=null && 
            registrationProcess.getRegistrationData().getAdminDate()!=null){
            testAptData.setAdminDate(new Timestamp(
                registrationProcess.getRegistrationData().getAdminDate().getTimeInMillis()));
        }

        // A non-blank admin code from the start parameters takes precedence; otherwise the
        // registration's administration id is used.
        if (processData.getIbtParam().getAdminCode()!=null &&
            processData.getIbtParam().getAdminCode().trim().length()>0){
            testAptData.setAdminCode(processData.getIbtParam().getAdminCode());
        }else{
            testAptData.setAdminCode( registrationProcess.
            getRegistrationData().getAdministrationId());
        }
        testAptData.setPackageCode(processData.getPackageData().getFirstSessionData().getPkgCode());

        PrometricStartParameters promData =
            processData.getIbtParam().getPrometricStartParameters();
        if (promData != null){
            testAptData.setPrometricAppointId(promData.getPrometricId());
            testAptData.setTestCenterCode(promData.getSiteCode());
            testAptData.setTestCenterLabCode(promData.getLabCode());
            testAptData.setTestCenterSeatCode(promData.getSeatCode());
        }
        
        // The ADA flag is copied only once an ADA process exists; the full constructor creates it
        // before calling this method.
        if(getADAProcess()!=null) {
            Log.info("Setting ADA candidate flag to TestAppointment for id={}",testAptData.getCandidateId());
            testAptData.setAdaCandidate(getADAProcess().isADACandidate());
        }
        
        // Set the test taker name
        if (registrationProcess.getRegistrationData()!=null){
            testAptData.setName(registrationProcess.getRegistrationData().getTestTakerName());
            Log.info("Setting TestTaker name for id={},",testAptData.getCandidateId());
        } else{
            Log.info("registrationProcess.getRegistrationData() is null for id={},",testAptData.getCandidateId());
        }
        testAptData = result1Access.createOrUpdateAppointment(testAptData, mode);
    }

    /*
     *  Test delivery method
     */
    @Override
    public ClientInstruction[] processInstruction(ServerInstruction inst){
        // The debug log entry is built on every call, even when debug logging is off.
        logProcessInstruction(inst);
        ClientInstruction[] outInst = null;

        if (currBuilderComp != null){
            Log.debug("CMP: builder component = {}", currBuilderComp.getClass().getName());
        }
        if (currDeliveryComp != null){
            Log.debug("CMP: delivery component = {}", currDeliveryComp.getClass().getName());
        }

        try{
            // Dispatches by instruction type: 7001 starts the builder, 7002 handles component
            // selection, 2014 returns a candidate process, 2004 handles client start, and 2001
            // sends a batch (skipped in item QC). 2008 completes the test, 2020 exits on
            // confirmation, 2009 records a client failure, and 2010 sets mode 4 and builds the
            // state. Unknown types return nothing.
            switch(inst.getType()){
            case 7001:
                outInst = processTestBuilderStarted(inst);
                break;
            case 7002:
                outInst = processComponentSelection(inst);
                break;
            case 2014:
                outInst = processGetCandidateManager();
                break;
            case 2004:
                outInst = processClientStarted(inst);
                break;
            case 2001:
                if (!processData.isItemQC()){
                    outInst = processSendBatch(inst);
                }
                break;
            case 2008:
                processTestCompleted(inst);
                break;
            case 2020:
                processExitOnConfirmation();
                break;
            case 2009:
                processClientFailed(inst);
                break;
            case 2010:
                processData.setServerExecutionMode(4);
                buildTestState();
                break;

            default:
                break;
            }
            // Callers always get an array: handlers that return null, or return nothing at all,
            // produce an empty one.
            if(outInst == null){
                outInst = new ClientInstruction[0];
            }
            logReturnInstruction(outInst);
        }catch(ShutdownException e){
            throw e;
        }catch(DatabaseAccessException e){
            // With the result collector available, a database error sets status 34 and the
            // original exception is rethrown. If even the status update fails, the exception
            // carries server exception data noting the fail-over. Without the collector it becomes
            // a ShutdownException like any other error.
            if (processData.getIbtParam().isLrcAvailable()){
                Log.error("Database access exception occurred", e);
                try{
                    registrationProcess.setStatus(34, "Database Access Exception");
                }catch(Throwable ignore){
                    Log.error("Unable to set the status to 34", e);
                    e.setServerExceptionData(
                        createServerExceptionData(e, "Database access exception; force LRC fail over"));
                }

                // Let error be thrown to the caller
                throw e;
            }else{
                throw processException(e);
            }
        }catch(Throwable e){
            // Every other error, including Errors, is turned into a ShutdownException that carries
            // the substatus and alert data.
            throw processException(e);
        }

        return outInst;
    }

    /*
     * Log process instruction
     */
    private void logProcessInstruction(ServerInstruction inst){
        StringBuffer buffer = new StringBuffer(1024);
        buffer.append("\n----------------------------------------------------------------------\n");
        buffer.append("CMP: instructions from client (").append(processData.getCandidateId()).append("):\n");
        buffer.append(inst.toString());
        buffer.append("\n----------------------------------------------------------------------\n");
        Log.debug("{}", buffer.toString());
    }

    /*
     * Log return instruction
     */
    private void logReturnInstruction(ClientInstruction[] outInst){
        StringBuffer buffer = new StringBuffer(1024);
        buffer.append("\n**********************************************")
            .append("**********************************\n");
        buffer.append("CMP: instructions send to client (").append(processData.getCandidateId());
        buffer.append("):");
        // Startup instructions are logged only by a fixed label, not by their toString.
        for (int i=0; i<outInst.length; i++){
            buffer.append("\n")
                .append(outInst[i] instanceof Startup ? "Startup instruction" : outInst[i].toString());
        }
        buffer.append("\n***************************************************")
            .append("*******************************");
        Log.debug("{}", buffer.toString());
    }

    /*
     * Process execution exceptions
     */
    private ShutdownException processException(Throwable e){
        Log.error("Server Side Exception", e);

        //Set default sub status code is "System Exception".  If no value is assigned, the default value is used
        substatusOnBeanTimeout = "System Exception";
        if (e instanceof CandidateProcessException &&  ((CandidateProcessException) e).getSubstatus() != null) {
            substatusOnBeanTimeout = ((CandidateProcessException)e).getSubstatus();
        }
        // Throw shutdown exception to the client
        ShutdownException shutdownExp = 
        	new ShutdownException(
        	    "There is an error on the iBT server.  Please inform the administrator that \n"+
        	    "your test must be launched again.  You will be able to continue from the \n"+
        	    "point where the error occurred."); 

        shutdownExp.setSubstatus(substatusOnBeanTimeout);
        // Alert data is only attached to the exception here, not sent. An email alert is added
        // only when alerts are enabled and the email list is non-empty, and a short message alert
        // likewise needs its own list.
        if (ServerProperties.isEmailAlertEnabled()){
            // Email alert
            String toEmailAddress[] = ServerProperties.getEmailList();
            String instance = ServerProperties.getServerId();
            if (toEmailAddress!=null && toEmailAddress.length>0){
                EmailAlertData alertData = new EmailAlertData();
                alertData.setFromMailAddress(ServerProperties.getEmailSender());
                alertData.setToMailAddress(toEmailAddress);
                alertData.setSubject(
                    "Exception occurred for candidate " +
                    testAptData.getCandidateId() + " at " + instance);
                PrometricStartParameters prometricParam =
                    processData.getIbtParam().getPrometricStartParameters();
                alertData.setEmailText(
                    "iBT Server's Exception occurred on "+
                    ServerUtility.getSimpleDateFormat(new Date()) +
                    ". The details are recorded on the master server's exception list.\n"+
                    "  Candidate ID: "+testAptData.getCandidateId()+"\n"+
                    "  Prometric ID: "+(prometricParam != null ? prometricParam.getPrometricId() : null)+"\n"+
                    "  Test Center: "+(prometricParam != null ? prometricParam.getSiteCode() : null)+"\n"+
                    "  Instance: "+instance+"\n"+
                    "  Current Item Index: "+processData.getTestState().getCurrentItemIndex()+
                    "\n\nException: " + e.toString());
                shutdownExp.setEmailAlter(alertData);
            }

            // Short message alert
            String shortMessageAddress[] = ServerProperties.getShortMessageList();
            if (shortMessageAddress!=null && shortMessageAddress.length>0){
                EmailAlertData alertData = new EmailAlertData();
                alertData.setFromMailAddress(ServerProperties.getEmailSender());
                alertData.setToMailAddress(shortMessageAddress);
                alertData.setSubject("iBT Exception for " + 
                    testAptData.getCandidateId() + " at " + instance);
                alertData.setEmailText(
                    "iBT Server's Exception occurred on "+
                    ServerUtility.getSimpleDateFormat(new Date()));
                shutdownExp.setShortMessageAlert(alertData);
            }
        }

        // Exception data is null unless the cache option is "SLAVE".
        shutdownExp.setServerExceptionData(createServerExceptionData(e, null));

        return shutdownExp;
    }

    private ServerExceptionData createServerExceptionData(Throwable e, String msg){
        // Builds exception data only on "SLAVE" cache nodes, recording the appointment ids, the
        // test-center codes when present, the instance, the current item index and a running
        // status.
        if (ServerProperties.getCacheOption().equals("SLAVE")){
            PrometricStartParameters prometricParam = 
                processData.getIbtParam().getPrometricStartParameters();
            ServerExceptionData expData = new ServerExceptionData(
                testAptData.getCandidateId(), processData.getRegistrationSystemId(), 
                testAptData.getPackageId());
            if (prometricParam != null){
                expData.setPrometricId(prometricParam.getPrometricId());
                expData.setTestCenter(prometricParam.getSiteCode());
                expData.setLabCode(prometricParam.getLabCode());
                expData.setSeatCode(prometricParam.getSeatCode());
            }
            expData.setInstanceName(ServerProperties.getServerId());
            expData.setCurrItemIndex(processData.getTestState().getCurrentItemIndex());
            // Set Appointment Status
            expData.setStatus(StatusBroker.STATUS_CODE_TEST_RUNNING);
            expData.setTestStateMode("CMP");
            String exceptionText = StringHelper.getStackTrace(e);
            Throwable causeException = e;
            // Appends the stack traces of up to 10 nested causes and stops at a cause that refers
            // to itself. Example: e caused by c1, caused by c2, gives three traces in that order.
            for (int level=0; causeException!=null && causeException!=causeException.getCause() && level<10; level++){
                causeException = causeException.getCause();
                if (causeException != null){
                    exceptionText += ("\n" + StringHelper.getStackTrace(causeException));
                }
            }
            // An optional message is placed on a line before the stack traces.
            if (msg != null){
                expData.setExceptionText(msg + "\n" + exceptionText);
            }else{
                expData.setExceptionText(exceptionText);
            }
            return expData;
        }
        return null;
    }

    /*
     * Pre-built object
     */

    public PreBuildObjectData[] generatePreBuiltObject(String mode, String version,
        String description, String testSetId, boolean isMultipleMetaForms, boolean isLoadPackage){
        
        // isLoadPackage is kept on the object, so every later getCacheAccess call follows it too.
        // Multiple meta forms produce one object per listed form; otherwise the builder generates
        // the objects.
        Log.info("GENERATING PRE-BUILT OBJECT: Package = {}, isMultipleMetaForms = {}",
            processData.getPackageId(), isMultipleMetaForms);
        this.isLoadPackage = isLoadPackage;
        List<PreBuildObjectData> dataList;
        if (isMultipleMetaForms){
            dataList = generateSpecifiedPreBuiltObject(version, description, testSetId);
        }else{
            dataList = generateAllPreBuiltObject(mode, version, description, testSetId);
        }
        PreBuildObjectData objectList[] = new PreBuildObjectData[dataList.size()];
        dataList.toArray(objectList);
        return objectList;
    }

    private List<PreBuildObjectData> generateAllPreBuiltObject(String mode, String version,
        String description, String testSetId){
        try{
            // Duplicate the package and set it as a package data
            CacheAccessIF cacheAccess = getCacheAccess();
            // getPackageData is called again before each builder initialization and each generated
            // state, so each of them works on the data returned by its own call.
            PackageData packageDataCopy = cacheAccess.getPackageData(
                processData.getPackageId(), ServerProperties.getServerId());
            SessionData sessionData = packageDataCopy.getFirstSessionData();

            // Packages that report pre-built objects as not generatable return null instead of a
            // list.
            if (!packageDataCopy.isPrebuiltObjectGeneratable()){
                Log.debug("GENERATING PRE-BUILT OBJECT: {}{}", processData.getPackageId(), 
                    " structure does support pre-built object. For example, random parameters for pretest spiraling.");
                return null;
            }
            Log.debug("GENERATING PRE-BUILT OBJECT: 1st Phase - Preparing");
            processData.setPackageData(packageDataCopy);
            currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
                ServerUtility.getCompClassName(packageDataCopy, "BUILDER"));
            currBuilderComp.compInitialization(null, this, packageDataCopy);

            // Prepare test state objects
            HashMap<Integer, TestStateWrapper> tsoList = new HashMap<Integer, TestStateWrapper>();
            packageDataCopy = cacheAccess.getPackageData(processData.getPackageId(), 
                ServerProperties.getServerId());
            // One wrapper is seeded into the map and passed to prepareTestState. The logged count
            // is whatever the map holds when that call returns.
            TestStateWrapper tso = new TestStateWrapper(
                processData.getNextTestStateWrapperId(), 
                processData.getCandidateId(), packageDataCopy.getPkgId());
            tsoList.put(tso.getObjectId(), tso);
            ((CompBuilderIF)currBuilderComp).prepareTestState(tsoList, packageDataCopy, testSetId);
            Log.info("# of PRE-BUILT OBJECT = {}", tsoList.size());
            
            // Generate test state objects
            if (!mode.equals("INFO")){
                Log.debug("GENERATING PRE-BUILT OBJECT: 2nd Phase - Generating");
                int objCount = 1;
                TestStateWrapper tsoData;
                // Each object starts from clean state: override process and process data are
                // reset, the session is marked non-test, and a fresh builder is loaded before
                // generateTestState and finalizeTestState.
                for (Iterator<TestStateWrapper> iter = tsoList.values().iterator(); iter.hasNext();){
                    tsoData = iter.next();
                    Log.debug("\tGenerating TSO {} of {}", objCount ++, tsoList.size());

                    // Initializations
                    packageDataCopy = cacheAccess.getPackageData(
                        processData.getPackageId(), ServerProperties.getServerId());
                    processData.setPackageData(packageDataCopy);
                    componentOverrideProcess.clear();
                    processData.initialize();
                    processData.setTestSession(false);
                    currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
                        ServerUtility.getCompClassName(packageDataCopy, "BUILDER"));
                    currBuilderComp.compInitialization(null, this, packageDataCopy);

                    // Generate test state
                    tsoData.setPackageData(packageDataCopy);
                    ((CompBuilderIF)currBuilderComp).generateTestState(tsoData);
                    processData.finalizeTestState();
                }
            }
            
            // Sort the pre-built objects based on the form order
            TreeMap<Integer, ArrayList<TestStateWrapper>> sortingList = 
                new TreeMap<Integer, ArrayList<TestStateWrapper>>();
            for (TestStateWrapper tsoData : tsoList.values()){
                tsoData.printCompIdList();
                FormData form = cacheAccess.getForm(processData.getPackageId(), testSetId, tsoData.getItemTableId());
                if (sortingList.get(form.getOrder()) == null){
                    sortingList.put(form.getOrder(), new ArrayList<TestStateWrapper>());
                }
                sortingList.get(form.getOrder()).add(tsoData);
            }
            
            ArrayList<TestStateWrapper> sortedTSOList = new ArrayList<TestStateWrapper>();
            for (ArrayList<TestStateWrapper> dataList : sortingList.values()){
                sortedTSOList.addAll(dataList);
            }

            // Save test state objects
            int objCount = 1;
            ArrayList<PreBuildObjectData> dataList = new ArrayList<PreBuildObjectData>();
            for (Iterator<TestStateWrapper> iter = sortedTSOList.iterator(); iter.hasNext();){
                TestStateWrapper tsoData = iter.next();
                Log.debug("\tBuilding pre-built object {} of {}", objCount, sortingList.size());
                FormData form = cacheAccess.getForm(processData.getPackageId(), testSetId, tsoData.getItemTableId());

                // Outside "INFO", each object's cache list is installed and finalized, so
                // getServerCacheList returns that object's list when the object data is filled in
                // below.
                if (!mode.equals("INFO")){
                    processData.setProcessCacheList(tsoData.getCacheList());
                    processData.finalizeCacheList();
                }

                PreBuildObjectData objectData = new PreBuildObjectData();
                objectData.setPkgId(processData.getPackageId());
                objectData.setPackageCode(sessionData.getPkgCode());
                objectData.setObjectId(objCount);
                objectData.setObjectVersion(version);
                objectData.setSystemVersion(ServerUtility.getSystemVersionId());
                objectData.setShortForm(form.getForm());
                objectData.setBaseFormTemplate(tsoData.getTestStateExtension().getBaseFormTemplate());
                objectData.setItemTableId(tsoData.getItemTableId());
                objectData.setAttribute(tsoData.getAttributeList());
                objectData.setCompositeWeight(tsoData.getCompositeWeight());
                objectData.setStartDate(tsoData.getStartDate());
                objectData.setEndDate(tsoData.getEndDate());
                objectData.setCreateDate(new Timestamp(System.currentTimeMillis()));
                objectData.setDescription(description);
                objectData.setObjectType(1);
                objectData.setTestSetId(testSetId);

                if (!mode.equals("INFO")){
                    // The stored test state has its pointer reset to item 1, instruction 1, so a
                    // session started from it begins at the start.
                    tsoData.getTestStateExtension().getTestState().moveStatePointer(1, 1);
                    objectData.setTestState(tsoData.getTestStateExtension());
                    objectData.setCacheList(processData.getServerCacheList());
                    objectData.setPackageData(tsoData.getPackageData());
                    objectData.setItemParamList(tsoData.getItemParamList());
                }
                dataList.add(objectData);
                objCount ++;
            }
            return dataList;
        }catch(Exception e){
            Log.error("Pre-built object generating error", e);
            throw new CandidateProcessException("CMP.generateAllPreBuiltObject()", e);
        }
    }

    /**
     * Creates one object per form from the package's form-to-AU map, without running the builder.
     * Each object gets its base form template, its ITB list, the form order as object id and a
     * composite weight of 1.0. The list is sorted by object id and every form is then built once
     * to validate it.
     */
    private List<PreBuildObjectData> generateSpecifiedPreBuiltObject(String version,
        String description, String testSetId){
        Log.debug("GENERATING PRE-BUILT OBJECT with specified forms: Package = {}", processData.getPackageId());
        CacheAccessIF cacheAccess = getCacheAccess();
        PackageData pkgDataCopy = cacheAccess.getPackageData(
            processData.getPackageId(), ServerProperties.getServerId());
        SessionData sessionData = pkgDataCopy.getFirstSessionData();

        List<PreBuildObjectData> dataList = new ArrayList<PreBuildObjectData>();

        Map<FormData, String> map = cacheAccess.getFormToAUMap(processData.getPackageId(), testSetId);
        String formCode, baseFormCode, baseFormTemp, itbList;
        for (FormData formData : map.keySet()){
            formCode = formData.getForm();
            // The base form code is the first 9 characters of the form code; a shorter code
            // throws. A base code with no template in the package stops generation.
            baseFormCode = formCode.substring(0, 9);
            baseFormTemp = cacheAccess.getBaseFormTemplate(processData.getPackageId(),
                testSetId, baseFormCode);
            if (baseFormTemp == null){
                Log.error("Unable to find the base form code {} from package.", baseFormCode);
                throw new CandidateProcessException("CMP.generateSpecifiedPreBuiltObject(): " +
                    "Unable to find the base form code " + baseFormCode + " from package");
            }
            itbList = map.get(formData);

            PreBuildObjectData objectData = new PreBuildObjectData();
            objectData.setPkgId(processData.getPackageId());
            objectData.setPackageCode(sessionData.getPkgCode());
            objectData.setObjectId(formData.getOrder());
            objectData.setObjectVersion(version);
            objectData.setSystemVersion(ServerUtility.getSystemVersionId());
            objectData.setShortForm(formCode);
            objectData.setBaseFormTemplate(baseFormTemp);
            objectData.setItemTableId(itbList);
            objectData.setCompositeWeight(1.0);
            objectData.setCreateDate(new Timestamp(System.currentTimeMillis()));
            objectData.setDescription(description);
            objectData.setObjectType(1);
            objectData.setTestSetId(testSetId);
            dataList.add(objectData);
        }
        
        Collections.sort(dataList, new Comparator<PreBuildObjectData>(){
            @Override
            public int compare(PreBuildObjectData o1, PreBuildObjectData o2){
             return Integer.valueOf(o1.getObjectId()).compareTo(Integer.valueOf(o2.getObjectId()));
        }});
        
        // Validate form here
        validatePrebuiltObject(dataList);
        return dataList;
    }


    /**
     * Marks the session as a test session, then builds each form's test state with a fresh
     * builder, its ITB list and a one-entry base template map. The first failure is logged and
     * rethrown wrapped. After all forms pass, the session is marked non-test and the package's
     * build markers are cleared.
     */
    private void validatePrebuiltObject(List<PreBuildObjectData> preBuildObjectList){
        processData.setTestSession(true);
        for (PreBuildObjectData pbo : preBuildObjectList){
            try{
                Log.info("Validate Form = {}", pbo.getShortForm());
                processData.initializeTestState(null);              
                processData.setItemTableList(pbo.getTestSetId(), pbo.getItemTableIdList());
                
                baseFormTemplateMap.clear();
                baseFormTemplateMap.put(pbo.getTestSetId(), pbo.getBaseFormTemplate());
                
                PackageData pkgData = processData.getPackageData();
                pkgData.resetTestStateBuilt();           
                currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
                    ServerUtility.getCompClassName(pkgData, "BUILDER"));
                currBuilderComp.compInitialization(null, this, pkgData);
                ((PackageBuilder)currBuilderComp).buildTestState(processData.getTestStateExtension(),
                    processData.getProcessCacheList(), processData.getItemParamList());
                Log.info("Form = {} is validated", pbo.getShortForm());
            }catch(Exception e){
                Log.error("Pre-built object validation error. Form = {}, ITB = {}", 
                    new Object[] {pbo.getShortForm(), pbo.getItemTableIdList()}, e);
                throw new CandidateProcessException("CMP.validatePrebuiltObject()", e);
            }    
        }
        processData.setTestSession(false);
        processData.getPackageData().resetTestStateBuilt();
        processData.getPackageData().resetInstCompMap();
    }
    
    /* 
     * Test state builder 
     */
    private ClientInstruction[] processComponentSelection(ServerInstruction inst){

        // Passes the client's selection to the builder. The build counts as finished when the
        // builder returns no instructions, or returns a ComponentList whose selected index is -1.
        DataBundle dataBundle = new DataBundle(inst);
        ((CompBuilderIF)currBuilderComp).processTestModeEvent(
            dataBundle, processData.getTestStateExtension(),
            processData.getProcessCacheList(), processData.getItemParamList());

        boolean isBuildCompleted = false;
        if (dataBundle.getInstruction()==null){
            isBuildCompleted = true;
        }else{
            ClientInstruction instructions[] = dataBundle.getInstruction();
            for (ClientInstruction instruction : instructions){
                if (instruction instanceof ComponentList){
                    if (((ComponentList)instruction).getTestBuilderData().getSelectedIndex()==-1){
                        isBuildCompleted = true;
                        break;
                    }
                }
            }
        }

        // On completion the cache list is finalized, the pointer reset, and the TestStateProcess
        // and delivery component created. The mode returns to 1 or 2, and the state is stored as a
        // type 1 record before TestBuilderCompleted is appended to the reply.
        if (isBuildCompleted){
            processData.finalizeCacheList();
            processData.getTestState().moveStatePointer(1,1);
            testStateProcess = new TestStateProcess(this, processData.getTestState());

            SessionData sessionData = processData.getPackageData().getFirstSessionData();
            currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
                ServerUtility.getCompClassName(sessionData, "DELIVERY"));
            currDeliveryComp.compInitialization(null, this, sessionData);
            processData.setServerExecutionMode(
                serverPropertyData.isProduction() ? 1 : 2);

            persistTestState(1);
            Log.debug("Completed to build the Test State object");
            dataBundle.addInstruction(new TestBuilderCompleted());
            Log.debug("{}", processData.getTestState().toString());
        }
        return dataBundle.getInstruction();
    }

    private ClientInstruction[] processTestBuilderStarted(ServerInstruction inst){
        // Records the appointment with status 0 and write mode 8, without start parameters. Mode 6
        // then makes processSendBatch ignore batches while the builder runs.
        createAppointment(0, 8, null);
        processData.setServerExecutionMode(6);
        Log.debug("Starting to build the Test State object ......");
        processData.initializeTestState(registrationProcess.getRegistrationData());

        currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
            ServerUtility.getCompClassName(processData.getPackageData(), "BUILDER"));

        currBuilderComp.compInitialization(null, this, processData.getPackageData());

        DataBundle dataBundle = new DataBundle(inst);
        ((CompBuilderIF)currBuilderComp).processTestModeEvent(
            dataBundle, processData.getTestStateExtension(),
            processData.getProcessCacheList(), processData.getItemParamList());

        return dataBundle.getInstruction();
    }
    
    /* 
     * Test delivery
     */
    private ClientInstruction[] processSendBatch(ServerInstruction inst){

        // Batches are ignored while the builder runs (mode 6).
        if (processData.getServerExecutionMode() == 6){
            return null;
        }

        // The first batch after a start or recovery fixes the baselines: the client timestamp of
        // that batch and the server time it arrived.
        if (processData.getCandidateInitTimeStamp()==0L){
            processData.setCandidateInitTimeStamp(inst.getTimestamp());
            processData.setServerInitTimeStamp(System.currentTimeMillis());
        }

        long serverTime = System.currentTimeMillis();
        // Since && binds tighter than ||, modes other than 1 and 2 always pass. In modes 1 and 2,
        // the current client/server offset must stay within the allowed difference of the baseline
        // offset. Example: baseline offset |1000 − 400| = 600 and now |5000 − 4350| = 650 differ
        // by 50, which passes when 50 is allowed.
        if ( processData.getServerExecutionMode()!=1 && 
        		processData.getServerExecutionMode()!=2 ||

            Math.abs(Math.abs(processData.getServerInitTimeStamp() - 
                    processData.getCandidateInitTimeStamp()) - 
                    Math.abs(serverTime - inst.getTimestamp())) <=

            serverPropertyData.getInstTimeDifferenceAllowed() ) {
            
            // On the first batch of a review session the loaded content cache can be released,
            // because the client has received its startup data by then.
            removeContentsCacheInReview();
            
            DataBundle dataBundle = new DataBundle();
            testStateProcess.processEvent(inst, dataBundle);

            // Pending status messages are sent after the batch is processed, before the reply
            // returns.
            alertProcess.sendStatusMsg();
            return dataBundle.getInstruction();
        }
        // A failed drift check logs event "97" and ends the test with the fixed substatus for an
        // incorrect workstation time.
        substatusOnBeanTimeout = "Client Alter Timestamp";
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("Server initial time = ")
            .append(ServerUtility.formatTimestamp(processData.getServerInitTimeStamp(),
                processData.getTimeZone(), processData.getLocale()))
            .append("\nCandidate initial time = ")
            .append(ServerUtility.formatTimestamp(processData.getCandidateInitTimeStamp(),
                processData.getTimeZone(), processData.getLocale()))
            .append("\nServer current time = ")
            .append(ServerUtility.formatTimestamp(serverTime, 
                processData.getTimeZone(), processData.getLocale()))
            .append("\nCandidate current time = ")
            .append(ServerUtility.formatTimestamp(inst.getTimestamp(),
                processData.getTimeZone(), processData.getLocale()));
        Log.debug("{}", buffer.toString());
        eventLogProcess.addEventLog("97", "The candidate time has been altered");
        ShutdownException sde = new ShutdownException(
            "Client station's date/time is set incorrectly");
        sde.setSubstatus(CLIENT_STATION_DATETIME_INCORRECT);
        throw sde;
    }

    private void removeContentsCacheInReview(){
        // Acts only on the first batch of a Legacy review session whose package is not loaded. The
        // content is purged only if its load timestamp still equals the one this session recorded;
        // a null timestamp means it is already gone. removeAll calls this again, which covers
        // sessions that never sent a batch.
        if (getProcessData().getPackageAdminData().getPkgStructure().equals("Legacy") && 
        		isFirstSendBatch && getProcessData().getIbtParam().isReviewLaunch() &&
        		!getCacheAccess().isPackageLoaded(processData.getPackageId())){
        	Long timestamp = CacheServiceHandler.getDataManager().getContentsLoadTimestamp(processData.getPackageId());
        	
        	if (timestamp != null && timestamp == contentsLoaded){
        		CacheServiceHandler.getDataManager().purgeContent(processData.getPackageId());
        		Log.info("Contents cache [{}] is removed in review mode", processData.getPackageId());
        	}else if (timestamp == null){
        		Log.info("Contents cache [{}] is already unloaded", processData.getPackageId());
        	}else{
        		Log.info("Contents cache [{}] is being used from a different review session; contents loaded = {}, session = {}", 
        		    new Object[]{processData.getPackageId(), new Timestamp(timestamp), new Timestamp(contentsLoaded)});
        	}
        	isFirstSendBatch = false;
        }
    }

    /**
     * Method to get the next component from the server side.
     *
     * @param testSetId testSetId from the workstation.
     * @param dsIndex sectionIndex (aka DS) from the workstation.
     *
     * @return array of instructions to be sent to the workstation.
     */
    public ClientInstruction[] processGetNextComponent(String testSetId, int dsIndex){
        throw new CandidateProcessException("CMP.processGetNextComponent() is not implemented for non-MST");
    }
    /*
     *  Client failed
     */
    private void processClientFailed(ServerInstruction inst){
    	// A client failure suppresses the interrupted alert except in launch modes 5 and 6, and
    	// records status 33 with a substatus built from the ClientFailed details.
    	Log.error("Client Failed: {}", inst);

        if ( testAptData!=null && testAptData.getLaunchMode()!=5 && testAptData.getLaunchMode()!=6){
            isSendISERInterruptedEvent = false;   
        }
    	registrationProcess.setStatus(33, 
    			ServerUtility.buildClientFailedSubstatus((ClientFailed)inst));
        return;
    }

    private void processExitOnConfirmation(){
        // The interrupted alert is suppressed, and status 31 is recorded with substatus "Exit On
        // Confirmation".
        isSendISERInterruptedEvent = false;
        registrationProcess.setStatus(31, "Exit On Confirmation");
        return;
    }
    
    /*
     *  Test completed
     */
    private void processTestCompleted(ServerInstruction inst){
        // The completed flag is set before the event is processed, so a removeAll triggered later
        // skips the down-event logging and the status override.
        processData.setTestCompleted(true);
        DataBundle dataBundle = new DataBundle();
        testStateProcess.processEvent(inst, dataBundle);
        // Status 500 is recorded only after the TestStateProcess has handled the completion event.
        registrationProcess.setStatus(500, "");
    }

    private boolean isGPOPackage(String pkgType){
        
        Log.debug("isGPOPackage pkgType = {}", pkgType);
        // Matches "GPOPAID" or "GPOFREE" without regard to case; any other value, including null,
        // gives false.
        boolean gpoPackage = false;
        if ("GPOPAID".equalsIgnoreCase(pkgType) || 
            "GPOFREE".equalsIgnoreCase(pkgType)){
            gpoPackage = true;
        }
        Log.info("isGPOPackage pkgType = {}, gpoPackage = {}", pkgType, gpoPackage);
        return gpoPackage;
    }
    
    private ClientInstruction[] processGetCandidateManager(){

        // The state is built here, and mode 5 is recorded, which later makes removeAll skip the
        // status update and the candidate-ended notice. The reply wraps this object in a
        // CandidateProcess.
        buildTestState();

        processData.setServerExecutionMode(5);

        result1Access = ServerUtility.getResult1AccessTestSession();

        ClientInstruction outInst[] = new ClientInstruction[1];
        outInst[0] = new CandidateProcess(this);

        return outInst;
    }

    /*
     *  Test delivery
     */
    protected ClientInstruction[] processClientStarted(ServerInstruction inst){

        // The workstation clock must be within the allowed difference of the server clock in the
        // candidate's time zone. Example: an allowance of 300000 ms rejects a client that is
        // 400000 ms behind, and the test is shut down.
        Calendar date = Calendar.getInstance(processData.getTimeZone(), processData.getLocale());
        if ( Math.abs(date.getTimeInMillis() - inst.getTimestamp()) > 
                serverPropertyData.getWorkstationTimeDifferenceAllowed()) {
        	substatusOnBeanTimeout = "Incorrect Workstation Timestamp";
            StringBuffer buffer = new StringBuffer(256);
            buffer.append("Client workstation date/time is set incorrectly")
                .append("\nServer time = ")
                .append(ServerUtility.formatTimestamp(date.getTimeInMillis(),
                    processData.getTimeZone(), processData.getLocale()))
                .append("\nCandidate time = ")
                .append(ServerUtility.formatTimestamp(inst.getTimestamp(),
                    processData.getTimeZone(), processData.getLocale()))
                .append("\nAllowed time diff = ")
                .append(serverPropertyData.getWorkstationTimeDifferenceAllowed());
            Log.debug(buffer.toString());
            throw new ShutdownException("Station's date/time is set incorrectly");
        }

        // Review content is loaded before the startup instruction is built, because the dependency
        // checksum below is computed from that cache.
        loadComponentCacheReviewLaunch();
        
        String digitalSignature=((ClientStarted)inst).getDigitalSignature();

        HashMap<String, String> unknowdDigitalSignatureVals=((ClientStarted)inst).getUnknownDigitalSignatureVals();

        // Update test status to client started
        testAptData.setStatusCode(StatusBroker.STATUS_CODE_TEST_RUNNING);
        testAptData.setSubStatus("Client Started");
        testAptData.setInstanceName(ServerProperties.getServerId());
        testAptData.setDigitalSignature(digitalSignature);
        testAptData.setUnknownDigitalSignatureVals(unknowdDigitalSignatureVals);
        String ipAddress=((ClientStarted)inst).getIpAddress();
        Log.info("processClientStarted, ipAddress = {}", ipAddress);
        testAptData.setTestCenterSeatCode(ipAddress);
        testAptData = result1Access.createOrUpdateAppointment(testAptData, 3);

        PackageAdminData pkgAdminData = getProcessData().getPackageAdminData();
        try{
            // Check if TestState object exists.  If not, build a new one.
            if (!processData.isRecovery() && processData.getTestStateExtension()==null){
                buildTestState();
                if (pkgAdminData.getPkgStructure().equals("MST")){
                    for (String testSetId : testAptData.getTestSetIdList()){
                        SessionData sessionData = processData.getPackageData().getFirstSessionData();
                        testAptData.addFormCode(testSetId,
                                sessionData.getMSTFormCode(testSetId));
                    }
                }else{
                    for (String testSetId : testAptData.getTestSetIdList()){
                        FormData formData = getCacheAccess().getForm(processData.getPackageId(), testSetId, 
                            processData.getItemTableList(testSetId));
                        if (formData != null){
                            String formCode = formData.getForm();
                            if (processData.getCombAssignData(testSetId) != null){
                                formCode = formCode + "." + processData.getCombAssignData(testSetId).getCombId();
                            }
                            testAptData.addFormCode(testSetId, formCode);
                        }else{
                            testAptData.addFormCode(testSetId, "NA");
                        }
                    }
                }
                testAptData = result1Access.createOrUpdateAppointment(testAptData, 3);
            }

            // The eSKM sessions are created on the first client start only. Each score
            // configuration version is recorded as "admin.version; release.format" unless versions
            // were already stored.
            if (pkgAdminData.getPkgStructure().equals("Legacy") && 
                    pkgAdminData.getScoreModule().equals("eSKM") && 
                    scoreSessionMap.size()==0){
                initializeESKM();
                
                for (String testSetId : scoreSessionMap.keySet()){
                    if (!getIbtStartParameter().isReviewLaunch()){
                        itemScoringMap.put(testSetId, 
                            new ItemScoreESKMImpl(scoreSessionMap.get(testSetId)));
                        Log.info("  ItemScoreESKMImpl module is created, {}", testSetId);
                    }else{
                        itemScoringMap.put(testSetId, new ItemScoreLocalImpl());
                        Log.info("  ItemScoreLocalImpl module is created, {}", testSetId);
                    }
                }

                if (testAptData.getScoreConfigVersionMap().size()==0){
                    for (String testSetId : scoreSessionMap.keySet()){
                        FieldScoringTestInfo scInfo = scoreSessionMap.get(testSetId).getTestInfo();
                        testAptData.addScoreConfigVersion(testSetId, 
                            scInfo.getAdminCode() + "." + scInfo.getAdminScoringVersion() + 
                            "; " + scInfo.getESKMReleaseVersion() + "." + scInfo.getFormatVersion());
                    }
                    testAptData = result1Access.createOrUpdateAppointment(testAptData, 3);
                }
            }

            // Test state
            TestStateExtension testState = 
                (TestStateExtension)ReflectionUtil.clone(processData.getTestStateExtension());
            testState.getTestState().initialize();
        
            // Linear delivery states that expect AIDI data get the program's cached copy, when one
            // exists.
            if (pkgAdminData.getDeliveryMethod().equals("Linear")
            	&& testState.isSetAIDIData()) {
                AIDIData aidiData = getCacheAccess().getAIDIData(pkgAdminData.getProgramSystemCode());
                if (aidiData != null){
                    testState.setAIDIData(aidiData);
                }
            }
            
            testState.getTestState().setServerTestStartTime(testAptData.getTestStartDate().getTime());

            // If it is recovery, need to update the test state with the latest test state
            if(processData.isRecovery()){
                initializeTestStateRecovery(testState);

                // Some buttons might be added during the recovery
                resetTestStateUI(processData.getTestStateExtension());
                
                processData.removeCacheCompSection();
                processData.removeCacheCompItem();

                // Need to print out the instructions in StartItem
                TestState tso = testState.getTestState();
                Item item = tso.getStartItem();
                StringBuilder sb = new StringBuilder();
                for(int i=0; i<item.getNumberOfInstructions(); i++){
                    ClientInstruction clientInst = item.getInstruction(i+1);
                    sb.append( clientInst.toString() );                    
                }
                Log.info("Candidate Id = {}, TSO instruction index = {}.{}, StartItem:\n{}",
                        new Object[] {processData.getCandidateId(), tso.getCurrentItemIndex(),
                        tso.getCurrentInstructionIndex(), sb.toString() });
            }else{
                // A fresh start stores the built state as a type 1 record before anything is sent.
                persistTestState(1);
            }

            // withSession case
            SessionData sessionData = processData.getPackageData().getFirstSessionData();
            SecretKey secretKey = null;
            if (isNewSession()){
                processGetNextComponent(sessionData.getNextTestSetData().getCompId(), 0); // Build the test state for the current session
            }

            processUtilities.setDataForTestState(testState.getTestState());

            // Generate startup instruction
            if (!getProcessData().getIbtParam().isUnifyClient()) {
                String keyPassword; 
                try{
                    keyPassword = getCacheAccess().getKeyPassword(processData.getPackageId());
                }catch(PackageNotLoadedException e){
                    Log.info("Package is not loaded, load the package string from "+
                        "CandidateManagerProcess");
                    keyPassword = pkgAdminData.getKeyPassword();
                }
                secretKey = EncryptionHelper.generateSecretKey(keyPassword);
                Log.info("string is set");
            }
            Startup startupInst = new Startup(testState.getTestState(), secretKey);
            
            startupInst.setInputTextLocale(sessionData.getInputTextLocale());
        
            // Send all the components to the client
            ArrayList<DependencyData> cacheDataList = processData.getClientCacheList();       
            // start while resume for review launch
            if (getProcessData().getIbtParam().isReviewLaunch()){
            	for (DependencyData depData : cacheDataList){
            		depData.setItemIndex(1);	
            		depData.setInstIndex(0);
                    depData.setSectionNum(1);
            	}
            }
            // end while resume for review launch
            CacheStartupData cacheData = new CacheStartupData(
                processData.getPackageId(), 
                cacheDataList,
                CacheServiceHandler.getDataManager().generateMd5Checksum(processData.getPackageId(), cacheDataList));
            startupInst.setCacheData(cacheData);
            Log.info("Candidate Id = {}, total component size = {}",
                processData.getCandidateId(), cacheData.getTotalSize());

            // Set client save delta flag and batch sequence
            startupInst.setNumBatchSaved((int)(1.5 * serverPropertyData.getNumHeartbeatWriteDB()));
            // A recovered session continues batch numbering after the last batch seen; 0 means no
            // batch was seen and the client keeps its default.
            if (testStateProcess.getLastBatchSeq() != 0){
                startupInst.setBatchStartSeq(testStateProcess.getLastBatchSeq() + 1);
            }
            
            // Program tokens
            if (programTokens != null){
                startupInst.setProgramTokens(programTokens);
                Log.info("Program tokens are set {} in recovery. CandidateId = {}", 
                    programTokens.keySet(), testAptData.getCandidateId());
            }else if (testAptData.getSubProgramCode() != null){
                ClientExternalData cxData = ClientExternalCache.getInstance().
                	getClientExternalData(pkgAdminData.getProgramSystemCode());
                if (cxData != null){
                	final Map<String, String> tokens = cxData.getData(testAptData.getSubProgramCode());
                	if (tokens != null){
                		startupInst.setProgramTokens(tokens);
                        programTokens = tokens;
                		Log.info("Program tokens are set {}. CandidateId = {}", 
                				tokens.keySet(), testAptData.getCandidateId());
                	}else{
                		Log.info("Program tokens is not applicable for the subProgramCode = "+
                			"{}. CandidateId = {}, data = {}", 
                			testAptData.getSubProgramCode(), testAptData.getCandidateId(), cxData);
                	}
                }else{
                	Log.info("Program tokens is not applicable for the programCode = {}"+
                		". CandidateId = {}", pkgAdminData.getProgramSystemCode(), 
                		testAptData.getCandidateId());
                }
            }else{
            	Log.info("subProgramCode is null. CandidateId = {}",
                    testAptData.getCandidateId());
            }
            startupInst.setPkgType( processData.getPackageAdminData().getPkgType());
            ClientInstruction[] outInst = new ClientInstruction[1];
            outInst[0] = startupInst;

            // The session delivery component posts its initial SKM event after the startup reply
            // is assembled.
            if (currDeliveryComp instanceof SessionDelivery){
                ((SessionDelivery)currDeliveryComp).postInitialSKMEvent();
            }
            
            // update test info
            if (!processData.isRecovery()) {
            	updateTestInfo("Initial Direction Screens");
            }           

            return outInst;
        }catch(ShutdownException e){
            throw e;
        }catch(Exception e){
        	Log.error("{}", processData.getCandidateId() + ": Error to process client start", e);
            throw new CandidateProcessException("CMP.processClientStarted()", e);
        }
    }

    /*
     * Build the test state based on the parameters from TestSetId and PackageId
     */
    protected void buildTestState() {
        // Builds and finalizes the test state from the registration data and optional pre-built
        // form lists. It then creates the TestStateProcess and the first session's delivery
        // component, and restores any registration data that was swapped out.
        Log.debug("Starting to build the Test State object ......");
        RegData regDataReserved = null;
        // In launch mode 1, the build uses a copy of the registration data stripped of ADA
        // parameters, with a matching ADA process. The original data and ADA process are restored
        // at the end.
        if (testAptData.getLaunchMode() == 1) {
            regDataReserved = getRegistrationProcess().getRegistrationData();
            Log.info("Calling stripADAParameters method before setting in buildTestState for {}-{}",
                regDataReserved.getRegistrationSystemId(), regDataReserved.getAppointmentId());
            RegData regDataTemp = ServerUtility.stripADAParameters(regDataReserved);
            if (regDataTemp != null) {
                getRegistrationProcess().setRegistrationData(regDataTemp);
                adaProcess = new ADAProcess(this, regDataTemp.isAdaCandidate());
            }
        }
        
        processData.initializeTestState(registrationProcess.getRegistrationData());
        // If the pre-built object mode is INFO or the candidate is ADA, the ITB list is taken from pre-built objects
        if ((processData.getPackageAdminData().getPreBuiltObjectMode().equals("INFO") || 
        		//added for ADA
        		getADAProcess().isADACandidate()
            ) && processData.getPackageAdminData().getPkgStructure().equals("Legacy")){
            try{
                List<PreBuildObjectData> objectList = new ArrayList<PreBuildObjectData>();
                
                // Find object by prebuiltObjId or prebuiltObjFormCode first
                Set<String> testSetIdSet = new HashSet<String>();
                for (TestSetParam testSetParam : processData.getIbtParam().getTestSetParamList()){
                    PreBuildObjectData pbo = null;
                    if (testSetParam.getPrebuiltObjId() > 0){
                        pbo = getCacheAccess().getPreBuildObject(processData.getPackageId(),
                            testSetParam.getTestSetId(), testSetParam.getPrebuiltObjId(),
                            ServerProperties.getServerId());
                    }else if (testSetParam.getPrebuiltObjFormCode() != null){
                        pbo = getCacheAccess().getPreBuildObject(processData.getPackageId(),
                            testSetParam.getTestSetId(), testSetParam.getPrebuiltObjFormCode(),
                            ServerProperties.getServerId());
                    }
                    if (pbo != null){
                        objectList.add(pbo);
                    }
                    testSetIdSet.add(testSetParam.getTestSetId());
                }
                // Find object using excluded form code or administation code
                long adminDate = System.currentTimeMillis();
                RegData regData = getRegistrationProcess().getRegistrationData();
                if (regData!=null && regData.getAdminDate()!=null){
                    adminDate = regData.getAdminDate().getTimeInMillis();
                }
                ExtraRegData extraRegData = getRegistrationProcess().getExtraRegistrationData();             
                // Form codes passed in the extra registration parameters
                Map<String, String> formMap = new HashMap<String, String>();
                // Extra parameters are ";"-separated entries. An entry starting "FormCode"
                // carries, after its first ",", a list like "TS1.F01|TS2.F02", which maps TS1 to
                // F01 and TS2 to F02, split at each item's first ".".
                if (extraRegData instanceof ATSExtraRegData) {
                    ATSExtraRegData atsExtraRegData = (ATSExtraRegData)extraRegData;
                    String params = atsExtraRegData.getExtraParameters();
                    if (params!=null){
                        for (String entry : params.split(";")){
                            if (entry.startsWith("FormCode")) {
                                String forms = entry.substring(entry.indexOf(",")+1).trim(); // TestSetId.FormCode|TestSetId.FormCode
                                for (String s : forms.split("\\|")){
                                    int index = s.indexOf(".");
                                    formMap.put(s.substring(0, index), s.substring(index+1));
                                }
                            }
                        }
                    }
                }
                
                for (String testSetId : testAptData.getTestSetIdList()){
                    if (!testSetIdSet.contains(testSetId)){
                        PreBuildObjectData pbo;
                        if (formMap.containsKey(testSetId)){
                            String formCode = formMap.get(testSetId);
                            pbo = getCacheAccess().getPreBuildObject(processData.getPackageId(),
                                    testSetId, formCode, ServerProperties.getServerId());
                        }else{
                            // Without a form code, an object is chosen by delivery group, admin
                            // code, admin date (the registration date or now) and the exclude
                            // forms sorted for the first 6 characters of the test set id.
                            pbo = getCacheAccess().getPreBuildObject(processData.getPackageId(),
                                testSetId, processData.getIbtParam().getDeliveryGroupId(), 
                                processData.getIbtParam().getAdminCode(), 
                                adminDate, processData.getIbtParam().getSortedExcludeForms(
                                testSetId.substring(0, 6)),
                                ServerProperties.getServerId());
                        }
                        if (pbo != null){
                            objectList.add(pbo);
                        }
                    }
                }
                
                // The objects are used only if there is exactly one per appointment test set.
                // Otherwise the test is shut down when exclude forms or multiple meta forms are
                // involved; in other cases the failure is only logged and the builder picks the
                // forms itself.
                if(objectList.size()!=0 && objectList.size() == testAptData.getTestSetIdList().size()){
                    for (PreBuildObjectData pbo : objectList){
                        testAptData.addPrebuiltObjectId(pbo.getTestSetId(), pbo.getObjectId());
                        testAptData.addDeliveryTemplateId(pbo.getTestSetId(), pbo.getBaseFormTemplate());
                        
                        // Set the testConfigInfo in the testAppointmentData
                        if (pbo.getTestConfigInfo() != null){
                            testAptData.addTestConfigInfo(pbo.getTestSetId(), pbo.getTestConfigInfo());
                        }
                        processData.setItemTableList(pbo.getTestSetId(), pbo.getItemTableIdList());

                        // For program system code "NOT", a combination is assigned per form when
                        // the cache has one.
                        if (processData.getPackageAdminData().getProgramSystemCode().equals("NOT")){
                            CombAssignData combAssignData = getCacheAccess().selectCombAssignData(
                                processData.getPackageId(), pbo.getTestSetId(), pbo.getShortForm());
                            if (combAssignData != null){
                                processData.addCombAssignData(pbo.getTestSetId(), combAssignData);
                            }else{
                                Log.info("Form/combination not found. testSetId = {}, formCode = {}",
                                    pbo.getTestSetId(), pbo.getShortForm());
                            }
                        }
                    }
                    Log.debug("Construct TestState using ITB list from pre-built object Id = {}",
                        testAptData.getPrebuiltObjectIdString());
                }else{
                    if (!processData.getIbtParam().isExcludeFormEmpty() || 
                        processData.getPackageAdminData().isMultipleMetaForms()){

                        // Only throw exception if Excludeforms or multiple meta form
                        Log.debug("Unable to select a valid form to delivery!");
                        throw new ShutdownException(testAptData.getCandidateId()+": Unable to select a valid form to delivery!");
                    }else{
                        Log.error("Unable to use ITB list from pre-built object = null");
                    }
                }
            }catch(ShutdownException e){
                throw e;
            }catch(Exception e){
                Log.error("Unable to use ITB list from pre-built object", e);
            }
        }
        baseFormTemplateMap = testAptData.getDeliveryTemplateIdMap();

        // The package's built marker is reset before a fresh builder is loaded, so the builder
        // starts again instead of reusing an earlier build.
        processData.getPackageData().resetTestStateBuilt();
        
        currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
            ServerUtility.getCompClassName(processData.getPackageData(), "BUILDER"));
            

        currBuilderComp.compInitialization(null, this, processData.getPackageData());

        ((PackageBuilder)currBuilderComp).buildTestState(
            processData.getTestStateExtension(),
            processData.getProcessCacheList(), processData.getItemParamList());

        processData.finalizeCacheList();
        SecretKey key = null;
        try {
            // The cache encryption key comes from the server's encryption password; a failure
            // stops the build.
            key = EncryptionHelper.generateSecretKey(ServerUtility.getEncryptionPassword());
        } catch (Exception e) {
            throw new CandidateProcessException("Failed to generate key for cache encryption",e);
        }
        processData.getTestState().setCacheEncryptionPassword(key);

        // The pointer is reset to item 1, instruction 1 before finalizing, and the process data is
        // initialized only after the state is finalized.
        processData.getTestState().moveStatePointer(1,1);
        processData.finalizeTestState();       
        processData.initialize();

        testStateProcess = new TestStateProcess(this, processData.getTestState());
        SessionData sessionData = processData.getPackageData().getFirstSessionData();
        sessionData.setSessionId(processData.getIbtParam().getSessionId());
        currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
            ServerUtility.getCompClassName(sessionData, "DELIVERY"));
        currDeliveryComp.compInitialization(null, this, sessionData);

        if(regDataReserved!=null) {
        	getRegistrationProcess().setRegistrationData(regDataReserved);
        	adaProcess = new ADAProcess(this, regDataReserved.isAdaCandidate());
        }
        Log.debug("Completed to build the Test State object");
    }

    /*
     * Generate the result
     */
    public XMLGenerationProcess getXMLGenerationProcess(){
        // The XML process is transient and created on first use, both here and in getResultWriter.
        if (xmlProcess==null){
            xmlProcess = new XMLGenerationProcess(this);
        }
        return xmlProcess;
    }

    @Override
    public ProcessData getProcessData(){
        return processData;
    }

    @Override
    public CandidateProcessUtilities getProcessUtilities(){
        return processUtilities;
    }

    @Override
    public ComponentOverrideProcess getComponentOverride(){
        return componentOverrideProcess;
    }

    @Override
    public EventLogProcess getEventLog(){
        return eventLogProcess;
    }

    @Override
    public CompIF getCurrentBuilderComponent(){
        return currBuilderComp;
    }

    @Override
    public void setCurrentBuilderComponent(CompIF comp){
        currBuilderComp = comp;
    }

    @Override
    public CompIF getCurrentDeliveryComponent(){
        return currDeliveryComp;
    }

    @Override
    public void setCurrentDeliveryComponent(CompIF comp){
        currDeliveryComp = comp;
    }

    @Override
    public Result1AccessTestSessionIF getResult1Access(){
        return result1Access;
    }

    public void setResult1Access(Result1AccessTestSessionIF result1Access){
        this.result1Access = result1Access;
    }

    @Override
    public ResultWriterIF getResultWriter(){
        if (xmlProcess==null){
            xmlProcess = new XMLGenerationProcess(this);
        }
        return xmlProcess.getResultWriter();
    }
   
    @Override
    public IbtStartParameters getIbtStartParameter() {
        return processData.getIbtParam();
    }

    @Override
    public RegistrationProcess getRegistrationProcess(){
        return registrationProcess;
    }

    public void setRegistrationProcess(RegistrationProcess registrationProcess) {
        this.registrationProcess = registrationProcess;
    }

    @Override
    public InxclusionIF getInxclusion(){
        return inxclusion;
    }

    @Override
    public ADAProcess getADAProcess(){
        return adaProcess;
    }

    @Override
    public boolean isWriteResultToXML(){
        // XML result generation is execution mode 3.
        return processData.getServerExecutionMode() == 3;
    }

    @Override
    public ItemScoreIF getItemScoring(String testSetId){
    	// Container type 2 always uses the "APCJ" scorer and SKM packages the "SKM" scorer; all
    	// others look up by test set id. A missing entry returns null.
    	if(ServerProperties.getContainerType() == 2){
    		return itemScoringMap.get("APCJ");
    	}else if (processData.getPackageAdminData().getScoreModule().equals("SKM")){
            return itemScoringMap.get("SKM");
        }else{
            return itemScoringMap.get(testSetId);
        }
    }
    
    /**
     * Registers the "APCJ" local scorer for container type 2, or the "SKM" scorer built with the
     * start parameter's blocking data; eSKM scorers are added elsewhere.
     */
    public void setItemScoring(){
    	if(ServerProperties.getContainerType() == 2){
    		itemScoringMap.put("APCJ", new ItemScoreLocalImpl());
    	}else if (processData.getPackageAdminData().getScoreModule().equals("SKM")){
            itemScoringMap.put("SKM",
                    new ItemScoreSKMImpl(new ItemScoringImplIBT(processData.
                    getCMPStartParameter().getItemScoreBlockingData())));
        }

    }
        
    public void initializeESKM(){
        // Refresh path (existing sessions, not XML). Sets that are already scored are skipped. The
        // score configuration comes from the cache, else from file (container 3) or the database
        // (container 1); a missing one ends the test. A package that is not loaded also ends it,
        // except in review, where the database is read.
        if (!isWriteResultToXML() && scoreSessionMap.size()>0){
            ServerUtility.printMemoryInfo("SESSION MEMORY: refresh eSKM session", false);
            for (String testSetId : scoreSessionMap.keySet()){
                if (getProcessData().getTestScore(testSetId) != null){
                    Log.info("initializeESKM(): eSKM session is NOT needed. "+
                                    "The test score is already completed! {}", testSetId);
                    continue;
                }
                
                ScoreConfig scoreConfig = null;
                try{
                    ScoreConfigData scoreConfigData = ServerUtility.getCacheAccess().
                        getScoreConfigData(getProcessData().getPackageId(), testSetId,
                            testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));
                    if (scoreConfigData != null){
                        scoreConfig = scoreConfigData.getScoreConfig();
                    }else if (ServerProperties.getContainerType()==3){
                        scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(
                                getProcessData().getPackageId(), testSetId,
                                testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));
                    }else if (ServerProperties.getContainerType()==1){
                        // Read the ScoreConfig from database
                        Log.info("initializeESKM(): package {} is loaded, but the ScoreConfig {} is not loaded. "+
                            "The ScoreConfig is read from database", getProcessData().getPackageId(), 
                            testAptData.getScoreConfigVersion(testSetId));
                        scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
                            getProcessData().getPackageId(), testSetId, testAptData.getAdminCode(), 
                            testAptData.getScoreConfigVersion(testSetId), testAptData.getScoreConfigFormatVersion(testSetId));                    
                    }
                    if (scoreConfig == null){
                        throw new ShutdownException("Error to retrieve ScoreConfig data");
                    }
                }catch(PackageNotLoadedException e){
                    if (!getProcessData().getIbtParam().isReviewLaunch()){
                        throw new ShutdownException("Error to reset ScoreConfig data", e);
                    }else{
                        scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
                            getProcessData().getPackageId(), testSetId, testAptData.getAdminCode(), 
                            testAptData.getScoreConfigVersion(testSetId), testAptData.getScoreConfigFormatVersion(testSetId));
                    }
                }
                // Each remaining session is refreshed with the configuration found, keeping the
                // session itself.
                scoreSessionMap.get(testSetId).refreshScoreConfig(scoreConfig);
            }
        }else{
            // Start path: with recorded versions, each set's configuration session comes from S3
            // on serverless containers, else from the cache with a file or database fallback. A
            // package that is not loaded falls back to the database only for container type 1.
            // Without versions, the session is looked up by admin code. A missing session stops
            // the test.
            ServerUtility.printMemoryInfo("SESSION MEMORY: initialize eSKM session", false);
            if (testAptData.getScoreConfigVersionMap()!=null &&
                    testAptData.getScoreConfigVersionMap().size() > 0){
                for (String testSetId : testAptData.getScoreConfigVersionMap().keySet()){
                    
                    LinearScoreConfigSession scSession = null;
                    if (ServerProperties.isServerlessContainer()) {
                        final ScoreConfig scoreConfig = getScoreConfigFromS3(
                            processData.getPackageAdminData(), testSetId, testAptData);
                        if (scoreConfig != null) {
                            scSession = (LinearScoreConfigSession)ScoreConfigSessionManager
                                .getScoreConfigSession(scoreConfig);
                        }
                    } else {
                        try {
                            scSession = (LinearScoreConfigSession)getCacheAccess().getScoreConfigSession(
                                getProcessData().getPackageId(), testSetId, testAptData.getAdminCode(),
                                testAptData.getScoreConfigVersion(testSetId));
                            if (scSession == null) {
                                ScoreConfig scoreConfig;
                                if (ServerProperties.getContainerType()==3) {
                                    scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(
                                            getProcessData().getPackageId(), testSetId,
                                            testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));
                                }
                                else {
                                    Log.info("initializeESKM(): package {} is loaded, but the ScoreConfig {} is not loaded. "+
                                        "The ScoreConfig is read from database", getProcessData().getPackageId(),
                                        testAptData.getScoreConfigVersion(testSetId));
                                    scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
                                        getProcessData().getPackageId(), testSetId, testAptData.getAdminCode(),
                                        testAptData.getScoreConfigVersion(testSetId), testAptData.getScoreConfigFormatVersion(testSetId));
                                }
                                if (scoreConfig != null){
                                    scSession = (LinearScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
                                }
                            }
                        } catch (PackageNotLoadedException e) {
                            Log.info("initializeESKM()", e);
                            if (ServerProperties.getContainerType() == 1){
                                // Read the ScoreConfig from database
                                ScoreConfig scoreConfig = ServerUtility.getResult1AccessUtilities().
                                    getScoreConfig(getProcessData().getPackageId(), testSetId,
                                    testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId),
                                    testAptData.getScoreConfigFormatVersion(testSetId));

                                scSession = (LinearScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
                                Log.info("ScoreConfig is read from database");
                            }
                            else {
                                throw e;
                            }
                        }
                    }
                    if (scSession==null){
                        throw new CandidateProcessException(getProcessData().getCandidateId() + 
                            ": can't retrieve ScoreConfig with package = " +
                            getProcessData().getPackageId() + ", score = " +
                            testAptData.getScoreConfigVersion(testSetId));
                    }

                    // Each new session is started with the set's form code and the candidate id
                    // and replaces any earlier entry for that set.
                    LinearScoreSession scoreSession = 
                        scSession.startSession(testAptData.getFormCode(testSetId), testAptData.getCandidateId());
                    scoreSessionMap.put(testSetId, scoreSession);
                }
            }else{
                for (String testSetId : testAptData.getTestSetIdList()){
                    LinearScoreConfigSession scSession;
                    try {
                        scSession = (LinearScoreConfigSession)getCacheAccess().getScoreConfigSession(
                            getProcessData().getPackageId(), testSetId, testAptData.getAdminCode());
                        if (scSession == null) {
                            throw new CandidateProcessException(getProcessData().getCandidateId() + 
                                ": can't retrieve ScoreConfig with package = " +
                                getProcessData().getPackageId() + ", admin = " +  testAptData.getAdminCode());
                        }
                    } catch (PackageNotLoadedException e) {
                        // Read the ScoreConfig from database
                        ScoreConfig scoreConfig = ServerUtility.getResult1AccessUtilities().
                            getScoreConfig(getProcessData().getPackageId(), testSetId,
                            testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId),
                            testAptData.getScoreConfigFormatVersion(testSetId));
                        scSession = (LinearScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
                        Log.info("ScoreConfig is read from database");
                    }
                    LinearScoreSession scoreSession = 
                        scSession.startSession(testAptData.getFormCode(testSetId), testAptData.getCandidateId());
                    scoreSessionMap.put(testSetId, scoreSession);
                }                
            }
            // The "ECP" scorer is registered only on the start path; activation adds it again
            // after its own call.
            itemScoringMap.put("ECP", new ItemScoreESKMECPImpl());            
        }
        ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM session", false);
    }
    
    @Override
    public void scoreTest(String testSetId, ScoreSession scoreSession){
    	// A null session for a set that already has scores means scoring already happened, so the
    	// call returns without scoring.
    	if (scoreSession == null && getProcessData().getTestScore(testSetId) != null){
            Log.info("The test is already scored! {}", testSetId);
            return;
        }
        try {
        	if(testAptData.getLaunchMode()!=1 && ServerProperties.isServerlessContainer()
					&& System.getProperty("cp.upload.logs")!=null &&
					System.getProperty("ibt.cp.upload.logs").equals("true")) {
				Log.info("uploading CP logs for:" + testAptData.getCandidateId());
				Set<String> cpSet = new HashSet<String>();            
				ArrayList<InstanceRecordData> instanceDataList = result1Access.getInstanceData(testAptData.getCandidateId(),
	            testAptData.getRegistrationSystemId());
	            for (InstanceRecordData data : instanceDataList){
	                if (data.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING){
	                	cpSet.add(data.getInstanceName());
	                }
	            }

	            // The upload expiry is 10 days ahead: 3600 × 24 × 1000 × 10 = 864,000,000 ms.
	            final long expTime = System.currentTimeMillis() + (3600L * 24 * 1000 * 10);
	        	for (String cpId : cpSet) {
	        		ServerUtility.requestCPLogUpload(cpId, expTime);
	        	}
        	}
        } catch (Throwable e ) {
			Log.error("Error creating xbt upload log", e);
		}
    	try{
    		ServerUtility.printMemoryInfo("SESSION MEMORY: start eSKM score test "+testSetId, false);
    		// In XML mode the calculated scores are compared with the stored field scores. If none
    		// are stored, the calculated scores are adopted, and validation runs stop. Stored
    		// scores that differ trigger a mismatch alert and a FieldScoringException, which ends
    		// as a ShutdownException.
    		List<FieldTestScore> testScores = scoreSession.calculateTestScores();
    		if (testScores != null){
    			Log.debug("Test Level Scores {}:", testSetId);
    			for (FieldTestScore score : testScores){
    				Log.debug("Name = {}, ID = {}, value = {}", 
    					new Object[] {score.getScoreName(), score.getScoreId(), score.getScoreValue()});
    			}
    			if (isWriteResultToXML()){
    				if (!getProcessData().isXMLScoreMatchFieldScore(testSetId, testScores)){
    					String s = "XML scores do not match field scores:\n";
    					boolean isFieldScoreNull;
    					if (getProcessData().getTestScore(testSetId) != null){
    						isFieldScoreNull = false;
    						for (SKMScoreData score : getProcessData().getTestScore(testSetId)){
    							s = s + "Field score name = " + score.getScoreName() + ", ID = " + 
    								score.getScoreId() + ", value = " + score.getScoreValue() + ";\n";
    						}
    					}else{
    						isFieldScoreNull = true;
    						s = s + "Field score = null;\n";
    						Log.info("Field score = null, using the scores from XML generation");
    						getProcessData().setTestScores(testSetId, testScores);
    					}
    					for (FieldTestScore score : testScores){
    						s = s + "XML score name = " + score.getScoreName() + ", ID = " + 
    							score.getScoreId() + ", value = " + score.getScoreValue() + "\n";
    					}
    					Log.debug("{}", s);
    					
    					Set<String> cpSet = new HashSet<String>();
    					
    					// Log uploads are requested for every instance that reported a running
    					// status, except in launch mode 1, through cmpUtil when set, else on
    					// serverless containers only.
    					if (testAptData.getLaunchMode()!=1) {
	    					ArrayList<InstanceRecordData> instanceDataList = result1Access.getInstanceData(testAptData.getCandidateId(),
	    					    testAptData.getRegistrationSystemId());
	    					for (InstanceRecordData data : instanceDataList){
	    					    if (data.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING){
	    					        cpSet.add(data.getInstanceName());
	    					    }
	    					}
	    					//60*60*24*1000*10 -> 10 days
	    					final long expTime = (System.currentTimeMillis() + (3600L*24*1000*10));
	    					
	    					for (String cpId : cpSet){
	    					    // request the CP log uploads
                                if (getCmpUtil()!=null){
                                    getCmpUtil().requestCPLogUpload(cpId, expTime);
                                }else{
                                	try {
                                	if(ServerProperties.isServerlessContainer()) {
                                		ServerUtility.requestCPLogUpload(cpId, expTime);}
                                	}catch (Throwable e) {
            							Log.error("Error creating xbt upload log", e);
            						}
                                }
                            }	
    					}
    					if (getXMLGenerationProcess().isValidation() && isFieldScoreNull){
    						throw new CandidateProcessException(getProcessData().getCandidateId() + ": " + s);
    					}else if (!isFieldScoreNull){
    						PackageAdminData pkgAdminData = processData.getPackageAdminData();
    						ServerUtility.sendEmailAlertForScoreMismatch(testAptData.getCandidateId(),
    								testAptData.getRegistrationSystemId(),
    								pkgAdminData.getPkgId(),
    								testSetId, 
    								pkgAdminData.getProgramSystemCode(),
    								pkgAdminData.getTestCode(),
    								testAptData.getAdminCode(),
    								s,
    								cpSet
    						);
    						Log.error("XMLGeneration error: ScoreMismatch for appointnmentId={},regSysyId={},testCenterCode={}",
    								testAptData.getCandidateId(), testAptData.getRegistrationSystemId(), testAptData.getTestCenterCode());
    						throw new FieldScoringException(getProcessData().getCandidateId() + 
    								": There is scoring exception. Test session is not recoverable.");
    					}
    				}
    			}
    		}
    		// After scoring, the session is finished and removed from the map, so a later call
    		// takes the already-scored path. Scores are stored only outside XML mode.
    		scoreSession.finishDeliveringTest();
    		scoreSessionMap.remove(testSetId);

    		if (!isWriteResultToXML()){
    			getProcessData().setTestScores(testSetId, testScores);
    		}
    		ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM score test", false);
    	}catch(FieldScoringException e){
    		Log.error("{}: end of test score exception", getProcessData().getCandidateId(), e);
    		throw new ShutdownException( getProcessData().getCandidateId() + 
    				": There is scoring exception. Test session is not recoverable.");
    	}
    }
    
    @Override
    public ServerPropertyData getServerPropertyData(){
        return serverPropertyData;
    }

    @Override
    public TestStateProcess getTestStateProcess(){
        return testStateProcess;
    }

    public void setTestStateProcess(TestStateProcess testStateProcess){
        this.testStateProcess = testStateProcess;
    }

    @Override
    public AlertProcessIF getAlertProcess(){
    	return alertProcess;
    }

    @Override
    public CacheAccessIF getCacheAccess(){
        // While isLoadPackage is set, each call creates a new package-loader access object;
        // otherwise the shared cache access is returned.
        if (isLoadPackage){
            return new CacheAccessPackageLoaderImpl();
        }else{
            return ServerUtility.getCacheAccess();
        }
    }
    
    public boolean isNewSession(){
        return isNewSession;
    }
    
    @Override
    public DeliveryTemplateProcess getDeliveryTemplateProcess(String pkgId){
        return null;
    }

    @Override
    public Map<String, String> getBaseFormTemplateMap(){
        return baseFormTemplateMap;
    }

    @Override
    public void updateTestInfo(String event) {		
		// Status events are not written in XML mode, in review launches, or while deltas are
		// replayed.
		if (!isWriteResultToXML() && !processData.getIbtParam().isReviewLaunch() && !isProcessDeltaRecovery){
			Log.info("updateTestStatusEvent(): {}, event = {}", 
				       processData.getCandidateId(), event);
			getResult1Access().updateTestStatusEvent(processData.getCandidateId(), 
					          processData.getRegistrationSystemId(), event);	
		}		
	}
    
    public void setSendISERInterruptedEvent(boolean state){
        isSendISERInterruptedEvent = state;
    }
    
    public void setSubstatusOnBeanTimeout(String substatus){
        substatusOnBeanTimeout = substatus;
    }
    
    private void addTestDownEventLog(LogData logData){
        // Event type "98" becomes a WorkstationStatus, and any other type a ServerStatus. It is
        // stored as a one-instruction delta with the next delta sequence and the last batch
        // sequence, or 0 before a TestStateProcess exists.
        if (result1Access != null){
            ServerInstruction inst[] = new ServerInstruction[1];
            inst[0] = new ServerStatus(logData);
            if (logData.getEventType().equals("98")){
                inst[0] = new WorkstationStatus(logData);
            }
            int lastBatch = testStateProcess==null? 0 : testStateProcess.getLastBatchSeq();
            processUtilities.persistDelta(inst, processData.getNextDeltaSeq(), 
                lastBatch, false);
        }
    }
    
    @Override
    public void persistTestState(int type){
        // Nothing is stored in XML mode. Type 2 is stored only on container type 1, and only once
        // until initializeRecovery clears the flag; every other type is always stored.
        if (!isWriteResultToXML() && 
                (type!=2 || 
                    (serverPropertyData.getCMPContainerType()==1 && !processData.isUpdatedTestStatePersisted()) )){        
            // The examinee photo token is removed from the state before this object is serialized.
            processData.getTestState().removeItemToken(new ItemTokenKey("examinee_photo"));

            TestSessionData data = new TestSessionData(
                    processData.getCandidateId(),
                    processData.getRegistrationSystemId(),
                    type,
                    ServerUtility.getResult1AccessTestSession().getSessionRecordNextSeq(
                    processData.getCandidateId(),
                    processData.getRegistrationSystemId(), type)
                    );

            // The whole process object is serialized and compressed, and both sizes are stored
            // with the record under the next sequence for this type.
            byte uncompressedData[] = ServerUtility.convertObjectToByte(this);
            byte compressedData[] = ServerUtility.compressData(uncompressedData);
            data.setRecoveryData(compressedData, uncompressedData.length,
                    compressedData.length);
            result1Access.insertSessionRecordData(data);

            if (type==2){
                processData.setUpdatedTestStatePersisted(true);            
            }
            Log.info("The test state is persisted, candidateId = {}, type = {}", 
                processData.getCandidateId(), type);
        }
    }
    
    @Override
    public SKMScoreWrapper getSKMScore() {
    	return skmScore;
    }
    
    @Override
    public ScoreSession getESKMScoreSession(String testSetId){
        return scoreSessionMap.get(testSetId);
    }

    @Override
    public TestAppointmentData getTestAppointmentData(){
    	return testAptData;
    }
    
    @Override
    public void setTestAppointmentData(TestAppointmentData testAptData){
    	this.testAptData = testAptData;
    }
    
    @Override
    public void removeAll(String subStatus, String subStatusDetail){
        // Runs only once per activation (the removed flag) and only for test sessions. Remaining
        // deltas are written before anything else.
        if ( !processData.isObjectRemoved() && processData.isTestSession()){
            try{
            	TestAppointmentData appointmentData = result1Access.getAppointmentData(
            			processData.getCandidateId(), processData.getRegistrationSystemId(), false);
                if (testStateProcess != null){
                    testStateProcess.writeAllDelta();
                }
                
                LogData logData = null;
                // The event is not logged if the test is completed
                if (!processData.isTestCompleted() && !isWriteResultToXML()){
                    // The down event time is the server time shifted onto the client clock by the
                    // baseline offset, and never earlier than the last instruction. Example: now
                    // 10,000 with client/server baselines 2,000 and 3,000 gives 9,000, raised to
                    // 9,500 if the last instruction was at 9,500.
                    long currTime = System.currentTimeMillis();
                    if (processData.getCandidateInitTimeStamp() != 0L){
                        currTime += (processData.getCandidateInitTimeStamp() - 
                            processData.getServerInitTimeStamp());

                        // Use the largest timestamp if the event is rollback
                        currTime = Math.max(currTime, testStateProcess.getLastInstTimestamp());
                    }
                    logData = processUtilities.createDownLogData(currTime, 
                        "98", "Client workstation is down");
                    eventLogProcess.addEventLogQueue(logData);
                }
    
                // On container type 1, the updated state is stored once as a type 2 record.
                if (serverPropertyData.getCMPContainerType() == 1 && 
                	    result1Access != null && !isWriteResultToXML() && 
                	    processData.getTestState() != null){
					persistTestState(2);
				}

                // Clean up server-side components.
                if ( currDeliveryComp!=null && !(currDeliveryComp instanceof PackageDelivery) ){
                    ((CompDeliveryIF)currDeliveryComp).processEvent(
                        new DataBundle(new CleanComponent()));
                }
                
                if (!processData.isTestCompleted() && !isWriteResultToXML()){
                    addTestDownEventLog(logData);
                   
					// Mode 5 sessions skip the status update. Otherwise the substatus is the one
					// passed in, then the remembered one, then "Bean Timeout".
					if (processData.getServerExecutionMode() != 5){
	                    String updateSubStatus = "Bean Timeout";
	                    if (subStatus != null) {
	                    	updateSubStatus = subStatus;
	                    }else if( substatusOnBeanTimeout != null){
	                    	updateSubStatus = substatusOnBeanTimeout;
	                    }
	                    
	                    // An unwanted-process kill uses the configured status override unless it
	                    // is -1 or 33. An emergency stop uses 31. A configured non-restartable
	                    // substatus uses its mapped status, or 53 when none is mapped. Any other
	                    // case, including a kill without a usable override, goes to the
	                    // bean-timeout update with the current appointment status.
	                    int status = 33;
	                    if (subStatus != null &&
	                    		subStatus.equalsIgnoreCase( "KillTestByUnwantedProcess") && 
	                    		ServerProperties.getUnWantedStatusOverride() != -1 &&
	                    		ServerProperties.getUnWantedStatusOverride() != 33){
	                    	status = ServerProperties.getUnWantedStatusOverride();
	                    	Log.info("removeAll(KillTestByUnwantedProcess): subStatus = KillTestByUnwantedProcess, status is overridden with {}", status);
	                    	Log.info("removeAll(KillTestByUnwantedProcess): update status. Current status = {}, current subStatus = {}, updated status = {}, updated subStatus = {}, subStatusDetail = {}",
	                    			new Object[] {appointmentData.getStatusCode(), appointmentData.getSubStatus(), status, updateSubStatus, subStatusDetail });
	                    	registrationProcess.setStatus(status, updateSubStatus, subStatusDetail);

	                    }else if(subStatus != null &&
	                    		subStatus.equalsIgnoreCase( "Terminated by Emergency Stop")){
	                    	status = 31;
	                    	Log.info("removeAll({}): subStatus = {}, status is overridden with {}", 
	                    			new Object[] {"Terminated by Emergency Stop", "Terminated by Emergency Stop", status});
	                    	Log.info("removeAll({}): update status. Current status = {}, current subStatus = {}, updated status = {}, updated subStatus = {}, subStatusDetail = {}",
	                    			new Object[] {"Terminated by Emergency Stop", appointmentData.getStatusCode(), appointmentData.getSubStatus(), status, updateSubStatus, subStatusDetail });
	                    	registrationProcess.setStatus(status, updateSubStatus, subStatusDetail);
	                    	
	                    }else if (subStatus != null && 
	                    		ServerProperties.getSubstatusTerminatedErrorNotRestartable().containsKey(subStatus.toUpperCase())){
	                    	// These subStatus will be updated as 53 unless a status is configured
	                    	if (ServerProperties.getSubstatusTerminatedErrorNotRestartable().get(subStatus.toUpperCase()) == null){
	                    		Log.info("removeAll(TerminatedErrorNotRestartable): update status. Current status = {}, current subStatus = {}, updated status = {}, updated subStatus = {}, subStatusDetail = {}",
		                    			new Object[] {appointmentData.getStatusCode(), appointmentData.getSubStatus(), 53, updateSubStatus, subStatusDetail });    
	                    		registrationProcess.setStatus(53, updateSubStatus, subStatusDetail);     
	                    	}else{
	                    		int statusProp = (Integer) ServerProperties.getSubstatusTerminatedErrorNotRestartable().get(subStatus.toUpperCase());
	                    		Log.info("removeAll(TerminatedErrorNotRestartable): update status. Current status = {}, current subStatus = {}, updated status = {}, updated subStatus = {}, subStatusDetail = {}",
		                    			new Object[] {appointmentData.getStatusCode(), appointmentData.getSubStatus(), statusProp, updateSubStatus, subStatusDetail });    
	                    		registrationProcess.setStatus(statusProp, updateSubStatus, subStatusDetail);     
	                    	}
	                    	
	                    }else{
	                    	Log.info("removeAll(): update status. Current status = {}, current subStatus = {}, updated status = {}, updated subStatus = {}",
	                    			new Object[] {appointmentData.getStatusCode(), appointmentData.getSubStatus(), status, updateSubStatus });
	                    	registrationProcess.setStatusBeanTimeout(appointmentData.getStatusCode(), 
	                    		appointmentData.getSubStatus(), status, updateSubStatus);
	                    }
	                    
	                    // The interrupted alert goes out only outside review launches, for
	                    // registration ids not ending "_RV", when not suppressed, and while the
	                    // appointment status read above is below 500.
	                    if (!processData.getIbtParam().isReviewLaunch() && 
	                    		!processData.getRegistrationSystemId().endsWith("_RV") && 
								isSendISERInterruptedEvent && 
								appointmentData.getStatusCode() < 500){
	                        alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_INTERRUPTED));
	                        alertProcess.sendStatusMsg();
	                    }
	                    
	                }
                }
                
                // The component references are dropped and the object is marked removed. The
                // candidate is reported as ended except in mode 5, and review content is released
                // if this session still owns it.
                currBuilderComp = null;
                currDeliveryComp = null;
                testStateProcess = null;
                inxclusion = null;
                
                processData.setObjectRemoved(true);
                if (processData.getServerExecutionMode() != 5){
                	ActiveCandidateProcess.setCandidateEnded(
                			"DISCONNECTED", processData.getCandidateId(), processData.getRegistrationSystemId());	
                }                
                
                removeContentsCacheInReview();
                Log.info("All server-side components are removed");
            }catch(Exception e){
            	Log.error("apntmt_no = {}: Error to clean up the components", processData.getCandidateId());
            	throw new CandidateProcessException("CMP.removeAll()", e);
            }
        }
    }
    
	public void setAlertProcess(AlertProcessIF alertProcess) {
		this.alertProcess = alertProcess;
	}

	public void setXmlProcess(XMLGenerationProcess xmlProcess) {
		this.xmlProcess = xmlProcess;
	}
	
	public CMPUtil getCmpUtil() {
		return cmpUtil;
	}

	public void setCmpUtil(CMPUtil cmpUtil) {
		this.cmpUtil = cmpUtil;
	}

	protected ScoreConfig getScoreConfigFromS3(final PackageAdminData admin, final String testSetId, final TestAppointmentData apptData)
	{
	    // Builds the S3 key from the system version, reduced to its major part with a "v" prefix
	    // when it contains ".", so "3.2.1" becomes "v3". The key continues with the package id and
	    // the score file name, joined by File.separator. Any failure is logged and returns null,
	    // which initializeESKM turns into a stop.
	    try {
	        final File scoreFile = admin.getScoreFile(testSetId, apptData.getAdminCode(), 
	            testAptData.getScoreConfigVersion(testSetId));	        		
	        String systemVersion = admin.getSystemVersion();
	        // Use only the major version, prefixed with "v"
	        if (systemVersion.indexOf('.')!=-1) {
	        	systemVersion = "v"+systemVersion.substring(0, systemVersion.indexOf('.'));	
	        }
	        final String scFileName =	systemVersion 
	        								+ File.separator
	        								+ processData.getPackageAdminData().getPkgId() 
	        								+ File.separator 
	        								+ scoreFile.getName().toString();	        		        	
            final S3ResultsAccessLambda access = new S3ResultsAccessLambda();
            final ScoreConfigData scoreConfigData =  (ScoreConfigData)access.readScoreConfig(scFileName, processData.getPackageAdminData().getKeyPassword());
	        return scoreConfigData.getScoreConfig();	        	
	    } catch (Exception e) {
	        Log.error("Could not read score config from s3 for pkg:" + admin.getPkgId() + ",testSetId:" + testSetId);
	        return null;
	    }	    
	}

}
