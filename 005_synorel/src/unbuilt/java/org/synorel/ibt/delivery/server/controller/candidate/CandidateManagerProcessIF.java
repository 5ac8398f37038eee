/*
 * Full view of a candidate's test process as the managers and its collaborators use it. Beyond the
 * instruction handling inherited from ProcessIF, it exposes the shared per-candidate objects:
 * process data, utilities, result writer, scoring, event log, alerts, templates and cache access.
 * The current builder and delivery components, the appointment data and the item scoring object
 * have setters, so any holder of this interface can replace them while a test runs.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF;
import org.synorel.ibt.delivery.server.controller.process.TestStateProcess;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMScoreWrapper;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.ResultWriterIF;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;

public interface CandidateManagerProcessIF extends ProcessIF {
	/**
	 * Entry point for resuming a test, taking the start parameters and an integer start option.
	 */
	public void initializeRecovery(IbtStartParameters startParams,
			int startOption);

	public ProcessData getProcessData();

	public CandidateProcessUtilities getProcessUtilities();

	public ComponentOverrideProcess getComponentOverride();

	public CompIF getCurrentBuilderComponent();

	public void setCurrentBuilderComponent(CompIF currentBuilderComponent);

	public CompIF getCurrentDeliveryComponent();

	public void setCurrentDeliveryComponent(CompIF currentDeliveryComponent);

	public ResultWriterIF getResultWriter();

	public InxclusionIF getInxclusion();

	public SKMScoreWrapper getSKMScore();

	public ScoreSession getESKMScoreSession();

	/**
	 * Scoring runs against the session passed in, not against one the process must create itself.
	 */
	public void scoreTest(ScoreSession scoreSession);

	public TestAppointmentData getTestAppointmentData();

	public void setTestAppointmentData(TestAppointmentData testAppointmentData);

	public ADAProcess getADAProcess();

	@Override
	public boolean isWriteResultToXML();

	public EventLogProcess getEventLog();

	/**
	 * The getItemScoring retrieves the itemScoring.
	 *
	 * @return ItemScoreIF itemScoring
	 */
	public ItemScoreIF getItemScoring();

	/**
	 * The setItemScoring sets the item scoring object.
	 *
	 * @param itemScoring
	 *            ItemScoreIF
	 */
	public void setItemScoring(ItemScoreIF itemScoring);
	public TestStateProcess  getTestStateProcess();

	public AlertProcessIF getAlertProcess();

	public CacheAccessIF getCacheAccess();

	/**
	 * Delivery templates come from the process itself, so every component of one candidate shares
	 * the same instance.
	 */
	public DeliveryTemplateProcess getDeliveryTemplateProcess();

}
