/*
 * Builds the section summary screen. It hides every toolbar group except the message tools, shows
 * the instruction's dismiss button if there is one, and passes the view a list of per-section
 * tallies along with the instruction's scores. The tallies come from one pass over all items in
 * test state. Start and end marker items open and close a section, and each item between them is
 * counted as a normal or an essay question, depending on the section type.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySectionSummary;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.SectionSummary;
import org.synorel.ibt.plugin.client.SectionType;
import org.synorel.iset.common.EssayItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Implements the action for the display section summary instruction.  Several things are done in this action:
* 1) Hide all tools other than the 'message' tools
* 2) Show only the dismiss button for this instruction
* 3) Display the section summary info
*/
public class DisplaySectionSummaryCommand extends DisplayCommand {
	
	private static final Logger logger = LoggerFactory.getLogger(DisplaySectionSummaryCommand.class);
	
	public DisplaySectionSummaryCommand(DisplaySectionSummary instruction) {
		super(instruction);
	}
	
	protected void commandSpecificExecute() throws Exception {
		DisplaySectionSummary dmci = (DisplaySectionSummary)getInstruction();
		final ArrayList<ButtonAttributes> buttonsToSet = new ArrayList<ButtonAttributes>();

		// All other groups should be hidden and disabled.
		hideButtonsInGroup(buttonsToSet, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_MESSAGE_TOOLS);
		hideAllGroupsExcept(buttonsToSet, ToolbarButton.GROUP_MESSAGE_TOOLS);
		
		// show the dismiss button, if the instruction has one
		ButtonAttributes dismissButton = dmci.getDismissButton();
		if(dismissButton != null) {
			logger.debug("DisplaySectionSummaryCommand: Button id on dismiss button is : {} ",dismissButton.getToolbarButtonID());
			dismissButton.setVisible(true);
			dismissButton.setEnabled(true);
			buttonsToSet.add(dismissButton);
		}
		
		// Set the buttons
		updateItemToolbar(buttonsToSet);
		
		AppCentral.getItemView().getContainer().showSectionSummary(buildSectionSummaries(), dmci.getScores());
	}
	
	/**
	 * Walks all items in order and numbers the sections from 1 as each start marker is met. A
	 * start marker met while a section is still open throws, so nested sections are rejected.
	 * Items outside any section are skipped. Example: start, Q1, Q2, end, info screen, start, E1,
	 * end gives two summaries, numbered 1 and 2.
	 */
	ArrayList<SectionSummary>buildSectionSummaries() throws Exception {
		final ArrayList<SectionSummary>summaries = new ArrayList<SectionSummary>();
		final TestState testState = AppCentral.getTestState();
		SectionSummary currentSection = null;
		int sectionNumber = 0;
		
		logger.debug("DisplaySectionSummaryCommand: parsing TSO");
		for(Item item : testState.getAllItems()) {
			String attributes = item.getAttributes();
			String stimulusId = item.getComponentId();
			if("Section start instructions".equals(stimulusId)) {
				if(currentSection != null) {
					throw new Exception("New section start found, but didn't find end of section");
				}
				SectionType sectionType = parseSectionType(attributes);
				sectionNumber++;
				currentSection = new SectionSummary(sectionType, sectionType.getName(), sectionNumber);
				logger.debug("DisplaySectionSummaryCommand: found start of new section, section number  {} , type {}",sectionNumber,sectionType);
			} else if("Section end instructions".equals(stimulusId)) {
				logger.debug("DisplaySectionSummaryCommand: found end of section number " + sectionNumber);
				summaries.add(currentSection);
				currentSection = null;
			} else if (currentSection != null) {
				// Every item in a writing section goes through the essay path, which reads the
				// response as text. Items in other section types are counted by their seen,
				// answered and scored flags.
				if(currentSection.getType() == SectionType.WRITING) {
					logger.debug("DisplaySectionSummaryCommand: found essay question, adding to section " + sectionNumber);
					addEssayQuestionToSection(currentSection,item);
				} else {
					logger.debug("DisplaySectionSummaryCommand: found normal question, adding to section " + sectionNumber);
					addQuestionToSection(currentSection,item);
				}				
			} // if we're not in a section, then this is just an informational screen
		}
		
		logger.debug("DisplaySectionSummaryCommand: TSO parse completed, {}  sections found" , summaries.size());
		return summaries;
	}
	
	/*
	 * Flags are passed in the order seen, answered, scored, and non-zero score.
	 */
	private void addQuestionToSection(SectionSummary ss, Item item) {
		// The flags cascade, so a later flag is true only if all earlier ones are. Example: a seen
		// item with a response and a score of "0" gives true, true, true, false. A score of "2"
		// gives all true. A seen item with no response gives true, false, false, false.
		if(!item.isSeen()) {
			ss.addQuestion(false, false, false, false);
		} else if (item.getResponse() == null) { 
			ss.addQuestion(true, false, false, false);
		} else if (item.getScore() == null) {
			ss.addQuestion(true, true, false, false);
		} else if ("0".equals(item.getScore())){
			ss.addQuestion(true, true, true, false);
		} else {
			ss.addQuestion(true, true, true, true);
		}
	}
	
	/**
	 * Records the seen and answered flags plus the full response text, which stays null unless a
	 * response exists. A non-null response is cast to EssayItemResponse, so any other response
	 * type raises ClassCastException.
	 */
	private void addEssayQuestionToSection(SectionSummary ss, Item item) {
		if(!item.isSeen()) {
			ss.addEssayQuestion(false, false, null);
		} else if(item.getResponse() == null) {
			ss.addEssayQuestion(true, false, null);
		} else {
			ss.addEssayQuestion(true, true, ((EssayItemResponse)item.getResponse()).getCompleteText());
		}
	}
	
	/**
	 * Takes the section type from the seventh character of attributes that begin with "GRIGEN".
	 * The length check keeps charAt(6) in range. Example: "GRIGENQ" gives QUANTITATIVE. Null
	 * attributes, another prefix, exactly six characters, or any letter other than W, V or Q falls
	 * through to the exception.
	 */
	private SectionType parseSectionType(String attributes) throws Exception{
		if(attributes != null && attributes.startsWith("GRIGEN") && attributes.length()>=7) {
			char sectionType = attributes.charAt(6);
			if(sectionType == 'W') {
				return SectionType.WRITING;
			}
			if(sectionType == 'V') {
				return SectionType.VERBAL;
			}
			if(sectionType == 'Q') {
				return SectionType.QUANTITATIVE;
			}
		}
		throw new Exception("Unable to determine section type from section attributes " + attributes);
	}
}
