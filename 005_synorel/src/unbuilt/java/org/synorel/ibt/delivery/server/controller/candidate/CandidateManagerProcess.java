/*
 * Runs one candidate's test on the server from building through delivery, recovery and clean-up.
 * Client requests enter through processInstruction, which picks a handler by instruction type; the
 * handlers build the test state with a builder component, start the client, record batches or
 * close the test. ProcessData holds the state that every handler and helper reads and writes, such
 * as parameters, package data, test state, cache lists and execution mode. persistTestState
 * serializes this whole object, so the transient fields are rebuilt in activation(), and
 * initializeRecovery calls activation() before it replays any stored deltas. Scoring uses
 * SKMScoreWrapper, an ItemScoreIF implementation or an eSKM linear score session, chosen by
 * package structure and score module.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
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
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.CandidateProcess;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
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
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionAdaptive;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFileWriter;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.ResultWriterIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.instruction.ComponentList;
import org.synorel.ibt.utilities.common.instruction.TestBuilderCompleted;
import org.synorel.skm.itemscoring.impl.ItemScoringImplIBT;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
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

/**
 *  This is the main controller of all candidate test processing (test building and test delivery)
 *  from start to finish.
 *  <p>
 * During processing, it may alter client instructions, log events to the database,
 *  execute reverse client instructions, store data to the database for recovery,
 * calculate the SKM score and add it to the list of instructions, replace set leader button
 * instructions with the appropriate instructions depending upon the data received from
 * results collector.
 */
public class CandidateManagerProcess implements CandidateManagerProcessIF
{
   private static final Logger Log = LoggerFactory.getLogger(CandidateManagerProcess.class);

   /**
    * Fixed value, so that the bytes persistTestState writes when it serializes this object stay
    * readable by Java serialization against this class while the field layout stays compatible.
    */
   private static final long serialVersionUID = -6813497316156368028L; //defined for serialized

   /**
    * Transient, so it is null after deserialization. activation() fetches a new one from
    * ServerUtility, and processDeltaRecovery and processGetCandidateManager may swap it for
    * another storage implementation.
    */
   private transient Result1AccessTestSessionIF result1Access;
   /**
    * Transient and created on first use by getXMLGenerationProcess or getResultWriter, so a
    * restored object rebuilds it lazily.
    */
   private transient XMLGenerationProcess xmlProcess;

   private RegistrationProcess registrationProcess;
   /**
    * The builder component is loaded by class name while a test state is being built. The delivery
    * component is loaded for the current session and drives delivery and recovery. removeAll sets
    * both back to null.
    */
   private CompIF currBuilderComp;
   private CompIF currDeliveryComp;
   private InxclusionIF inxclusion;
   /**
    * Created only for Legacy packages that are scored with the SKM module, either by the full
    * constructor or by activation(); it stays null otherwise.
    */
   private SKMScoreWrapper skmScore;
   /**
    * eSKM session started by initializeESKM and set to null in scoreTest after scoring.
    * processClientStarted starts a new one only while it is null.
    */
   private LinearScoreSession linearScoreSession;
   /**
    * Set by setItemScoring(), by activation() and processClientStarted for eSKM, and by
    * initialReviewLaunch for MST reviews. It can stay null when none of these conditions match.
    */
   private ItemScoreIF itemScoring;
   private TestStateProcess testStateProcess;
   private ServerPropertyData serverPropertyData;
   private ComponentOverrideProcess componentOverrideProcess;
   private EventLogProcess eventLogProcess;
   private ADAProcess adaProcess;
   /**
    * Holds the state shared by every handler and helper. It is built with a back reference to this
    * object and travels with it when the object is serialized.
    */
   private ProcessData processData;
   private CandidateProcessUtilities processUtilities;
   /**
    * Appointment record of this candidate. createAppointment, processClientStarted and the
    * pre-built constructor replace it with the record returned by createOrUpdateAppointment, so it
    * matches what was stored.
    */
   private TestAppointmentData testAptData;
   /**
    * Transient and rebuilt by activation(). The implementation depends on container type and
    * launch mode, and in activation() also on XML result mode.
    */
   private transient AlertProcessIF alertProcess;
   
   /** Alert and substatus handling when the session ends or is recovered */   
   private boolean isSendISERInterruptedEvent = true;
   /**
    * Substatus written with status 33 when removeAll records a timeout. Handlers set it before
    * throwing ShutdownException, initializeRecovery clears it after a successful restart, and
    * removeAll uses "Bean Timeout" when it is still null.
    */
   private String substatusOnBeanTimeout;   
   
   /** Package loading for pre-built object generation and new session flag for recovery */  
   private boolean isLoadPackage;
   /**
    * Set by initializeRecovery when the restart names a different session id. processClientStarted
    * reads it through isNewSession().
    */
   private boolean isNewSession;
   
   /** Review launch only - contents cache in classic must be unloaded after launch  */
   private boolean isFirstSendBatch = true;
   /**
    * Contents load timestamp recorded by loadComponentCacheReviewLaunch.
    * removeContentsCacheInReview purges the package only while the data manager still reports this
    * value, so a load made by another review session is left in place.
    */
   private long contentsLoaded;
   
   /**
    * Constructor:
    * @param    parameters    IbtStartParameters
    * @param    data          PackageData
    */
   public CandidateManagerProcess(IbtStartParameters parameters, PackageData data)
   {
      //IBT parameters
      processData = new ProcessData(this);
      // Base constructor that the other two call. It stores the start parameters and package data,
      // then creates the helpers that take this object as an argument. ProcessData is created
      // first because it is handed this object and is then filled in.
      processData.setIbtParam(parameters);         
      
      // Starts as a non-test session. The full constructor overwrites this with its isTestSession
      // argument.
      processData.setTestSession(false);
      // Records whether LRC was available at launch. Recovery options 2 and 4 compare it with the
      // restart parameters and shut down if LRC has since been lost.
      processData.setStartedWithLRC(parameters.isLrcAvailable());
      processData.setPackageData(data);  
      
      processUtilities = new CandidateProcessUtilities(this);
      componentOverrideProcess = new ComponentOverrideProcess();  
              
      serverPropertyData = ServerProperties.getServerPropertyData();
      // Execution mode 1 on production servers and 2 otherwise. Several checks treat modes 1 and 2
      // together; modes 4, 5 and 6 are set by specific handlers, and mode 3 is what
      // isWriteResultToXML tests for.
      processData.setServerExecutionMode(serverPropertyData.isProduction()? 1 : 2);      
      // Fetched here but transient, so activation() fetches it again after a restore.
      result1Access = ServerUtility.getResult1AccessTestSession();
      eventLogProcess = new EventLogProcess(this);
      
      //initialize exclusion rules
      inxclusion = new InxclusionImpl(this, parameters.getPackageId());         
   }   
   
   /**
    * Constructor:
    * @param    parameters       IbtStartParameters
    * @param    data             RegData
    * @param    parameter        CMPStartParameter
    * @param    packageData      PackageData
    * @param    isTestSession    boolean
    */
   public CandidateManagerProcess(IbtStartParameters parameters, RegData data, 
		   CMPStartParameter parameter, PackageData packageData, boolean isTestSession)
   {      
     // Runs the base constructor first. The admin data and start parameter must be stored before
     // the SKM check and setItemScoring(), because both read the package admin data and the CMP
     // start parameter.
     this(parameters, packageData);     
     
     //test session flag     
     processData.setTestSession(isTestSession);          
     
     //system and package structure
     processData.setPackageAdminData(parameter.getPkgAdminData());    
     processData.setCMPStartParameter(parameter);  
     
     // The wrapper is created only when the package structure is "Legacy", the test is scored and
     // the score module is "SKM". activation() repeats this test so that a restored object gets a
     // wrapper as well.
     if(processData.getPackageAdminData().getPkgStructure().equals("Legacy")
     		&& processData.getPackageAdminData().isScoreTest() 
         	&& processData.getPackageAdminData().getScoreModule().equals("SKM"))
     {
        skmScore = new SKMScoreWrapper(this);  
        Log.debug("  SKMScore module is created");
     }            
     // Container type 2 gets local scoring and SKM packages get SKM item scoring. Any other case
     // leaves itemScoring as it is; for a new object that is null.
     setItemScoring();     
        
     //registration 
     registrationProcess = new RegistrationProcess(this, data);           
     // The ADA flag comes from the registration data. initializeRecovery rebuilds this object from
     // the stored registration data.
     adaProcess = new ADAProcess(this, data.isAdaCandidate());                      
     // Seeds the delta sequence from the highest delta sequence already stored for this candidate
     // and registration system. addTestDownEventLog and others then draw the next value through
     // getNextDeltaSeq.
     processData.setDeltaSeq(result1Access.getSessionRecordDeltaMaxSeq(
    		 parameters.getCandidateId(), parameters.getRegistrationSystemId())); 
          
     //delete recovery data
     if(parameters.isDeleteRecovery())
     {  
    	// Recovery data is deleted before the appointment is read, when the start parameters
    	// request it.
    	result1Access.deleteRecovery(processData.getCandidateId(), 
    			processData.getRegistrationSystemId(), true);  
    	Log.debug("The recovery data is deleted");
     }
     
     //test appointment data record
     testAptData = result1Access.getAppointmentData(
     		parameters.getCandidateId(), parameters.getRegistrationSystemId(), false); 
     
     // Only a test session gets an alert process and an appointment write. With false,
     // alertProcess stays null until activation() assigns one.
     if(isTestSession)
     {  	
        Log.debug("Running Mode = CMP");
        
        //assemble the alert process
        if(serverPropertyData.getCMPContainerType() == 1 || serverPropertyData.getCMPContainerType() == 3)
        {        	
            // Inside container types 1 and 3: review launches, a missing appointment, and launch
            // modes other than 5 and 6 get AlertProcess. Launch modes 5 and 6 get
            // AlertProcessMode5 and also mark the test as launched in the mode-5 cache proxy.
            if(processData.getIbtParam().isReviewLaunch() ||
            		testAptData == null || (testAptData.getLaunchMode() != 5 && testAptData.getLaunchMode() != 6))
            {   
            	alertProcess = new AlertProcess(this); //J2EE mode or mode 1
            	
            }else //mode 5
            {
            	alertProcess = new AlertProcessMode5(this);
            	
                STNCandidate candidate = CacheProxyMode5.getInstance().
                   getPersistableObject().findSTNCandidate(parameters.getCandidateId(), 
                		   parameters.getRegistrationSystemId());                
                // A candidate missing from the mode-5 store raises no error; the launched flag is
                // simply not set.
                if(candidate != null)
                {
                   CacheProxyMode5.getInstance().setTestLaunched(
                		   candidate.getProgramAdminKey(), parameters.getCandidateId(),
                		   parameters.getRegistrationSystemId());
                } 
                      
            }    
        }else
        {
           // All container types other than 1 and 3 use the adaptive alert process, whatever the
           // launch mode.
           alertProcess = new AlertProcessAdaptive(); //J2SE mode 2 or 4
        }        
                        
        // Status 0 with update mode 3. createAppointment builds a new record when none was read
        // above and otherwise updates the one it has.
        createAppointment(0, 3, parameters); //create/update test appointment data         
     }    
     
     //initial review launch
     initialReviewLaunch();        
   } 
     
   /**
    * Constructor:
    * @param    parameters    IbtStartParameters
    * @param    data          RegData
    * @param    parameter     CMPStartParameter
    * @param    preBuildData  PreBuildObjectData
    * @param    isTestSession boolean
    */
   public CandidateManagerProcess(IbtStartParameters parameters, RegData data, 
		   CMPStartParameter parameter, PreBuildObjectData preBuildData, boolean isTestSession)
   {          
      // Runs the full constructor with the pre-built package data, then installs the pre-built
      // test state, cache list and item parameters. Because a test state extension is now present,
      // processClientStarted does not call buildTestState for a fresh launch.
      this(parameters, data, parameter, preBuildData.getPackageData(), isTestSession);    
    
      //prebuilt object        
      processData.setTestStateExtension(preBuildData.getTestState()); 
      processData.setCacheList(preBuildData.getCacheList());         
      
      // Stored again after the full constructor, so the pre-built package data replaces any
      // package data that initialReviewLaunch set for a review launch.
      processData.setPackageData(preBuildData.getPackageData());
      processData.setItemParamList(preBuildData.getItemParamList());   
      
      // The TestStateProcess is created only after the pre-built test state is installed, because
      // it is constructed with that test state.
      testStateProcess = new TestStateProcess(this, processData.getTestState());      
      
      //first session
      SessionData firstSessionData = processData.getPackageData().getFirstSessionData();
      // Puts the current launch's session id on the first session before the delivery component is
      // initialised with it.
      firstSessionData.setSessionId(parameters.getSessionId());
      
      //Test Delivery component
      currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
    		  ServerUtility.getCompClassName(firstSessionData, "DELIVERY"));
      // The delivery class name is resolved from the session data with "DELIVERY" and loaded by
      // reflection. The cast above fails if that class is not a SessionDelivery.
      currDeliveryComp.compInitialization(null, this, firstSessionData);
      
      processData.setCurrentSessionData(firstSessionData);      
                
