/*
 * Controls delivery of one test node. On initialization it may tell the SKM score wrapper whether
 * the test is scored and post an SKM event. It also builds the test's result record with a default
 * termination code. Incoming events are preprocessed first. Instruction type 5003, which is cast
 * to a test-state goto, is then resolved against the test's map of indexed components to load and
 * drive a child, and every other type goes to the node base class. On completion it may score the
 * test through the eSKM session and publish the scores, posts a second SKM event, and stores form
 * scores before handing off to the base completion.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMScoreWrapper;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.ScoreResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.linear.score.LinearScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a component object. It controls the delivery process of the
 * component data.
 *
 */
public class TestDelivery extends NodeCompDeliveryBase implements InitialResultIF {


	/**
	 * The logger.
	 */
	private static final Logger Log = LoggerFactory.getLogger(TestDelivery.class);

	
	/**
	 * The serialVersionUID.
	 */
	private static final long serialVersionUID = -6040638571025193635L;

	/**
 	* {@inheritDoc}
 	*/
	public void compInitialization(final CompIF parent, final CandidateManagerProcessIF candidateManager, 
					final CompDataBase initTestData) {
		super.compInitialization(parent, candidateManager, initTestData);
		// No instruction exists yet at initialization, so isProcessSKM is asked with null. When it
		// holds, the wrapper is told whether this test is scored, and an SKMData event with code 5
		// and this component id is posted.
		if (isProcessSKM(null)) {
			final TestData testData = (TestData)super.getCompData();
			candidateManager.getSKMScore().setCurrentTestScore(testData.isScoreTest());
			candidateManager.getSKMScore().postSKM90Event(new SKMData(5,
					testData.getCompId()));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void initializeResultData() {
		// Builds the result record from the candidate id, the session component id, the component
		// id and the test number looked up by component id. It then attaches the record to the
		// test data, so that processEvent can later overwrite its termination code.
		final TestData testData = (TestData)super.getCompData();
		final TestResultData testResultData = new TestResultData(getProcessData().getCandidateId(),
				testData.getSessionCompId(), testData.getCompId(), 
				getProcessData().getTestNumber(testData.getCompId()));
		// A null or empty logical name is recorded as "NA", so the field is never left null or
		// empty.
		if ( testData.getTstLogicName() != null && !testData.getTstLogicName().isEmpty()) 
			testResultData.setSkmUnitLogicalName(testData.getTstLogicName());
		else
			testResultData.setSkmUnitLogicalName("NA");
		testResultData.setPinCompCode(getProcessData().getPackageData().getPinVersionCode());
		testResultData.setSkmDataVersionCode(getProcessData().getPackageAdminData().getSkmCode());
		// "8" is only the starting termination code; a goto that sends control outside the
		// selected node replaces it when the goto carries its own code.
		testResultData.setTerminationCode("8");
		testData.setResultData(testResultData);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processEvent(final DataBundleIF dataBundle) {
		// Preprocessing runs before the instruction is read from the bundle.
		super.preProcessEvent(dataBundle);
		final ServerInstruction inst = dataBundle.getProcessInstruction();
		final TestData testData = (TestData)super.getCompData();
		switch (inst.getType()) {
			case 5003:
				final TestStateGoto gotoInst = (TestStateGoto)inst;
				final int compIndex = gotoInst.getIndex();
				Log.debug("Test state: compIndex = {}", compIndex);
				// A goto to index 0 is dropped: nothing is loaded and no state changes.
				if (compIndex == 0) {
					break;
				}
				// An exact index match is tried first; a miss falls back to the nearest preceding
				// node entry.
				CompDataBase selectedCompData = testData.getInstCompMap().get(compIndex);
				if (selectedCompData == null) { 
					// lookup sub-test component with component index not found
					final SortedMap<Integer, CompDataBase> subList = testData.getInstCompMap().headMap(compIndex);
					if (subList == null || subList.isEmpty()) {
						Log.info("{}: can't find component with index = {}", 
								getCandidateManager().getProcessData().getCandidateId(), compIndex);
						throw new CandidateProcessException(super.getCompName() + 
								".processEvent(): can't find component with index = " + compIndex);
					} 
					int key;
					// Walks down from the highest lower key until it finds a NodeCompDataBase
					// entry or reaches key 0; absent keys return null and are stepped over. With
					// entries 1 (node) and 3 (leaf) and index 4, the loop goes 3, 2, 1 and selects
					// entry 1.
					for (key = subList.lastKey(); !(subList.get(key) instanceof NodeCompDataBase) 
							&& key > 0; key--);
					selectedCompData = subList.get(key);
				}
				Log.debug("The component is found - {}", selectedCompData.getClass().getName());
				// A node entry is entered only if its own map contains the index. In that case the
				// node is loaded as the child and receives the same goto bundle, so it can resolve
				// the index itself. When XML results are enabled, the entry is first written to
				// the event log with code "1".
				if (selectedCompData instanceof NodeCompDataBase) {  //if it is part of sub-tree node component
					final NodeCompDataBase nodeCompData = (NodeCompDataBase)selectedCompData;
					if (nodeCompData.isInInstCompMap(compIndex)) {
						loadChildComponent(selectedCompData);
						if (getCandidateManager().isWriteResultToXML()) {
							getCandidateManager().getEventLog().addEventLog(
									selectedCompData, gotoInst.getTimestamp(), "1", null);
						}
						((CompDeliveryIF)super.getChildComp()).processEvent(dataBundle);
					} else { // not belongs to the node, terminate the node with the termination code
						// The index lies outside the selected node, so the goto's termination
						// code, if present and a result record exists, overwrites the default.
						// This test is then completed.
						final ResultDataBase resultData = testData.getResultData();
						if (resultData != null &&  gotoInst.getTermCode() != null) {
							resultData.setTerminationCode(gotoInst.getTermCode());
						}
						compCompleted(dataBundle, null);
					}
				} else if (selectedCompData.isLoadable()) {  
					loadChildComponent(selectedCompData);
					dataBundle.setProcessInstruction(new SetCompCurrent());
					((CompDeliveryIF)super.getChildComp()).processEvent(dataBundle);
				} else {
					// An entry that is neither a node nor loadable leaves this test as the
					// candidate manager's current delivery component.
					super.getCandidateManager().setCurrentDeliveryComponent(this);
				}  
				break;
			// All other instruction types go to the base handler, which also receives the already
			// preprocessed bundle.
			default:
                super.processEvent(dataBundle); 
  		}
	}

	

    /**
     * {@inheritDoc}
     * <ol>
     * <li>Get the test score for scoring type = OASYS score.</li>
     * <li>Generate SKM form scores if test scoring.</li>
     * </ol>
     */
    public void compCompleted(final DataBundleIF dataBundle, final Exception exception) {
        final CandidateManagerProcessIF cm = getCandidateManager();
        final ServerInstruction inst = dataBundle.getProcessInstruction();
        final TestData testData = (TestData)super.getCompData();
        
        final PackageAdminData pkgAdminData = getProcessData().getPackageAdminData();
        // eSKM scoring runs only when all of these hold: the launch is not a review launch, the
        // component type is not 108, the score module is "eSKM", and the instruction is present
        // and is neither CleanComponent nor AOStopTest.
        if (!getProcessData().getIbtParam().isReviewLaunch() 
        		&& ServerUtility.getCompType(getCompData().getCompId()) != 108
                && pkgAdminData.getScoreModule().equals("eSKM") 
                && inst != null && !(inst instanceof CleanComponent)
                && !(inst instanceof AOStopTest)) {  //not score for review and service
        	// Both branches below use the score session for this test's test set component id.
        	final ScoreSession scoreSession = cm.getESKMScoreSession(testData.getTestSetCompId());
            if (pkgAdminData.isScoreTest())  {
	            cm.scoreTest(testData.getTestSetCompId(), scoreSession);
	            // Scores are published only for ParaPro and ParaPro GA registration data, and only
	            // when results are not written to XML.
	            final ExtraRegData extraRegData = cm.getRegistrationProcess().getExtraRegistrationData();
	            if ((extraRegData instanceof ParaProExtraRegData ||
	                extraRegData instanceof ParaProGAExtraRegData) &&
		             !cm.isWriteResultToXML()) { //not display result to XML report
		            // Any failure while publishing is logged and swallowed, so completion still
		            // goes on.
		            try {  //post scores to SNS topic
                        final List<SKMScoreData> scoreList = getProcessData().getTestScore(testData.getTestSetCompId());
                        if (scoreList != null) {
                            // Scores are keyed by score name; if two scores share a name, the
                            // later one wins.
                            final Map<String, String> scores = new HashMap<>();
                            for (SKMScoreData sc: scoreList) {
                                scores.put(sc.getScoreName(), sc.getScoreValue());
                            }
                            ServerUtility.postSnsTopicScoreEvent(scores, 
                                        getProcessData().getCandidateId(), 
                                        getProcessData().getRegistrationSystemId(),
                                        testData.getTestSetCompId());
                        } else {
                            Log.info("Score = null. candidateId = {}, regSysId = {}",
                                    getProcessData().getCandidateId(),
                                    getProcessData().getRegistrationSystemId());
                        }
		            } catch (Throwable e) {
		                Log.error("Error to post scores to SNS. candidateId = {}, regSysId = {}",
		                            getProcessData().getCandidateId(),
		                            getProcessData().getRegistrationSystemId(), e);
	                }
	            }
            } else if (!cm.isWriteResultToXML() &&
                        scoreSession != null && scoreSession instanceof LinearScoreSession &&  
                        getProcessData().getTestScore(testData.getTestSetCompId()) == null) { //to keep response data
                cm.getTestStateProcess().writeAllDelta();
                cm.persistTestState(1);
            }
        }
        // Unlike at initialization, isProcessSKM is asked with the actual instruction here; when
        // it holds, an SKMData event with code 6 is posted.
        if (isProcessSKM(inst)) {
            cm.getSKMScore().postSKM90Event(new SKMData(6, 
                    getCompData().getCompId()));
        }
        // Any Throwable raised during form scoring adds a ForceLRCFailover instruction to the
        // bundle and is logged; the base completion below still runs.
        try {
            if (isProcessSKM(inst) && ((TestData)getCompData()).isScoreTest()) {
                Log.debug("Perform the SKM form scoring (iBT TST) ......");
                final SKMScoreWrapper skmScore = getCandidateManager().getSKMScore();
                // A null result from getAllFormScores leaves both the test data and the process
                // data without form scores.
                final SKMScoreData[] scoreData = skmScore.getAllFormScores();
                if (scoreData != null) {
                    // Each SKM score becomes one ScoreResultData at the same position. A score id
                    // that does not parse as an int throws NumberFormatException, which the catch
                    // turns into the failover instruction.
                    final ScoreResultData[] testScore = new ScoreResultData[scoreData.length];
                    for (int i = 0; i < scoreData.length; i++) {
                        testScore[i] = new ScoreResultData(getProcessData().getCandidateId(), 
                                Integer.parseInt(scoreData[i].getScoreId()));
                        testScore[i].setTestScoreName(scoreData[i].getScoreName());
                        testScore[i].setTestScore(scoreData[i].getScoreValue());
                        testScore[i].setScoreDisplayble(scoreData[i].isScoreReportableToScreen());
                        testScore[i].setTestScorePrintable(scoreData[i].isScoreReportableToPrinter());
                    }
                    ((TestData)getCompData()).setTestScoreResultData(testScore);
                    // The raw SKM scores are also stored in the process data under the test set
                    // component id, which is where the eSKM publishing step reads scores from.
                    getProcessData().setTestScore(testData.getTestSetCompId(), scoreData);
                    Log.debug("SKM form scoring (iBT TST) is completed");
                } else {
                    Log.info("SKM does not generate the form scoring (iBT TST)");
                }
            }
        } catch (Throwable e) {
            dataBundle.addInstruction(new ForceLRCFailover());
            Log.error("SKM Scoring Error", e);
        }
    	// The base completion always runs last and receives the caller's exception unchanged.
    	super.compCompleted(dataBundle, exception);
    }

}
