/*
 * Runs one candidate's test session for multistage delivery. The constructor picks a delivery
 * template for each test set, opens a score session for each test set, and records the template
 * and score config versions in the test appointment. DRAFT packages get local adaptive sessions;
 * other packages get sessions built from a loaded score config. Two maps keyed by test set id hold
 * the shared state, and the template map must be filled before the score sessions start, because
 * each start reads its template from it. Activation, recovery, fetching the next component and
 * scoring all read these maps, and scoreTest drops a test set's score session once it is scored.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.StartDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddCacheList;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.PackageBuilder;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.SessionBuilder;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreESKMECPImpl;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreESKMImpl;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreLocalImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.DeliveryStep;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTSessionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that controls the processing of a candidate test session.  This
 * class is created as a result of either activation of a test session or of
 * the initial login sequence.
 */
public class CandidateManagerProcessMST extends CandidateManagerProcess {

	private static final Logger Log = LoggerFactory
			.getLogger(CandidateManagerProcessMST.class);

	private static final long serialVersionUID = -1947282121259413518L;

	/*
	 * Key is testSetId. 
	 */
	private Map<String, DeliveryTemplateProcess> deliveryTemplateProcessMap = new HashMap<String, DeliveryTemplateProcess>();
	
	/*
	 * Key is testSetId. 
	 */
	private Map<String, MSTScoreSession> mstScoreSessionMap;

	/**
	 * Creates the candidate process, selects the delivery template of each
	 * test set, starts the score sessions and records the template and score
	 * config versions in the test appointment.
	 */
	public CandidateManagerProcessMST(IbtStartParameters ibtParam,
			RegData regData, CMPStartParameter cmpParam, PackageData pkgData,
			boolean isTestSession) {

		// The superclass constructor must run first, because every later step reads process,
		// registration and appointment data through the inherited getters.
		super(ibtParam, regData, cmpParam, pkgData, isTestSession);
		// This map has no field initializer, so it must exist before either score initializer
		// below puts sessions into it.
		this.mstScoreSessionMap = new HashMap<String, MSTScoreSession>();
		
		// Fills deliveryTemplateProcessMap. initializeESKM and the version loop below both look up
		// each test set's template there. If selection fails here, a ShutdownException ends
		// construction before any score session is started.
		initializeDeliveryTemplate(ibtParam);
		
		PackageAdminData pkgAdminData = this.getProcessData()
				.getPackageAdminData();
		
		// DRAFT packages get adaptive local score sessions and skip every score config lookup.
		// Every other package type loads score configs from cache, S3, file or database.
		if (pkgAdminData.getPkgType().equals("DRAFT")) 
			initializeESKMAdaptive();
		else
			initializeESKM();
		
		/*
		* Record appointment information.
		*/
		TestAppointmentData testAptData = this.getTestAppointmentData();

		// record the template and score config versions of each test set
		Iterator<String> i = this.deliveryTemplateProcessMap.keySet().iterator();
			
		// Walks the template map, which holds one entry per test set in the appointment's list.
		// For example, admin code A, scoring version 2, release version 5 and format version 1 are
		// recorded as "A.2; 5.1".
		while(i.hasNext()) {
			String testSetId = i.next();
			DeliveryTemplateData dtData = this.deliveryTemplateProcessMap.get(testSetId).getDeliveryTemplateData();
			testAptData.addACDVersion(testSetId, dtData.getACDVersion());
			testAptData.addACDId(testSetId, dtData.getACDId());
			testAptData.addDeliveryTemplateId(testSetId, dtData.getDelTempId());;
			
			// A test set skipped in initializeESKM because its score was already done has no
			// score session; its recorded score config version is kept as it is.
			MSTScoreSession scoreSession = this.mstScoreSessionMap.get(testSetId);
			if (scoreSession == null)
				continue;
			FieldScoringTestInfo scInfo = scoreSession.getTestInfo();
			testAptData.addScoreConfigVersion(testSetId, 
					scInfo.getAdminCode() + "." + scInfo.getAdminScoringVersion() + "; " + 
							scInfo.getESKMReleaseVersion() + "." + scInfo.getFormatVersion());
		}
		
		// The appointment is written once, after the loop, so the versions of all test sets go out
		// in a single call.
		ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(testAptData, 3);
	}

