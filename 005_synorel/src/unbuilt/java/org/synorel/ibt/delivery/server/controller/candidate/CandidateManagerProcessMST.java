/*
 * Selects a delivery template and starts an eSKM (MST) scoring session for a candidate, then uses
 * both when activating, recovering, building delivery steps and scoring. The five-argument
 * constructor must pick the template before starting the scoring session, because the session
 * start reads the template's ids; it then stamps the template and scoring versions onto the
 * appointment record. activation reloads the session's score config, and processGetNextComponent
 * rebuilds the test state through the current package builder and returns client instructions
 * ending with a cache list. scoreTest drops the session reference and persists state unless
 * results go to XML.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddCacheList;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.PackageBuilder;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.SessionBuilder;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreESKMImpl;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateManagerProcessMST extends CandidateManagerProcess
{
	private static final Logger Log = LoggerFactory.getLogger(CandidateManagerProcessMST.class);
	
	private static final long serialVersionUID = -1947282121259413518L;
	
	/**
	 * Assigned only in initializeDeliveryTemplate, which only the five-argument constructor calls.
	 */
	private DeliveryTemplateProcess deliveryTemplateProcess;
	/**
	 * Set by initializeESKM and cleared in scoreTest; stays null when a test score already exists
	 * and results are not written to XML.
	 */
	private MSTScoreSession mstScoreSession;
	
	/**
	 * Hands everything to the superclass; no delivery template or scoring session is set up on
	 * this path.
	 */
	public CandidateManagerProcessMST(IbtStartParameters ibtParam, PackageData pkgData)
    {
    	super(ibtParam, pkgData);
    }

	public CandidateManagerProcessMST(IbtStartParameters ibtParam, RegData regData, CMPStartParameter startParameter, 
		PackageData pkgData, boolean isResult1)
	{
		super(ibtParam, regData, startParameter, pkgData, isResult1);
		
		// Order matters: initializeESKM reads deliveryTemplateProcess to start the session, so the
		// template has to be selected first.
		initializeDeliveryTemplate(ibtParam);
		DeliveryTemplateData deliveryTemplateData = deliveryTemplateProcess.getDeliveryTemplateData();
		initializeESKM();
		
        TestAppointmentData testAppointmentData = getTestAppointmentData();
        testAppointmentData.setDeliveryTemplateId(deliveryTemplateData.getDelTempId());
		testAppointmentData.setAcdId(deliveryTemplateData.getACDId());
		testAppointmentData.setAcdVersion(deliveryTemplateData.getACDVersion());
		// Null here when initializeESKM returned early because the score is already complete; the
		// skm version field is then left as it was.
		if (mstScoreSession != null)
		{
			// Stored as the scoring version, a semicolon and a space, then the eSKM release
			// version.
			testAppointmentData.setSkmVersion(mstScoreSession.getTestInfo().getScoringVersion() + "; " + 
					mstScoreSession.getTestInfo().getESKMReleaseVersion());
		}
		ServerUtility.getResult1AccessTestSession()
			.createOrUpdateAppointment(testAppointmentData, 3);
	}

	@Override
	public void activation()
	{
		super.activation();
		
		// Same guard as initializeESKM: with a finished score and no XML output, no scoring
		// session exists to refresh.
		if (!isWriteResultToXML() && getProcessData().getTestScore() != null)
		{
	        Log.info("activation(): eSKM session is NOT needed. The test score is already completed!");
			return;
		}
		
		// Reuses the existing session and only swaps in the score config looked up for this
		// package, admin code and score config version.
		if (!isWriteResultToXML() && mstScoreSession != null)
		{
			TestAppointmentData testAppointmentData = getTestAppointmentData();
			ScoreConfig scoreConfig;
			try
			{
				scoreConfig = ServerUtility.getCacheAccess().getScoreConfigData(getProcessData().getPackageId(),
					testAppointmentData.getAdminCode(), testAppointmentData.getSkmScoreConfigVersion())
					.getScoreConfig();
			}
			catch (PackageNotLoadedException e)
			{
				// When the package is not loaded in the cache, a review launch reads the config
				// through the result-access utilities using the application version; any other
				// launch is shut down.
				if (getProcessData().getIbtParam().isReviewLaunch())
				{
					scoreConfig = ServerUtility.getResult1AccessUtilities()
						.getSKMScoreConfig(getProcessData().getPackageId(),
							testAppointmentData.getApplicationVersion(),
							testAppointmentData.getSkmScoreConfigVersion());
				}
				else
				{
					throw new ShutdownException("Error to reset score config data", e);
				}
			}
			mstScoreSession.refreshScoreConfig(scoreConfig);
			Log.info("{}/{}: ScoreConfig [{}; {}] is set for the current test session", 
				testAppointmentData.getCandidateId(), testAppointmentData.getRegistrationSystemId(), 
				scoreConfig.getTestInfo().getScoringVersion(), scoreConfig.getTestInfo().getESKMReleaseVersion());
		}
	}
	
	@Override
   	public void initializeRecovery(IbtStartParameters ibtParam, int startBlockIndex)
   	{
   		super.initializeRecovery(ibtParam, startBlockIndex);

   		// A new session after recovery needs its session builder: the class name comes from the
   		// session data under "BUILDER", and the loaded builder is initialised with this process
   		// and installed as the current builder.
   		if (isNewSession())
   		{
   			SessionData sessionData = getProcessData().getCurrentSessionData();
			SessionBuilder sessionBuilder = (SessionBuilder)ServerUtility.loadClass(ServerUtility.getCompClassName(
				sessionData, "BUILDER"));
			sessionBuilder.compInitialization(null, this, sessionData);
			super.setCurrentBuilderComponent(sessionBuilder);
   		}
    }

	@Override
	public void initializeESKM()
	{
		if (!isWriteResultToXML() && getProcessData().getTestScore() != null)
		{
	        Log.info("initializeESKM(): eSKM session is NOT needed. The test score is already completed!");
			return;
		}
		
		ServerUtility.printMemoryInfo("SESSION MEMORY: initialize eSKM session", false);
		DeliveryTemplateData deliveryTemplateData = deliveryTemplateProcess.getDeliveryTemplateData();
		
       	TestAppointmentData testAppointmentData = getTestAppointmentData();
       	MSTScoreConfigSession scoreConfigSession = null;
       	try
       	{
        	// With a recorded skm version the config session is fetched by package, admin code and
        	// score config version; without one, by package and admin code only. A null result in
        	// either branch raises CandidateProcessException.
        	if (testAppointmentData != null && testAppointmentData.getSkmVersion() != null)
        	{
        		scoreConfigSession = (MSTScoreConfigSession)ServerUtility
        			.getCacheAccess().getScoreConfigSession(getProcessData().getPackageId(), 
        			testAppointmentData.getAdminCode(), testAppointmentData.getSkmScoreConfigVersion());
        		
        		if (scoreConfigSession == null)
        		{
                   	throw new CandidateProcessException(getProcessData().getCandidateId() + 
            			": can't retrieve ScoreConfig with package = " + getProcessData().getPackageId() + 
            			", score = " + testAppointmentData.getSkmScoreConfigVersion());
        		}
        	}
        	else if (testAppointmentData != null)
        	{
        		scoreConfigSession = (MSTScoreConfigSession)ServerUtility.getCacheAccess()
       			.getScoreConfigSession(getProcessData().getPackageId(), testAppointmentData.getAdminCode());
        		if (scoreConfigSession == null)
        		{
                   	throw new CandidateProcessException(getProcessData().getCandidateId() + 
            			": can't retrieve ScoreConfig with package = " + getProcessData().getPackageId() + 
            			", admin = " + testAppointmentData.getAdminCode());
        		}
        	}
       	}
       	catch (PackageNotLoadedException e)
       	{
      		// Fallback for a package missing from the cache: the config is read from the database
      		// and wrapped into a config session by ScoreConfigSessionManager.
      		ScoreConfig scoreConfig = ServerUtility.getResult1AccessUtilities().
      			getSKMScoreConfig(getProcessData().getPackageId(), 
      				testAppointmentData.getApplicationVersion(),
      				testAppointmentData.getSkmScoreConfigVersion());
      		scoreConfigSession = (MSTScoreConfigSession) ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
       		Log.info("Score config is read from database");
       	}
       	
       	// The session is keyed by the template id, the assembler unit group id and the candidate
       	// id, and then wrapped as the item scoring implementation.
       	mstScoreSession = scoreConfigSession.startSession(
       		deliveryTemplateData.getDelTempId(), deliveryTemplateData.getAssemblerUnitGroupId(), 
       		testAppointmentData.getCandidateId());
        ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM session", false);
        setItemScoring(new ItemScoreESKMImpl(mstScoreSession));
   	}

	/**
	 * Left empty; item scoring is installed inside initializeESKM once the session exists.
	 */
	@Override
	public void setItemScoring()
	{
	}

	/**
     * - score the test
     * - release the eSKM session
     * - write all delta test state and persist test state, unless results go to XML
     */
    @Override
	public void scoreTest(ScoreSession mstScoreSession)
    {
    	// The parameter shadows the field, so the superclass scores with the session passed in.
    	super.scoreTest(mstScoreSession);
    	
    	// After scoring, getESKMScoreSession returns null.
    	this.mstScoreSession = null;
    	
    	if (!isWriteResultToXML())
    	{
	        // Delta state is written before persistTestState(1), so the persisted state includes
	        // the scoring changes.
	        getTestStateProcess().writeAllDelta();
	    	persistTestState(1);
    	}
    }
    
	@Override
	public DeliveryTemplateProcess getDeliveryTemplateProcess()
	{
		return deliveryTemplateProcess;
	}
	
	@Override
	public MSTScoreSession getESKMScoreSession()
	{
		return mstScoreSession;
	}

	private void initializeDeliveryTemplate(IbtStartParameters ibtParam)
	{
		// Template selection needs both an admin code and a prebuilt object constraint; either one
		// missing fails at once.
		if (ibtParam.getAdminCode() == null || ibtParam.getPrebuiltObjectConstraint() == null)
		{
            throw new CandidateProcessException("CMPMST.initializeDeliveryTemplate(): " +
            	"Admin code and constraint can't be null for MST");
		}
		
		// Stays 0 if the registration lookup throws, so the error message then shows the epoch as
		// the admin date.
		long adminTime = 0;
		String acdType = "Standard";
		DeliveryTemplateData deliveryTemplateData = null;
       	try
       	{
       		RegData regData = ServerUtility.getResult1AccessRegistration().
       			getRegistrationData(ibtParam.getCandidateId(), ibtParam.getRegistrationSystemId());
       		
       		// The admin date from registration decides which template is valid; without one the
       		// current time is used.
       		if (regData != null && regData.getAdminDate() != null)
       		{
       			adminTime = regData.getAdminDate().getTimeInMillis();
       		}
       		else
       		{
       			adminTime = System.currentTimeMillis();
       		}
       		
       		// ADA candidates select from "ADA" templates, all others from "Standard".
       		if (getADAProcess().isADACandidate())
       		{
       			acdType = "ADA";
       		}
       		
		   	deliveryTemplateData = ServerUtility.getAdminCacheAccess().
		   		getDeliveryTemplate(ibtParam.getAdminCode(), 
		   		ibtParam.getPrebuiltObjectConstraint(), adminTime, acdType);
       	}
       	catch (Exception e)
       	{
       		// Collects the lookup inputs (package, admin code, constraint, admin date in GMT, ACD
       		// type) so the log shows why selection failed.
       		StringBuilder message = new StringBuilder();
       		message.append("initializeDeliveryTemplate(): error to select delivery template\n");
       		message.append("package = ");
       		message.append(ibtParam.getPackageId());
       		message.append("\n");
       		message.append("adminCode = ");
       		message.append(ibtParam.getAdminCode());
       		message.append("\n");
       		message.append("constraint = ");
       		message.append(ibtParam.getPrebuiltObjectConstraint());
       		message.append("\n");
       		message.append("adminDate = ");
       		message.append(ServerUtility.formatTimestamp(adminTime, TimeZone.getTimeZone("GMT"), Locale.getDefault()));
       		message.append("\n");
       		message.append("ACD type = ");
       		message.append(acdType);
       		Log.error("{}", message.toString(), e);
       		
       		// The cause is logged above but not attached to this exception.
       		throw new ShutdownException("There is a delivery template selection error. " +
       			"Please contact the administrator!");
       	}
       	
       	// Prunes the package's test data using the selected template id before the template
       	// process is built.
       	getProcessData().getPackageData().removeUnusedTestData(deliveryTemplateData.getDelTempId());
       	Log.info("{}", deliveryTemplateData.toString());
		deliveryTemplateProcess = new DeliveryTemplateProcess(this, deliveryTemplateData);
	}

	@Override
	public ClientInstruction[] processGetNextComponent(int currentDeliveryStepIndex)
	{
       	// Prevents rebuilding a step: with a server next index of 3 and a client step of 2, null
       	// is returned; with a client step of 3 the step is built.
       	if (deliveryTemplateProcess.getNextDeliveryBlockIndex() > currentDeliveryStepIndex)
       	{
            Log.info("processGetNextComponent(): the delivery step has been constructed; " +
            	"client delivery step = {}, server delivery step = {}", currentDeliveryStepIndex, 
            	deliveryTemplateProcess.getNextDeliveryBlockIndex());
            return null;
       	}
       	
		try
		{
			ProcessData processData = getProcessData();
			// clean all eSKM instruction 
			processData.getTestStateExtension().geteSKMInstructions().clear();
			
			// The builder below needs the package in the cache; a failure here is wrapped by the
			// generic catch.
			getCacheAccess().ensurePackageLoaded(processData.getPackageId(), true);
			TestStateExtension testStateExtension = processData.getTestStateExtension();
			// The item and instruction indexes are read before clear() and reapplied with
			// moveStatePointer after the build.
			int currItemIndex = testStateExtension.getItemIndex();
			int instIndex = testStateExtension.getInstructionIndex();
			SectionData currSectionData = processData.getCurrSectionData();
			
			testStateExtension.clear();
			// The first instruction of every built step is a server callback that saves test
			// state.
			testStateExtension.addInstruction(new ServerCallback(new SaveTestState()), true);
			
			HashMap builderCacheList = new HashMap<>();
			
			// The current builder component is cast to PackageBuilder; it fills builderCacheList
			// while building the test state.
			PackageBuilder packageBuilder = (PackageBuilder)getCurrentBuilderComponent();
			packageBuilder.buildTestState(testStateExtension, builderCacheList, processData.getItemParamList());
			
			testStateExtension.getTestState().moveStatePointer(currItemIndex, instIndex);
			
			// The client cache list is derived from the builder's entries before they are merged
			// into the process cache list and finalised.
			ArrayList cacheList = processData.getClientCacheList(
				processData.generateCacheList(builderCacheList));
			
			processData.addProcessCacheList(builderCacheList);
			processData.finalizeCacheList();
			
			// the current SectionData may be changed. reset to old state.
			processData.setCurrSectionData(currSectionData);
			
	        // write all delta test state
	        getTestStateProcess().writeAllDelta();
			
			ArrayList clientInstructions = new ArrayList<>();
			
	    	// Instruction groups are sent in a fixed order, from client events through new items,
	    	// with the cache list appended last.
	    	clientInstructions.addAll(testStateExtension.getClientEvents());	    		 
	    	clientInstructions.addAll(testStateExtension.getItemToken());
	    	clientInstructions.addAll(testStateExtension.getReviewGroups());
	    	clientInstructions.addAll(testStateExtension.getAdminOverrideGroups());
	    	clientInstructions.addAll(testStateExtension.getReferenceGroups());
	    	clientInstructions.addAll(testStateExtension.getHelpGroups());
	    	clientInstructions.addAll(testStateExtension.getInstructions());
	        clientInstructions.addAll(testStateExtension.getNewItemList());
	        
	        // Checksums are generated for each entry of the client cache list in this package.
	        Map md5sum = CacheServiceHandler.getDataManager().
	           generateMd5sums(processData.getPackageId(), cacheList);
	        
	        clientInstructions.add(new AddCacheList(cacheList, md5sum));

	        ClientInstruction[] newInstructions = new ClientInstruction[clientInstructions.size()];
	        clientInstructions.toArray(newInstructions);
	        
	        return newInstructions;
		}
		catch (ShutdownException e)
		{
			// Shutdowns pass through unchanged; every other exception is wrapped in
			// CandidateProcessException.
			throw e;
		}
		catch (Exception e)
		{
			throw new CandidateProcessException("CMP.processGetNextComponent()", e);
		}
	}

}
