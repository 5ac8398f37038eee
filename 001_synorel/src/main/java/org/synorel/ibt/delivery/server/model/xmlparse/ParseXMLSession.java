/*
 * Fills a SessionData from session XML. It copies scalar settings and builds message, help, review
 * and button data through the inherited construct helpers. It then turns each child entry into
 * component data. Labels are copied only when not blank, so otherwise the session keeps what it
 * already held. Children come from parseChildComponent. MST results go to a separate list, break,
 * GIS and score-report results are first completed from their XML, and every other non-null result
 * joins the component list.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.BreakUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.GisUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.ScoreUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.SesComponentDataObject;
import org.synorel.ibt.delivery.server.model.xmlparser.SesTestingTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ParseXMLSession extends ParseXMLBase.
 * <p>To parse SessionData from RES.
 */

public class ParseXMLSession extends ParseXMLBase {
	private static final Logger Log = LoggerFactory.getLogger(ParseXMLSession.class);
	/**
	 * Only tool id 0 is known, mapped to QUIT; any other session tool id is logged and ignored.
	 */
	private static final HashMap<Integer, ToolbarButton> SES_TOOLS = new HashMap<Integer, ToolbarButton>();

	private static final long serialVersionUID = -4912448194180501122L;
	
	static {
		SES_TOOLS.put(0, ToolbarButton.TOOL_QUIT);
	}

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 * @param xml
	 */
	public ParseXMLSession(String pkgId, String xml){
		super(pkgId, xml);
	}
	
	/**
	 * Parse Session XML to Session Data, then parse information of each child component.
	 */
	@Override
	public void parseXML(NodeCompDataBase compData) throws XMLParseException {
		// A direct cast: XML that does not parse to a session object throws ClassCastException
		// here rather than XMLParseException.
		SesComponentDataObject sesXML = (SesComponentDataObject) initial(this.getXML());
		SessionData sessionData  = (SessionData) compData;
		
		sessionData.setTitle(sesXML.getTitle());
		sessionData.setDemoScript(sesXML.isDemoScript());
		sessionData.setUISchema(sesXML.getUiScheme());
		sessionData.setUnTimedTest(sesXML.isUntimedSession());
		sessionData.setResearchInd(sesXML.isResearchIndicator());
		sessionData.setSeatTime(sesXML.getSeatTimeMinutes());
		sessionData.setSkipAllTutorial(sesXML.isTutorialSkipAll());
		sessionData.setInputType(sesXML.getInputType());
		sessionData.setAdminCode(sesXML.getIbisAdmincode());
		sessionData.setPkgCode(sesXML.getIbisPackageCode());
		sessionData.setPkgCodeString(sesXML.getIbisPackageInformation());
		// The package code string and the package info both take the same XML value.
		sessionData.setPackageInfo(sesXML.getIbisPackageInformation());
		sessionData.setFormMapping(sesXML.getIbisSubFormCodeToItbMappings());
		sessionData.setSectionDispForm(sesXML.getSectionNumbering());
		sessionData.setProgramCode(sesXML.getProgramSpecificSelection());
		
		sessionData.setMessageOverride(this.constructMessage(sesXML.getMessages()));
		sessionData.setHelpOverride(this.constructHelpLookupData(sesXML.getHelpSelection()));
		
		sessionData.setHelpScreen(this.constructHelpScreen(sesXML.getHelpButtons()));
		
		sessionData.setReviewParam(this.constructReview(sesXML.getReview()));

		// Blank or whitespace-only labels are skipped so they leave the session's current label
		// unchanged.
		if (sesXML.getItemNumberLabel() != null && sesXML.getItemNumberLabel().trim().length() > 0)
			sessionData.setItemNumberLabel(sesXML.getItemNumberLabel());
		if (sesXML.getSectionNumberLabel() != null && sesXML.getSectionNumberLabel().trim().length() > 0)
			sessionData.setSectionNumberLabel(sesXML.getSectionNumberLabel());
		
		if (sesXML.getQuestionSampleLabel() != null && sesXML.getQuestionSampleLabel().trim().length() > 0)
			sessionData.setQuestionSampleLabel(sesXML.getQuestionSampleLabel());
		if (sesXML.getSectionSampleLabel() != null && sesXML.getSectionSampleLabel().trim().length() > 0)
			sessionData.setSectionSampleLabel(sesXML.getSectionSampleLabel());
		
		// Each program-specific button is added only when its XML entry exists.
		if (sesXML.getViewChineseSimplifiedBtn() != null){
			sessionData.addProgramSpecificButton(this.constructButton(sesXML.getViewChineseSimplifiedBtn(), ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));
		}
		
		if (sesXML.getViewChineseTraditionalBtn() != null){
			sessionData.addProgramSpecificButton(this.constructButton(sesXML.getViewChineseTraditionalBtn(), ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));
		}
			
		if (sesXML.getTestingTools() != null && sesXML.getTestingTools().getTestingTool() != null) {
			for(SesTestingTool tool: sesXML.getTestingTools().getTestingTool()){
				ToolbarButton toolbar = SES_TOOLS.get(tool.getId());
				if (toolbar != null){
					// setToolQuit replaces rather than adds, so if several entries map to QUIT the
					// last one wins.
					sessionData.setToolQuit(constructButton(tool.getBtnIcon(), toolbar));
				} else {
					Log.info("Tool [{}, {}] is not supported!", tool.getId(), tool.getDesc());
				}
			}
		}
		
		List<ChildComponentObject> childList = sesXML.getChildList();
		if (childList != null){
			for(ChildComponentObject child: childList){
				// A null result is skipped, so that child reaches neither list.
				CompDataBase data = this.parseChildComponent(sessionData, child);
				if (data != null) {
					if (data instanceof MSTData) {
						Log.info("  MST Component = {}", data.getCompId());
						sessionData.addMSTComp((MSTData) data);
					} else {
						if (data instanceof BreakUnitData) {
							// The XML child is cast to the subtype that pairs with the returned
							// data class. If parseChildComponent returned data that does not match
							// the child's XML class, this cast would throw ClassCastException.
							BreakUnit breakXML = (BreakUnit) child;
							BreakUnitData breakData = (BreakUnitData) data;
							// The package id is set first so it is in place when constructBreak
							// runs.
							breakData.setPkgId(sessionData.getPkgId());
							this.constructBreak(breakData, breakXML);
						}
						else if (data instanceof GisData) {
							this.constructGis((GisData) data, (GisUnit) child);
						} 
						else if (data instanceof ScoreReportData) {
							this.constructScoreReport((ScoreReportData) data, (ScoreUnit) child);
						}
						// Every non-MST result is added, including types that had no extra
						// construction step above.
						sessionData.addCompList(data);
					}
				}
			}
		}
	}
}