	/**
	 * Called whenever a session is activated. Refreshes the score config of
	 * each score session whose test score is not completed yet.
	 */
	@Override
	public void activation() {
		// The superclass activation runs before the score configs are refreshed.
		super.activation();
		 
		// Returns early when results go to XML or when no score session is left. Sessions can be
		// missing because initializeESKM skipped test sets already scored, or because scoreTest
		// removed them.
		if ( this.isWriteResultToXML() || mstScoreSessionMap.size() <= 0)
			return; 
		
		Iterator<String> i = mstScoreSessionMap.keySet().iterator();
		 
		while( i.hasNext() ) {
			String testSetId = i.next();
			
			// once the test score is done, the score session doesn't need to be refreshed
			if (this.getProcessData().getTestScore(testSetId) != null) {
				Log.info("activation(): eSKM session is NOT needed. The test score is already completed! {}", testSetId);
				continue;
			}
			
			ScoreConfig scoreConfig = null;
			TestAppointmentData appData = this.getTestAppointmentData();
			try {
				/*
				 * Looks up the cache server first for score config.
				 * If score config is available in cache server, then it is used.
				 */
				ScoreConfigData sc = ServerUtility.getCacheAccess().getScoreConfigData(this.getProcessData()
						.getPackageId(), testSetId, appData.getAdminCode(), 
						appData.getScoreConfigVersion(testSetId));
				
				// Lookup order: first the cache server, then a file when the container type is 3,
				// otherwise the database with the appointment's format version.
				if (sc != null) {
					scoreConfig = sc.getScoreConfig();
				}
				else {
					if (ServerProperties.getContainerType() == 3)
						scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(getProcessData().getPackageId(),
								testSetId, appData.getAdminCode(), appData.getScoreConfigVersion(testSetId));
					else {
						Log.info("initializeESKM(): package {} is loaded, but the ScoreConfig {} "
								+ "is not loaded. The ScoreConfig is read from database",
								this.getProcessData().getPackageId(),
								appData.getScoreConfigVersion(testSetId));
						scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
								this.getProcessData().getPackageId(), testSetId, appData.getAdminCode(), 
								appData.getScoreConfigVersion(testSetId), appData.getScoreConfigFormatVersion(testSetId));
					}
				}

				// This throw is inside the try but is not a PackageNotLoadedException, so it is
				// not caught below and activation fails with CandidateProcessException.
				if (scoreConfig == null) {
					throw new CandidateProcessException(this.getProcessData().getCandidateId() 
						+ ": can't retrieve ScoreConfig with package = " + this.getProcessData().getPackageId() 
						+ ", score = " + appData.getScoreConfigVersion(testSetId));
				}
			} catch (PackageNotLoadedException e) {  
				// If the package is not loaded, only a review launch falls back to reading the
				// database. A regular session is shut down instead.
				if (!this.getProcessData().getIbtParam().isReviewLaunch()) {
					throw new ShutdownException("Error to reset score config data", e);
				}
				
				scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
						this.getProcessData().getPackageId(), testSetId, appData.getAdminCode(), 
						appData.getScoreConfigVersion(testSetId), appData.getScoreConfigFormatVersion(testSetId));
			}

