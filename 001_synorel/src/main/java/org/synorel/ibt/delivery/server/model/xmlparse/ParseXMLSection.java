/*
 * Builds a SectionData tree from the section XML held by this parser. The XML takes one of two
 * layouts: a TSP object, or an ECP object for anything else. parseXML copies the title,
 * directions, messages, help, review, timer and display flags onto the given SectionData. It then
 * maps each selected testing tool's numeric id to a toolbar button through that layout's static
 * table. ECP children contribute only item tables, while TSP content is walked recursively,
 * creating set, block and table nodes whose ids are built from the parent id. Each direct child of
 * the section overwrites its operational component id, so the last one processed wins.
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

/**
 * ParseXMLSection extends ParseXMLBase.
 * <p>To parse SectionData from RES.
 */

public class ParseXMLSection extends ParseXMLBase {

	/**
	 * Maps an ECP testing tool id (0 to 12) to its toolbar button. It is filled once in the static
	 * block and only read afterwards, and an id not in the table makes get return null.
	 */
	private static final HashMap<Integer, ToolbarButton> ECP_TOOLS = new HashMap<Integer, ToolbarButton>();

	/**
	 * Plays the same role for TSP tools, with ids 0 to 19. The numbering differs from ECP: id 2 is
	 * QUIT for ECP but VIEW_CORRECT_ANSWER here, so the table must match the layout being parsed.
	 */
	private static final HashMap<Integer, ToolbarButton> TSP_TOOLS = new HashMap<Integer, ToolbarButton>();

	private static final long serialVersionUID = 4065882438383701695L;

