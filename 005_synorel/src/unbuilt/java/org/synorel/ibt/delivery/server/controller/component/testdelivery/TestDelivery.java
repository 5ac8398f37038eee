/*
 * Drives a test node during candidate delivery: compInitialization posts the SKM start event,
 * initializeResultData attaches a TestResultData, processEvent handles test-state jumps, and
 * compCompleted scores the test before completing it. All four methods work on the same TestData
 * returned by getCompData. A jump (instruction type 5003) looks up its target index in the test's
 * instance component map. If the index is absent, it falls back to the nearest lower node entry,
 * then either reloads a child and forwards the bundle to it or completes the test. Completion may
 * run eSKM scoring, posts an SKM finish event and copies SKM form scores into ScoreResultData,
 * turning any failure in the scoring block into a failover instruction.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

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
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.ScoreResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestDelivery extends NodeCompDeliveryBase implements InitialResultIF {
	private static final Logger logger = LoggerFactory.getLogger(TestDelivery.class);

	private static final long serialVersionUID = -6040638571025193635L;

	/**
	 * compInitialization - initializes the test component and notifies the
	 * SKM that the test starts
	 * 
	 * @param cif
	 *            - CompIF
	 * @param cmpif
	 *            - CandidateManagerProcessIF
	 * @param cdb
	 *            - CompDataBase
	 */
	@Override
	public void compInitialization(CompIF cif, CandidateManagerProcessIF cmpif,
			CompDataBase cdb) {
		super.compInitialization(cif, cmpif, cdb);

		if (isProcessSKM(null)) {
			TestData tstData = (TestData) super.getCompData();
			// The current-test score flag is set before the start event (SKMData code 5) is
			// posted; compCompleted later posts code 6 for the same component id.
			cmpif.getSKMScore().setCurrentTestScore(tstData.isScoreTest());
			cmpif.getSKMScore().postSKM90Event(
					new SKMData(5, tstData.getCompId()));
		}
	}

	/**
	 * initializeResultData - set the result data for component
	 * 
	 */
	@Override
	public void initializeResultData() {
		TestData tstData = (TestData) super.getCompData();
		TestResultData trd = new TestResultData(getProcessData()
				.getCandidateId(), tstData.getSessionCompId(),
				tstData.getCompId(),
				getProcessData().getTestNumber(tstData.getCompId()));

		// A null logical name is stored as "NA", so the result data always carries a name.
		if (tstData.getTstLogicName() != null)
			trd.setSkmUnitLogicalName(tstData.getTstLogicName());
		else
			trd.setSkmUnitLogicalName("NA");

		trd.setPinCompCode(getProcessData().getPackageData().getPinVersionCode());
		trd.setSkmDataVersionCode(getProcessData().getPackageData()
				.getSkmUnitCode());
		// termination code default value will be "8"
		trd.setTerminationCode("8");

		// compCompleted reads this result data back when a jump carries a termination code,
		// overriding the default "8".
		tstData.setResultData(trd);
	}

	/**
	 * processEvent - handles the test state goto instruction, all other
	 * instructions are passed to the super class
	 * 
	 * @param dbif
	 *            - DataBundleIF
	 */
	@Override
	public void processEvent(DataBundleIF dbif) {
		// Runs before the instruction is read, on every path including the default delegation to
		// super.processEvent.
		super.preProcessEvent(dbif);
		ServerInstruction processInstruction = dbif.getProcessInstruction();
		TestData tstData = (TestData) super.getCompData();

		switch (processInstruction.getType()) {
		case 5003:
			TestStateGoto tsInst = (TestStateGoto) processInstruction;
			int nextCompId = tsInst.getIndex();

			logger.debug("Test state: compIndex = {}", nextCompId);

			// Index 0 ends processing here without delegating to super.processEvent.
			if (nextCompId == 0) {
				// Index 0: nothing to go to
				break;
			}

			CompDataBase set = tstData.getInstCompMap().get(nextCompId);

			if (set != null) {
				logger.debug("The component is found - {}", set.getClass().getName());
			} else {
				// The current component is not found.
				// Try to go to the previous element.
				SortedMap<Integer, CompDataBase> headMap = tstData.getInstCompMap().headMap(nextCompId);
				// headMap holds only keys strictly below nextCompId; an empty head means no
				// earlier component exists, so the jump fails with CandidateProcessException.
				if ((headMap == null) || (headMap.isEmpty() == true)) {
					logger.info("{}: can't find component with index = {}", getCandidateManager().getProcessData().getCandidateId(), nextCompId);
					throw new CandidateProcessException(getCompName() + ".processEvent(): " + "can't find component with index = " + nextCompId);
				}

				// Steps down one key at a time, treating gaps (null entries) as non-node, e.g.
				// keys {1, 4, 9} with target 6 start at 4, and if 4 is not node data, try 3, 2,
				// then 1, stopping at 0 at the latest.
				int compId = headMap.lastKey();
				// Go to the previous Node element
				while (headMap.get(
						compId) instanceof NodeCompDataBase == false && compId > 0) {
					compId--;
				}

				set = headMap.get(compId);
				logger.debug("The component is found - {}", set.getClass().getName());
			}

			if (set instanceof NodeCompDataBase) {
				// If the target lies inside this node's own map, the node is reloaded and the
				// unchanged bundle is forwarded so the child resolves the same index.
				if (((NodeCompDataBase) set).isInInstCompMap(
						nextCompId) == true) {
					// recreate the element
					loadChildComponent(set);

					// The event log entry (code "1") is written only when XML result writing is
					// enabled.
					if (getCandidateManager().isWriteResultToXML() == true) {
						getCandidateManager().getEventLog().addEventLog(set,
								tsInst.getTimestamp(),
								"1",
								null);
					}

					((CompDeliveryIF) getChildComp()).processEvent(dbif);
				} else {
					ResultDataBase rdb = tstData.getResultData();

					// Continue from another component
					if ((rdb != null) && (tsInst.getTermCode() != null)) {
						// Overrides the termination code only when both the result data and the
						// instruction's code are present.
						rdb.setTerminationCode(tsInst.getTermCode());
					}

					compCompleted(dbif);
				}

				// Returning here keeps node data out of the loadable-leaf check below.
				return;
			}

			// A loadable leaf gets the bundle with its instruction replaced by SetCompCurrent; an
			// unloadable one leaves this test as the current delivery component.
			if (set.isLoadable() == true) {
				// good: this is the next element in the test
				loadChildComponent(set);

				dbif.setProcessInstruction(new SetCompCurrent());
				((CompDeliveryIF) getChildComp()).processEvent(dbif);
			} else {
				getCandidateManager().setCurrentDeliveryComponent(this);
			}

			break;

		default:
			super.processEvent(dbif);
		}
	}

	/**
	 * compCompleted - scores the test and stores the SKM form scores before
	 * completing the component
	 * 
	 * @param dbif
	 *            - DataBundleIF
	 */
	@Override
	public void compCompleted(DataBundleIF dbif) {
		CandidateManagerProcessIF cmpif = getCandidateManager();
		ServerInstruction processInstruction = dbif.getProcessInstruction();

		// eSKM scoring runs only outside review launch, for component types other than 108, when
		// the package scores tests with module "eSKM", and when a non-null instruction is neither
		// CleanComponent nor AOStopTest.
		if (!getProcessData().getIbtParam().isReviewLaunch()
				&& ServerUtility.getCompType(getCompData().getCompId()) != 108
				&& getProcessData().getPackageAdminData().isScoreTest()
				&& getProcessData().getPackageAdminData().getScoreModule().equals("eSKM")
				&& processInstruction != null
				&& !(processInstruction instanceof CleanComponent) && !(processInstruction instanceof AOStopTest)) {
			cmpif.scoreTest(cmpif.getESKMScoreSession()); // Scoring test
		}

		if (isProcessSKM(processInstruction))
			cmpif.getSKMScore().postSKM90Event(
					// Send the finish event to the SKM
					new SKMData(6, getCompData()
							.getCompId()));

		// The try covers form scoring and super.compCompleted; any Throwable there, such as a
		// NumberFormatException from a score id, is logged and turned into a ForceLRCFailover on
		// the bundle instead of propagating.
		try {
			if (isProcessSKM(processInstruction)) {
				// Extract the form scores only if the scores for the SKM
				// components are specified.
				boolean scoreTstComp = ((TestData) getCompData())
						.isScoreTest();

				if (scoreTstComp == true) {
					logger.debug("Perform the SKM form scoring (iBT TST) ......");

					SKMScoreData[] skmFormScore = getCandidateManager()
							.getSKMScore().getAllFormScores();

					// A null score array is only logged, and no scores are stored.
					if (skmFormScore != null) {
						ScoreResultData[] srds = new ScoreResultData[skmFormScore.length];

						for (int i = 0; i < skmFormScore.length; i++) {
							// Each ScoreResultData keeps the index of its SKM score, and a score
							// id of "12" becomes numeric id 12.
							srds[i] = new ScoreResultData(getProcessData()
									.getCandidateId(),
									Integer.parseInt(skmFormScore[i]
											.getScoreId()));
							srds[i].setTestScoreName(skmFormScore[i]
									.getScoreName());
							srds[i].setTestScore(skmFormScore[i].getScoreValue());
							// Set reportable flags
							srds[i].setScoreDisplayble(skmFormScore[i]
									.isScoreReportableToScreen());
							srds[i].setTestScorePrintable(skmFormScore[i]
									.isScoreReportableToPrinter());
						}

						TestData td = (TestData) getCompData();

						td.setTestScoreResultData(srds);
						// The same raw SKM array is also kept on the process data, alongside the
						// converted results in TestData.
						getProcessData().setTestScore(skmFormScore);

						logger.debug("SKM form scoring (iBT TST) is completed");
					} else {
						logger.info("SKM does not generate the form scoring (iBT TST)");
					}
				}
			}

			super.compCompleted(dbif);
		} catch (Throwable t) {
			// Force a failover
			dbif.addInstruction(new ForceLRCFailover());
			logger.error("SKM Scoring Error", t);
		}
	}
}
