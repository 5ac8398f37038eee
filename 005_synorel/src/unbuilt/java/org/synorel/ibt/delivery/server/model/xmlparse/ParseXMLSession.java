/*
 * Fills a SessionData from the stored XML: session flags, admin and package codes, the override
 * blocks, optional program-specific buttons and a quit button from the testing tools. It then
 * parses each child with parseChildComponent and routes the result by type. MST components go to a
 * separate MST list, while break, GIS and score-report components get further data copied from
 * their XML unit before joining the normal component list.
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

public class ParseXMLSession extends ParseXMLBase {
    private static final Logger log = LoggerFactory.getLogger(ParseXMLSession.class);
    private static final long serialVersionUID = -4912448194180501122L;
    /**
     * Only tool id 0 is known, mapped to the quit button; any other id is logged and ignored.
     */
    private static final HashMap<Integer, ToolbarButton> sessionToolButtons = new HashMap<Integer, ToolbarButton>();
    static {
        sessionToolButtons.put(0, ToolbarButton.TOOL_QUIT);
    };

    public ParseXMLSession(String testId, String xml) {
        super(testId, xml);
    }

    @Override
    public void parseXML(NodeCompDataBase compdata) throws XMLParseException {
        // The cast assumes the XML root is a session object; other roots fail with a
        // ClassCastException.
        SesComponentDataObject session = (SesComponentDataObject) initial(getXML());
        
        SessionData sess = (SessionData) compdata;

        sess.setTitle(session.getTitle());
        sess.setDemoScript(session.isDemoScript());
        sess.setUISchema(session.getUiScheme());
        sess.setUnTimedTest(session.isUntimedSession());
        sess.setResearchInd(session.isResearchIndicator());
        sess.setSeatTime(session.getSeatTimeMinutes());
        sess.setSkipAllTutorial(session.isTutorialSkipAll());
        sess.setInputType(session.getInputType());

        sess.setAdminCode(session.getIbisAdmincode());
        sess.setPkgCode(session.getIbisPackageCode());
        sess.setPkgCodeString(session.getIbisPackageInformation());
        // The same package information string feeds both the package code string and the package
        // info fields.
        sess.setPackageInfo(session.getIbisPackageInformation());
        sess.setFormMapping(session.getIbisSubFormCodeToItbMappings());
        sess.setSectionDispForm(session.getSectionNumbering());

        sess.setProgramCode(session.getProgramSpecificSelection());
        sess.setMessageOverride(constructMessage(session.getMessages()));
        sess.setHelpOverride(constructHelpLookupData(session.getHelpSelection()));
        sess.setHelpScreen(constructHelpScreen(session.getHelpButtons()));
        sess.setReviewParam(constructReview(session.getReview()));

        // Each program-specific view button is added only if present in the XML, in the order
        // simplified then traditional.
        if (session.getViewChineseSimplifiedBtn() != null)
            sess.addProgramSpecificButton(
                    constructButton(session.getViewChineseSimplifiedBtn(), ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));
        if (session.getViewChineseTraditionalBtn() != null)
            sess.addProgramSpecificButton(
                    constructButton(session.getViewChineseTraditionalBtn(), ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));

        if (session.getTestingTools() != null && session.getTestingTools().getTestingTool() != null) {

            List<SesTestingTool> list = session.getTestingTools().getTestingTool();
            for (SesTestingTool tt : list) {
                // Every tool with id 0 calls setToolQuit, so if the XML lists it twice the later
                // one replaces the earlier.
                ToolbarButton btn = sessionToolButtons.get(tt.getId());
                if (btn != null)
                    sess.setToolQuit(constructButton(tt.getBtnIcon(), btn));
                else {
                    log.info("Tool [{}, {}] is not supported!", tt.getId(), tt.getDesc());
                }
            }
        }

        // A null child list leaves both the component list and the MST list untouched.
        List<ChildComponentObject> children = session.getChildList();
        if (children != null) {
            for (ChildComponentObject child : children) {
                
                    // Null results from parseChildComponent are dropped without a log entry.
                    CompDataBase cd = parseChildComponent(sess, child);
                    if (cd != null) {
                        if (cd instanceof MSTData) {
                            log.info("  MST Component = {}", cd.getCompId());
                            sess.addMSTComp((MSTData) cd);
                            // MST components are kept apart from the regular component list
                            continue;
                        } else if (cd instanceof BreakUnitData) {
                            // The child object must itself be a BreakUnit; the break data also
                            // gets the session's package id before constructBreak fills it.
                            BreakUnit bu = (BreakUnit) child;
                            BreakUnitData break_data = (BreakUnitData) cd;
                            break_data.setPkgId(sess.getPkgId());
                            this.constructBreak(break_data, bu);
                        } else if(cd instanceof GisData) {
                            // GIS and score-report data are filled from the child cast to its
                            // matching unit type, so the XML object type must agree with the
                            // parsed data type.
                            constructGis((GisData)cd, (GisUnit) child);
                        }
                        else if(cd instanceof ScoreReportData)
                        {
                            constructScoreReport((ScoreReportData)cd, (ScoreUnit) child);
                        }
                        // Reached by every non-null result except MST components, which leave the
                        // loop through continue above.
                        sess.addCompList(cd);
                    }
                
            }
        }
    }
}
