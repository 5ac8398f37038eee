/*
 * Declares what a candidate's test process exposes beyond ProcessIF: recovery setup by phase, its
 * process data and utilities, and the parts a session works with. These parts include components,
 * result writing, scoring, event logging, alerts and cache access. Callers reach them through the
 * process object instead of holding them separately.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.Map;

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

public interface CandidateManagerProcessIF extends ProcessIF
{
	//初始化建构
	public void initializeRecovery(IbtStartParameters param, int phase);
	//取得流程数据
	public ProcessData getProcessData();
	//取得其他流程 Utility
	public CandidateProcessUtilities getProcessUtilities();
	//取得Component Override
	public ComponentOverrideProcess getComponentOverride();
	
	/**
	 * The current builder and delivery components are each settable state, so one component of
	 * each kind is current at a time.
	 */
	public CompIF getCurrentBuilderComponent();
	public void setCurrentBuilderComponent(CompIF comp);
	public CompIF getCurrentDeliveryComponent();
	public void setCurrentDeliveryComponent(CompIF comp);
	public ResultWriterIF getResultWriter();
	public InxclusionIF getInxclusion();
	public SKMScoreWrapper getSKMScore();
	/**
	 * Score sessions are keyed by a string id, and scoreTest receives both the id and a session.
	 */
	public ScoreSession getESKMScoreSession(String id);
	public void scoreTest(String id, ScoreSession ss);

	public TestAppointmentData getTestAppointmentData();
	public void setTestAppointmentData(TestAppointmentData tApp);
	public ADAProcess getADAProcess();
	public boolean isWriteResultToXML();
	public EventLogProcess getEventLog();
	public ItemScoreIF getItemScoring(String skmItemType);
	public TestStateProcess getTestStateProcess();
	public AlertProcessIF getAlertProcess();
	public CacheAccessIF getCacheAccess();

	/**
	 * Delivery templates are fetched per program code.
	 */
	public DeliveryTemplateProcess getDeliveryTemplateProcess(String programCode);
	public Map<String, String> getBaseFormTemplateMap();
	/**
	 * Without a modifier this method is still public, as every interface method is.
	 */
	void updateTestInfo(String recoveryData);
}