      // Test configuration info is copied only for test sessions that have it. The saved record
      // replaces testAptData so that later code uses what was stored.
      if(preBuildData.getTestConfigInfo() == null || !isTestSession)
      {
    	  //don't need
    	  
      }else //update test configurations to test appointment data record
      {
    	  testAptData.setTestConfigInfo(preBuildData.getTestConfigInfo()); 
    	  testAptData = result1Access.createOrUpdateAppointment(testAptData, 3);
      }                
   }
    
   /**
    * (non-Javadoc)
    * @see   org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#activation()
    */
   @Override
   public void activation() 
   {   
	  // Rebuilds what serialization does not carry: it resets the review cache flags, fetches a
	  // fresh result access object, reinitialises the test state, and recreates the transient
	  // alert process and the scoring objects. initializeRecovery calls it before any replay,
	  // because the replay paths use result1Access and alertProcess.
	  isFirstSendBatch = true;  
      contentsLoaded = 0;
	   
      result1Access = ServerUtility.getResult1AccessTestSession();
      // Reinitialises the test state held in ProcessData before any recovery work reads it.
      processData.testStateInitialize();         
      
      // XML result mode (mode 3) and container types other than 1 and 3 get the adaptive process.
      // Otherwise launch modes 5 and 6 get AlertProcessMode5 and every other mode gets
      // AlertProcess. Unlike the constructor, a review launch does not force AlertProcess here.
      if(isWriteResultToXML() || (serverPropertyData.getCMPContainerType() != 1 &&
    		  serverPropertyData.getCMPContainerType() != 3))
      {    	 
          alertProcess = new AlertProcessAdaptive(); //J2SE mode 2 or 4
    	  
      }else if(testAptData == null || (testAptData.getLaunchMode() != 5
    		  && testAptData.getLaunchMode() != 6))
      {          
    	  alertProcess = new AlertProcess(this); //J2EE or mode 1 
    	  
      }else //mode 5
      {    	 
    	  alertProcess = new AlertProcessMode5(this);    	  
      }            
                        
      if(processData.getPackageAdminData().getPkgStructure().
    		  equals("Legacy")
    		  && processData.getPackageAdminData().isScoreTest()
    		  && processData.getPackageAdminData().getScoreModule().
    		  equals("SKM"))
      {
    	 // A wrapper carried over by serialization is reused and one is created only when it is
    	 // missing. Its debug flag is refreshed from the current server properties each time.
    	 if(skmScore == null)
         {    		 
            skmScore = new SKMScoreWrapper(this);  
            Log.debug("  SKMScore module is created");
         }
         skmScore.setDebugLog(serverPropertyData.isDebugSKM());         
      }    
      
      // For Legacy eSKM packages the appointment is read again first, because initializeESKM takes
      // the form code, admin code and score config versions from testAptData. A new
      // ItemScoreESKMImpl then wraps the session.
      if(processData.getPackageAdminData().getPkgStructure().
    		  equals("Legacy")
    		  && processData.getPackageAdminData().getScoreModule().
    		  equals("eSKM"))
      {
    	 testAptData = result1Access.getAppointmentData(
    			 processData.getCandidateId(), processData.getRegistrationSystemId(), true);   //use cached data  
  		  
         initializeESKM();                               
         itemScoring = new ItemScoreESKMImpl(linearScoreSession);         
         Log.debug("  eSKMScore module is created");   
      }           
   }

   /**
    * (non-Javadoc)
    * @see   org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#initializeRecovery
    * (org.synorel.ibt.delivery.common.componentdata.IbtStartParameters, int)
    */
   @Override
   public void initializeRecovery(IbtStartParameters parameters, int option) 
   {   
      // Restarts a session from stored state. Option 1 uses a pre-built object, 2 and 4 are client
      // recoveries, 3 and 6 are server-side replays, and any other value does only the common
      // setup. ShutdownException passes through unchanged; any other failure is wrapped in
      // CandidateProcessException.
      try      
      {
    	 registrationProcess.setUpdatedStatus(20);        
    	 // Re-arms the interrupted alert that processClientFailed or processExitOnConfirmation may
    	 // have turned off during the earlier run.
    	 isSendISERInterruptedEvent = true;
    	 
    	 //IBT parameters
         processData.setIbtParam(parameters);   
         processData.setOption(option);
         
         // Per-run flags. Recovery mode makes processClientStarted skip the build and run
         // initializeTestStateRecovery. A zero init timestamp makes the next send batch take a new
         // clock baseline. Clearing the removed flag lets removeAll run again.
         processData.setRecovery(true);
         processData.setUpdatedTestStatePersisted(false);
         processData.setCandidateInitTimeStamp(0);
         processData.setObjectRemoved(false); //restart allowed after removeAll()
         processData.setTestSession(true);
         
         // serverPropertyData is not transient, so the restored copy comes from the earlier run.
         // It is re-read before activation() uses it.
         serverPropertyData = ServerProperties.getServerPropertyData();   	           	            
         activation();  
         
         Log.info("Test Startup Process (ClientStarted): activation/parameters are completed");         
         
         // Called before the option-specific work. Options 3, 4 and 6 call it again after their
         // delta replay.
         testStateProcess.resetInRecovery();
         
         // Reseeds the delta sequence from the store, because deltas may have been written after
         // this object was last persisted.
         processData.setDeltaSeq(result1Access.getSessionRecordDeltaMaxSeq(
        		 parameters.getCandidateId(), parameters.getRegistrationSystemId()));
         
         //re-initialization
         adaProcess = new ADAProcess(this, registrationProcess.getRegistrationData().isAdaCandidate());
         
         //pre-built object
         if(option == 1)
         { 	 
        	 // Option 1 puts the candidate id and a newly generated cache encryption key on the
        	 // pre-built test state and persists it as type 1. No deltas are replayed.
        	 Log.info("Test Startup Process (ClientStarted): option = using pre-built object");
        	  
        	 processData.getTestState().setCandidateId(parameters.getCandidateId());         
        	 SecretKey key = EncryptionHelper.generateSecretKey(ServerUtility.getEncryptionPassword());         
        	 processData.getTestState().setCacheEncryptionPassword(key);
        	 persistTestState(1);
        	 
        	 Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
        	    
         }else if(option == 2)
         {  
        	 Log.info("Test Startup Process (ClientStarted): option = client recovery from CMP"); 
        	 
        	 //check LRC flag
        	 if(processData.isStartedWithLRC() && !parameters.isLrcAvailable())
        	 {
        		// LRC available at launch but missing on restart is fatal: a fatal-error status
        		// alert is sent, the timeout substatus is set to "No Cache Proxy", and
        		// ShutdownException ends the restart.
        		alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_FATAL_ERROR));     		    
         	    substatusOnBeanTimeout = "No Cache Proxy";      	    
         	    throw new ShutdownException("The test was launched with the result collector, but the " +
         	    		"test is restarted without result collector.");
        	 }   
        	 // Stored only after the check, so the next restart compares against this launch.
        	 // Option 2 then applies the results collector instructions, deletes the type 2
        	 // session records, and takes the returned sequence number as the last batch sequence,
        	 // without any delta replay.
        	 processData.setStartedWithLRC(parameters.isLrcAvailable());        	 
        	 
        	 //RC instructions
        	 int instSeqNo = processUtilities.processResultsCollectorInstructions();
        	
        	 //clean results collector session records
        	 result1Access.deleteSessionRecordByType(parameters.getCandidateId(), 
		        		parameters.getRegistrationSystemId(), 2);
   		  
        	 //set the starting batch number
   		     testStateProcess.setLastBatchSeq(instSeqNo);
   		     
      	     Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
            
         }else if(option == 3)
         {
        	 // Option 3 applies the results collector instructions, then replays type 3 delta
        	 // records. endTime is the timestamp of the last replayed instruction and is used to
        	 // stamp a server-down event.
        	 Log.info("Test Startup Process (ClientStarted): option = server recovery from CMP"); 
        	 
        	 //RC instructions
        	 int instSeqNo = processUtilities.processResultsCollectorInstructions();      	     	  
        	 
        	 //delta instructions
        	 long endTime = processDeltaRecovery(true);
             testStateProcess.resetInRecovery();
             
             //wrong section check
             if(ServerProperties.isRecoveryWrongSectionShutdown() 
            		 && processData.getPackageAdminData().getDeliveryMethod().equals("MST")
            		 && !processData.getTestStateExtension().isCurrentStatePointInLastSection())
             {
            	  // With the wrong-section shutdown property on, an MST package whose recovered
            	  // state point is not in the last section ends the session.
            	  throw new ShutdownException("Your test session is recovered to a wrong section\nand it will be terminated!");
             }       	 
             
             //server down check
        	 InstanceRecordData data = ServerUtility.getLastInstanceDataStatusRestartable(
        			 parameters.getCandidateId(), parameters.getRegistrationSystemId());
        	 // If the last restartable instance record has substatus "Server Down", a type 99 down
        	 // event stamped with endTime is queued in the event log. addTestDownEventLog also
        	 // saves it as a ServerStatus delta.
        	 if(data != null && data.getSubStatusCode() != null && 
        			 data.getSubStatusCode().equals("Server Down"))
   		     {			     
	      		 LogData log = processUtilities.createDownLogData(endTime, 
	      			"99", "Server is down");	      		     
   			     eventLogProcess.addEventLogQueue(log);   
   			  
   			     addTestDownEventLog(log);
   		     }   
   		  
             //set the starting batch number
    		 testStateProcess.setLastBatchSeq(instSeqNo);             
             
        	 Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");  
         
         }else if(option == 4)
         {
        	 // Option 4 makes the same LRC check as option 2. Unlike option 3, it persists the
        	 // state as type 1 before the delta replay and does not check for a wrong section.
        	 Log.info("Test Startup Process (ClientStarted): option = client recovery from TSO");         	   
        	 
        	 if(processData.isStartedWithLRC() && !parameters.isLrcAvailable())
        	 {
        		alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_FATAL_ERROR));     		    
         	    substatusOnBeanTimeout = "No Cache Proxy";      	    
         	    throw new ShutdownException("The test was launched with the result collector, but the " +
         	    		"test is restarted without result collector.");
        	 }   
        	 processData.setStartedWithLRC(parameters.isLrcAvailable());
        	      	     	   
        	 //RC instruction
        	 int instSeqNo = processUtilities.processResultsCollectorInstructions();        	     
        	 persistTestState(1);
        	   
        	 //delta instructions
        	 long endTime = processDeltaRecovery(true);
        	 testStateProcess.resetInRecovery();
        	   
        	 //server down check
        	 InstanceRecordData data = ServerUtility.getLastInstanceDataStatusRestartable(
        		parameters.getCandidateId(), parameters.getRegistrationSystemId());
        	 if(data != null && data.getSubStatusCode() != null && 
     			data.getSubStatusCode().equals("Server Down"))
        	 {
        		 LogData log = processUtilities.createDownLogData(endTime, 
	      			"99", "Server is down");	      		     
	      	     eventLogProcess.addEventLogQueue(log);
			     addTestDownEventLog(log);
   		     }
   	        
               //set the starting batch number
    		   testStateProcess.setLastBatchSeq(instSeqNo);
    		   
      	       Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
            
         }else if(option == 6) 
         {  
        	 // Option 6 applies no results collector instructions and does not reset the batch
        	 // sequence. It runs only the delta replay, the wrong-section check and the
        	 // server-down check.
        	 Log.info("Test Startup Process (ClientStarted): option = recovery from CMP");
        	 
        	 //delta instructions
        	 long endTime = processDeltaRecovery(true); 
        	 testStateProcess.resetInRecovery();
        	 		  		 
        	 //wrong section check
             if(ServerProperties.isRecoveryWrongSectionShutdown() 
            		 && processData.getPackageAdminData().getDeliveryMethod().equals("MST")
            		 && !processData.getTestStateExtension().isCurrentStatePointInLastSection())
             {
            	  throw new ShutdownException("Your test session is recovered to a wrong section\nand it will be terminated!");
             }    
             
             //server down check
        	 InstanceRecordData data = ServerUtility.getLastInstanceDataStatusRestartable(
        		parameters.getCandidateId(), parameters.getRegistrationSystemId());
        	 if(data != null && data.getSubStatusCode() != null && 
        			data.getSubStatusCode().equals("Server Down"))
        	 {
        		 LogData log = processUtilities.createDownLogData(endTime, 
            			"99", "Server is down");	      		     
                  eventLogProcess.addEventLogQueue(log);
                  
                  addTestDownEventLog(log);
        	 }
        	 
             Log.info("Test Startup Process (ClientStarted): initializeRecovery() done");
         }         
       
         //multiple sessions
         isNewSession = false;            
        
         // If the restart names a different session id than the current session, the package's
         // next session becomes current, takes the new id and gets its own delivery component.
         // isNewSession() then makes processClientStarted call processGetNextComponent. When there
         // is no next session, the restart ends with ShutdownException.
         if(processData.getCurrentSessionData() != null)
         {
   	       String currSessionId = processData.getCurrentSessionData().getSessionId();
   	   
   	       if(currSessionId != null && !currSessionId.equals(parameters.getSessionId()))
   	       {
   		      SessionData sessionData = processData.getPackageData().
   	    		  getNextSessionData(currSessionId);
   		  
		      if(sessionData == null)
		      {
		           throw new ShutdownException(parameters.getCandidateId()
			   		+ "There is no more " + "session left in your test session!");
		      }
		      sessionData.setSessionId(
				processData.getIbtParam().getSessionId());		                       
		      processData.setCurrentSessionData(sessionData);  
		      isNewSession = true;
		      
		      currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
	    		  ServerUtility.getCompClassName(sessionData, "DELIVERY"));
		      currDeliveryComp.compInitialization(null, this, sessionData);
   	       }
         }
         
         //remove for the next client started
         substatusOnBeanTimeout = null;
         // Cleared again so that removeAll may write its type 2 state once during this run.
         processData.setUpdatedTestStatePersisted(false);
         
      }catch(ShutdownException e)
      {
         // Rethrown as is, so the CandidateProcessException wrapping below applies only to other
         // failures.
         throw e;
         
      }catch(Exception e)
      { 
    	 throw new CandidateProcessException("CMP.initializeRecovery()", e);
      }      
   }
      
   /**
    * A private method to re-initialize the test state when in recovery.
    * @param extension  TestStateExtension
    */
   private void initializeTestStateRecovery(TestStateExtension extension)
   {    
      // Prepares the clone sent to a recovering client by queueing one-time instructions on its
      // start item. These start all timers, restore the group of the instruction the candidate
      // stopped on, move the pointer where needed, rebuild the toolbar, and replay minimum-time
      // instructions. A GotoComponent request pending at that point is processed again after the
      // delivery component's recovery.
      TestState testState = extension.getTestState();
      
      //server timer always started
      StartAllTimers startCMD = new StartAllTimers();
      startCMD.setToBeProcessedOnce(true);
      testState.getStartItem().addInstruction(startCMD);  
      
      // Runs before the current instruction is examined, so the groups of later set leaders are
      // already set from their audio or video content.
      setItemEnabled(extension);
      
      //current instruction pointer            
      int numInst;      
      Item item = testState.getCurrentItem();      
      // Chooses the restore by what the candidate stopped on. A section-break item moves the
      // pointer to the next item. A DisplayItem goes to setItemForDisplayItem. Set leaders and
      // messages re-enable their group unless the section timer has expired. GIS and directions
      // always re-enable. A pending next-component or end-delivery-step request enables the first
      // EndDeliveryStep callback from the current instruction on.
      ClientInstruction instruction = item.getInstruction(testState.getCurrentInstructionIndex());  
      
      //section break components are skipped in recovery  
      if(item.getComponentId() != null && 
    		  item.getComponentId().indexOf("Break Item Instructions") >= 0)
      {    
         // Pointer (item + 1, 1) is the first instruction of the next item; for example, stopping
         // in item 7 moves the pointer to (8, 1).
         testState.getStartItem().addInstruction(new MoveStateItemPointer(
        		 testState.getCurrentItemIndex() + 1 , 1, false));
         
      }else if(instruction instanceof DisplayItem)
      {
         // A section timeout, the item's remaining time and the earlier instructions are all
         // handled in setItemForDisplayItem.
         setItemForDisplayItem(extension);
    	  
      }else if(instruction instanceof DisplaySetLeader && 
    		  (!setInstructionPointForSectionTimeout(extension.getTestState())))
      {
    	 // setInstructionPointForSectionTimeout runs first because of the && in the condition.
    	 // When it queues a timeout move, this re-enable is skipped.
    	 setInstructionEnabled(extension, 
    	    testState.getCurrentItemIndex(), testState.getCurrentInstructionIndex(), true);      
             	               
      }else if(instruction instanceof DisplayMessage
    		  && (!setInstructionPointForSectionTimeout(extension.getTestState())))
      {    
    	  setInstructionEnabled(extension, 
    	     testState.getCurrentItemIndex(), testState.getCurrentInstructionIndex(), true);
    	        	  
      }else if(instruction instanceof DisplayGIS || instruction instanceof DisplayDir)
      {        
    	 // GIS and direction screens are not tested against the section timer; their group is
    	 // always re-enabled.
    	 setInstructionEnabled(extension, 
    	    testState.getCurrentItemIndex(), testState.getCurrentInstructionIndex(), true);    	          
         
      //move to delivery step and move to next item could be server instructions    
      }else if((instruction instanceof AskServer 
    		  && ((AskServer)instruction).getServerInstruction()
    		  instanceof GetNextComponent) ||
    	  (instruction instanceof	ServerCallback && ((ServerCallback)
    			  instruction).getServerInstruction() instanceof EndDeliveryStep))
      {           
    	 numInst = item.getNumberOfInstructions();
    	                 
    	 // Instruction indexes are 1-based, hence the <= bound. Only the first EndDeliveryStep
    	 // callback at or after the current instruction is enabled, and the loop stops there.
    	 for(int i = testState.getCurrentInstructionIndex(); i <= numInst; i++)
         {
    	    if(item.getInstruction(i) instanceof ServerCallback && ((ServerCallback)
    	    		item.getInstruction(i)).getServerInstruction() instanceof EndDeliveryStep)
    	    {
    		   testState.getStartItem().addInstruction(new EnableInstruction(
    				   testState.getCurrentItemIndex(), testState.getCurrentItemIndex(), i, false));
    		   
    		   break; 
    	    } 
         }                  
      }
            
      //delivery component
      if(currDeliveryComp != null)
      {          
         ((CompDeliveryIF)currDeliveryComp).processRecovery();
                                   
         //only for GoToComponent
         if(instruction instanceof ServerCallback)
         {    
            // Only a ServerCallback carrying a GotoComponent is sent to the test state process
            // again, after the delivery component's own recovery.
            ServerInstruction serverInst = ((ServerCallback)instruction).getServerInstruction(); 
                     
            if(serverInst instanceof GotoComponent)
            {
               testStateProcess.processEvent(serverInst, new DataBundle());  
            }  
         }
      }
      
      //reset buttons
      resetTestStateUI(extension);      
      
      //reproduced instructions for an expired minimum time limit
      ClientTimerData[] timerList = extension.getTestState().getActiveTimers();
            
      if(timerList != null)
      {
         for(int i = 0; i < timerList.length; i++)
         {
            // Only type 2 timers are checked. For each whose minimum time has fully run out (0)
            // and that still holds instructions, those instructions are queued on the start item
            // so their effect is reproduced.
            if(timerList[i].getType() == 2)
            {
               if(timerList[i].getMinTime() == 0 && timerList[i].getMinTimeInstructions() != null)
               {
            	  for(ClientInstruction inst: timerList[i].getMinTimeInstructions())
   	              {
              	     extension.getTestState().getStartItem().addInstruction(inst);
   	              }   	              
               }              
            }
         }     
      }      
   }
   
   /**
    * Private method to set a section must be enabled or not.
    * If the section has a video or audio recorded for the next item,
    * it should be enabled to display.
    * 
    * @param    extension   TestStateExtension
    */
   private void setItemEnabled(TestStateExtension extension)
   {    
	    // Checks every instruction after the current one in the current item. Each
	    // DisplaySetLeader's group is enabled only when its item info reports audio or video, and
	    // disabled otherwise; for example, stopping at instruction 3 of 8 checks instructions 4 to
	    // 8.
	    TestState testState = extension.getTestState();
	  
   	    Item item = testState.getCurrentItem();
		for(int i = testState.getCurrentInstructionIndex() + 1; i <= item.getNumberOfInstructions(); i++)		
		{
		    if(item.getInstruction(i) instanceof DisplaySetLeader)
		    {
		    	InstructionGroup group = extension.findInstructionGroup(testState.getCurrentItemIndex(), i);			    				    	
		    	ClientInstruction temp = item.getInstruction(i);			    	
			    	
		    	DisplaySetLeader displayInst = (DisplaySetLeader)temp;
			    ItemInfoCacheData data = getCacheAccess().getItemInfoCacheData(
			    		processData.getPackageId(), displayInst.getComponentID());
			    	
		        // Also turns groups off, so a group enabled in the stored state is disabled here
		        // when its set leader has no media.
		        group.setEnabled(data.hasAudio() || data.hasVideo());
		    }
		}	   
   }
   
   /**
    * Private method to detect whether the section time out point is set. 
    * 
    * @param    testState   TestState
    * @return   boolean   true: moved; false: not moved
    */
   private boolean setInstructionPointForSectionTimeout(TestState testState)
   {    
       // Acts only when the current section has a positive time limit and exactly zero remaining
       // time. It then queues a TimerExpired callback for the first active type 2 timer, if any,
       // followed by the section's own pointer move, and returns true so the caller skips its
       // normal re-enable. For example, limit 1800 with 0 remaining moves; limit 1800 with 120
       // remaining, or limit 0, returns false.
       SectionData currSectionData = processData.getCurrSectionData();       
       
       if(currSectionData == null || currSectionData.getTimerParam().getTimeLimit() <= 0
    		   || ((SectionResultData) currSectionData.getResultData()).getRemainingTime() != 0)
       { 
    	    return false;
       }     	  	   
         
       ClientTimerData[] dataList = testState.getActiveTimers();
        
       if(dataList != null)
       {
          for(int i = 0; i < dataList.length; i++)
          {
              if(dataList[i].getType() == 2)
              {
                 testState.getStartItem().addInstruction(new ServerCallback(
                    new TimerExpired(dataList[i].getTimerId(), dataList[i].getType())));
            	    
                 break;
              }
           }
        }   

       // The pointer move is queued even when no type 2 timer was found in the active list.
       MoveStateItemPointer pointer = currSectionData.getMoveStateItemPointer();
       testState.getStartItem().addInstruction(pointer);
       return true;
   }
   
   /**
    * Private method for the current instruction is display items.
    * 
    * @param    extension   TestStateExtension
    */
   private void setItemForDisplayItem(TestStateExtension extension)
   { 
	    // Restores recovery onto a displayed item. An expired section timer takes precedence.
	    // Otherwise an item with no time left is skipped, and an item with time left has its saved
	    // state cleared and its own group re-enabled, while the groups of earlier instructions are
	    // disabled.
	    TestState testState = extension.getTestState();
	   
   	    if(setInstructionPointForSectionTimeout(testState))
   	    {
   	    	return; //timer expired
   	    }
   	   
   	    // With zero time left on the item, every earlier instruction's group, from current - 1
   	    // down to 1, is disabled and the pointer moves to the first instruction of the next item.
   	    if(testState.getCurrentItem().getTimeRemaining() == 0)
   	    {    	  
   		    //disable from the end of the section    
   		    for(int i = testState.getCurrentInstructionIndex() - 1; i >= 1; i--)
   		    {
   			    setInstructionEnabled(extension, testState.getCurrentItemIndex(), i, false);
   		    }    		 
   		    testState.getStartItem().addInstruction(new MoveStateItemPointer(
   			    testState.getCurrentItemIndex() + 1, 1, false));
   		    
   	    }else
   	    { 	 
   		     // Clears the saved item state before the item's group is re-enabled, so the item is
   		     // shown again from a null state.
   		     testState.getCurrentItem().setItemState(null);			
   		     setInstructionEnabled(extension, testState.getCurrentItemIndex(), testState.getCurrentInstructionIndex(), true);    		     
   		  
   		     //disable from the end of the section    
   		     for(int i = testState.getCurrentInstructionIndex() - 1; i >= 1; i--)
   		     {
   			     setInstructionEnabled(extension, testState.getCurrentItemIndex(), i, false);
   	         }
   	    }   		  
   }
   
   /**
    * Private method to reset test state UI if the UI could be removed
    * after section intro or just before section outro.
    * 
    * @param    extension   TestStateExtension
    */
   private void resetTestStateUI(TestStateExtension extension)
   {
       // Rebuilds the toolbar in the saved UI state. With a current section, buttons for tools the
       // section lacks are removed and the section's client tools, in their review form for review
       // launches, are added. Without a current section every button is removed.
       // processClientStarted applies this to both the client clone and the main test state.
       UIData uiData = extension.getTestState().getUIState();
       
       if(processData.getCurrSectionData() != null)
       {
    	   SectionData sectionData = processData.getCurrSectionData();  
    	   ButtonAttributes[] toolbarButtons = uiData.getToolbarButtons();      
                   
           if(toolbarButtons != null)
           {
              for(ButtonAttributes button : toolbarButtons)
              {                 
                 if(!sectionData.isToolExist(button.getToolbarButtonID()))
                 {
                    uiData.removeToolbarButton(button.getToolbarButtonID());                                              
                 }
              }
           }
           uiData.addAllToolbarButtons(sectionData.getClientHandlingTools(
                   processData.getIbtParam().isReviewLaunch()));
       
       }else
       {
          uiData.removeAllToolbarButton();  
       }
       
       //client instruction
       UIInstruction inst = new UIInstruction(uiData);
       // Queued as a one-time UIInstruction on the start item so that the client receives the
       // rebuilt toolbar.
       inst.setToBeProcessedOnce(true);
       extension.getTestState().getStartItem().addInstruction(inst); 
   }   

   /**
    * Private method to find the instruction group and set it enabled or not.
    * 
    * @param    extension           TestStateExtension
    * @param    itemIndex           int
    * @param    instructionIndex    int
    * @param    enabled             boolean
    */
   private void setInstructionEnabled(TestStateExtension extension,
   		int itemIndex, int instructionIndex, boolean enabled)
   {      
      // Enables or disables the group that holds the given instruction and, when enabling, queues
      // a pointer move to the group's first instruction. A missing group, or one already reset in
      // this recovery, is skipped, so repeated calls for the same group have no further effect
      // once a case below has marked it.
      InstructionGroup group = extension.findInstructionGroup(itemIndex, instructionIndex);
      TestState testState = extension.getTestState();
       
      if(group == null || group.isResetInRecovery()) 
      {
    	 return; 
      }          
       
      switch(group.getGroupType())
      {
         // Types 1 to 4 and 8 simply follow the enabled argument.
         case 1:
         case 2:
         case 3:
         case 4:    
         case 8:
        	 
            group.setEnabled(enabled);
            if(enabled)
            {
               testState.getStartItem().addInstruction(
                  new MoveStateItemPointer(testState.getCurrentItemIndex(), 
                		  group.getStartInstructionIndex(), false));
            }    
            group.setResetInRecovery(true);               	           
            break;
          
         // Type 5 ignores the argument. The group's first DisplaySetLeader decides: enabled only
         // with audio or video. The pointer move is queued even when the group ends up disabled,
         // and a group with no set leader is left unmarked.
         case 5:
        	 
            ArrayList<ClientInstruction> instList = (ArrayList<ClientInstruction>) (ArrayList) group.getInstructionList();
            for(ClientInstruction inst : instList)
            {
                if(inst instanceof DisplaySetLeader) 
                {
                    DisplaySetLeader displayInst = (DisplaySetLeader)inst;
                    ItemInfoCacheData data = getCacheAccess().getItemInfoCacheData(
                    		processData.getPackageId(), displayInst.getComponentID());                                        
                    
                    //if there is audio or video, an instruction group must be enabled and processed all 
                    group.setEnabled(data.hasAudio() || data.hasVideo());    
                    testState.getStartItem().addInstruction(new MoveStateItemPointer(
                            testState.getCurrentItemIndex(), 
                             group.getStartInstructionIndex(), false));
                    
                    group.setResetInRecovery(true);
                    break;
                }        
            } 
            break;
            
         // Types 6 and 7 follow the argument only while the group's display instruction is
         // enabled; otherwise the group is forced off.
         case 6:   
         case 7:
        	 
        	 if(group.getDisplayInstruction().isEnabled())
        	 {
        	     group.setEnabled(enabled);
        	    
        	     if(enabled)
        	     {
        	        testState.getStartItem().addInstruction(new MoveStateItemPointer(
                		testState.getCurrentItemIndex(), group.getStartInstructionIndex(), false));
        	     }  
        	     
        	 }else
        	 {
        	     group.setEnabled(false);
        	 }                      	
        	 group.setResetInRecovery(true);
             break;
             
         // Type 9 follows the argument. When its display instruction is a DisplayMessage whose
         // sequence plus one equals 73, a second pointer move, to the instruction just before the
         // group, is queued after the first.
         case 9:  
        	 
        	group.setEnabled(enabled);
            
            if(enabled)
            {
               testState.getStartItem().addInstruction(new MoveStateItemPointer(
                	testState.getCurrentItemIndex(), group.getStartInstructionIndex(), false));
            }           
            group.setResetInRecovery(true);
            
            ClientInstruction displayInst = group.getDisplayInstruction();
            
            if(displayInst != null && displayInst instanceof DisplayMessage && 
            		((DisplayMessage)displayInst).getMessageData().getMsgSequence() + 1 == 73)
            {
                testState.getStartItem().addInstruction(new MoveStateItemPointer(
                        testState.getCurrentItemIndex(), 
                          group.getStartInstructionIndex() - 1, false));               
            }            
            break;
              
         // Type 10 removes each StartTimer's timer from the active list and, if time remains,
         // makes that remaining time the new limit so the timer continues rather than restarting.
         // For example, a limit of 600 with 245 left becomes a limit of 245.
         case 10:
        	 
            ArrayList<ClientInstruction> list = (ArrayList<ClientInstruction>) (ArrayList) group.getInstructionList();
            
            for(ClientInstruction inst: list)
            {
                if(inst instanceof StartTimer)
                {
                   ClientTimerData timerData = ((StartTimer)inst).getClientTimer();                    
                   testState.removeActiveTimer(timerData.getTimerId());
                   
                   // A remaining time of 0 or less keeps the original limit. The long remaining
                   // time is narrowed to int.
                   if(timerData.getRemainingTime() > 0)
                   {
                      timerData.setTimeLimit((int)timerData.getRemainingTime());
                   } 	
                }
                
                group.setEnabled(enabled);
              
                if(enabled)
                {
                   testState.getStartItem().addInstruction(new MoveStateItemPointer(
                        testState.getCurrentItemIndex(), group.getStartInstructionIndex(), false));
                }           
                group.setResetInRecovery(true);
            }
            break;             
            
         default: 
            break;
       }
   } 
   
   /**
    * Private method to load a locally-cached file in review mode.
    */
   private void loadComponentCacheReviewLaunch()
   {    
       // Review launches only. If the package is not loaded in the cache access layer, either the
       // data manager already holds the contents, in which case a new load timestamp is stored
       // there and here, or the contents are read from the local package file and the data
       // manager's timestamp is copied. Any failure, including a null load, becomes
       // CandidateProcessException.
       if(processData.getIbtParam().isReviewLaunch())
       {
          try
          {
              if(!getCacheAccess().isPackageLoaded(processData.getPackageId()))
              {     
                  if(CacheServiceHandler.getDataManager().isPackagedLoaded(processData.getPackageId()))
                  { 
                	  // Stamping an existing load with this session's time means
                	  // removeContentsCacheInReview in this session will later purge it, and
                	  // another session holding the older stamp will not.
                	  contentsLoaded = System.currentTimeMillis();     
                	  CacheServiceHandler.getDataManager().setContentsLoadTimestamp(processData.getPackageId(), contentsLoaded);   
                	  Log.debug("The package [{}] is not loaded; the component cache " +
                	      "is already loaded, set load timestamp", processData.getPackageId());
                	  
                  }else
                  {    	  
            	     //cache not available and then load it from local file
            	     HashMap component = 
            	    	  CacheServiceHandler.getDataManager().loadPackageFromFileInReviewLaunch(
            		  processData.getPackageId());
            	  
            	     if(component != null)
            	     {           	    
            	         CacheServiceHandler.getDataManager().setPackageContentCache(processData.getPackageId(), component); 
            	         
            	         contentsLoaded = CacheServiceHandler.getDataManager().getContentsLoadTimestamp(processData.getPackageId());  
            	         Log.debug("The package [{}] is not loaded; the component cache is loaded.", 
            	        		 processData.getPackageId());
            	         
            	     }else
            	     {
            	    	 throw new CandidateProcessException("CMP.loadComponentCacheReviewLaunch(): component is null");
            	     }              	    
                  }
              }   
          }catch(Exception e)
          {                           
        	  throw new CandidateProcessException("CMP.loadComponentCacheReviewLaunch()", e);
          }          
       }  
   }  
   
   
   
   /**
    * This is a private method initial the review launch.
    */
   protected void initialReviewLaunch()
   {
       // Rebuilds an earlier run of this candidate as a review. It copies the stored process's
       // package, scores and test state, rewinds the state to (1, 1), then walks every instruction
       // to enable it, adjust buttons, record review buttons and apply the suppress options. It
       // ends by creating the TestStateProcess and first-session delivery component, as a normal
       // build does.
       if(processData.getIbtParam().isReviewLaunch())
       {
          Log.info("Initializing review launch [{}, {}] ......", processData.getCandidateId(), processData.getRegistrationSystemId()); 
          
          try
          {             
              ReviewLaunchParameter reviewParam = processData.getIbtParam().getReviewLaunchParameter();              
              String pkgType = processData.getPackageAdminData().getPkgType();              
              String registraionSys =  processData.getRegistrationSystemId(); 
              String candidateId = processData.getCandidateId(); 
              
              // The instance is the part of the registration system id before its first
              // underscore; for example, "A12_X" gives "A12". An id without an underscore makes
              // substring throw, and the catch below wraps that.
              String instance = registraionSys.substring(0, registraionSys.indexOf("_"));
                       
              //read the test state data from server
              CandidateManagerProcess existProcess = processUtilities.generateUpdatedCMP(candidateId, instance, true);       
              
              // Package admin data, package data and scores are taken from the stored process, so
              // the checks below use the stored run's values.
              processData.setPackageAdminData(existProcess.getProcessData().getPackageAdminData());                    
              processData.setPackageData(existProcess.getProcessData().getPackageData());
              processData.setTestScore(existProcess.getProcessData().getTestScore());             
            
              TestStateExtension testStateExtension = existProcess.getProcessData().getTestStateExtension();
              // Initialised and rewound to item 1, instruction 1, so the review starts at the
              // beginning.
              testStateExtension.getTestState().initialize();        
              testStateExtension.getTestState().moveStatePointer(1, 1);  
              
              if(pkgType != null && pkgType.equals("PRACTICE"))
              {
                 removeButtonsInReviewLaunch(testStateExtension.getTestState().getUIState());
              }
                      
              //test state and cache data
              processData.setTestStateExtension(testStateExtension);
              
              // MST packages take the backup server cache list and switch to local item scoring;
              // all other packages take the server cache list.
              if(processData.getPackageAdminData().getDeliveryMethod().equals("MST"))
              {
                 processData.setCacheList(existProcess.getProcessData().getBackupServerCacheList());    
                 itemScoring = new ItemScoreLocalImpl();
                 
              }else
              {
                 processData.setCacheList(existProcess.getProcessData().getServerCacheList());       
              }    
              
              //get all UIInstructions from start item and disable them
              disableUIInstructionStartItem(testStateExtension);          
              
              // Practice tests only: a DisplaySectionSummary replaces the first NoOp of item 1.
              if(pkgType != null && pkgType.equals("PRACTICE"))
              {
            	  //add DisplaySectionSummary in place of the first NoOp for practice test only
                   addDisplaySummary(testStateExtension);
              }                            
        
              Item[] items = testStateExtension.getTestState().getAllItems();
              Map<String, ItemInfoCacheData> itemInfoMap = getItemInfoMap();                      
              
              for(int i = 1; i <= items.length; i++)
              {
                 // TestState items and instructions are 1-based while getAllItems returns a
                 // 0-based array, hence items[i - 1]. The same i is passed to
                 // setInstructionDisabled as the item index.
                 Item item = items[i - 1];
                 item.setCompleteResponseRequired(false);
                  
                 for(int j = 1; j <= item.getNumberOfInstructions(); j++)
                 {
                    ClientInstruction inst = item.getInstruction(j);
                    UIData data = null;
                    
                    //always set it enabled
                    inst.setEnabled(true);                   
                                        
                    if(inst instanceof UIInstruction)
                    {                       
                       data = ((UIInstruction)inst).getUIData();
                       
                       if(data.getToolbarButtons() != null)
                       {                          
                           setButtonInstructionForReview(data.getToolbarButtons());                           
                       }                    
                       
                       // -1 marks a UIData without an id. Only UIData with an id is recorded as a
                       // review button, keyed by that id in string form.
                       if(data.getUiDataId() != -1)
                       {
                            //set buttons for review mode
                           testStateExtension.setReviewButton(
                                   String.valueOf(data.getUiDataId()), data);
                       }                       
          
                    }else if(inst instanceof Displayable)
                    {
                       data = ((Displayable)inst).getUIData();
                    }                    
                    
                    if(pkgType != null && pkgType.equals("PRACTICE"))
                    {
                        removeButtonsInReviewLaunch(data);
                    }
                                   
                    // Each display instruction is also recorded as a review button, keyed by its
                    // component id, or by its message index for messages.
                    if(inst instanceof DisplayItem)
                    {
                        DisplayItem displayItem = (DisplayItem)inst;                       
                        
                        testStateExtension.setReviewButton(displayItem.getComponentID(), 
                    			displayItem.getUIData());                                     
                        
                        ItemInfoCacheData itemInfo = itemInfoMap.get(displayItem.getComponentID());                                                
                                        
                        // Score filtering applies to every display item except class 3 with type 6
                        // or 21. For example, class 3 type 21 always stays enabled, while class 3
                        // type 5 is filtered.
                        if(itemInfo.getItemClass() != 3 || 
                           (itemInfo.getItemType() != 6 && 
                        		   itemInfo.getItemType() != 21))
                        {
                            setDisplayItemEnabledReviewLaunch(item, displayItem);                                 
                        }
                           
                        //no correct/incorrect answer view for this item class and type
                        if(itemInfo.getItemClass() == 3 
                        		&& itemInfo.getItemType() == 6)                           
                        {
                            // Class 3 type 6 items also have their correct-answer and my-answer
                            // buttons hidden and disabled.
                            if(displayItem.getUIData() != null && displayItem.getUIData().getToolbarButtons() != null)
                            {
                                for(ButtonAttributes button : displayItem.getUIData().getToolbarButtons())
                                {
                                    if(button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER)
                                      || button.getToolbarButtonID().equals(ToolbarButton.TOOL_VIEW_MY_ANSWER))
                                    {
                                       button.setEnabled(false);
                                       button.setVisible(false);  
                                    }
                                }
                            }
                        }                                 
                        
                    }else if(inst instanceof DisplaySetLeader)
                    {  
                        DisplaySetLeader displayInst = (DisplaySetLeader)inst;                       
                        
                        testStateExtension.setReviewButton(displayInst.getComponentID(), 
                           displayInst.getUIData());
                            
                        // A set leader is either disabled by the suppress option, or has every
                        // type 1048 instruction removed from each of its buttons.
                        if(reviewParam != null && reviewParam.isSuppressSetLeader())
                        {
                           setInstructionDisabled(testStateExtension, i, j, displayInst); 
                      
                        }else if(displayInst.getSetLeaderButtons() != null)
                        {                            
                           for(ButtonAttributes button : displayInst.getSetLeaderButtons())
                           {   
                        	  ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
                        	   
                        	  for(ClientInstruction tempInst : button.getInstructions())
                        	  {
                        	     // Builds the kept list and replaces the button's instructions
                        	     // with it; no other instruction type is touched.
                        	     if(tempInst.getType() != 1048)
                        	     {
                        	        instList.add(tempInst);
                        	     }
                           	  }
                        	   
                        	  ClientInstruction[] inst2 = new ClientInstruction[instList.size()];
                        	  instList.toArray(inst2);
                        	  button.replaceInstructions(inst2); 
                           }                                                    
                        }                            
                       
                    }else if(inst instanceof DisplayGIS)
                    {
                       DisplayGIS displayInst = (DisplayGIS)inst;
                            
                       if(reviewParam != null && reviewParam.isSuppressGIS())
                       {
                           setInstructionDisabled(testStateExtension, i, j, displayInst); 
                           
                       }else if(displayInst.getGisData().getButton() != null)
                       {                              
                            //disable ADA break button instructions of the GIS button in review launch
                       	    for(ClientInstruction tempInst : displayInst.getGisData().getButton().getInstructions())
                       	    {
                       	       // ADA break instructions on the GIS button are disabled rather than
                       	       // removed.
                       	       if(ServerUtility.isToolbarExist(tempInst, ToolbarButton.ADA_BREAK))
                       	       {
                       		      tempInst.setEnabled(false);
                       	       }
                       	    }                                                    
                       }                             
                       
                    }else if(inst instanceof DisplayDir)
                    {
                         DisplayDir displayInst = (DisplayDir)inst;
                         UIData uiData = displayInst.getUIData();
                        
                         if(uiData == null)
                         {
                            uiData = new UIData();
                            displayInst.setUIData(uiData);
                         }
                        
                         // Directions always get a hidden, disabled correct-answer button and
                         // my-answer button. A UIData is created first when the instruction has
                         // none.
                         ButtonAttributes button = new ButtonAttributes(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
			   	         button.setVisible(false);
			   	         button.setEnabled(false);   	   
			   	         uiData.addToolbarButton(button);
		   	   	   
		   	             button = new ButtonAttributes(ToolbarButton.TOOL_VIEW_MY_ANSWER);
                         button.setVisible(false);
                         button.setEnabled(false);   	   
                         uiData.addToolbarButton(button);        
        	   
                         testStateExtension.setReviewButton(displayInst.getDirectionData().getComponentId(), uiData);
                        
                         if(reviewParam != null && reviewParam.isSuppressDir())
                         {
                            setInstructionDisabled(testStateExtension, i, j, displayInst);                         
                         }      
                    }
                    else if(inst instanceof DisplayMessage)
                    {
                         DisplayMessage displayMsg = (DisplayMessage)inst;                      
                        
                         testStateExtension.setReviewButton(
                        	String.valueOf(displayMsg.getIndex()), displayMsg.getUIData());
                                                                     
                         if(reviewParam != null && reviewParam.isSuppressMsg())
                         {
                            setInstructionDisabled(testStateExtension, i, j, displayMsg);        
                         }                         
                    }                    
                 }                 
                 //set the correct response from the item data                                        
                 ItemInfoCacheData data = itemInfoMap.get(item.getComponentId()); 
                 // Copies the correct response from the item info, when there is one, so it can be
                 // shown in review.
                 if(data != null && data.getCorrectResponse() != null)  
                 {  
                     item.setCorrectResponse(data.getCorrectResponse());
                 }
              }
              
              //suppress section instructions for AIDI (ECP), writing and speaking
              if(reviewParam != null && (reviewParam.isSuppressAIDI() 
           		   || reviewParam.isSuppressWriting() || reviewParam.isSuppressSpeaking()))  
              {
                 // Once a "Section start instructions" item matches a suppress option, that item
                 // and every later item are disabled up to and including the next "Section end
                 // instructions" item; the flag is then cleared so a later section can match
                 // again. The AIDI test looks for "ECP" at attribute positions 17 to 19 and needs
                 // at least 20 characters.
                 boolean done = false;
                 
                 for(Item item : items)
                 {
                	 if(done || (reviewParam.isSuppressAIDI() && item.getAttributes() != null && item.getAttributes().length() >= 20 && 
                          item.getAttributes().substring(17, 20).equals("ECP") && 
                          item.getComponentId().equals("Section start instructions")) ||
                       (reviewParam.isSuppressWriting() && item.getAttributes() != null && item.getAttributes().contains("WRITING") && 
                          item.getComponentId().equals("Section start instructions")) || 
                       (reviewParam.isSuppressSpeaking() && item.getAttributes() != null && 
                    		  item.getAttributes().contains("SPEAKING") && 
                              item.getComponentId().equals("Section start instructions")))
                     {
                         for(int i = 1; i <= item.getNumberOfInstructions(); i++)
                         {         
                            item.getInstruction(i).setEnabled(false);
                         }
                         done = !item.getComponentId().equals("Section end instructions");
                     }
                 }
              }
              // Applies the review disable and replace rules held in the extension after the
              // per-instruction pass above.
              testStateExtension.disableReviewInstruction();
              testStateExtension.repalceReviewInstruction();
              
              //disable UIData for the start item Instructions 
              testStateExtension.disableUIStartItem(pkgType);
              // Active timers are removed so that no timer runs in review.
              testStateExtension.removeAllActiveTimer(); 
              
              if(pkgType != null && pkgType.equals("PRACTICE"))
              {
                  testStateExtension.setReviewGroupForReviewMode();
              }
              
              //build test state and all components  
              testStateProcess = new TestStateProcess(this, processData.getTestState());
                 
              // The first session is given the review launch's session id before its delivery
              // component is loaded.
              SessionData sessionData = processData.getPackageData().getFirstSessionData();                   
              sessionData.setSessionId(processData.getIbtParam().getSessionId());
                
              currDeliveryComp  = (SessionDelivery)ServerUtility.loadClass(
	    		      ServerUtility.getCompClassName(sessionData, "DELIVERY"));
              currDeliveryComp.compInitialization(null, this, sessionData);            
            
              processData.setCurrentSessionData(sessionData);  
                   
           }catch(Exception e)
           {   
               throw new CandidateProcessException("CMP.initialTestStateInReview()", e);
           }
       }       
   }
   
   /**
    * Private method to get ItemInfoCacheData for all items.
    */
   private Map<String, ItemInfoCacheData> getItemInfoMap() throws RemoteException
   {
      // Reads item info for this package and the appointment's application version from the cache.
      // If the package is not loaded there, it reads from the database utilities instead.
      try
      {
         return getCacheAccess().getItemInfoMap(
                processData.getPackageId(), testAptData.getApplicationVersion()); 
         
      }catch(PackageNotLoadedException e)
      { 
    	  Log.error("Package [{}] is not loaded, reading the item info from DB.", processData.getPackageId());
   
    	  return ServerUtility.getResult1AccessUtilities().getItemInfoMap(
                 processData.getPackageId(), testAptData.getApplicationVersion());		  
      }  
   }
   
   /**
    * This is a private method to turn off the response check of move-to-next-item instructions on buttons.
    * @param buttons    ButtonAttributes[]
    */
   private void setButtonInstructionForReview(ButtonAttributes[] buttons)   
   { 
      // Turns off the response check on move-to-next-item instructions (type 1028 as
      // MoveToNextItem, 1045 as MoveToNextItemWait) in every button, so review can move past
      // unanswered items.
      for(ButtonAttributes button : buttons)
      {
         if(button.getInstructions() != null)
         {
            for(ClientInstruction tempInst : button.getInstructions())               
            {
               if(tempInst.getType() == 1028)   
               {                     
                  ((MoveToNextItem)tempInst).setCheckResponse(false);   
                  
               }else if(tempInst.getType() == 1045)   
               {                     
                  ((MoveToNextItemWait)tempInst).setCheckResponse(false);  
               }             
            }
         }              
      }
   }   
   
   /**
    * This is a private method to disable a message, GIS image or a direction statement.
    * 
    * @param    extension          TestStateExtension
    * @param    itemIndex          int
    * @param    instructionIndex   int
    * @param    inst               ClientInstruction
    */
   private void setInstructionDisabled(TestStateExtension extension, int itemIndex, int instructionIndex, ClientInstruction inst)
   {     
      // Disables every instruction in the group that holds the instruction, or only the
      // instruction itself when it belongs to no group.
      InstructionGroup group = extension.findInstructionGroup(itemIndex, instructionIndex);
       
      if(group != null)
      {
          ArrayList<ClientInstruction> list = (ArrayList<ClientInstruction>) (ArrayList) group.getInstructionList();
          
          for(ClientInstruction tempInst : list)
          {
              tempInst.setEnabled(false);
          }                       
      }else
      {
          inst.setEnabled(false);
      }
   }
   
   /**
    * This is a private method to set a displayitem not enabled by option.
    * 
    * @param    item          Item
    * @param    displayItem   DisplayItem
    */
   private void setDisplayItemEnabledReviewLaunch(Item item, DisplayItem displayItem)
   {
      // Filters display items by the item score, compared as "1" and "0". INCORRECT with omitted
      // and not seen included hides only "1"; INCORRECT alone hides everything except "0". CORRECT
      // mirrors this, and any other option shows all items. For example, a score other than "0" or
      // "1" stays visible with omitted and not seen included and is hidden otherwise.
      ReviewLaunchParameter reviewParam =    
    	  processData.getIbtParam().getReviewLaunchParameter();      
      
      if(reviewParam == null)
      {
         return;
      }
      if(reviewParam.getShowOption().equals("INCORRECT"))
      {
         if(reviewParam.isShowOmitNotSeen()) //include omit and not seen
         {                                         
             if(item.getScore().equals("1"))          
             {
            	displayItem.setEnabled(false);  
             }
             
         }else 
         {        	
           //incorrect responses only
           if(!item.getScore().equals("0"))
           {
              displayItem.setEnabled(false);
           }
         }  
         
      }else if(reviewParam.getShowOption().equals("CORRECT"))
      {
         if(reviewParam.isShowOmitNotSeen()) //include omit and not seen
         {
            if(item.getScore().equals("0"))            
            {
            	displayItem.setEnabled(false);  
            }
            
         }else 
         {
            //correct responses only
            if(!item.getScore().equals("1"))
            {
            	displayItem.setEnabled(false);
            }
         }
      } 	    	
   }
   
   /**
    * This is a private method disabled all UIInstructions for start item
    * @param extension TestStateExtension
    */
   private void disableUIInstructionStartItem(TestStateExtension extension)
   {
	  // Only one-time UIInstructions on the start item are disabled; other start-item instructions
	  // keep their state.
	  Item startItem = extension.getTestState().getStartItem();
	    
	  for(int k = 1; k <= startItem.getNumberOfInstructions(); k++)
	  {
	     if(startItem.getInstruction(k) instanceof UIInstruction 
	    		 && startItem.getInstruction(k).isToBeProcessedOnce())
	     {
		    startItem.getInstruction(k).setEnabled(false); 
	     }
	  }
   }
   
   /**
    * This is a private method to add DisplaySectionSummary in place of the first NoOp for practice test only.
    * 
    * @param    extension   TestStateExtension
    */
   private void addDisplaySummary(TestStateExtension extension)
   {
      // Builds the practice summary. Its dismiss button copies the icons of the first GIS button
      // found in any item, and its scores come from the test scores. If no GIS button exists,
      // nothing is added.
      DisplaySectionSummary displaySummary = new DisplaySectionSummary(); 
       
      ButtonAttributes dismissButton = null;      
              
      outer:
      for(int i = 1; i <= extension.getTestState().getNumberOfItems(); i++)            
      {
         Item item = extension.getTestState().getItem(i);         
         
         for(int j = 1; j <= item.getNumberOfInstructions(); j++)
         {
            if(item.getInstruction(j) instanceof DisplayGIS)            
            {                
               DisplayGIS gisInst = (DisplayGIS)item.getInstruction(j);
               ButtonAttributes button = gisInst.getGisData().getButton();
               
               //use the GIS button attributes
               if(button != null)
               {           
                  //make button dismiss section summary      
            	  dismissButton = new ButtonAttributes(ToolbarButton.GIS_DISMISS);
                    
                  dismissButton.addInstruction(new DismissSectionSummary());
                  dismissButton.setEnabled(true);
                  dismissButton.setVisible(true);                  
                  dismissButton.setIconID(button.getIconID());
                  dismissButton.setIconIDGray(button.getIconIDGray());
                  dismissButton.setIconIDOver(button.getIconIDOver());
                  dismissButton.setIconIDPressed(button.getIconIDPressed());                
                  break outer;
               }
            }
         }                
      }
      
      //if not, return
      if(dismissButton == null)
      {
    	 return;  
      }      
      displaySummary.setDismissButton(dismissButton);  
      
      //scores
      if(processData.getTestScore() != null)
      {
         // Keyed by score name, so a duplicate name keeps the last value.
         Map scores = new HashMap();
         
         for(SKMScoreData data : processData.getTestScore())
         {
            scores.put(data.getScoreName(), data.getScoreValue());
         }      
         displaySummary.setScores(scores);
      }         
      
      //replace the first NoOp
      Item item = extension.getTestState().getItem(1);
      
      // The replacement is queued as a ReplaceInstruction on the start item for item 1 at the
      // first NoOp's index; item 1 itself is not edited here. Without a NoOp nothing is queued.
      for(int i = 1; i <= item.getNumberOfInstructions(); i++)         
      {
         if(item.getInstruction(i) instanceof NoOp)
         {
            extension.getTestState().getStartItem().
               addInstruction(new ReplaceInstruction(1, i, displaySummary));
            
            break;
         }
      } 
   }
   
   /**
    * This is a private method to remove button for review launch.
    * 
    * @param    data    UIData
    */
   private void removeButtonsInReviewLaunch(UIData data)
   {
      if(data != null)
      {         
         ButtonAttributes[] buttons = data.getToolbarButtons();

         if(buttons != null)
         {
            // Removes the mark, calculator, help, quit and ADA break buttons, and also ADA options
            // unless the package type is PRACTICE.
            for(ButtonAttributes button : buttons)
            {
               //remove mark calculator help quit or ada break button for review launch
               if(button.getToolbarButtonID().equals(ToolbarButton.TOOL_MARK) 
            		   || button.getToolbarButtonID().equals(ToolbarButton.TOOL_CALCULATOR)
            		   || button.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP)
            		   || button.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT)
            		   || button.getToolbarButtonID().equals(ToolbarButton.ADA_BREAK)                       
                       || (button.getToolbarButtonID().equals(ToolbarButton.ADA_OPTIONS)
    					   && !processData.getPackageAdminData().getPkgType().equals("PRACTICE")))
               {
                  data.removeToolbarButton(button.getToolbarButtonID());                   
               }                  
            } 
         }    
      }         
   }   
   
   /**
    * Replays the delta instructions saved after the last recovery point.
    * 
    * @param    reuseResultAccess    boolean
    * @return   long    timestamp of the last processed instruction
    */
   public long processDeltaRecovery(boolean reuseResultAccess)
   {    
	  // Reads the type 3 session records, decodes each one (uncompress, then deserialize to
	  // ServerInstruction[]) and replays the selected instructions. It returns 0 without records,
	  // otherwise the last replayed instruction's timestamp, or the recovery point's timestamp
	  // when nothing follows that point.
	  long endTime = 0;
	   
      TestSessionData[] data = result1Access.getSessionRecordDataByType(
    		processData.getCandidateId(), processData.getRegistrationSystemId(), 
    		3); 
      
      if(data != null && data.length > 0) 
      {       	  
    	 ServerInstruction[] deltaInst;
      	 ArrayList<ServerInstruction> tempList = new ArrayList<ServerInstruction>(); 
      	  
      	 // Without SKM scoring, only what follows the last SaveTestState or RecoveryPoint is
      	 // replayed. Records and their instructions are scanned newest first, each added at the
      	 // front. For example, deltas [A, SaveTestState, B, C] replay B then C.
      	 if(!processData.getPackageAdminData().getScoreModule().
    			 equals("SKM")) 
      	 {   	     		    		    	  
      		  ServerInstruction[] instss;
      		  
      		  outer:
      		  for(int i = data.length - 1; i >= 0; i--)
      		  {      			      			  
      		     instss = (ServerInstruction[])ServerUtility.convertByteToObject(ServerUtility.
      		    		 uncompressData(data[i].getDeltaData(), data[i].getUncompressedSize())); 
      		  
      		     //collect instructions backwards up to the last recovery point
      		     for(int j = instss.length - 1; j >= 0; j--)
      		     {         			 
      			    if(instss[j] instanceof SaveTestState || (instss[j] instanceof RecoveryPoint))
      			    {
      				   endTime = instss[j].getTimestamp();
      				   
      				   Log.info("processDeltaRecovery(): Recovery start inst = {}", instss[j]);	 
      				   break outer;
      			    }else
      			    {
      				   tempList.add(0, instss[j]);
      			    }      			  
      		     } 
      		  }
      		  
      	  }else //scoring - be careful with the score request and results messages
      	  {      		  
      		 // With SKM scoring, every stored delta is replayed from the start in record order,
      		 // including those before any recovery point.
      		 for(TestSessionData sessionData : data) 
      		 {
      	    	tempList.addAll(Arrays.asList(
        		  (ServerInstruction[])ServerUtility.convertByteToObject(
                    ServerUtility.uncompressData(sessionData.getDeltaData(), 
                    sessionData.getUncompressedSize()))));
      		 }
      	  }        	  
      	  
      	  //keep the current access object while replaying
		  Result1AccessTestSessionIF result1AccessOrig = result1Access;
		  
		  // With reuseResultAccess false, the replay writes through a fresh
		  // Result1AccessTestSessionAdaptive, and the previous object is restored afterwards.
		  if(!reuseResultAccess)
		  {
		     result1Access = new Result1AccessTestSessionAdaptive(); 
		  }
		  
		  //convert to array of ServerInstruction
          if(tempList.size() > 0)
          {
        	 deltaInst = new ServerInstruction[tempList.size()];     	  	 
             tempList.toArray(deltaInst);
          
             // Replaces the recovery point's timestamp with that of the last replayed instruction.
             endTime = processInstructionRecovery(deltaInst);
	      }			         
		  
		  if(!reuseResultAccess)
		  {
		     //restore back
		     result1Access = result1AccessOrig;
		  }         	        	     		 
      }  
      return endTime;
  }
   
   /**
    * Replays the given server instructions on the test state.
    * 
    * @param    deltaInst    ServerInstruction[]
    * @return   long    timestamp of the last instruction
    */
   public long processInstructionRecovery(ServerInstruction[] deltaInst)
   {      
      // Replays instructions in order through the test state process. Instructions invalidated by
      // a rollback are logged as event 97 instead of being replayed. Status, rollback and commit
      // points, alerts, GetNextComponent, BreakLockTimeExpired and AcceptCLEPPolicy are skipped.
      // Null input returns 0.
      if(deltaInst == null)
      {
    	 return 0; 
      }    	   
      
      // The delivery component's initial SKM event is posted before any instruction is replayed.
      if(currDeliveryComp instanceof SessionDelivery)
      {
         //post SKM event if it exists
         ((SessionDelivery)currDeliveryComp).postInitialSKMEvent();
      }        		   
        
      ServerInstruction lastInst = null; 
      
      for(ServerInstruction inst: deltaInst)      
      {         
     	 // Set before the validity checks, so the returned timestamp belongs to the last
     	 // instruction even when that one was skipped or invalid.
     	 lastInst = inst;
    	  
    	 //rollback data
         if(!inst.isValid())
         {            
            LogData data = new LogData();            
            data.setEventType("97");
            data.setEventStatus("97");
            data.setTimeStamp(inst.getTimestamp());
            data.setCompDesc("Invalid instruction due to rollback: " + inst.toString());            
            eventLogProcess.addEventLogQueue(data);   
            
         }else
         {   //status, rollback/commit and alert instructions are not replayed
           if(inst instanceof AOStopTest || inst instanceof WorkstationStatus 
        	   ||inst instanceof ServerStatus  || inst instanceof SetRollbackPoint 
        	   || inst instanceof SetCommitPoint   || inst instanceof ClientAdminAlert 
        	   || inst instanceof ClientStatusAlert || inst instanceof GetNextComponent 
        	   || inst instanceof BreakLockTimeExpired || inst instanceof AcceptCLEPPolicy)
           {       
        	   //exclude
           }else
           {
        	   testStateProcess.processEvent(inst, new DataBundle());       	   
           }                	                  
         }
      } 
      if(lastInst != null)
      {
         return lastInst.getTimestamp();
      }  
      return 0;         	  
   }
  
   /**
    * This is an inline method to create or update a test appointment data record in production.
    * 
    * @param    statusCode     int
    * @param    updateMode     int
    * @param    parameter      IbtStartParameters
    */
   private void createAppointment(int statusCode, int updateMode, IbtStartParameters parameter)   
   {
	  //prebuilt object related
	  int prebuiltObjectId = 0;
	  // Fills the appointment from the start parameters, registration data and test center data,
	  // then saves it with the given update mode and keeps the returned record. The constructor
	  // calls it with (0, 3, parameters) and processTestBuilderStarted with (0, 8, null); with
	  // null parameters the pre-built values stay 0 and null.
	  String prebuiltObjectFormCode = null;
	  String excludeForms = null;
	  
	  if(parameter != null)
	  {
	     prebuiltObjectId = parameter.getPrebuiltObjectId();
	     prebuiltObjectFormCode = parameter.getPrebuiltObjectFormCode();
	     
	     // Excluded forms are stored as the source, a colon and the list's string form. With none,
	     // the field is written as null.
	     if(parameter.getExcludeForms() != null && parameter.getExcludeForms().size() > 0)
	     {
	        excludeForms = parameter.getExcludeFormsSource() 
	            + ": " + parameter.getExcludeForms();
	     }
	  }	   
	   
      if(testAptData == null)
      {    	 
      	 testAptData = new TestAppointmentData(processData.getCandidateId(), 
      	        processData.getRegistrationSystemId(), 
      	        ServerUtility.getSystemVersionId(), statusCode);
      	  
      }else
      {
     	 testAptData.setStatusCode(statusCode);
      }     	
      testAptData.setTestStartDate(System.currentTimeMillis());
      testAptData.setPackageId(processData.getPackageId());   
      
      // The object code is filled only when unset (0 or -1) and the form code only when null, so
      // values already on a stored record are kept.
      if(testAptData.getObjectCode() == 0 || testAptData.getObjectCode() == -1)
      {
         testAptData.setObjectCode(prebuiltObjectId);
      }                     
      
      if(testAptData.getFormCode() == null)
      {
         testAptData.setFormCode(prebuiltObjectFormCode);
      }
      testAptData.setExcludeForms(excludeForms);
      
      // The admin date comes from the registration calendar, converted to a Timestamp, when
      // present.
      if(registrationProcess.getRegistrationData() != null 
    	 && registrationProcess.getRegistrationData().getAdminDate() != null)
      {
         testAptData.setAdminDate(new Timestamp(
             registrationProcess.getRegistrationData().getAdminDate().getTimeInMillis()));
      }      
      
      //set it only when administration code exists
      if(processData.getIbtParam().getAdminCode() != null 
    		  && processData.getIbtParam().getAdminCode().trim().length() > 0)
      {
         // A non-blank admin code from the launch parameters wins; otherwise the registration's
         // administration id is used.
         testAptData.setAdminCode(processData.getIbtParam().getAdminCode());
         
      }else  //get the admin code from registration data
      {
         testAptData.setAdminCode(
        		 registrationProcess.getRegistrationData().getAdministrationId());
      }
      testAptData.setPackageCode(
    		processData.getPackageData().getFirstSessionData().getPkgCode());
      
      //set PrometricAppointId, testCenterCode, testCenterLabCode and testCenterSeatCode                    
      PrometricStartParameters promParam = processData.getIbtParam().getPrometricStartParameters();
            
      // The appointment id and the test center site, lab and seat codes are copied only when those
      // start parameters exist.
      if(promParam != null)
      {
         testAptData.setPrometricAppointId(promParam.getPrometricId());
         testAptData.setTestCenterCode(promParam.getSiteCode());
         testAptData.setTestCenterLabCode(promParam.getLabCode());
         testAptData.setTestCenterSeatCode(promParam.getSeatCode());
      }                 
      testAptData = result1Access.createOrUpdateAppointment(testAptData, updateMode);
   }  
   
   /**
    * The implementation of process instruction from client.
    * 
    * @param    instruction    ServerInstruction
    * @return   ClientInstruction[]
    */
   @Override
   public ClientInstruction[] processInstruction(ServerInstruction instruction)
   {           
      //log instruction
      logProcessInstruction(instruction);
      
      // Entry point for client requests. It logs the request, picks a handler by instruction type
      // and, on normal return, gives a non-null array. Types 2010, 2008, 2009 and 2020 reply with
      // nothing, and unknown types are ignored. ShutdownException passes through; a
      // DatabaseAccessException with LRC available is rethrown after status 34 is set; anything
      // else becomes processException's ShutdownException.
      if(currBuilderComp != null)
      {
         Log.debug("CMP: builder component = {}", currBuilderComp.getClass().getName());
      }   
      if(currDeliveryComp != null)
      {
         Log.debug("CMP: delivery component = {}", currDeliveryComp.getClass().getName());
      }               

      ClientInstruction[] newClientInst = null;
      
      try
      { 
         switch(instruction.getType())
         {
            case 2001:
            	
               newClientInst = processSendBatch(instruction);
               break;
                  
            case 2004:
            	
               newClientInst = processClientStarted(instruction);
               break;
                     
            case 2010:
            	
               // Type 2010 switches to execution mode 4 before building the test state, and
               // replies with no instructions.
               processData.setServerExecutionMode(4);
               buildTestState();               
               break;                  
                  
            case 2008:  
            	
               processTestCompleted(instruction);
               break;
                  
            case 2009:  
            	
               processClientFailed(instruction);
               break;                
                  
            case 2020:  
            	
               processExitOnConfirmation();
               break;
                     
            case 2014:

               newClientInst =  processGetCandidateManager();
               break;
                      
            case 7001:  
            	
               newClientInst = processTestBuilderStarted(instruction);
               break; 
                  
            case 7002:
            	
               newClientInst = processComponentSelection(instruction);
               break;                                   

            default:
                  break;
         }      
         
         // A handler that returned null still yields an empty array, so callers never receive
         // null.
         if(newClientInst == null)
         {
            newClientInst = new ClientInstruction[0];
         }         
         //log instruction
		 logReturnInstruction(newClientInst);
         
      }catch(ShutdownException e)
      {                        
         throw e;
         
      }catch(DatabaseAccessException e)  
      {
    	  //support LRC fail over
    	  if(processData.getIbtParam().isLrcAvailable())
    	  {
    		 Log.error("Database access exception occurred", e);
    		   
    		 // If status 34 cannot be written, the original exception gets server exception data
    		 // marked for LRC fail over. In both cases it is rethrown unchanged.
    		 try
    		 {
    		    registrationProcess.setStatus(34, "Database Access Exception");
    		 }catch(Throwable ex)
    		 {
    			Log.error("Unable to set the status to 34", e);

    			e.setServerExceptionData(createServerExceptionData(e, 
    			"Database access exception; force LRC fail over"));    			    			
    		 } 		   
    		 throw e;    		   
    	  
    	  }else
    	  {
        	  throw processException(e);               
    	  }
    	  
      }catch(Throwable e)
      {
         throw processException(e);              
      }  
      return newClientInst;       
   }  
   
   /**
    * This is a private method to log process instruction.
    * 
    * @param    instruction   ServerInstruction   
    */
   private void logProcessInstruction(ServerInstruction instruction)
   {
      StringBuffer tempBuf = new StringBuffer(1024);
      
      tempBuf.append("\n");
      tempBuf.append("----------------------------------------------------------------------");
      tempBuf.append("\n");
      tempBuf.append("CMP: instructions from client (");
      tempBuf.append(processData.getCandidateId());
      tempBuf.append("):");
      tempBuf.append("\n");
      tempBuf.append(instruction.toString());
      tempBuf.append("\n");
      tempBuf.append("----------------------------------------------------------------------");
      tempBuf.append("\n");
       
      Log.debug("{}", tempBuf.toString());  
   }
   
   /**
    * This is a private method to log return instruction to client.
    * 
    * @param    instructions   ClientInstruction[]   
    */
   private void logReturnInstruction(ClientInstruction[] instructions)
   {
      StringBuffer tempBuf = new StringBuffer(1024);
       
      tempBuf.append("\n");
      tempBuf.append("**********************************************");
      tempBuf.append("**********************************");
      tempBuf.append("\n");
      tempBuf.append("CMP: instructions send to client (");
      tempBuf.append(processData.getCandidateId());
      tempBuf.append("):");
      
      for(ClientInstruction inst: instructions)
      {
         tempBuf.append("\n");
         // A Startup instruction is logged by name only instead of its toString().
         tempBuf.append((inst instanceof Startup)? "Startup instruction": inst.toString()); 
      }
      tempBuf.append("\n");
      tempBuf.append("***************************************************");
      tempBuf.append("*******************************");                                    
       
      Log.debug("{}", tempBuf.toString());
   }
    
   /**
    * This is a private method to process an exception.
    * 
    * @param    t   Throwable
    */
   private ShutdownException processException(Throwable t)
   {     
      // Turns any failure into a ShutdownException with a relaunch message and sets the timeout
      // substatus to "System Exception". When email alerts are enabled, an email alert and a
      // short-message alert are attached for each non-empty recipient list. Server exception data
      // is attached last; it is null unless the cache option is REMOTE or SLAVE.
      Log.error("Server Side Exception", t);
      
      //default substatus
      substatusOnBeanTimeout = "System Exception";
      
      ShutdownException ee = new ShutdownException("There is an error on the iBT server.  " +
         "Please inform the administrator that \n" +
         "your test must be launched again.  You will be able to continue from the \n" +
         "point where the error occurred.");  

      if(ServerProperties.isEmailAlertEnabled())
      {              
        String[] emailAddresses = ServerProperties.getEmailList();
        String instanceName = ServerProperties.getServerId();

         if(emailAddresses != null && emailAddresses.length > 0) 
         {
            EmailAlertData emailAlertData = new EmailAlertData();
            
            emailAlertData.setFromMailAddress(ServerProperties.getEmailSender());           
            emailAlertData.setToMailAddress(emailAddresses);
            emailAlertData.setSubject("Exception occurred for candidate " + 
              testAptData.getCandidateId() + " at " + instanceName);

            PrometricStartParameters param = processData.getIbtParam().getPrometricStartParameters();
            StringBuffer buf = new StringBuffer(512);
            buf.append("iBT Server's Exception occurred on ");
            buf.append(ServerUtility.getSimpleDateFormat(new Date()));
            buf.append(". The details are recorded on the master server's exception list.");
          
            buf.append("\n  ");
            buf.append("Candidate ID:").append(" ").append(testAptData.getCandidateId()).append("\n");
            buf.append("  ");
            buf.append("Prometric ID:").append(" ").append(param.getPrometricId()).append("\n");
            buf.append("  ");
            buf.append("Test Center:").append(" ").append(param.getSiteCode()).append("\n");
            buf.append("  ");
            buf.append("Instance:").append(" ").append(instanceName).append("\n");
            buf.append("  ");
            buf.append("Current Item Index:").append(" ");
            // The body includes the candidate, test center, instance and current item index.
            buf.append(processData.getTestState().getCurrentItemIndex()).append("\n\n");
            buf.append("Exception:").append(" ").append(t.toString());
               
            emailAlertData.setEmailText(buf.toString());           
            ee.setEmailAlter(emailAlertData);
         } 
         // Short-message recipients get a separate, shorter alert with only a subject and a
         // timestamp line.
         String[] phoneNumbers = ServerProperties.getShortMessageList();  
        
         if(phoneNumbers != null && phoneNumbers.length > 0) 
         {
            EmailAlertData emailAlertData = new EmailAlertData(); 
            emailAlertData.setFromMailAddress(ServerProperties.getEmailSender());           
            emailAlertData.setToMailAddress(phoneNumbers);            
            emailAlertData.setSubject("iBT Exception for " + testAptData.
               getCandidateId() + " at " + instanceName);
            emailAlertData.setEmailText("iBT Server's Exception occurred on " + 
               ServerUtility.getSimpleDateFormat(new Date()));                       
            ee.setShortMessageAlert(emailAlertData);
         }          
      }
      
      //send exception data to master server
      ServerExceptionData exceptionData = createServerExceptionData(t, null);
      ee.setServerExceptionData(exceptionData);

      return ee;      
   }    
   
   /**
    * This is a private method to create server exception data record.
    * 
    * @param    t              Throwable
    * @param    exceptionPrefix   String
    * @return   ServerExceptionData
    */
   private ServerExceptionData createServerExceptionData(Throwable t, String exceptionPrefix)
   {
      // Builds a record only for cache options REMOTE and SLAVE and returns null otherwise. Its
      // text is the throwable's stack trace followed by those of up to ten causes; an optional
      // prefix goes on its own first line.
      ServerExceptionData data = null;
      
      //exception data only sent to master server
      if(!ServerProperties.getCacheOption().equals("REMOTE") 
         && !ServerProperties.getCacheOption().equals("SLAVE"))
      {
         //don't send
    	  
      }else
      {          
         PrometricStartParameters param = processData.getIbtParam().getPrometricStartParameters();   
         
         data = new ServerExceptionData(testAptData.getCandidateId(), 
             processData.getRegistrationSystemId(), testAptData.getPackageId());
           
         data.setPrometricId(param.getPrometricId());
         data.setTestCenter(param.getSiteCode());
         data.setLabCode(param.getLabCode());
         data.setSeatCode(param.getSeatCode());
         data.setInstanceName(ServerProperties.getServerId());
         data.setCurrItemIndex(processData.getTestState().getCurrentItemIndex());
         data.setStatus(20);
      
         data.setTestStateMode("CMP");
         
         String sb = StringHelper.getStackTrace(t);
         
         Throwable thrw = t;
         
         // Stops at a null cause or a cause that is its own cause. For example, A caused by B
         // caused by C gives A's trace, then B's, then C's; the i < 10 bound caps long chains.
         for(int i = 0; thrw != null 
        		 && thrw != thrw.getCause() && i < 10; i++)
         {
            thrw = thrw.getCause();
            
            if(thrw != null)
            {
               sb = sb + "\n" + StringHelper.getStackTrace(thrw);
            }         
         } 
         
         if(exceptionPrefix != null)
         {
            data.setExceptionText(exceptionPrefix + "\n" + sb.toString());
            
         }else
         {             
            data.setExceptionText(sb.toString());
         }
      } 
      return data;
   }   
   
   /**
    * Generates the pre-built objects of the package.
    * 
    * @param    mode         String
    * @param    version      String
    * @param    comment      String
    * @param    loadPackage  boolean
    * @return   PreBuildObjectData[]
    */
   public PreBuildObjectData[] generatePreBuildObject(String mode, 
		   String version, String comment, boolean loadPackage)
   {      
      try
      {            
    	 // Generates pre-built objects in two phases. The builder component prepares the wrapper
    	 // map, and unless mode is "INFO" each wrapper is regenerated from freshly fetched package
    	 // data. Wrappers are then ordered by form order and turned into PreBuildObjectData; INFO
    	 // mode fills only the descriptive fields. Returns null when the package cannot generate
    	 // pre-built objects.
    	 String packageId = processData.getPackageId();  
         Log.debug("GENERATING PRE-BUILT OBJECT: Package = {}", packageId);       	  
    	 
         // From here on, every getCacheAccess call on this object returns a new
         // CacheAccessPackageLoaderImpl when loadPackage is true.
         isLoadPackage = loadPackage; 
         
         //generate pre-built object
         CacheAccessIF cache = getCacheAccess();      

         PackageData packageData = cache.getPackageData(packageId, ServerProperties.getServerId());
         
         if(!packageData.isPrebuiltObjectGeneratable())
         {
        	Log.debug("GENERATING PRE-BUILT OBJECT: {} structure does support " +
        		"pre-built object. For example, random parameters for pretest spiraling.", packageId);
            return null;
         }
         //first part of pre-built object generation  
         Log.debug("GENERATING PRE-BUILT OBJECT: 1st Phase - Preparing");         
         processData.setPackageData(packageData);         
         
         currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
        		 ServerUtility.getCompClassName(packageData, "BUILDER"));
         
         currBuilderComp.compInitialization(null, this, packageData);            
          
         // Starts the map with a single wrapper keyed by its object id. prepareTestState receives
         // the map and a separately fetched package data.
         HashMap testStateMap = new HashMap(); 
         PackageData copyData2 = cache.getPackageData(packageId, ServerProperties.getServerId());         
         TestStateWrapper wrapper = new TestStateWrapper(
        	processData.getNextTestStateWrapperId(), 
        	processData.getCandidateId(), copyData2.getPkgId());
         testStateMap.put(wrapper.getObjectId(), wrapper);               
         
         //set each TestStateWrapper's attribute, composite weight, form reference, start date and end date
         ((CompBuilderIF)currBuilderComp).prepareTestState(testStateMap, copyData2);
         
         //re-generate test state with ITB list - 2nd part of pre-built object generation
         if(!mode.equals("INFO"))
         {
            // Phase two regenerates each wrapper with the overrides cleared, the process data
            // reinitialised and test session mode off.
            Log.debug("GENERATING PRE-BUILT OBJECT: 2nd Phase - Generating");
            int itemCount = 1;
            
            for(TestStateWrapper wrapper2: (Collection<TestStateWrapper>) testStateMap.values())
            { 
               Log.debug("\tGenerating TSO {} of {}", itemCount ++, testStateMap.size());

               //reset pointers  
               copyData2 = cache.getPackageData(packageId, ServerProperties.getServerId());  
               // Package data is fetched again for each wrapper, and the builder component is
               // reloaded for it.
               processData.setPackageData(copyData2);    
               componentOverrideProcess.clear();
               processData.initialize();
               processData.setTestSession(false);  //pre-built object generation mode             
               
               currBuilderComp = (PackageBuilder)ServerUtility.loadClass(
            		   ServerUtility.getCompClassName(copyData2, "BUILDER"));
               currBuilderComp.compInitialization(null, this, copyData2);
               
	           wrapper2.setPackageData(copyData2);                  
	           ((CompBuilderIF)currBuilderComp).generateTestState(wrapper2);  
	           processData.finalizeTestState();
            }            
         }   
         
         //group wrappers by form order     
         TreeMap listMap = new TreeMap();    
         
         for(TestStateWrapper wrapper2: (Collection<TestStateWrapper>) testStateMap.values())
         {  
        	// The assert runs only when assertions are enabled, so printCompIdList is a debug aid
        	// and must return true.
        	assert(wrapper2.printCompIdList());      //checking - for debug only
        
            FormData formData = cache.getForm(packageId,  wrapper2.getItemTableId());     
            
            // TreeMap is keyed on form order, so wrappers come out sorted by form order; within
            // one order they keep the map's iteration order.
            if(listMap.get(formData.getOrder()) == null)
            {
            	listMap.put(formData.getOrder(), new ArrayList<TestStateWrapper>());
            }
            ((ArrayList<TestStateWrapper>)listMap.get(formData.getOrder())).add(wrapper2);	
         }
         
         ArrayList<TestStateWrapper> wrapperList = new ArrayList<TestStateWrapper>();
         
         for(ArrayList<TestStateWrapper> list2: (Collection<ArrayList<TestStateWrapper>>) listMap.values())
         {
        	 wrapperList.addAll(list2);            
         }
         
         //pre-built object data
         int count = 1;
         ArrayList<PreBuildObjectData> objectList = new ArrayList<PreBuildObjectData>();
         
         for(TestStateWrapper wrapper2: wrapperList)
         {   
            Log.debug("\tBuilding pre-built object {} of {}", count ++, listMap.size());

            if(!mode.equals("INFO"))
            {
               // The wrapper's cache list is finalized before getServerCacheList is read for this
               // object below.
               processData.setProcessCacheList(wrapper2.getCacheList());
               processData.finalizeCacheList();
            }              
                      
            PreBuildObjectData preBuildData = new PreBuildObjectData(); //for each                      
            preBuildData.setPkgId(processData.getPackageId());
            preBuildData.setPackageCode(
            	copyData2.getFirstSessionData().getPkgCode());
            // count was incremented in the log call above, so count - 1 is this wrapper's
            // position: object ids run 1, 2, 3 in sorted order.
            preBuildData.setObjectId(count - 1);
            preBuildData.setObjectVersion(version);
            preBuildData.setSystemVersion(ServerUtility.getSystemVersionId());  
            
            preBuildData.setShortForm(
               cache.getForm(packageId,  wrapper2.getItemTableId()).getForm());
              
            preBuildData.setBaseFormTemplate(
               wrapper2.getTestStateExtension().getBaseFormTemplate());
            
            preBuildData.setItemTableId(wrapper2.getItemTableId());
            preBuildData.setAttribute(wrapper2.getAttributeList());      

            preBuildData.setCompositeWeight(wrapper2.getCompositeWeight());
            preBuildData.setStartDate(wrapper2.getStartDate());
            preBuildData.setEndDate(wrapper2.getEndDate());
            preBuildData.setCreateDate(new Timestamp(System.currentTimeMillis()));
            preBuildData.setDescription(comment);
            preBuildData.setObjectType(1);
            preBuildData.setTestSetId(wrapper2.getTestSetId());
            
            // Only non-INFO objects carry the test state, rewound to (1, 1), with the cache list,
            // package data and item parameters.
            if(!mode.equals("INFO"))
            {
               wrapper2.getTestStateExtension().
            	  getTestState().moveStatePointer(1, 1);  
               preBuildData.setTestState(wrapper2.getTestStateExtension());
               preBuildData.setCacheList(processData.getServerCacheList());     
               preBuildData.setPackageData(wrapper2.getPackageData());
               preBuildData.setItemParamList(wrapper2.getItemParamList());               
            }
            objectList.add(preBuildData);
         }         
         PreBuildObjectData[] prebiltObject = new PreBuildObjectData[objectList.size()];
         objectList.toArray(prebiltObject);
         
         return prebiltObject;

      }catch(Exception e)
      {
    	  Log.error("Pre-built object generating error", e);
    	  
    	  throw new CandidateProcessException("CMP.generatePreBuildObject()", e);
      }     
   }
   
   /**
    * This is a private method to process component selection event.
    * 
    * @param    instruction    ServerInstruction
    * @return   ClientInstruction[]
    */
   private ClientInstruction[] processComponentSelection(ServerInstruction instruction)
   {
	  // Forwards a builder selection to the builder component. Building finishes when it returns
	  // no instructions, or a ComponentList whose selected index is -1. It then finalizes the
	  // cache list, rewinds to (1, 1), creates the TestStateProcess and first-session delivery
	  // component, resets the mode to 1 or 2, persists, and appends TestBuilderCompleted.
	  DataBundle dataBundle = new DataBundle(instruction);
	      
	  ((CompBuilderIF)currBuilderComp).processTestModeEvent(
    	dataBundle, processData.getTestStateExtension(), 
    	  processData.getProcessCacheList(), processData.getItemParamList());   
	  
	  boolean genTest = dataBundle.getInstruction() == null;
	  
	  if(!genTest)
	  {
	  	for(ClientInstruction inst2: dataBundle.getInstruction())
	  	{            
	  	  if(inst2 instanceof ComponentList && ((ComponentList)inst2).
	  			  getTestBuilderData().getSelectedIndex() == -1)
	  	  {
	  		  genTest = true;
	  		  break;
	  	  }
	  	}
	  }  
	  
	  //finish building the test state when no more component selection
	  if(genTest)
	  { 
	  	 processData.finalizeCacheList();
	  		  
	  	 //set the pointer		  	     	  	
	  	 processData.getTestState().moveStatePointer(1, 1);
	  	 testStateProcess = new TestStateProcess(this, processData.getTestState());                 

	  	 SessionData firstSessionData = processData.getPackageData().getFirstSessionData();
	         
	  	 currDeliveryComp = 
	  		(SessionDelivery)ServerUtility.loadClass(ServerUtility.
	  		 getCompClassName(firstSessionData, "DELIVERY"));
	  	 currDeliveryComp.compInitialization(null, this, firstSessionData);
	  	 // Leaves builder mode 6, so processSendBatch handles batches again.
	  	 processData.setServerExecutionMode(serverPropertyData.isProduction()? 1 : 2);
	  	 persistTestState(1);
	  	 
	  	 Log.debug("Completed to build the Test State object");
	  	 dataBundle.addInstruction(new TestBuilderCompleted());
	  	 Log.debug("{}", processData.getTestState().toString());
	  }
      return dataBundle.getInstruction();
   }
       
   /**
    * This is a private method to process start of test builder request.
    * 
    * @param    instruction    ServerInstruction
    * @return   ClientInstruction[]
    */
   private ClientInstruction[] processTestBuilderStarted(ServerInstruction instruction)
   {
	   // Starts interactive building. It saves the appointment with update mode 8 and sets mode 6,
	   // which makes processSendBatch ignore batches. It then initialises the test state from
	   // registration data, loads the builder component, and lets it answer the start request.
	   createAppointment(0, 8, null);
	      
	   processData.setServerExecutionMode(6);
	   Log.debug("Starting to build the Test State object ......");      	

	   //initialize for all managers data   		
	   processData.initializeTestState(registrationProcess.getRegistrationData());         

	   //reset pointers  
	   currBuilderComp = (PackageBuilder)ServerUtility.loadClass(ServerUtility.
		   getCompClassName(processData.getPackageData(), "BUILDER"));       
	   currBuilderComp.compInitialization(null, this, processData.getPackageData());	
	      
	   DataBundle tempDataBundle = new DataBundle(instruction);  
       ((CompBuilderIF)currBuilderComp).processTestModeEvent(tempDataBundle, 
    		   processData.getTestStateExtension(), 
    		   processData.getProcessCacheList(), processData.getItemParamList());
       
       return tempDataBundle.getInstruction();
   }
   
   /**
    * This is a private method to process client batch event.
    * When the response from the client to the first send-batch server call is received,
    * the time difference between client and server is calculated and the time differences
    * of subsequent send-batch calls are compared with the difference of the first one.
    * @param    instruction    ServerInstruction
    */
   private ClientInstruction[] processSendBatch(ServerInstruction instruction)
   {    	
	   // In builder mode 6, send batches are answered with nothing.
	   if(processData.getServerExecutionMode() == 6)
       {
          return null;
       }
       // The first batch after a start or recovery stores the client and server clocks as a
       // baseline pair.
       if(processData.getCandidateInitTimeStamp() == 0)
       {
          processData.setCandidateInitTimeStamp(instruction.getTimestamp());
          processData.setServerInitTimeStamp(System.currentTimeMillis());          
       }
       long currentTime = System.currentTimeMillis();
       
       // In modes 1 and 2 the server-client gap at baseline is compared with the gap now. A
       // difference above the allowed amount shuts the session down. For example, a baseline gap
       // of 2000 ms, a current gap of 9000 ms and an allowance of 5000 ms give |2000 - 9000| =
       // 7000 > 5000.
       if((processData.getServerExecutionMode() == 1 ||
    		   processData.getServerExecutionMode() == 2) &&
    		   (Math.abs(Math.abs(processData.getServerInitTimeStamp() - processData.getCandidateInitTimeStamp()) -
    		   Math.abs(currentTime - instruction.getTimestamp())) > serverPropertyData.getInstTimeDifferenceAllowed())) 
       {           	   					  
           //set substatus for status 33
           substatusOnBeanTimeout = "Client Alter Timestamp";
           
           StringBuffer sb = new StringBuffer(256);
           
           sb.append("Server initial time = ");
           sb.append(ServerUtility.formatTimestamp(processData.getServerInitTimeStamp(), 
                 processData.getTimeZone(), processData.getLocale()));
           sb.append("\n");
           sb.append("Candidate initial time = ");
           sb.append(ServerUtility.formatTimestamp(processData.getCandidateInitTimeStamp(), 
        	     processData.getTimeZone(), processData.getLocale()));
           sb.append("\n");
           sb.append("Server current time = ");
           sb.append(ServerUtility.formatTimestamp(currentTime, 
        	     processData.getTimeZone(), processData.getLocale())); 
           sb.append("\n");
           sb.append("Candidate current time = ");
           sb.append(ServerUtility.formatTimestamp(instruction.getTimestamp(),
        	     processData.getTimeZone(), processData.getLocale()));
           Log.debug("{}", sb.toString());            
          
           eventLogProcess.addEventLog("97", "The candidate time has been altered");
         
           throw new ShutdownException("The iBT server has detected your workstation's time is altered!");                                
   	   }    	   
       // Runs after the clock check, so a rejected batch leaves any review cache in place.
       removeContentsCacheInReview();
       
       //process send batch
       DataBundle tempDataBundle = new DataBundle();       
       // The test state process fills the data bundle with the reply. The status messages queued
       // by the alert process are then sent before returning.
       testStateProcess.processEvent(instruction, tempDataBundle);
       
       //send alterations that need to be sent immediately  
       alertProcess.sendStatusMsg();       
       
       return tempDataBundle.getInstruction();
   }
   
   /**
    * This is a private method to remove the component cache loaded for review launch
    * on the first send batch, if the loaded cache still belongs to this session.
    */
   private void removeContentsCacheInReview()
   {
	   // Acts at most once per activation, on the first send batch or from removeAll, and only for
	   // review launches whose package is not loaded in the cache layer. Contents are purged only
	   // when the data manager's timestamp equals contentsLoaded; null means already unloaded, and
	   // any other value belongs to another review session.
	   if(isFirstSendBatch && getProcessData().getIbtParam().isReviewLaunch() 
		  && !getCacheAccess().isPackageLoaded(processData.getPackageId()))
	   {	   	    
		  Long loadTimestamp = CacheServiceHandler.getDataManager().
				  getContentsLoadTimestamp(processData.getPackageId());
		  
		  if(loadTimestamp != null && loadTimestamp == this.contentsLoaded)
		  {		 
		     CacheServiceHandler.getDataManager().purgePackage(processData.getPackageId());		   
		     Log.info("Contents cache [{}] is removed in review mode", processData.getPackageId());
		     
		  }else if(loadTimestamp == null)
		  {
			 Log.info("Contents cache [{}] is already unloaded", processData.getPackageId()); 
			  
		  }else
		  {
			  Log.info("Contents cache [{}] is being used from a different review session; " +
			  	  "contents loaded = {}, session = {}", processData.getPackageId(), 
				  new Timestamp(loadTimestamp.longValue()), new Timestamp(contentsLoaded));
		  }
		  // Cleared whichever branch ran, so later batches skip the check until activation() sets
		  // it again.
		  isFirstSendBatch = false;
	   }
   }
   
   /**
    * Method not implemented.
    * @param    option    int
    * @return   ClientInstruction[]
    */
   public ClientInstruction[] processGetNextComponent(int option)
   {
      throw new CandidateProcessException("CMP.processGetNextComponent() is not implemented for non-MST");
   }
   
   /**
    * This is a private method to process client failed event.
    * 
    * @param    instruction    ServerInstruction
    */
   private void processClientFailed(ServerInstruction instruction)
   {
      // A missing appointment, or launch mode 5 or 6, keeps the interrupted alert armed. Every
      // other launch turns it off so removeAll does not send it. Status 33 is then set with a
      // substatus built from the ClientFailed data.
      Log.error("Client Failed: {}", instruction);
      
      if(testAptData == null || testAptData.getLaunchMode() == 5
    		  || testAptData.getLaunchMode() == 6)
      {
    	 //do nothing   
    	  
      }else
      {
    	  isSendISERInterruptedEvent = false;  
      }
      registrationProcess.setStatus(33, 
    	    ServerUtility.buildClientFailedSubstatus((ClientFailed)instruction));      
   }  
 
   /**
    * This is a private method to process exit on confirmation event.
    */
   private void processExitOnConfirmation()
   {
	   //don't send interrupted event
	   isSendISERInterruptedEvent = false;  
       // Turns off the interrupted alert before setting status 31, so removeAll sends no
       // interrupted alert for a confirmed exit.
       registrationProcess.setStatus(31, "Exit On Confirmation");                 
   }

   /**
    * This is a private method to process test complete event.
    * 
    * @param    instruction    ServerInstruction   
    */
   private void processTestCompleted(ServerInstruction instruction)
   {
      // Marked first, so removeAll later skips the down event, the status 33 update and the alert
      // for this session.
      processData.setTestCompleted(true);       
      DataBundle tempDataBundle = new DataBundle();    
      
      testStateProcess.processEvent(instruction, tempDataBundle);    
      
      //update status
      registrationProcess.setStatus(500, "");

      //test completed - generate XML file and set status
      if(serverPropertyData.isGenerateXMLOnTestCompleted() 
      		&& (processData.getServerExecutionMode() == 1 
      		|| processData.getServerExecutionMode() == 2))
      { 
         // XML results are generated only with the server property on and in modes 1 and 2. The
         // status moves 501 then 502, or to 5010 when generation fails.
         try
         {
            registrationProcess.setStatus(501, "");

            //generate result xml
    	    ServerUtility.generateXMLResults(processData.getCandidateId(), 
    	        processData.getRegistrationSystemId(), ServerProperties.isXMLValidateXML());
    	    
            registrationProcess.setStatus(502, "");
        
         }catch(Exception e)
         {
            registrationProcess.setStatus(5010, "");

            Log.error("{}: XML result generation error", processData.getCandidateId());
                     
            throw new CandidateProcessException("CMP.processTestCompleted()", e);            
         } 
         
         try
         {
             //XML result posting is not performed
             if(serverPropertyData.isPostXMLResult() 
        		&& !processData.getPackageData().getFirstSessionData().isDemoScript())
             {
                
             }      		  
         }catch(Throwable t)
         {       		  
            registrationProcess.setStatus(5030, "");

            Log.error("{}: XML result posting error", processData.getCandidateId());
                   
            throw new CandidateProcessException("CMP.processTestCompleted(): " + t);
         } 
         
      }else
      {
    	  Log.error("Skipping XML result generation: server property = {}",
    		   serverPropertyData.isGenerateXMLOnTestCompleted());
      }     
   }
  
   /**
    * This is a private method to process return candidate manager event.
    * @return   ClientInstruction[]    
    */
   private ClientInstruction[] processGetCandidateManager()
   {      
	  // Builds the test state, switches to mode 5 and returns a CandidateProcess wrapping this
	  // object. Mode 5 makes removeAll skip the timeout status, alerts and active-candidate
	  // removal.
	  buildTestState();  
	  processData.setServerExecutionMode(5);
	  
	  //refresh Result1Access object                   	 
	  int storageType = serverPropertyData.getStorageType();
      
      // Storage types 2 and 4 switch to the adaptive result access and type 3 to the file writer;
      // any other type keeps the current object.
      if(storageType == 2)
      {
    	  result1Access = new Result1AccessTestSessionAdaptive();  
   		  
   	  }else if(storageType == 3)
   	  {            		 
   	      result1Access = new Result1AccessTestSessionFileWriter(); 
   	      
   	  }else if(storageType == 4)
   	  {    		 
   		  result1Access = new Result1AccessTestSessionAdaptive();
   	  }   
	 
	  ClientInstruction[] instr = new ClientInstruction[1];
	  instr[0] = new CandidateProcess(this);
	 
	  return instr;
   }   
   
   /**
    * This is a private method to process client start event.
    * 
    * @param    inst   ServerInstruction
    * @return   ClientInstruction[]
    */
   protected ClientInstruction[] processClientStarted(ServerInstruction inst)
   {    	 
	  //check the workstation time against the server time
      Calendar calendar = Calendar.getInstance(
    		  processData.getTimeZone(), processData.getLocale());
      
      // Rejects a client whose clock differs from the server's current time by more than the
      // allowed amount. For example, an allowance of 60000 ms with the client 90000 ms behind
      // shuts the session down with substatus "Incorrect Workstation Timestamp".
      if(Math.abs(calendar.getTimeInMillis() - inst.getTimestamp())
    	 > serverPropertyData.getWorkstationTimeDifferenceAllowed())
      {    	  
          substatusOnBeanTimeout = "Incorrect Workstation Timestamp";
      
    	  StringBuffer sb = new StringBuffer(256); 
          sb.append("Client workstation's date/time is set incorrectly");
          sb.append("\nServer time = ");         
          sb.append(ServerUtility.formatTimestamp(
        	calendar.getTimeInMillis(), processData.getTimeZone(), processData.getLocale()));
          sb.append("\nCandidate time = ");
          sb.append(ServerUtility.formatTimestamp(
        	 inst.getTimestamp(), processData.getTimeZone(), processData.getLocale()));
          sb.append("\nAllowed time diff = ");
          sb.append(serverPropertyData.getWorkstationTimeDifferenceAllowed());
          
          Log.debug(sb.toString());
          
          throw new ShutdownException("Client workstation's date/time is set incorrectly" + 
              "\nServer time = " + ServerUtility.formatTimestamp(
                    calendar.getTimeInMillis(), processData.getTimeZone(), processData.getLocale()));
      }    
      
      //load a zip cache in review launch
      loadComponentCacheReviewLaunch();
      
      //update status to 20
      registrationProcess.setStatus(20, "Client Started");
      
      // The appointment records this server instance; it is saved later only when one of the
      // createOrUpdateAppointment calls below runs.
      testAptData.setInstanceName(ServerProperties.getServerId());
      
      try
      {                	 
    	//build the test state for a new launch 
    	if(!processData.isRecovery() && processData.getTestStateExtension() == null)      	 
      	{           		
      	   // A fresh launch without a pre-built test state builds one here and records the form
      	   // code: the MST form code for MST structures, otherwise the form of the item table
      	   // list, or "NA" when the cache has none.
      	   buildTestState();	
      	   
      	   if(processData.getPackageAdminData().getPkgStructure().equals(
         		   "MST"))
      	   {    		   
    	   	  testAptData.setFormCode(processData.getPackageData().
    	   		  getFirstSessionData().getMSTFormCode());
    	   }else
    	   {    		   
    		  FormData formData = getCacheAccess().getForm(
    			 processData.getPackageId(), processData.getItemTableList());
    		  
    		  if(formData != null)
    		  {
    	         testAptData.setFormCode(formData.getForm());
    	         
    		  }else
    		  {
    			 testAptData.setFormCode("NA");   			  
    		  }
    	   }    		   
      	   testAptData = result1Access.createOrUpdateAppointment(
      		  testAptData, 3);   	 
      	}
     	    		    	     	  
      	//setup eSKM session
      	if(processData.getPackageAdminData().getPkgStructure().equals(
      		  "Legacy") 
      		  && processData.getPackageAdminData().getScoreModule().
      			equals("eSKM")
      		  && linearScoreSession == null)
      	{	
           // An eSKM session is started only for Legacy eSKM packages without one. The scoring and
           // release versions are written to the appointment the first time, as "scoring;
           // release".
           if(linearScoreSession == null)  
           {          	   
               initializeESKM();                           
               itemScoring = new ItemScoreESKMImpl(linearScoreSession);
               Log.debug("eSKMScore module is created");
           }
           
           if(testAptData.getSkmVersion() == null)
       	   { 
               testAptData.setSkmVersion(linearScoreSession.getTestInfo().getScoringVersion()
            	   + "; " + linearScoreSession.getTestInfo().getESKMReleaseVersion());
   	 	       testAptData = result1Access.createOrUpdateAppointment(
   	 	    	  testAptData, 3);
       	   }  
      	   
      	}
      	 
      	//cloned test state sent to the client
      	TestStateExtension extension = 
      		(TestStateExtension)ReflectionUtil.clone(processData.getTestStateExtension());    
      	// The client receives a clone made by ReflectionUtil.clone, and initialize() is applied to
      	// the clone. The main test state gets its own resetTestStateUI call below.
      	extension.getTestState().initialize();
      	
      	// Linear packages whose extension asks for AIDI data get it from the cache by program
      	// system code, when present.
      	if(processData.getPackageAdminData().getDeliveryMethod().equals(
      		   "Linear") && extension.isSetAIDIData())
      	{
      	   AIDIData data = getCacheAccess().getAIDIData(
    		   getProcessData().getPackageAdminData().getProgramSystemCode());
      	   
      	   if(data != null)
      	   {
      		  extension.setAIDIData(data); 
      	   }        		 
      	}         	 

      	//set start time for a new test     		  
      	extension.getTestState().setServerTestStartTime(
      		testAptData.getTestStartDate().getTime());         
      	       	    
      	// On recovery, the clone gets the recovery instructions and both states get their toolbar
      	// rebuilt. The section and item component caches in ProcessData are then removed.
      	if(processData.isRecovery())
      	{         		
      	   initializeTestStateRecovery(extension);     		       		           			   			  
      	   resetTestStateUI(processData.getTestStateExtension()); //main process
   
      	   //delete when recovery
      	   processData.removeCacheCompSection(); 
   		   processData.removeCacheCompItem();
      	}
      	   
      	if(isNewSession())
      	{	
      	   processGetNextComponent(0); 	         	
      	}
            
      	// Passes the clone's test state to processUtilities before the Startup instruction is
      	// built from it.
      	processUtilities.setDataForTestState(extension.getTestState());

      	//add cache data    	
      	SecretKey key2 = EncryptionHelper.generateSecretKey(
      		 getCacheAccess().getKeyPassword(processData.getPackageId()));            	
      	// The Startup uses a key generated from the package's key password, separate from the
      	// cache encryption key held in the test state.
      	Startup startup2 = new Startup(extension.getTestState(), key2); 

      	startup2.setInputTextLocale(processData.getPackageData().
      			getFirstSessionData().getInputTextLocale());
         	          	
      	ArrayList<DependencyData> depList = processData.getClientCacheList();
      	
      	//review options
      	if(getProcessData().getIbtParam().isReviewLaunch())
      	{
      		// In review launches every dependency is pinned to item 1, instruction 0, section 1.
      		for(DependencyData dd: depList)
      	    {
      		    dd.setItemIndex(1);
      		    dd.setInstIndex(0);
      		    dd.setSectionNum(1);
      	    }
      	}	        	 
      	// Cache data carries the dependency list and the MD5 sums that the data manager computes
      	// for it.
      	startup2.setCacheData(new CacheStartupData(
      	   processData.getPackageId(), depList, CacheServiceHandler.getDataManager().
      	   generateMd5sums(processData.getPackageId(), depList)));

      	//number of batch saved
      	startup2.setNumBatchSaved((int)(1.5*serverPropertyData.getNumHeartbeatWriteDB()));

      	//starting batch sequence number
      	TestSessionData data = result1Access.
      			getSessionLastRecordDataByType(
      					processData.getCandidateId(), processData.getRegistrationSystemId(), 
      					3);

      	// The saved-batch count sent just above is 1.5 times the heartbeat DB write count,
      	// truncated; for example, 5 gives 7. The batch sequence continues after the last type 3
      	// record; for example, a last batch of 41 starts the client at 42.
      	if(data != null)
      	{
      	   startup2.setBatchStartSeq(data.getLastBatchSeq() + 1); //set at client side
      	}

      	//response to client
      	ClientInstruction[] instr = new ClientInstruction[1];
      	instr[0] = startup2;
      	
      	// The delivery component's initial SKM event is posted after the reply is built and before
      	// it is returned.
      	if(currDeliveryComp instanceof SessionDelivery)
        {
           //post SKM event if it exists
           ((SessionDelivery)currDeliveryComp).postInitialSKMEvent();             
        }  
      	return instr;
      	         	 
      }catch(ShutdownException e)
      {         		  
    	 throw e;
    	 
      }catch(Exception e)
      {           	 
         Log.error(processData.getCandidateId() + ": Error to process client start", e);
            
         throw new CandidateProcessException("CMP.processClientStarted()", e); 
      }
   }

   /**
    * This is a private method to build the TestState object.
    */
   protected void buildTestState()
   {   	   
	   // Builds a new test state: it initialises ProcessData from registration data, optionally
	   // takes the item table list from a pre-built object, and lets the package builder build. It
	   // then finalizes caches, sets a new cache key and the (1, 1) pointer, creates the
	   // TestStateProcess and first-session delivery component, and persists as type 1.
	   Log.debug("Starting to build the Test State object ......");
	   
	   //initialize for all managers data   		
	   processData.initializeTestState(registrationProcess.getRegistrationData());	     	  
       
	   //use the ITB list of a pre-built object for legacy packages
	   if((getADAProcess().isADACandidate() || processData.
         getPackageAdminData().getPreBuiltObjectMode().equals(
        	"INFO")) &&
         processData.getPackageAdminData().getPkgStructure().equals(
        	"Legacy"))
       {            
          try
          {  
             // Legacy packages for ADA candidates, or with pre-built object mode "INFO", take a
             // pre-built object's item table list. The object is looked up by id when one is given
             // (not -1), otherwise by constraint, admin code and excluded forms.
             PreBuildObjectData preObject = null;
            
             if(processData.getIbtParam().getPrebuiltObjectId() != -1)
             {
                preObject = getCacheAccess().getPreBuildObject(
                   processData.getPackageId(), processData.getIbtParam().
                   getPrebuiltObjectId(), ServerProperties.getServerId());  
               
            }else
            {
               preObject = getCacheAccess().getPreBuildObject(
                 processData.getPackageId(), processData.getIbtParam()
                .getPrebuiltObjectConstraint(), processData.getIbtParam().getAdminCode(), 
                processData.getIbtParam().getExcludeForms(), ServerProperties.getServerId());               
            }
            
            // A found object also fills the appointment's delivery template, test configuration
            // info and object code.
            if(preObject != null)
            {
               //set the attributes
               testAptData.setDeliveryTemplateId(preObject.getBaseFormTemplate());
               testAptData.setTestConfigInfo(preObject.getTestConfigInfo());
               testAptData.setObjectCode(preObject.getObjectId());

               processData.setItemTableList(preObject.getTestSetId(), preObject.getItemTableIdList());
               Log.debug("Construct TestState using ITB list from pre-built object Id = {}", 
            	   preObject.getObjectId());                   
            
            }else
            {
               // With no object found, excluded forms mean that every form was blocked and the
               // launch ends. Without excluded forms, the build continues with the builder's own
               // selection.
               if(processData.getIbtParam().getExcludeForms() != null 
            	  && processData.getIbtParam().getExcludeForms().size() > 0)
               {
                  Log.debug("All forms are blocked");
                  
                  throw new ShutdownException(
                  	  testAptData.getCandidateId() + ": All forms are blocked");
                  
               }else
               {
                  Log.error("Unable to use ITB list from pre-built object = null");
               }  
            }
          
          }catch(ShutdownException e)
          {
        	  throw e;
        	  
          }catch(Exception e)
          {
        	  // Other lookup failures are only logged, and the build continues without a pre-built
        	  // list.
        	  Log.error("Unable to use ITB list from pre-built object", e);
          }          
       }

	   //builder component
	   currBuilderComp = (PackageBuilder)ServerUtility.loadClass(ServerUtility.getCompClassName(
           processData.getPackageData(), "BUILDER"));          
	   currBuilderComp.compInitialization(null, this, processData.getPackageData());            
	   ((PackageBuilder)currBuilderComp).buildTestState(processData.getTestStateExtension(), 
    		 processData.getProcessCacheList(), processData.getItemParamList());
	     
	   // Finalized before the key and pointer are set, and before finalizeTestState runs.
	   processData.finalizeCacheList();
	   
	   //cache key for encrypting and decrypting cache data from client
	   SecretKey key;
	   
	   try
	   {
          key = EncryptionHelper.generateSecretKey(ServerUtility.getEncryptionPassword());
          
	   }catch(Exception e)
	   {
		   throw new CandidateProcessException("Failed to generate key for cache encryption", e);  
	   }      
	   
	   // A newly generated key from the server encryption password protects cache data exchanged
	   // with the client.
	   processData.getTestState().setCacheEncryptionPassword(key);
       processData.getTestState().moveStatePointer(1, 1);
	   
	   // The test state is finalized and the ProcessData pointers are reset before the
	   // TestStateProcess is created over the finished state.
	   processData.finalizeTestState();
	   //reset pointers     
	   processData.initialize();
	      
	   testStateProcess = new TestStateProcess(this, processData.getTestState());
	   
	   SessionData firstSessionData = processData.getPackageData().getFirstSessionData();         
	   firstSessionData.setSessionId(processData.getIbtParam().getSessionId());
	   
	   currDeliveryComp = (SessionDelivery)ServerUtility.loadClass(
	      ServerUtility.getCompClassName(firstSessionData, "DELIVERY"));
      
	   currDeliveryComp.compInitialization(null, this, firstSessionData); 
      
	   // Persisted as type 1 only after the delivery component exists, so the stored object
	   // includes it.
	   persistTestState(1); 
	   
	   Log.debug("Completed to build the Test State object");
   }
   
   /**
    * Returns the XML generation process, creating it on first use.
    * @return   XMLGenerationProcess
    */
   public XMLGenerationProcess getXMLGenerationProcess()
   {
      // Created lazily because the field is transient; getResultWriter creates it in the same way.
      if(xmlProcess == null)
      {
         xmlProcess = new XMLGenerationProcess(this);
      }
      return xmlProcess;
   }
    
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getProcessData()
    */
   @Override
   public ProcessData getProcessData()
   {
      return processData;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getProcessUtilities()
    */
   @Override
   public CandidateProcessUtilities getProcessUtilities()
   {
      return processUtilities;
   }   
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getComponentOverride()
    */
   @Override
   public ComponentOverrideProcess getComponentOverride()
   { 
      return componentOverrideProcess;
   } 
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getEventLog()
    */
   @Override
   public EventLogProcess getEventLog()
   {
      return eventLogProcess;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getCurrentBuilderComponent()
    */
   @Override
   public CompIF getCurrentBuilderComponent()
   {
      return currBuilderComp;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #setCurrentBuilderComponent(org.synorel.ibt.delivery.server.controller.component.CompIF)
    */
   @Override
   public void setCurrentBuilderComponent(CompIF component)
   {
      currBuilderComp = component;
   }

   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getCurrentDeliveryComponent()
    */
   @Override
   public CompIF getCurrentDeliveryComponent()
   {
      return currDeliveryComp;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #setCurrentDeliveryComponent(org.synorel.ibt.delivery.server.controller.component.CompIF)
    */
   @Override
   public void setCurrentDeliveryComponent(CompIF component)
   {
      currDeliveryComp = component;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getResult1Access()
    */
   @Override
   public Result1AccessTestSessionIF getResult1Access()
   {
      return result1Access;
   }
   
   /**
    * Set method to assign an object.
    * @param accessIF Result1AccessTestSessionIF
    */
   public void setResult1Access(Result1AccessTestSessionIF accessIF)
   {
      result1Access = accessIF;
   }   
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getResultWriter()
    */
   @Override
   public ResultWriterIF getResultWriter()
   {
      if(xmlProcess == null)
      {
         xmlProcess = new XMLGenerationProcess(this);
      }        
      return xmlProcess.getResultWriter();
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getIbtStartParameter()
    */
   @Override
   public IbtStartParameters getIbtStartParameter()
   {
      return processData.getIbtParam();
   }
    
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getRegistrationProcess()
    */
   @Override
   public RegistrationProcess getRegistrationProcess()
   {
      return registrationProcess;
   }
    
   /**
    * Sets the registration process.
    * @param regProcess RegistrationProcess
    */
   public void setiSerInterface(RegistrationProcess regProcess)
   {
      registrationProcess = regProcess;
   }  
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getInxclusion()
    */
   @Override
   public InxclusionIF getInxclusion()
   {
      return inxclusion;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getADAProcess()
    */
   @Override
   public ADAProcess getADAProcess()
   {
      return adaProcess;
   }  

   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #isWriteResultToXML()
    */
   @Override
   public boolean isWriteResultToXML()
   {
      // Mode 3 is XML result mode. In that mode persistTestState writes nothing, activation()
      // picks the adaptive alert process, and scoreTest compares scores instead of keeping them.
      return processData.getServerExecutionMode() == 3;
   }
  
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getItemScoring()
    */
   @Override
   public ItemScoreIF getItemScoring()
   {
      return itemScoring;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #setItemScoring(org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF)
    */
   @Override
   public void setItemScoring(ItemScoreIF scoreIF)
   {
      itemScoring = scoreIF;
   }
   
   /**
    * Set itemScoring by container type and score module.
    */
   public void setItemScoring()
   {        
      //container type implementation
      if(ServerProperties.getContainerType() == 2)
      {    	  
    	  // Container type 2 always uses local scoring. Otherwise only SKM packages get SKM item
    	  // scoring, built with the CMP start parameter's item score blocking data; other modules
    	  // keep the current value.
    	  itemScoring = new ItemScoreLocalImpl();
    	  
      }else if(processData.getPackageAdminData().getScoreModule().
    		  equals("SKM"))
      {    	  
    	 itemScoring = new ItemScoreSKMImpl(new ItemScoringImplIBT(
	       processData.getCMPStartParameter().getItemScoreBlockingData()));  	  
      }
   }
   
   /**
    * Initializes the eSKM score session or refreshes its ScoreConfig.
    */
   public void initializeESKM()
   {
      // Three cases. A test already scored outside XML mode needs no session. An existing session
      // outside XML mode only has its ScoreConfig refreshed. Otherwise a config session is
      // obtained and a new linear score session is started for the appointment's form code and
      // candidate.
      if(!isWriteResultToXML() && getProcessData().getTestScore() != null)
      {
         Log.info("initializeESKM(): eSKM session is NOT needed. " +
        		   "The test score is already completed!");      
         return; 
      }  

      if(!isWriteResultToXML() && linearScoreSession != null)
      {
          //refresh eSKM session - reuse ScoreConfig
          ServerUtility.printMemoryInfo("SESSION MEMORY: refresh eSKM session", false);
          
          ScoreConfig scoreConfig = null; 
          
          if(!isWriteResultToXML())  
          { 
        	  try 
              {  
            	 // The refresh looks in the cache first, then, for container type 3, in a local
            	 // file; a config still missing shuts the session down. A package not loaded in
            	 // the cache is read from the database only for review launches, and otherwise
            	 // shuts the session down.
            	 scoreConfig = ServerUtility.getCacheAccess().getScoreConfigData(
              	    getProcessData().getPackageId(), testAptData.getAdminCode(), 
              	    testAptData.getSkmScoreConfigVersion()).getScoreConfig();  	
            	 
            	 //local cache file
            	 if(scoreConfig == null 
						&& ServerProperties.getContainerType() == 3)
				 {
					 scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(
							 getProcessData().getPackageId(), testAptData.getAdminCode(), 
							 testAptData.getSkmScoreConfigVersion());					
				 } 
            	 
            	 if(scoreConfig == null) 
            	 {
            	    throw new ShutdownException("Error to retrieve ScoreConfig data");
            	 }
            	
              }catch(PackageNotLoadedException e)
              { 
            	  if(getProcessData().getIbtParam().isReviewLaunch())
                  {
                	  scoreConfig = ServerUtility.getResult1AccessUtilities().
  						getSKMScoreConfig(getProcessData().getPackageId(), 
  							testAptData.getApplicationVersion(), testAptData.getSkmScoreConfigVersion());
                  
                  }else
                  {
                     throw new ShutdownException("Error to reset ScoreConfig data", e);
                  }                     
              } 
          }
          linearScoreSession.refreshScoreConfig(scoreConfig);
          
      }else //initialize eSKM session
      {          
          ServerUtility.printMemoryInfo("SESSION MEMORY: initialize eSKM session", false);
          
          LinearScoreConfigSession configSession = null;      
          
          try
          { 
        	  // With an SKM version recorded, the exact score config version is required: from the
        	  // cache, else from a local file for container type 3 or from the database otherwise.
        	  // Without a version, the admin code's cached config session is used. A null session
        	  // is an error in both branches.
        	  if(testAptData.getSkmVersion() != null)  
              {     
            	  configSession = (LinearScoreConfigSession)getCacheAccess().
            	     getScoreConfigSession(getProcessData().getPackageId(), 
            	     testAptData.getAdminCode(), testAptData.getSkmScoreConfigVersion());
                        	               	  
            	  if(configSession == null)
            	  {
            		 ScoreConfig scoreConfig = null;
            		  
            		 if(ServerProperties.getContainerType() == 3)
                     {
            			 scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(
                  			getProcessData().getPackageId(), testAptData.getAdminCode(), 
                  			testAptData.getSkmScoreConfigVersion());
            	     
            		 }else
            		 {
            			 scoreConfig = ServerUtility.getResult1AccessUtilities().
    	  					getSKMScoreConfig(getProcessData().getPackageId(), 
    	  					testAptData.getApplicationVersion(), testAptData.getSkmScoreConfigVersion());      
            		 	  
            		 }  
            		
					 configSession = (LinearScoreConfigSession)ScoreConfigSessionManager.
					   getScoreConfigSession(scoreConfig);                                                     	                                      
			      }               		  
            	  
            	  if(configSession == null)
            	  {
            		  throw new CandidateProcessException(getProcessData().getCandidateId() + ": " +
            		    "can't retrieve ScoreConfig with package = " + getProcessData().getPackageId()
            		    + ", score = " + testAptData.getSkmScoreConfigVersion());
            	  }
              }else
              { 
        	     configSession = (LinearScoreConfigSession)getCacheAccess().
        	       getScoreConfigSession(getProcessData().getPackageId(), testAptData.getAdminCode());                                    

        	     if(configSession == null)
        	     {       		    
        	    	 throw new CandidateProcessException(getProcessData().getCandidateId() + ": " +
        	    	   "can't retrieve ScoreConfig with package = " + getProcessData().getPackageId()
        	    	   + ", admin = " + testAptData.getAdminCode());               		 
        	     }             	  
              }      
          }catch(PackageNotLoadedException e)
          {         	  
             // A package not loaded in the cache falls back to the database config for the
             // appointment's application and score config versions.
             configSession = (LinearScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(
					ServerUtility.getResult1AccessUtilities().getSKMScoreConfig(getProcessData().getPackageId(), 
   	  				 testAptData.getApplicationVersion(), testAptData.getSkmScoreConfigVersion()));  

        	 Log.info("ScoreConfig is read from database");                            
          } 
                  
          //form code and candidate id
          linearScoreSession = configSession.startSession(testAptData.getFormCode(), testAptData.getCandidateId());
      }      
      ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM session", false);
   } 
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#scoreTest
    * (org.synorel.skm.oasys.service.fieldscoring.ScoreSession)
    */
   @Override
   public void scoreTest(ScoreSession scoreSession)
   {    
	  try
	  { 
	     // A null session with stored test scores means the test is already scored, so nothing
	     // happens.
	     if(scoreSession == null && getProcessData().getTestScore() != null)
	     {
	        Log.info("scoreSession = null. The test is already scored!");
	        return; 
	        
	     }else
	     {
	    	ServerUtility.printMemoryInfo("SESSION MEMORY: start eSKM score test", false);
	    	// calculateTestScores runs before the delivery of the test is finished on the session
	    	// below.
	    	List<FieldTestScore> list = scoreSession.calculateTestScores(); 
	            
	    	if(list != null) 
	        {	        	
	    	   Log.debug("Test Level Scores:"); 
	           for(FieldTestScore score: list) 	         
	           {
	              Log.debug("Name = {}, ID = {}, value = {}",
	            	  score.getScoreName(), score.getScoreId(), score.getScoreValue());
	           } 
	            
	           //XML score checking, only for the score generator
	           if(isWriteResultToXML() && !getProcessData().isXMlScoreMatchFieldScore(list))
	           {               
	        	  // In XML mode only, mismatched scores are logged with both lists, and they fail
	        	  // the run only when XML validation is on.
	        	  String mess = "XML scores do not match field scores\n";
	              
	        	  for(SKMScoreData temp: getProcessData().getTestScore())
	              {
	            	 mess += "Field score name = " + temp.getScoreName() 
	            	  + ", ID = " + temp.getScoreId() + ", value = " + temp.getScoreValue() + "\n";
	              }
	              
	              for(FieldTestScore temp: list)
	              {
	            	 mess += "XML score name = " + temp.getScoreName() 
	            	   + ", ID = " + temp.getScoreId() + ", value = " + temp.getScoreValue() + "\n"; 
	              }               
	              Log.debug("{}", mess);
	                        
			      if(getXMLGenerationProcess().isValidation())
			      {
			         throw new CandidateProcessException(getProcessData().
			        	 getCandidateId() + ": " +  mess);
			      }           
	           }
	        }
	        // Delivery is finished on the session and linearScoreSession is cleared, so the next
	        // initializeESKM starts a new session.
	        scoreSession.finishDeliveringTest();
	           
	        //must set it to null to be set when new eSKM session is started
	        linearScoreSession = null;
	            
	        //keep the test scores when not generating XML
	        if(!isWriteResultToXML())
	        {
	           // Scores are kept only outside XML mode.
	           getProcessData().setTestScores(list);
	        }
	           
	        if(!isWriteResultToXML() && scoreSession instanceof LinearScoreSession)
	        {
	           // For linear sessions outside XML mode, all deltas are flushed and the state is
	           // persisted so that the stored object includes the scores.
	           testStateProcess.writeAllDelta();            	           
	           persistTestState(1);      	            	
	        }
	            
	        ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM score test", false);         
	     }   
	  }catch(FieldScoringException e)
	  {
	     Log.error("{}: end of test score exception", getProcessData().getCandidateId(), e);          
         // A FieldScoringException becomes a ShutdownException that marks the session as not
         // recoverable.
         throw new ShutdownException(
            getProcessData().getCandidateId() + "There is scoring exception. Test session is not recoverable.");            
	  }     
   }
  
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getServerPropertyData()
    */
   @Override
   public ServerPropertyData getServerPropertyData()
   {
      return serverPropertyData;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getTestStateProcess()
    */
   @Override
   public TestStateProcess getTestStateProcess()
   {
      return testStateProcess;
   }
   
   /**
    * A set method to assign an object.
    * @param testStateProcess  TestStateProcess
    */
   public void setTestStateProcess(TestStateProcess testStateProcess)
   {
      this.testStateProcess = testStateProcess;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getAlertProcess()
    */
   @Override
   public AlertProcessIF getAlertProcess()
   {  
       return alertProcess;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getCacheAccess()
    */
   @Override
   public CacheAccessIF getCacheAccess()
   {	   
	   // While isLoadPackage is set by generatePreBuildObject, each call builds a new
	   // package-loader implementation. Otherwise the shared access object from ServerUtility is
	   // returned.
	   if(isLoadPackage)
	   {
	      return new CacheAccessPackageLoaderImpl();
	      
	   }else
	   {
	      return ServerUtility.getCacheAccess();  
	   }	   
   }   
   
   /**
    * Returns whether a new session was started in recovery.
    * @return   boolean
    */
   public boolean isNewSession()
   {
      return isNewSession;
   }
  
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getDeliveryTemplateProcess()
    */
   @Override
   public DeliveryTemplateProcess getDeliveryTemplateProcess()
   {
      return null;
   }
   
   /**
    * @param isSendClientDownEvent the isSendClientDownEvent to set
    */
   public void setSendISERInterruptedEvent(boolean isSendClientDownEvent) 
   {
      this.isSendISERInterruptedEvent = isSendClientDownEvent;
   }
   
   /**
    * @param substatusOnBeanTimeout the substatusOnBeanTimeout to set
    */
   public void setSubstatusOnBeanTimeout(String substatusOnBeanTimeout) 
   {
      this.substatusOnBeanTimeout = substatusOnBeanTimeout;
   }
      
   /**
    * This is a private method to add test down events for a server or workstation shutdown.
    * 
    * @param log   LogData
    */
   private void addTestDownEventLog(LogData log)
   {
      // Stores a down event as a one-instruction delta. Event type "98" becomes a
      // WorkstationStatus and any other type a ServerStatus. The batch sequence is the test state
      // process's last one, or 0 when there is none.
      if(result1Access != null)
      {
    	  ServerInstruction[] tempInst = new ServerInstruction[1];
          tempInst[0] = new ServerStatus(log);   
          
          if(log.getEventType().equals("98"))
          {
             tempInst[0] = new WorkstationStatus(log);
          }
          int batchSeq = testStateProcess == null? 0: testStateProcess.getLastBatchSeq();
          
          processUtilities.persistDelta(tempInst, processData.
        		  getNextDeltaSeq(), batchSeq, false);
      }      
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #persistTestState
    * @param source  int
    */
   @Override
   public void persistTestState(int source)
   {      
      //type 2 is persisted only once and only in container type 1
      if(isWriteResultToXML() || (source == 2 
    		  && (serverPropertyData.getCMPContainerType() != 1 || processData.isUpdatedTestStatePersisted())))
      {
         // Writes nothing in XML mode. For source 2 it also writes nothing outside container type
         // 1, or once a source 2 record has been written in this run; initializeRecovery clears
         // that flag.
         return;
      }      
            
      // The "examinee_photo" token is removed from the test state before serializing, so it is not
      // part of the stored record.
      processData.getTestState().removeItemToken("examinee_photo");
       
      TestSessionData data = new TestSessionData(processData.
    		  getCandidateId(), processData.getRegistrationSystemId(), source, 1);

      // Serializes this whole object, which is why some fields are transient and rebuilt by
      // activation(). Both sizes are stored because uncompressData takes the uncompressed size, as
      // in processDeltaRecovery.
      byte[] serializedData = ServerUtility.convertObjectToByte(this);
      byte[] tempData = ServerUtility.compressData(serializedData);
      data.setRecoveryData(tempData, serializedData.length, tempData.length);  
      result1Access.insertSessionRecordData(data);
       
      //process update test state
      if(source == 2)
      {
         // Marks source 2 as written, so later source 2 calls in this run return early.
         processData.setUpdatedTestStatePersisted(true);
      }       
      Log.info("The test state is persisted, type = {}", source);           
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#getSKMScore()
    */
   @Override
   public SKMScoreWrapper getSKMScore()
   {
      return skmScore;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getESKMScoreSession()
    */
   @Override
   public ScoreSession getESKMScoreSession()
   {
      return linearScoreSession;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #getTestAppointmentData()
    */
   @Override
   public TestAppointmentData getTestAppointmentData()
   {
      return testAptData;
   }
   
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF
    * #setTestAppointmentData(org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData)
    */
   @Override
   public void setTestAppointmentData(TestAppointmentData appointmentData)
   {
      this.testAptData = appointmentData;               
   }  
  
   /**
    * (non-Javadoc)
    * @see org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF#removeAll()
    */
   @Override
   public void removeAll() 
   {       
	  // Tears the session down once, and only for test sessions not already removed. It flushes
	  // deltas, logs a workstation-down event and persists type 2 state for unfinished tests,
	  // cleans the delivery component, records the timeout status and alert, drops the components,
	  // marks the object removed, ends the active-candidate entry and purges any review cache.
	  if(!processData.isObjectRemoved() && processData.isTestSession())
	  {    	  
		 try
		 {    	 
            //current status code
    	    TestAppointmentData temp =  result1Access.getAppointmentData(processData.getCandidateId(), 
    			processData.getRegistrationSystemId(), false);
	    	  
    	    // All pending deltas are written before the down event and the type 2 state, so the
    	    // stored record follows the last batch.
    	    if(testStateProcess != null)
    	    {
    	      testStateProcess.writeAllDelta();	    	  
    	    }	    	 
    	    
    	    // Stays null for completed tests or in XML mode; the down-event branch below runs only
    	    // when it was set.
    	    LogData logData = null;
    	    
    	    if((!processData.isTestCompleted()) && (!isWriteResultToXML()))  
    	    {         
    	   	   //log time adjusted by the client time offset
    		   long logTimeStamp = System.currentTimeMillis();
    	   	    
    		   if(processData.getCandidateInitTimeStamp() != 0)    
    		   {
    		      // The down time is shifted to client time by adding the client-minus-server
    		      // baseline offset, but is never earlier than the last instruction. For example,
    		      // now 1000000, client init 500, server init 800 and last instruction 999800 give
    		      // max(999700, 999800) = 999800.
    		      logTimeStamp = Math.max(logTimeStamp
    		          + (processData.getCandidateInitTimeStamp() - processData.getServerInitTimeStamp()),
    		          testStateProcess.getLastInstTimestamp());
    		   }    	   	 

    		   logData = processUtilities.createDownLogData(logTimeStamp, 
    	   	      "98", "Client workstation is down");    	   
    		   eventLogProcess.addEventLogQueue(logData);    	      	         
    	    }  
    			  
		    // Type 2 state is written only for container type 1 with a result access object and a
		    // test state, outside XML mode.
		    if(serverPropertyData.getCMPContainerType() == 1 && result1Access != null
		      && !isWriteResultToXML() && processData.getTestState() != null)
		    {
			  persistTestState(2);    
			}
			
			//clean up the delivery component
			if(currDeliveryComp != null && !(currDeliveryComp instanceof PackageDelivery))
			{				
			   ((CompDeliveryIF)currDeliveryComp).processEvent(new DataBundle(new CleanComponent()));			
			}
      
	        if((!processData.isTestCompleted()) && (!isWriteResultToXML()))
	        {      	  
	           // The queued down event is also stored as a WorkstationStatus delta, because its
	           // type is "98".
	           addTestDownEventLog(logData);
		  
	           if(processData.getServerExecutionMode() != 5)
	           {                                      	   
	              // Uses "Bean Timeout" unless a handler already set a more specific substatus.
	              if(substatusOnBeanTimeout == null)
	              {
	                  substatusOnBeanTimeout = "Bean Timeout";
	              }
	              
	              // The status read at the start of removeAll is passed in with status 33 and the
	              // chosen substatus.
	              registrationProcess.setStatusBeanTimeout(temp.getStatusCode(),
	            	 temp.getSubStatus(), 33, substatusOnBeanTimeout);  		    
	      
	              //send alerts for abnormal test   
	              if(isSendISERInterruptedEvent && temp.getStatusCode() < 500)         
	              {
	                 // The interrupted alert is sent only if still armed and the status read at
	                 // the start was below 500.
	                 alertProcess.processStatusAlert(
	                    new ClientStatusAlert(StatusAlert.TEST_INTERRUPTED));
	              	alertProcess.sendStatusMsg();
	              }
	           } 
	        
	        }
	       
	        // Components and the test state process are dropped; initializeRecovery and a new
	        // build recreate them.
	        currBuilderComp = null;
	       currDeliveryComp = null; 
	       
	         testStateProcess = null;
	         
	         inxclusion = null;      
	         // Marks the object removed, so a second removeAll does nothing until
	         // initializeRecovery clears the flag.
	         processData.setObjectRemoved(true); //restart allowed 
            
            //remove from ActiveCandidateProcess
            if(processData.getServerExecutionMode() != 5)
            {   
               // Mode 5 objects are not removed from the active candidate list.
               ActiveCandidateProcess.setCandidateEnded("DISCONNECTED", processData.getCandidateId(),
               		processData.getRegistrationSystemId());                  
            }
    				   
		    //remove cache loaded for review launch
		    removeContentsCacheInReview(); 
		    
		    Log.info("All server-side components are removed");
     		  
		 }catch(Exception e)
	     {    	  
		    Log.error("{}: Error to clean up the components", processData.getCandidateId());
		           
		    throw new CandidateProcessException("CMP.removeAll()", e);              
	     }
	  }	    
   }   
}
