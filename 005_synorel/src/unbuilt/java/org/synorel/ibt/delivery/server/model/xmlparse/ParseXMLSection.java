/*
 * Fills a SectionData from the stored XML, which may hold either of two section layouts. For the
 * TSP layout it copies titles, directions, timer settings, flags and toolbar buttons, then walks
 * the item content tree recursively. That walk creates item block sets, item blocks, item table
 * sets and item tables, generates ids for the containers and links each node to its parent. For
 * the ECP layout it copies a smaller set of fields and adds one ItemTableData per ITB child. In
 * both layouts, selected testing tools become toolbar buttons through an id lookup table kept for
 * that layout.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.TimerParam;
import org.synorel.ibt.delivery.server.model.xmlparser.BasicItemTable;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.ComponentType;
import org.synorel.ibt.delivery.server.model.xmlparser.Directions;
import org.synorel.ibt.delivery.server.model.xmlparser.EcpComponentDataObject;
import org.synorel.ibt.delivery.server.model.xmlparser.EcpTestingTool;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemBlock;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemBlockSet;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemTable;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemTableSet;
import org.synorel.ibt.delivery.server.model.xmlparser.TspComponentDataObject;
import org.synorel.ibt.delivery.server.model.xmlparser.TspTestingTool;

public class ParseXMLSection extends ParseXMLBase {
    private static final long serialVersionUID = 4065882438383701695L;
    /**
     * Maps the numeric tool id of an ECP testing tool to its button; for example id 4 gives
     * TOOL_TIMER. Ids with no entry give null from get.
     */
    private static final HashMap<Integer, ToolbarButton> ecpToolButtons = new HashMap<Integer, ToolbarButton>();
    static {
        ecpToolButtons.put(0, ToolbarButton.TOOL_MARK);
        ecpToolButtons.put(1, ToolbarButton.TOOL_CHECK);
        ecpToolButtons.put(2, ToolbarButton.TOOL_QUIT);
        ecpToolButtons.put(3, ToolbarButton.TOOL_QUIT_WITH_SAVE);
        ecpToolButtons.put(4, ToolbarButton.TOOL_TIMER);
        ecpToolButtons.put(5, ToolbarButton.TOOL_EXIT);
        ecpToolButtons.put(6, ToolbarButton.TOOL_ERASE);
        ecpToolButtons.put(7, ToolbarButton.TOOL_REVIEW);
        ecpToolButtons.put(8, ToolbarButton.TOOL_PREVIOUS);
        ecpToolButtons.put(9, ToolbarButton.TOOL_HELP);
        ecpToolButtons.put(10, ToolbarButton.TOOL_NEXT);
        ecpToolButtons.put(11, ToolbarButton.TOOL_CALCULATOR);
        ecpToolButtons.put(12, ToolbarButton.TOOL_CONFIRM);
    };
    /**
     * Same role for TSP tools, but with its own numbering: id 4 is TOOL_QUIT here while it is
     * TOOL_TIMER for ECP, so the two maps must not be swapped.
     */
    private static final HashMap<Integer, ToolbarButton> tspToolButtons = new HashMap<Integer, ToolbarButton>();
    static {
        tspToolButtons.put(0, ToolbarButton.TOOL_MARK);
        tspToolButtons.put(1, ToolbarButton.TOOL_CHECK);
        tspToolButtons.put(2, ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
        tspToolButtons.put(3, ToolbarButton.TOOL_VIEW_MY_ANSWER);
        tspToolButtons.put(4, ToolbarButton.TOOL_QUIT);
        tspToolButtons.put(5, ToolbarButton.TOOL_QUIT_WITH_SAVE);
        tspToolButtons.put(6, ToolbarButton.TOOL_TIMER);
        tspToolButtons.put(7, ToolbarButton.TOOL_EXIT);
        tspToolButtons.put(8, ToolbarButton.TOOL_ERASE);
        tspToolButtons.put(9, ToolbarButton.TOOL_VOLUME);
        tspToolButtons.put(10, ToolbarButton.TOOL_PLAY);
        tspToolButtons.put(11, ToolbarButton.TOOL_REVIEW);
        tspToolButtons.put(12, ToolbarButton.TOOL_PREVIOUS);
        tspToolButtons.put(13, ToolbarButton.TOOL_HELP);
        tspToolButtons.put(14, ToolbarButton.TOOL_NEXT);
        tspToolButtons.put(15, ToolbarButton.TOOL_CALCULATOR);
        tspToolButtons.put(16, ToolbarButton.TOOL_CONFIRM);
        tspToolButtons.put(17, ToolbarButton.TOOL_REFERENCE);
        tspToolButtons.put(18, ToolbarButton.TIME_SHOW);
        tspToolButtons.put(19, ToolbarButton.TIME_HIDE);
    };

    public ParseXMLSection(String testId, String xml) {
        super(testId, xml);
    }

    @Override
    public void parseXML(NodeCompDataBase compdata) throws XMLParseException {
        // The type of this first parsed object decides the branch; anything that is not a TSP
        // object is treated as ECP and cast to EcpComponentDataObject.
        Object obj = initial(getXML());
        SectionData sec = (SectionData) compdata;
        // TSP branch: copies the full set of section settings and builds the nested table tree
        // from getItemContent.
        if (obj instanceof TspComponentDataObject) {
            TspComponentDataObject secComp = (TspComponentDataObject) initial(getXML());
            sec.setTitle(secComp.getTitle());
            sec.setDirection(constructDirection(secComp.getGenDirections()));
            sec.setMessageOverride(constructMessage(secComp.getMessages()));
            sec.setHelpOverride(constructHelpLookupData(secComp.getHelpSelection()));
            sec.setHelpScreen(constructHelpScreen(secComp.getHelpButtons()));
            sec.setReviewParam(constructReview(secComp.getReview()));

            // Audio and record directions are optional, and each carries its own flag saying
            // whether it is delivered before the general directions.
            if (secComp.getAudioDirections() != null) {
                Directions adir = secComp.getAudioDirections();
                sec.setPlaybackDirection(this.constructDirection(adir));
                sec.setPlaybackDirBeforeSectionDir(adir.isDeliverBeforeGenDirections());
            }

            if (secComp.getRecordDirections() != null) {
                Directions adir = secComp.getRecordDirections();
                sec.setRecordDirection(this.constructDirection(adir));
                sec.setRecordDirBeforeSectionDir(adir.isDeliverBeforeGenDirections());
            }

            // The timer parameters are written into the TimerParam the section already holds
            // rather than into a new object.
            TimerParam timerParam = sec.getTimerParam();
            timerParam.setTimeLimit(secComp.getSectionTimeSecs());
            timerParam.setMinTime(secComp.getMinimumSectionTimeSecs());
            timerParam.setTimeInitShow(secComp.isOriginalTimeDisplayOn());
            timerParam.setAllowDisableAfterThreshold(secComp.isDisableTime());
            timerParam.setDeferTimeout(secComp.isTimeoutDeferred());
            timerParam.setTimeoutSaveResponse(secComp.isSaveResponseOnTimeout());
            // Timing starts before the directions only when the indicator is 0; any other value,
            // such as 1, gives false.
            timerParam.setStartTimeBeforeDirection((secComp.getStartTimingWhenIndicator() == 0) ? true : false);
            timerParam.setLastThresholdTime(secComp.getLastThresholdSecs());
            timerParam.setThresholdTurnOnFrequency(secComp.getThresholdIntervalSecs());

            sec.setExplicitPrompting(secComp.isExplicitPrompting());
            sec.setItemDisp(secComp.getItemNumberingScheme());
            sec.setType(secComp.getTypeIndicator());
            sec.setResponseRequired(secComp.isMustAnswer());
            sec.setScore(secComp.isScoreTestScript());
            sec.setVolIcon(secComp.isVolumeControlAtDirectionLevel());
            sec.setEssEntryMode(secComp.getEssayItemType());

            sec.setRationaleReview(secComp.getRationaleMode());
            sec.setShowTOC(secComp.isTableOfContents());
            // Exiting before the minimum section time is disabled only when the processing code is
            // 0.
            sec.setDisableSectionExitMinTime(secComp.getMinSectionTimeProcessing() == 0);
            sec.setCalcType(secComp.getCalculatorType());
            sec.setRpnCalc(secComp.isRpnNotation());
            // Inverted here: mouse-and-key is set when the XML's mouse-access flag is false,
            // unlike the ECP branch, which compares an access mode with 1.
            sec.setMouseAndKey(!secComp.isMouseAccess());
            sec.setSendLastItemScoreLOFT(secComp.isSendLastUnansweredItem());

            // add toolbar buttons from section tag

            sec.addTool(constructButton(secComp.getViewTextBtn(), ToolbarButton.TOOL_VIEW_TEXT));
            sec.setViewTextSpecified(true);
            sec.addTool(constructButton(secComp.getViewQuestionBtn(), ToolbarButton.TOOL_VIEW_QUESTION));
            sec.setViewTextSpecified(true);
            sec.setEssItems(secComp.isSectionContainsEssay());

            // Only the audio-suppressed flag of the built help-suppression data is copied into the
            // section's existing help-suppress object.
            HelpSuppressedData hsp = this.constructHelpSuppressedData(secComp.getHelpSelection());

            sec.getHelpSuppress().setAudioSuppressed(hsp.isAudioSuppressed());

            // add toolbar buttons from toolbar tag
            if (secComp.getTestingTools() != null && secComp.getTestingTools().getTestingTool() != null) {
                List<TspTestingTool> list = secComp.getTestingTools().getTestingTool();
                for (TspTestingTool tt : list) {
                    // Unselected tools are skipped; selected ones are mapped through
                    // tspToolButtons, and tools are added in XML order after the view-text and
                    // view-question buttons.
                    if (!tt.isSelected())
                        continue;
                    sec.addTool(constructButton(tt.getBtnIcon(), tspToolButtons.get(tt.getId())));
                }
            }

            // Each top-level entry is numbered 1, so every top-level container gets the suffix 001
            // under the section's id prefix.
            if (secComp.getItemContent() != null) {
                List<BasicItemTable> list = secComp.getItemContent().getItemObject();
                for (BasicItemTable itb : list) {
                    addTableComponent(sec, itb, 1);
                }
            }
        } else {
            // parse ECP
            EcpComponentDataObject secComp = (EcpComponentDataObject) initial(getXML());
            sec.setTitle(secComp.getTitle());
            sec.setExplicitPrompting(secComp.isExplicitPrompting());
            sec.setItemDisp(secComp.getItemNumbering());
            sec.setResponseRequired(secComp.isMustAnswer());
            sec.setCalcType(secComp.getCalculatorType());
            // Mouse-and-key is on only when the access mode equals 1.
            sec.setMouseAndKey(secComp.getAcccessMode() == 1);

            sec.setDirection(constructDirection(secComp.getGenDirections()));
            sec.setMessageOverride(constructMessage(secComp.getMessages()));
            sec.setHelpOverride(constructHelpLookupData(secComp.getHelpSelection()));
            sec.setHelpScreen(constructHelpScreen(secComp.getHelpButtons()));
            sec.setReviewParam(constructReview(secComp.getReview()));

            // add toolbar buttons from toolbar tag
            if (secComp.getTestingTools() != null && secComp.getTestingTools().getTestingTool() != null) {
                List<EcpTestingTool> list = secComp.getTestingTools().getTestingTool();
                for (EcpTestingTool tt : list) {
                    if (!tt.isSelected())
                        continue;
                    sec.addTool(constructButton(tt.getBtnIcon(), ecpToolButtons.get(tt.getId())));
                }
            }
            // Children are passed to addChildTable, which ignores every type except ITB.
            if (secComp.getChildList() != null) {
                List<ChildComponentObject> list = secComp.getChildList();
                for (ChildComponentObject itb : list) {
                    addChildTable(sec, itb);
                }
            }

        }

    }

    /**
     * Adds an ItemTableData for an ITB child and links it to the section's package and component
     * id; children of any other type are silently ignored.
     */
    private void addChildTable(SectionData sec, ChildComponentObject child) {
        if (child.getType().equals(ComponentType.ITB)) {
            ItemTableData itb = new ItemTableData();
            sec.addCompList(itb);

            // Unlike setTableAttributes, this keeps blank strings and drops only nulls, so an
            // attribute of spaces still reaches the table.
            ArrayList<String> list = new ArrayList<String>();
            if (child.getAttrib1() != null)
                list.add(child.getAttrib1());
            if (child.getAttrib2() != null)
                list.add(child.getAttrib2());
            if (child.getAttrib3() != null)
                list.add(child.getAttrib3());
            if (child.getAttrib4() != null)
                list.add(child.getAttrib4());
            // The attribute array is set only when at least one value exists, so with no
            // attributes the table keeps its default.
            if (list.size() > 0) {
                String[] attrs = new String[list.size()];
                list.toArray(attrs);
                itb.setAttribute(attrs);
            }
            itb.setCompId(child.getComponentId());
            itb.setPkgId(sec.getPkgId());
            itb.setParentCompId(sec.getCompId());
            // Each ITB child overwrites the operational component id, so after the loop it holds
            // the id of the last ITB child.
            sec.setOperationalCompId(child.getComponentId());
        }
    }

    /**
     * Recursively turns one node of the item tree into component data under parent, with number as
     * its 1-based position among its siblings. Containers (IBS, IBK, ITS) get a generated id and
     * recurse into their own items; ITB leaves keep the id given in the XML.
     */
    private void addTableComponent(NodeCompDataBase parent, BasicItemTable itb, int number) {
        String compId = null;
        if (itb.getType().equals(ComponentType.IBS)) {
            ItemBlockSetData ibs = new ItemBlockSetData();
            ibs.setPkgId(parent.getPkgId());
            ibs.setParentCompId(parent.getCompId());
            // The id is the first 17 characters of the parent's id, the type code, then a
            // three-digit index; for a third child IBS the id ends in IBS003. The parent id must
            // be at least 17 characters or substring throws. Nested ids inherit the same
            // 17-character prefix.
            compId = parent.getCompId().substring(0, 17) + "IBS" + formatIndex(number);
            ibs.setCompId(compId);
            parent.addCompList(ibs);
            setTableAttributes(ibs, itb);
            // Child positions restart at 1 inside each container, so siblings in different
            // containers can share an index and differ only through their prefix and type code.
            List<BasicItemTable> list = ((ItemBlockSet) itb).getItemObject();
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BasicItemTable ib = list.get(i);
                    addTableComponent(ibs, ib, (i + 1));
                }
            }
        } else if (itb.getType().equals(ComponentType.IBK)) {
            ItemBlockData ibk = new ItemBlockData();
            ibk.setPkgId(parent.getPkgId());
            ibk.setParentCompId(parent.getCompId());
            compId = parent.getCompId().substring(0, 17) + "IBK" + formatIndex(number);
            ibk.setCompId(compId);
            parent.addCompList(ibk);
            setTableAttributes(ibk, itb);
            List<BasicItemTable> list = ((ItemBlock) itb).getItemObject();
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BasicItemTable itbItem = list.get(i);
                    addTableComponent(ibk, itbItem, (i + 1));
                }
            }

        } else if (itb.getType().equals(ComponentType.ITS)) {
            ItemTableSetData its = new ItemTableSetData();
            its.setPkgId(parent.getPkgId());
            its.setParentCompId(parent.getCompId());
            compId = parent.getCompId().substring(0, 17) + "ITS" + formatIndex(number);
            its.setCompId(compId);
            parent.addCompList(its);
            setTableAttributes(its, itb);
            List<BasicItemTable> list = ((ItemTableSet) itb).getItemObject();
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BasicItemTable itbItem = list.get(i);
                    addTableComponent(its, itbItem, (i + 1));
                }
            }
        } else if (itb.getType().equals(ComponentType.ITB)) {
            ItemTableData itbd = new ItemTableData();
            parent.addCompList(itbd);
            setTableAttributes(itbd, itb);
            // Leaf tables take their id from the XML; it is set after the table has been added to
            // the parent's list.
            compId = ((ItemTable) itb).getComponentId();
            itbd.setCompId(compId);
            itbd.setPkgId(parent.getPkgId());
            itbd.setParentCompId(parent.getCompId());
        }
        // Only direct children of the section update the operational id, so the last top-level
        // node processed wins and nested nodes never change it.
        if (compId != null && parent instanceof SectionData)
            ((SectionData) parent).setOperationalCompId(compId);
    }

    /**
     * Pads a positive index to three digits: 7 gives 007, 42 gives 042 and 123 stays 123; 0 gives
     * 000.
     */
    private String formatIndex(int number) {
        if (number > 99 && number < 1000)
            return String.valueOf(number);
        else if (number > 9 && number < 100)
            return "0" + String.valueOf(number);
        else
            return "00" + String.valueOf(number);
    }

    /**
     * Copies up to four attributes in order, skipping null or whitespace-only ones while keeping
     * the untrimmed value. The array is set only if at least one attribute survives.
     */
    private void setTableAttributes(NodeCompDataBase itb, BasicItemTable in) {
        ArrayList<String> list = new ArrayList<String>();
        if (in.getAttrib1() != null && in.getAttrib1().trim().length() > 0)
            list.add(in.getAttrib1());
        if (in.getAttrib2() != null && in.getAttrib2().trim().length() > 0)
            list.add(in.getAttrib2());
        if (in.getAttrib3() != null && in.getAttrib3().trim().length() > 0)
            list.add(in.getAttrib3());
        if (in.getAttrib4() != null && in.getAttrib4().trim().length() > 0)
            list.add(in.getAttrib4());
        if (list.size() > 0) {
            String[] attrs = new String[list.size()];
            list.toArray(attrs);
            itb.setAttribute(attrs);
        }
    }

}