			// Updates the existing session in place rather than starting a new one, so the
			// ItemScoreESKMImpl built around this same session object in initializeESKM scores
			// with the refreshed config.
			mstScoreSessionMap.get(testSetId).refreshScoreConfig(scoreConfig);
			Log.info("{}/{}: ScoreConfig [{}; {}] is set for the current test session", 
					appData.getCandidateId(),
					appData.getRegistrationSystemId(), 
					scoreConfig.getTestInfo().getAdminCode() + "." +
					scoreConfig.getTestInfo().getAdminScoringVersion(), scoreConfig.getTestInfo().getESKMReleaseVersion());

		}

	}

	/**
	 * Initialize the component for recovery.
	 */
	@Override	
	public void initializeRecovery(IbtStartParameters ibtParam, int option) {
		// The superclass recovery runs first. The builder is replaced afterwards, and only when a
		// new session is starting.
		super.initializeRecovery(ibtParam, option);
		
		// a new session gets its own session builder
		if (this.isNewSession()) {
			SessionData data = this.getProcessData().getCurrentSessionData();
			// The builder class name is resolved from the current session data's BUILDER component
			// and loaded by name. It is then initialized with this process and that session data.
			SessionBuilder session = (SessionBuilder)ServerUtility.loadClass(ServerUtility.getCompClassName(data, "BUILDER"));
			session.compInitialization(null, this, data);
			super.setCurrentBuilderComponent(session);

		}
	}
	
	/**
	 * Scans the replayed instructions before the superclass handles them. A StartDeliveryStep
	 * whose step is already finished in the score session, while the candidate sits on a section
	 * start or section end instruction screen, marks a possible score mismatch for that test set.
	 */
	@Override
	public long processInstructionRecovery(ServerInstruction[] instList) {
		if (instList != null) {
			for(ServerInstruction inst: instList) {
				if (inst instanceof StartDeliveryStep) {
					StartDeliveryStep dsInst = (StartDeliveryStep)inst;
					Item item = this.getProcessData().getTestState().getCurrentItem();
					// isDeliveryStepFinished returns false when the test set has no score session,
					// so test sets that are already scored or were skipped are never flagged.
					if (this.isDeliveryStepFinished(dsInst.getTestSetId(), dsInst.getStepNum())) {
						if (item.getComponentId() != null &&
								(item.getComponentId().equals("Section start instructions") || item.getComponentId().equals("Section end instructions"))) {
							// In order to ensure the consistence of the score, the test can't proceed.
							Log.info("processInstructionRecovery(): may find score mismatch point. "
									+ "testSetId = {}, step = {}, itemIndex = {}, instIndex = {}",
									dsInst.getTestSetId(), dsInst.getStepNum(),
									getProcessData().getTestState().getCurrentItemIndex(),
									getProcessData().getTestState().getCurrentInstructionIndex());
							this.getProcessData().setPossibleScoreMismatch(dsInst.getTestSetId(), true);
							// Stops at the first flagged step; later StartDeliveryStep
							// instructions in the list are not checked.
							break;
						}
					}
				}
			}
		}
			
		// Always delegates, flagged or not. The mismatch is only recorded in the process data for
		// later code to act on.
		return super.processInstructionRecovery(instList);
	}

	/**
	 * Initializes the score session engine.
	 */
	@Override
	public void initializeESKM() {
		
		ServerUtility.printMemoryInfo("SESSION MEMORY: initialize eSKM session", false);
		TestAppointmentData testAptData = this.getTestAppointmentData();

		// With score config versions already recorded, each test set in that version map gets a
		// session built from its pinned version. Otherwise each test set in the appointment's list
		// is looked up by package, test set and admin code only. With no appointment, the session
		// map stays empty, but the ECP scorer is still added at the end.
		if(testAptData != null && testAptData.getScoreConfigVersionMap().size() > 0) {
			Iterator<String> scvIter = testAptData.getScoreConfigVersionMap().keySet().iterator();
			while (scvIter.hasNext()) {
				String testSetId = scvIter.next();
				// once the test score is done, no score session is needed unless
				// the result is written to XML
				if ( isWriteResultToXML() == false && getProcessData().getTestScore(testSetId) != null ) {
					Log.info("initializeESKM(): eSKM session is NOT needed. The test score is already completed! {}", testSetId);
					continue;
				}
				
				MSTScoreConfigSession scSession = null;
				ScoreConfig scoreConfig = null;

				try {
					Log.info("initializeESKM(): attempt to load ScoreSession from memory. pkgId = {}, "
							+ "tssId = {}, admin = {}, ver = {}",
							getProcessData().getPackageId(), 
							testSetId,
							testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));

					// Serverless containers read the config from S3 and build the session from it.
					// Other containers first ask the cache server for a ready session, then fall
					// back to a file when the container type is 3, or to the database otherwise.
					if (ServerProperties.isServerlessContainer()) {
						PackageAdminData pkgAdminData = this.getProcessData().getPackageAdminData();	

						scoreConfig = getScoreConfigFromS3(testSetId,pkgAdminData,testAptData);
						if (scoreConfig != null) {
							scSession = (MSTScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
						}

					} else {
						scSession = (MSTScoreConfigSession) 
								ServerUtility.getCacheAccess().getScoreConfigSession(getProcessData().getPackageId(), testSetId, 
										testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));
						if (scSession == null) {
							if (ServerProperties.getContainerType() == 3)
								scoreConfig = CacheLoader.getInstance().getScoreConfigFromFile(getProcessData().getPackageId(),
										testSetId, testAptData.getAdminCode(), testAptData.getScoreConfigVersion(testSetId));
							else {
								Log.info("initializeESKM(): package {} is loaded, but the ScoreConfig {} is not loaded. The ScoreConfig is read from database",
										this.getProcessData().getPackageId(),
										testAptData.getScoreConfigVersion(testSetId));
								scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
										getProcessData().getPackageId(), testSetId, testAptData.getAdminCode(), 
										testAptData.getScoreConfigVersion(testSetId), testAptData.getScoreConfigFormatVersion(testSetId));
							}

							if (scoreConfig != null) {
								scSession = (MSTScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
							}
						}
					}
					
					// Thrown inside the try but not caught by the PackageNotLoadedException
					// handler, so it propagates out of the constructor.
					if (scSession == null) {
						throw new CandidateProcessException(this.getProcessData().getCandidateId() 
							+ ": can't retrieve ScoreConfig with package = " + this.getProcessData().getPackageId() 
							+ ", score = " + testAptData.getScoreConfigVersion(testSetId));
					}
				} catch (PackageNotLoadedException e) {
					// When the package is not loaded, the config for the pinned version is read
					// straight from the database.
					scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
							getProcessData().getPackageId(), testSetId, 
							testAptData.getAdminCode(), 
							testAptData.getScoreConfigVersion(testSetId),
							testAptData.getScoreConfigFormatVersion(testSetId));
					Log.info("Score config is read from database");
					if (scoreConfig != null) {
						scSession = (MSTScoreConfigSession)ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
					} else {
						Log.error("ScoreConfig was not loaded");
					}	
				}

				// Relies on initializeDeliveryTemplate having stored an entry for this test set.
				// The session starts with the template id, the assembler unit group id and the
				// candidate id.
				DeliveryTemplateData dtData = this.deliveryTemplateProcessMap.get(testSetId).getDeliveryTemplateData();
				mstScoreSessionMap.put(testSetId, 
							scSession.startSession(dtData.getDelTempId(), 
									dtData.getAssemblerUnitGroupId(), testAptData.getCandidateId()));
			}
		}
		else if (testAptData != null) {
			// No version is recorded yet, so the cache lookup below uses only package, test set
			// and admin code. The database fallback in the catch still passes the appointment's
			// version getters.
			Iterator<String> scvIter = testAptData.getTestSetIdList().iterator();
			while (scvIter.hasNext()) {
				String testSetId = scvIter.next();
				
				MSTScoreConfigSession scSession;
				try {
					scSession = (MSTScoreConfigSession) 
							ServerUtility.getCacheAccess().getScoreConfigSession(getProcessData().getPackageId(), testSetId, 
									testAptData.getAdminCode());
					if (scSession == null) {
						throw new CandidateProcessException(this.getProcessData().getCandidateId() 
							+ ": can't retrieve ScoreConfig with package = " + this.getProcessData().getPackageId() 
							+ "." + testSetId + ", admin = " + testAptData.getAdminCode());
					}
				} catch (PackageNotLoadedException e) {
					ScoreConfig scoreConfig = ServerUtility.getResult1AccessUtilities().getScoreConfig(
							getProcessData().getPackageId(), testSetId, 
							testAptData.getAdminCode(), 
							testAptData.getScoreConfigVersion(testSetId),
							testAptData.getScoreConfigFormatVersion(testSetId));
					scSession = (MSTScoreConfigSession) ScoreConfigSessionManager.getScoreConfigSession(scoreConfig);
					Log.info("Score config is read from database");
				}
				
				DeliveryTemplateData dtData = this.deliveryTemplateProcessMap.get(testSetId).getDeliveryTemplateData();
				mstScoreSessionMap.put(testSetId, 
							scSession.startSession(dtData.getDelTempId(), 
									dtData.getAssemblerUnitGroupId(), testAptData.getCandidateId()));
				
			}
		}		

		Log.info("initializeESKM(): score map:");
		for (String key : mstScoreSessionMap.keySet()) {
			Log.info("\t{} - {}", key, mstScoreSessionMap.get(key) == null ? "null" : "set");
		}	
		ServerUtility.printMemoryInfo("SESSION MEMORY: completed eSKM session", false);
		
		// Each started session is wrapped in an ItemScoreESKMImpl under its test set id. Test sets
		// skipped above get no scorer from this loop.
		for (String testSetId : mstScoreSessionMap.keySet()) {
			itemScoringMap.put(testSetId, new ItemScoreESKMImpl(mstScoreSessionMap.get(testSetId)));
		}	
		// The ECP scorer is added whichever branch ran, even when no session was started.
		itemScoringMap.put("ECP", new ItemScoreESKMECPImpl());
	}

	/**
	 * For DRAFT packages: creates one MSTScoreSessionAdaptive and one local item scorer per test
	 * set in the appointment, with no score config lookup. The constructor's version loop then
	 * reads the test info from these sessions.
	 */
	private void initializeESKMAdaptive() {

		ServerUtility.printMemoryInfo("SESSION MEMORY: initialize eSKM session", false);
		TestAppointmentData testAptData = this.getTestAppointmentData();
		
		if (testAptData != null) {
			Iterator<String> itr = testAptData.getTestSetIdList().iterator();
			while (itr.hasNext()) {
				String testSetId = itr.next();
				// Package id and admin code come from the start parameters, not from the
				// appointment, so every test set gets the same pair.
				String pkgId = this.getIbtStartParameter().getPackageId();
		        String adminCode = this.getIbtStartParameter().getAdminCode();
		        
				mstScoreSessionMap.put(testSetId, new MSTScoreSessionAdaptive(pkgId, adminCode));
				itemScoringMap.put(testSetId, new ItemScoreLocalImpl());
			}
		}
		
		itemScoringMap.put("ECP", new ItemScoreESKMECPImpl());
	}

	/**
	 * True only when the test set has a score session, its state holds the step number, and that
	 * step is finished. For example, step 2 present but unfinished gives false, and an absent step
	 * 3 also gives false.
	 */
	private boolean isDeliveryStepFinished(String testSetId, int stepNum) {
		MSTScoreSession scoreSession = mstScoreSessionMap.get(testSetId);
		if (scoreSession == null)
			return false;
		
		MSTSessionState sessionState = (MSTSessionState) (Object) scoreSession.getSessionState(); // the local session state for MST
		
		Map<Integer, DeliveryStep> deliveryStepMap = sessionState.getDeliverySteps();
		DeliveryStep deliveryStep = deliveryStepMap.get(stepNum);
		return deliveryStep != null && deliveryStep.isFinished();
		
	}

	/**
	 * Score the specified test session.
	 */
	@Override
	public void scoreTest(String testSetId, ScoreSession scoreConfigSession) {
		// Scoring runs in the superclass first. Removing the session afterwards stops activation
		// from refreshing it, makes isDeliveryStepFinished return false, and makes
		// getESKMScoreSession return null for this test set.
		super.scoreTest(testSetId, scoreConfigSession);

		mstScoreSessionMap.remove(testSetId);
	}
	
	/**
	 * Item scorers are put into itemScoringMap by initializeESKM and initializeESKMAdaptive; this
	 * override adds none.
	 */
	@Override
	public void setItemScoring() {}
	
	/**
	 * Retrieves the test package assembler.
	 * 
	 * @return The test package assembler.
	 */
	@Override
	public DeliveryTemplateProcess getDeliveryTemplateProcess(String testSetId) {
		// Returns null for a test set id with no selected template.
		return this.deliveryTemplateProcessMap.get(testSetId);
	}
	
	/**
	 * Retrieves the eSKM score session.
	 * 
	 * @return The eSKM score session.
	 */
	@Override
	public MSTScoreSession getESKMScoreSession(String testSetId) {
		// Returns null once the test set is scored, or when initializeESKM skipped it.
		return mstScoreSessionMap.get(testSetId);
	}	

	/**
	 * Method to initialize delivery template.
	 * 
	 * @param ibtParam
	 *            The parameters for starting IBT.
	 */
	private void initializeDeliveryTemplate(IbtStartParameters ibtParam) {

		// initialize the delivery test package assembler
		if ((ibtParam.getAdminCode() == null || ibtParam
				.getDeliveryGroupId() == null)) {
			// Template selection needs both the admin code and the delivery group id, so a null in
			// either aborts before anything is loaded.
			throw new CandidateProcessException(
					"CMPMST.initializeDeliveryTemplate(): Admin code and constraint can't be null for MST");
		}

		// Starts as Standard and switches to ADA inside the loop for ADA candidates. Once
		// switched, it stays ADA for the remaining test sets.
		String usageCat = "Standard";
		TestAppointmentData testAptData = this.getTestAppointmentData();
		RegData regData = this.getRegistrationProcess().getRegistrationData();
		
		// retrieve the CachePackage object
		try {
			// The ACD cell must be loaded before templates are read. Any failure becomes a
			// ShutdownException that carries only the message.
			this.getCacheAccess().ensureACDCellLoaded(ibtParam,  regData);		
		} catch (Exception e) {
			Log.error("initializeDeliveryTemplate()", e);
			throw new ShutdownException(e.getMessage());
		}
		// Declared outside the loop so the catch block can log it. If the loop fails before the
		// assignment, it is still 0.
		long adminDate = 0L;
		
		Iterator<String> itr = testAptData.getTestSetIdList().iterator();
		while(itr.hasNext()) {
			String testSetId = itr.next();
			try {
				// The registration admin date is used when present, otherwise the current time.
				// The template is chosen by this date together with admin code, delivery group and
				// usage category.
				if (regData != null && regData.getAdminDate() != null) {
					adminDate = regData.getAdminDate().getTimeInMillis();
				} else {
					adminDate = System.currentTimeMillis();
				}
				
				if ( this.getADAProcess().isADACandidate() == true )
					usageCat = "ADA";

				// get the delivery template to be assigned to the candidate.
				DeliveryTemplateData delTempData = ServerUtility.getAdminCacheAccess().getDeliveryTemplate(
						testSetId, ibtParam
								.getAdminCode(), 
								ibtParam.getDeliveryGroupId(), 
								adminDate, usageCat);
				
				PackageAdminData pkgAdminData = this.getProcessData()
						.getPackageAdminData();
				// For DRAFT packages with Linear delivery, the routing score spec is removed from
				// every step of every delivery block. Blocks are indexed from 1 through
				// getDeliveryBlockSize inclusive.
				if (pkgAdminData.getPkgType().equals("DRAFT")
						&& pkgAdminData.getDeliveryMethod().equals("Linear")) {
					for (int i = 1; i <= delTempData.getDeliveryBlockSize(); i++) {
						DeliveryBlock db = delTempData.getDeliveryBlock(i);
						for (org.synorel.mst.cache.DeliveryStep ds : db.getDeliveryStep()) {
							ds.setRoutingScoreSpec(null);
						}
					}
				}
				
				// remove the data not needed for this testSetId
				this.getProcessData().getPackageData().removeUnusedTestData(testSetId, delTempData.getDelTempId());
				
				Log.info("{}", delTempData.toString());
				// Each test set gets its own DeliveryTemplateProcess built around the selected
				// template.
				this.deliveryTemplateProcessMap.put(testSetId, new DeliveryTemplateProcess(this, delTempData));
				
			} catch (Exception e) {
				Log.error("{}", "initializeDeliveryTemplate(): error to select delivery template\n"
						+ "package = " + ibtParam.getPackageId() + "\n"
						+ "testSetId = " + testSetId + "\n"
						+ "adminCode = " + ibtParam.getAdminCode() + "\n"
						+ "constraint = " + ibtParam.getDeliveryGroupId() + "\n"
						+ "adminDate = " + ServerUtility.formatTimestamp(adminDate, TimeZone.getTimeZone("GMT"), Locale.getDefault()) + "\n"
						+ "ACD type = " + usageCat, e);
				// A failure in any test set also discards the templates already built for earlier
				// test sets before the shutdown is thrown.
				this.deliveryTemplateProcessMap.clear(); // shutting down. need clear. 
				throw new ShutdownException("There is a delivery template selection error. Please contact the administrator!");
			}
		}
	}

	@Override
	public ClientInstruction[] processGetNextComponent(String testSetId, int dsIndex) {
		
		// If the delivery step has already been constructed, the call is a duplicate; don't continue. 
		if (this.deliveryTemplateProcessMap.get(testSetId).getNextDeliveryBlockIndex() > dsIndex) {
			Log.info("processGetNextComponent(): the delivery step has been constructed; client delivery step = {}, "
					+ "server delivery step = {}",
					dsIndex, this.deliveryTemplateProcessMap.get(testSetId).getNextDeliveryBlockIndex());
			return null;
		}
		
		try {

			ProcessData processData = this.getProcessData();
			
			// Clears the engine instructions left from the previous step before the new step is
			// built.
			processData.getTestStateExtension().geteSKMInstructions().clear();
			// Makes sure the package is loaded before the builder reads components from it.
			this.getCacheAccess().ensurePackageLoaded(processData.getPackageId(), 
					this.getRegistrationProcess().getRegistrationData(), true);

			TestStateExtension testState = processData.getTestStateExtension();
			
			// The item and instruction indexes are saved before testState.clear() and restored
			// after building, so the candidate's position is not reset by the rebuild.
			int itemIndex = testState.getItemIndex();
			int instIndex = testState.getInstructionIndex();

			// The current section data is saved here and set back after building, so the section
			// that was current before the call stays current.
			SectionData currSectionData = processData.getCurrSectionData();
			testState.clear();
						
			// Added right after the clear, before the builder adds the new step's content.
			testState.addInstruction(new ServerCallback(new SaveTestState()), true);
			
			HashMap<String, ArrayList<CacheCompData>> processCacheList = new HashMap<String, ArrayList<CacheCompData>>();
			
			((PackageBuilder)this.getCurrentBuilderComponent()).buildTestState(testState, processCacheList, 
					processData.getItemParamList());

			
			// reset the item index and instruction index to the previous state
			testState.getTestState().moveStatePointer(itemIndex, instIndex);

			/*
			 * Step 2: Collect all cache list (both ID and checksum) from all new components. 
			 */
			ArrayList<CacheCompData> cacheList = processData.generateCacheList(processCacheList);

			/*
			 * Step 3: Determine the cache list to be sent to the client. 
			 */
			ArrayList<DependencyData> clientCacheList = processData.getClientCacheList(cacheList);
			
			/*
			 * Step 4: Push all new components and their dependencies into the process data. 
			 */
			processData.addProcessCacheList(processCacheList);
			
			/*
			 * Step 5: Finalize the cache list and merge it with the process cache list. 
			 */
			processData.finalizeCacheList();

			// Restores the section data saved before the build.
			processData.setCurrSectionData(currSectionData);

			/*
			 * Now, let's write to database so that the data is recoverable. 
			 */
			this.getTestStateProcess().writeAllDelta();
			
			// The client receives instructions in this order: execute instructions, client events,
			// item tokens, review, admin override, reference and help groups, instructions, new
			// items, and last the cache list.
			ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
						
			instList.addAll(testState.getExecuteInstList());
			instList.addAll(testState.getClientEvents());
			instList.addAll(testState.getItemToken());
			instList.addAll(testState.getReviewGroups());
			instList.addAll(testState.getAdminOverrideGroups());
			instList.addAll(testState.getReferenceGroups());
			instList.addAll(testState.getHelpGroups());
			instList.addAll(testState.getInstructions());
			instList.addAll(testState.getNewItemList());
			
			// MD5 checksums are generated for the client cache list and sent together with it.
			Map<String, byte[]> md5checksum = CacheServiceHandler.getDataManager().generateMd5Checksum(processData.getPackageId(), clientCacheList);
			instList.add(new AddCacheList(clientCacheList, md5checksum));
			
			ClientInstruction[] retInst = new ClientInstruction[instList.size()];			
			instList.toArray(retInst);
			return retInst;

		} catch(ShutdownException e) {
			// ShutdownException is rethrown unchanged so it is not wrapped. Every other exception
			// becomes a CandidateProcessException.
			throw e;

		} catch (Exception e) {
			throw new CandidateProcessException("CMP.processGetNextComponent()", e);

		}
	}
	
	/**
	 * Reads the ScoreConfig from the S3 results store.
	 * @param testSetId
	 * @param pkgAdminData
	 * @param testAptData
	 * @return the ScoreConfig, or null if it could not be read
	 */
	private ScoreConfig getScoreConfigFromS3(String testSetId,
			PackageAdminData pkgAdminData,TestAppointmentData testAptData) {
		// Builds the S3 key from the system version, the package id and the score file name. For
		// example, system version "4.2", package "P1" and file "sc.bin" give "v4/P1/sc.bin" where
		// the separator is "/". A version without a dot, such as "4", is used as is:
		// "4/P1/sc.bin".
		File scoreFile = pkgAdminData.getScoreFile(testSetId, testAptData.getAdminCode(),
				testAptData.getScoreConfigVersion(testSetId));
		String systemVersion = pkgAdminData.getSystemVersion();
		if (systemVersion.indexOf('.') != -1)
			systemVersion = "v" + systemVersion.substring(0, systemVersion.indexOf('.'));

		String scFileName =  systemVersion + File.separator + pkgAdminData.getPkgId() +
				File.separator + scoreFile.getName().toString();

		S3ResultsAccessLambda access =  new S3ResultsAccessLambda();
		Object scoreFileBytes = null;
		try {
			// Read errors are logged and leave the result null. initializeESKM then has no session
			// and throws CandidateProcessException.
			scoreFileBytes = access.readScoreConfig(scFileName, pkgAdminData.getKeyPassword());
		} catch (Exception ex) {
			Log.error(ex.getMessage());
		}
		// The object read is cast to ScoreConfigData. When the read failed, the method returns
		// null instead of a config.
		ScoreConfigData scoreConfigData = (ScoreConfigData) scoreFileBytes;
		return scoreConfigData != null ? scoreConfigData.getScoreConfig() : null;
	}
}