	static {
		ECP_TOOLS.put(0, ToolbarButton.TOOL_MARK);
		ECP_TOOLS.put(1, ToolbarButton.TOOL_CHECK);
		ECP_TOOLS.put(2, ToolbarButton.TOOL_QUIT);
		ECP_TOOLS.put(3, ToolbarButton.TOOL_QUIT_WITH_SAVE);
		ECP_TOOLS.put(4, ToolbarButton.TOOL_TIMER);
		ECP_TOOLS.put(5, ToolbarButton.TOOL_EXIT);
		ECP_TOOLS.put(6, ToolbarButton.TOOL_ERASE);
		ECP_TOOLS.put(7, ToolbarButton.TOOL_REVIEW);
		ECP_TOOLS.put(8, ToolbarButton.TOOL_PREVIOUS);
		ECP_TOOLS.put(9, ToolbarButton.TOOL_HELP);
		ECP_TOOLS.put(10, ToolbarButton.TOOL_NEXT);
		ECP_TOOLS.put(11, ToolbarButton.TOOL_CALCULATOR);
		ECP_TOOLS.put(12, ToolbarButton.TOOL_CONFIRM);

		TSP_TOOLS.put(0, ToolbarButton.TOOL_MARK);
		TSP_TOOLS.put(1, ToolbarButton.TOOL_CHECK);
		TSP_TOOLS.put(2, ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
		TSP_TOOLS.put(3, ToolbarButton.TOOL_VIEW_MY_ANSWER);
		TSP_TOOLS.put(4, ToolbarButton.TOOL_QUIT);
		TSP_TOOLS.put(5, ToolbarButton.TOOL_QUIT_WITH_SAVE);
		TSP_TOOLS.put(6, ToolbarButton.TOOL_TIMER);
		TSP_TOOLS.put(7, ToolbarButton.TOOL_EXIT);
		TSP_TOOLS.put(8, ToolbarButton.TOOL_ERASE);
		TSP_TOOLS.put(9, ToolbarButton.TOOL_VOLUME);
		TSP_TOOLS.put(10, ToolbarButton.TOOL_DISPLAY_RATIONAL);
		TSP_TOOLS.put(11, ToolbarButton.TOOL_REVIEW);
		TSP_TOOLS.put(12, ToolbarButton.TOOL_PREVIOUS);
		TSP_TOOLS.put(13, ToolbarButton.TOOL_HELP);
		TSP_TOOLS.put(14, ToolbarButton.TOOL_NEXT);
		TSP_TOOLS.put(15, ToolbarButton.TOOL_CALCULATOR);
		TSP_TOOLS.put(16, ToolbarButton.TOOL_CONFIRM);
		TSP_TOOLS.put(17, ToolbarButton.TOOL_REFERENCE);
		TSP_TOOLS.put(18, ToolbarButton.TIME_SHOW);
		TSP_TOOLS.put(19, ToolbarButton.TIME_HIDE);
	}

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 * @param xml
	 */
	public ParseXMLSection(String pkgId, String xml) {
		super(pkgId, xml);
	}

	/**
	 * Parse Section XML (TSP or ECP) to Section Data, then parse information
	 * of each child component.
	 */
	@Override
	public void parseXML(NodeCompDataBase compData) throws XMLParseException {
		// This result is used only for its type, to pick the layout. Each branch calls initial
		// again and casts the new result.
		Object obj = initial(this.getXML());
		SectionData sectionData = (SectionData) compData;

		if (obj instanceof TspComponentDataObject) {
			TspComponentDataObject sectionXML = (TspComponentDataObject) initial(this
					.getXML());

			sectionData.setTitle(sectionXML.getTitle());
			sectionData.setDirection(constructDirection(sectionXML
					.getGenDirections()));
			sectionData.setMessageOverride(constructMessage(sectionXML
					.getMessages()));
			sectionData.setHelpOverride(constructHelpLookupData(sectionXML
					.getHelpSelection()));
			sectionData.setHelpScreen(constructHelpScreen(sectionXML
					.getHelpButtons()));
			sectionData
					.setReviewParam(constructReview(sectionXML.getReview()));

			// Audio and record directions are optional. When present, their own flag decides
			// whether they are delivered before the general section directions.
			if (sectionXML.getAudioDirections() != null) {
				Directions audioDirection = sectionXML.getAudioDirections();
				sectionData.setPlaybackDirection(constructDirection(audioDirection));
				sectionData.setPlaybackDirBeforeSectionDir(audioDirection
						.isDeliverBeforeGenDirections());
			}
			if (sectionXML.getRecordDirections() != null) {
				Directions recordDirection = sectionXML.getRecordDirections();
				sectionData.setRecordDirection(constructDirection(recordDirection));
				sectionData.setRecordDirBeforeSectionDir(recordDirection
						.isDeliverBeforeGenDirections());
			}
			
			// Timer settings are written into the TimerParam that the SectionData already holds
			// rather than into a new object, so it is dereferenced here and must not be null.
			TimerParam timerParam = sectionData.getTimerParam();

			timerParam.setTimeLimit(sectionXML.getSectionTimeSecs());
			timerParam.setMinTime(sectionXML.getMinimumSectionTimeSecs());
			timerParam.setTimeInitShow(sectionXML.isOriginalTimeDisplayOn());
			timerParam.setAllowDisableAfterThreshold(sectionXML.isDisableTime());
			timerParam.setDeferTimeout(sectionXML.isTimeoutDeferred());
			timerParam.setTimeoutSaveResponse(sectionXML.isSaveResponseOnTimeout());
			// Only indicator 0 means timing starts before the directions; any other value gives
			// false.
			timerParam.setStartTimeBeforeDirection(sectionXML.getStartTimingWhenIndicator() == 0);
			timerParam.setLastThresholdTime(sectionXML.getLastThresholdSecs());
			timerParam.setThresholdTurnOnFrequency(sectionXML.getThresholdIntervalSecs());

			sectionData.setExplicitPrompting(sectionXML
					.isExplicitPrompting());
			sectionData.setItemDisp(sectionXML.getItemNumberingScheme());
			sectionData.setType(sectionXML.getTypeIndicator());
			sectionData.setResponseRequired(sectionXML
					.isMustAnswer());
			sectionData.setScore(sectionXML
					.isScoreTestScript());
			sectionData.setVolIcon(sectionXML.isVolumeControlAtDirectionLevel());
			sectionData.setEssEntryMode(sectionXML.getEssayItemType());
			sectionData.setRationaleReview(sectionXML.getRationaleMode());
			sectionData.setShowTOC(sectionXML.isTableOfContents());
			// The exit minimum-time rule is disabled only when the processing code is exactly 0.
			sectionData.setDisableSectionExitMinTime(sectionXML.getMinSectionTimeProcessing() == 0);
			sectionData.setCalcType(sectionXML.getCalculatorType());
			sectionData.setRpnCalc(sectionXML.isRpnNotation());
			// TSP stores mouse access as a flag, so the value is negated here. The ECP branch
			// instead derives it from an access mode equal to 1.
			sectionData.setMouseAndKey(!sectionXML.isMouseAccess());
			sectionData.setSendLastItemScoreLOFT(sectionXML.isSendLastUnansweredItem());
			
			//For View Text Button
			sectionData.addTool(constructButton(sectionXML.getViewTextBtn(), ToolbarButton.TOOL_VIEW_TEXT));
			sectionData.setViewTextSpecified(true);
			
			//For View Question Button
			sectionData.addTool(constructButton(sectionXML.getViewQuestionBtn(), ToolbarButton.TOOL_VIEW_QUESTION));
			sectionData.setViewTextSpecified(true);
			
			//Whether the section contains ESSAY items
			sectionData.setEssItems(sectionXML.isSectionContainsEssay());
			
			// From the freshly built suppression data, only the audio-suppressed flag is copied
			// into the section's existing help-suppression object.
			HelpSuppressedData suppressedData = constructHelpSuppressedData(sectionXML.getHelpSelection());
			sectionData.getHelpSuppress().setAudioSuppressed(suppressedData.isAudioSuppressed());
			sectionData.setIBISTestMeasureType(sectionXML.getIbisTestMeasureType());

			// Both the tool container and its list may be absent. Unselected tools are skipped,
			// and an id missing from TSP_TOOLS passes null as the button type.
			if(sectionXML.getTestingTools() != null && sectionXML.getTestingTools().getTestingTool() != null){
				for(TspTestingTool tool: sectionXML.getTestingTools().getTestingTool()){
					if(tool.isSelected()){
						sectionData.addTool(this.constructButton(tool.getBtnIcon(), TSP_TOOLS.get(tool.getId())));
					}
				}
			}
			
			if (sectionXML.getItemContent() != null){
				List<BasicItemTable> contentList = sectionXML.getItemContent().getItemObject();
				for(BasicItemTable data: contentList){
					// Every top-level entry is passed index 1, while nested entries get their
					// 1-based position in their parent's list.
					parseSectionContent(sectionData, data, 1);
				}
			}
		} else {
			EcpComponentDataObject sectionXML = (EcpComponentDataObject) initial(this.getXML());
			
			sectionData.setTitle(sectionXML.getTitle());
			sectionData.setExplicitPrompting(sectionXML.isExplicitPrompting());
			sectionData.setItemDisp(sectionXML.getItemNumbering());
			sectionData.setResponseRequired(sectionXML.isMustAnswer());
			sectionData.setCalcType(sectionXML.getCalculatorType());
			// Access mode 1 enables mouse-and-key; any other mode disables it.
			sectionData.setMouseAndKey(sectionXML.getAcccessMode() == 1);
			sectionData.setDirection(constructDirection(sectionXML
					.getGenDirections()));
			sectionData.setMessageOverride(constructMessage(sectionXML
					.getMessages()));
			sectionData.setHelpOverride(constructHelpLookupData(sectionXML
					.getHelpSelection()));
			sectionData.setHelpScreen(constructHelpScreen(sectionXML
					.getHelpButtons()));
			sectionData
					.setReviewParam(constructReview(sectionXML.getReview()));
			
			// Same filtering as the TSP branch, but ids are looked up in ECP_TOOLS.
			if(sectionXML.getTestingTools() != null && sectionXML.getTestingTools().getTestingTool() != null){
				for(EcpTestingTool tool: sectionXML.getTestingTools().getTestingTool()){
					if(tool.isSelected()){
						sectionData.addTool(this.constructButton(tool.getBtnIcon(), ECP_TOOLS.get(tool.getId())));
					}
				}
			}
			
			if(sectionXML.getChildList() != null){
				for(ChildComponentObject data: sectionXML.getChildList()){
					// Only item-table children produce nodes; the two-argument overload ignores
					// every other ECP child type.
					this.parseSectionContent(sectionData, data);
				}
			}
		}
	}

	/**
	 * When Child component type is ITB[ItemTable], it will initial
	 * <code>ItemTableData</code> for it.
	 * 
	 * @param sectionData
	 * @param data
	 */
	private void parseSectionContent(SectionData sectionData, ChildComponentObject data) {
		// Children of any type other than ITB fall through with no effect on the section.
		if (data.getType().equals(ComponentType.ITB)){
			ItemTableData child = new ItemTableData();
			sectionData.addCompList(child);
			
			// Only null attributes are skipped here, not blank ones as in parseBasicItemTable. The
			// values are stored on the section, not on the new child. With no attributes, the
			// section's previous value is left unchanged.
			ArrayList<String> attributeList = new ArrayList<String>();
			if (data.getAttrib1() != null)
				attributeList.add(data.getAttrib1());
			if (data.getAttrib2() != null)
				attributeList.add(data.getAttrib2());
			if (data.getAttrib3() != null)
				attributeList.add(data.getAttrib3());
			if (data.getAttrib4() != null)
				attributeList.add(data.getAttrib4());
			
			if (attributeList.size() > 0) {
				String[] attributes = new String[attributeList.size()];
				attributeList.toArray(attributes);
				sectionData.setAttribute(attributes);
			}
			
			child.setCompId(data.getComponentId());
			child.setPkgId(sectionData.getPkgId());
			child.setParentCompId(sectionData.getCompId());
			
			// Every ITB child overwrites this value, so with several children the last one wins.
			sectionData.setOperationalCompId(data.getComponentId());
		}
	}

	/**
	 * When Child component type is ITS[ItemTableSet]/IBS[ItemBlockSet] or
	 * IBK[ItemBlock], it will contain ITS, ITB, IBK under itself. A component
	 * id is generated for each ITS, IBS and IBK. When the parent is
	 * SectionData, the component id is set as its operational component id.
	 * 
	 * @param parent
	 * @param data
	 * @param index
	 */
	private void parseSectionContent(NodeCompDataBase parent, BasicItemTable data, int index) {

		// Stays null for an unrecognised type, or for an ITB whose XML id is null, and in that
		// case no operational id is set below.
		String compId = null;
		if (data.getType().equals(ComponentType.IBS)) {
			
			ItemBlockSetData child = new ItemBlockSetData();
			child.setPkgId(parent.getPkgId());
			child.setParentCompId(parent.getCompId());
			//Generate component ID: first 17 characters of parent ID + "IBS" + three-digit index
			compId = parent.getCompId().substring(0, 17) + "IBS" + this.getStringIndex(index);
			child.setCompId(compId);
			
			// The child is attached before its contents are parsed, so the recursion adds
			// grandchildren to a node that is already in the tree.
			parent.addCompList(child);
			
			this.parseBasicItemTable(child, data);
			
			ItemBlockSet ibsXML = (ItemBlockSet) data;
			List<BasicItemTable> contentList = ibsXML.getItemObject();
			if (contentList != null) {
				for(int i = 0; i < contentList.size(); i++){
					// Nested indexes are 1-based list positions, so the third entry gets suffix
					// 003.
					parseSectionContent(child, contentList.get(i), i+1);
				}
			}
		} else if (data.getType().equals(ComponentType.IBK)){
			ItemBlockData child = new ItemBlockData();
			child.setPkgId(parent.getPkgId());
			child.setParentCompId(parent.getCompId());
			//Generate component ID: first 17 characters of parent ID + "IBK" + three-digit index
			compId = parent.getCompId().substring(0, 17) + "IBK" + this.getStringIndex(index);
			child.setCompId(compId);
			
			parent.addCompList(child);
			this.parseBasicItemTable(child, data);
			
			ItemBlock ibkXML = (ItemBlock) data;
			List<BasicItemTable> contentList = ibkXML.getItemObject();
			if (contentList != null) {
				for(int i = 0; i < contentList.size(); i++){
					parseSectionContent(child, contentList.get(i), i+1);
				}
			}
		} else if (data.getType().equals(ComponentType.ITS)){
			ItemTableSetData child = new ItemTableSetData();
			child.setPkgId(parent.getPkgId());
			child.setParentCompId(parent.getCompId());
			//Generate component ID: first 17 characters of parent ID + "ITS" + three-digit index
			compId = parent.getCompId().substring(0, 17) + "ITS" + this.getStringIndex(index);
			child.setCompId(compId);
			
			parent.addCompList(child);
			this.parseBasicItemTable(child, data);
			
			ItemTableSet itsXML = (ItemTableSet) data;
			List<BasicItemTable> contentList = itsXML.getItemObject();
			if (contentList != null) {
				for(int i = 0; i < contentList.size(); i++){
					parseSectionContent(child, contentList.get(i), i+1);
				}
			}
		} else if (data.getType().equals(ComponentType.ITB)){
			ItemTableData child = new ItemTableData();
			parent.addCompList(child);
			this.parseBasicItemTable(child, data);
			
			ItemTable itbXML = (ItemTable) data;
			// Unlike the set and block types, an item table keeps the component id given in the
			// XML instead of a generated one.
			compId = itbXML.getComponentId();
			child.setCompId(compId);
			child.setPkgId(parent.getPkgId());
			child.setParentCompId(parent.getCompId());
		}
		
		if (compId != null) {
			// Only a direct child of the section updates the operational id. Recursive calls pass
			// a set or block as parent, so nested entries never do.
			if (parent instanceof SectionData) {
				SectionData sectionData = (SectionData) parent;
				sectionData.setOperationalCompId(compId);
			}
		}
	}

	/**
	 * Pad the index with leading zeros to three digits, e.g. 001, 099.
	 * @param index
	 * @return
	 */
	private String getStringIndex(int index) {
		// Worked values: 7 gives 007, 42 gives 042 and 123 gives 123. Values outside 1 to 999
		// reach the last branch: 0 gives 000 and 1000 gives 001000, which is longer than three
		// digits.
		if (index > 99 && index < 1000){
			return String.valueOf(index);
		} else if (index > 9 && index < 100){
			return "0" + String.valueOf(index);
		} else {
			return "00" + String.valueOf(index);
		}
	}

	/**
	 * Initial attribute for each BasicItemTable
	 * 
	 * @param nodeData
	 * @param data
	 */
	private void parseBasicItemTable(NodeCompDataBase nodeData, BasicItemTable data) {
		// Null and whitespace-only attributes are skipped, and kept values are stored untrimmed in
		// attrib1 to attrib4 order. If none remain, setAttribute is not called and the node keeps
		// its previous attributes.
		ArrayList<String> attributeList = new ArrayList<String>();
		if (data.getAttrib1() != null && data.getAttrib1().trim().length() > 0)
			attributeList.add(data.getAttrib1());
		if (data.getAttrib2() != null && data.getAttrib2().trim().length() > 0)
			attributeList.add(data.getAttrib2());
		if (data.getAttrib3() != null && data.getAttrib3().trim().length() > 0)
			attributeList.add(data.getAttrib3());
		if (data.getAttrib4() != null && data.getAttrib4().trim().length() > 0)
			attributeList.add(data.getAttrib4());
		if (attributeList.size() > 0) {
			String[] attributes = new String[attributeList.size()];
			attributeList.toArray(attributes);
			nodeData.setAttribute(attributes);
		}
	}
}
