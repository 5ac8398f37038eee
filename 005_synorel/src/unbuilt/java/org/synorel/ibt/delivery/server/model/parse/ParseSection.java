/*
 * Decodes the tagged binary block of one test section into the SectionData component held by the
 * parse base class. isValidData checks the opening tag, then parseTagParam reads the block size
 * and walks tag by tag until the remaining size is used up, routing each tag to a setter, a
 * toolbar tool, a nested parser or a skip. Three local variables carry state between tags: the
 * button last picked for modification, the help screen last opened, and a marker naming which
 * button the image tags 829 to 832 apply to, so selector tags must come before the tags that
 * modify them. After the loop, help overrides are matched to toolbar buttons, and the selection
 * algorithm class is chosen from the section type and a named algorithm string.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for one section record; the cursor, the size bookkeeping and the typed readers used here,
 * such as parseIntDataSection and parseStrDataSection, come from the base class.
 */
public class ParseSection extends ParseNodeBase{
	private static final long serialVersionUID = 91774840159273288L;
	private static final Logger logger = LoggerFactory.getLogger(ParseSection.class);
	
	/**
	 * Keeps the package id for cache lookups and nested parsers, and gives the raw bytes to the
	 * base class before any parsing runs.
	 */
	public ParseSection(String pkgId, byte[] data) {
		super(pkgId);
		this.setRawData(data);
	}

	/**
	 * Accepts only section tags 5 and 8; the position is advanced by 2 before the check, so on
	 * success parsing resumes past the tag, and any other tag throws InvalidDataException.
	 */
	@Override
	protected void isValidData() throws InvalidDataException{
		int tag = this.parseTag();
		this.setCurrentPosition(this.getCurrentPosition() + 2);
		if (tag != 5 && tag != 8) {
			throw new InvalidDataException("Invalid Section Tag - " + tag);
		}
	}

	/**
	 * Left empty because this parser reads its fields as nested tags in parseTagParam.
	 */
	@Override
	protected void parseTagData() {}

	@Override
	protected void parseTagParam() throws InvalidDataException {
		// Expects the component to be a SectionData; the cast throws ClassCastException otherwise.
		SectionData section = (SectionData) this.getCompData();
		
		// The declared block size is the loop budget; the loop ends only when getRawDataSize
		// reaches zero or below, so each branch reads or skips its tag's payload through the base
		// readers.
		this.setRawDataSize(this.parseTagSize());
		// Set by tag 945 and then used by tags 953, 958, 959, 960 and by image tags after 838,
		// which all expect a help screen to have been opened earlier in the block.
		HelpScreenData currentHelpScreen = null;
		// Target of text, keyboard and icon tags 751 to 753 and of image tags under marker 755,
		// 843 or 844; assigned by tag 750, 840, 841, 843 or 844.
		ButtonAttributes buttonModifier = null;
		// Zero until a selector tag is read; with zero, image tags hit the default branch and are
		// skipped.
		int currentButtonTag = 0;
		
		while (this.getRawDataSize() > 0) {
			int tag = this.parseTag();
			// Tool help tags write into the section's help-suppress data and never reach the main
			// switch.
			if (isToolHelpTag(tag)) {
				parseToolHelpOverride(tag, section.getHelpSuppress());
				continue;
			}
			// Review parameter tags share one ReviewParameter, created on the first such tag so
			// later tags add to the same object.
			if (isReviewParameter(tag)) {
				if (section.getReviewParam() == null)
					section.setReviewParam(new ReviewParameter());
				parseReviewParameter(tag, section.getReviewParam());
				continue;
			}
			// Button image tags apply to the button chosen by the most recent button override tag
			if (tag >= 829 && tag <= 832) {
				// Example: tag 840 makes a new TIME_SHOW button the buttonModifier and sets the
				// marker to 755, so a following tag 830 lands in case 755 and its images go into
				// that TIME_SHOW button.
				switch (currentButtonTag) {
				case 755:
					parseButtonImages(tag, buttonModifier);
					break;
				case 836:
					// Images go to the dismiss button that tag 836 put on the first direction;
					// with no direction, null is passed.
					ButtonAttributes buttonAttr = null;
					if (section.hasDirection())
						buttonAttr = section.getDirection().getDismissButton();
					parseButtonImages(tag, buttonAttr);
					break;
				case 838:
					// Expects currentHelpScreen to have been set by an earlier tag 945.
					parseButtonImages(tag, currentHelpScreen.getButton());
					break;
				case 843:
				case 844:
					parseButtonImages(tag, buttonModifier);
					break;
				case 845:
					if (section.getPlaybackDirection() != null) {
						parseButtonImages(tag, section.getPlaybackDirection().getDismissButton());
					} else {
						// With no playback direction to decorate, the string payload is still read
						// so the cursor stays in step with the block.
						this.parseStrDataSection();
					}
					break;
				case 846:
					if (section.getRecordDirection() != null) {
						parseButtonImages(tag, section.getRecordDirection().getDismissButton());
					} else {
						this.parseStrDataSection();
					}
					break;
				case 890:
					// Expects the review parameter to exist from earlier review tags in the block.
					parseButtonImages(tag, section.getReviewParam().getProcessButton());
					break;
				default:
					skipUnknowSection();
					break;
				}
				// Image tags are fully handled above and never reach the main switch.
				continue;
			}
			switch (tag) {
			case 313: //SECTION_STR_DATA_TAG_TITLE
				section.setTitle(this.parseStrDataSection().getData());
				break;
			case 21: //SECTION_PARSE_REF_RCC                 
				section.setRccParseRef(this.parseStrDataSection().getData());
				break;
			case 320: //SECTION_INT_DATA_TAG_EXPLICIT                
				section.setExplicitPrompting((this.parseIntDataSection().getData() != 0));
				break;
			case 319: //SECTION_INT_DATA_TAG_RSP_REQUIRED    		 
				section.setResponseRequired((this.parseIntDataSection().getData() != 0));
				break;
			case 317: //SECTION_INT_DATA_TAG_SCORED    
				section.setScore((this.parseIntDataSection().getData() != 0));
				break;
			case 318://SECTION_INT_DATA_TAG_TIME_LIMIT_EXT
				// Inverted flag: a value of 0 allows disabling after the threshold, any other
				// value forbids it.
				section.getTimerParam().setAllowDisableAfterThreshold(this.parseIntDataSection().getData() == 0);
				break;
			case 323: //SECTION_INT_DATA_TAG_TIME_LIMIT    
				IntTagData tagData;
				tagData = this.parseIntDataSection();
				
				section.getTimerParam().setTimeLimit(tagData.getData());
				break;
			case 325: //SECTION_INT_DATA_TAG_TIMER_FREQ      
				IntTagData intData;
				intData = this.parseIntDataSection();
				section.getTimerParam().setThresholdTurnOnFrequency(intData.getData());
				break;
			case 326: //SECTION_INT_DATA_TAG_TIMER_THRESH    		 
				section.getTimerParam().setLastThresholdTime(this.parseIntDataSection().getData());
				break;
			case 328:
				section.setType(this.parseIntDataSection().getData());
				// Type 1 forces the CAT algorithm here, overriding a name chosen earlier by tag
				// 392.
				if (section.getType() == 1) {
					section.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT");
				}
				break;
			case 330:
			// Tags 330 and 382 write the same operational id, so whichever comes later in the
			// block wins.
			case 382:
				section.setOperationalCompId(this.parseStrDataSection().getData());
				break;
			case 331:
				section.setAdaptiveAlgName(this.parseStrDataSection().getData());
				break;
			case 350: //SECTION_INT_DATA_TAG_TIME_INIT_SHOW1   		 
				// Inverted: the timer is shown initially only when the value is 0.
				section.getTimerParam().setTimeInitShow(this.parseIntDataSection().getData() == 0);
				break;
			case 351: //SECTION_INT_DATA_TAG_DEFER_TIMEOUT
				section.getTimerParam().setDeferTimeout((this.parseIntDataSection().getData() != 0));
				break;
			case 327: //SECTION_INT_DATA_TAG_PRIMARY_CONTROLS   		 
				section.setPrimaryControls(this.parseIntDataSection().getData());
				break;
			case 360: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_STRT_POS			
				section.getNonOperationDisData().setDeliveryStartPos(this.parseIntDataSection().getData());
				break;
			case 361: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_STRT_POS_MIN
				section.getNonOperationDisData().setStartPosRangeMin(this.parseIntDataSection().getData());
				break;
			case 362: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_STRT_POS_MAX
				section.getNonOperationDisData().setStartPosRangeMax(this.parseIntDataSection().getData());
				break;
			case 363: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_FREQ
				section.getNonOperationDisData().setFrequency(this.parseIntDataSection().getData());
				break;
			case 364: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_FREQ_MIN
				section.getNonOperationDisData().setFreqRangeMin(this.parseIntDataSection().getData());
				break;
			case 365: //SECTION_INT_DATA_TAG_NON_OP_CLUSTER_FREQ_MAX
				section.getNonOperationDisData().setFreqRangeMax(this.parseIntDataSection().getData());
				break;
			case 366: //SECTION_INT_DATA_TAG_NON_OP_PER_CLUSTER_MAX
				section.getNonOperationDisData().setDeliveryNonOpNum(this.parseIntDataSection().getData());
				break;
			case 367: //SECTION_INT_DATA_TAG_NON_OP_RANDOM
				section.setNonOpRandom((this.parseIntDataSection().getData() != 0));
				break;
			case 420: //SECTION_INT_DATA_TAG_AVOID_ITEMSETS_WITHIN_SECTION
				// These three flags are true only for exactly 1; 2 or any other non-zero value
				// counts as false, unlike the != 0 checks elsewhere.
				section.setScrambleOperationalITB(this.parseIntDataSection().getData() == 1);
				break;
			case 421: //SECTION_INT_DATA_TAG_AVOID_NON_OP_CLUSTERS
				section.setScrambleNonOperational(this.parseIntDataSection().getData() == 1);
				break;
			case 422: //SECTION_INT_DATA_TAG_DELIVER_MULTIPLE_NONOP_ITEMS_PER_CLUSTER
				section.setDeliveryNonOperationIBK(this.parseIntDataSection().getData() == 1);
				break;
			case 634: 
				// Payload read and discarded only to keep the cursor aligned.
				this.parseStrDataSection();
				break;	
			case 332: //SECTION_STR_DATA_TAG_ESS_LIBNAME      
				section.getEssaySectionData().setLibName(this.parseStrDataSection().getData());
				break;
			case 333: //SECTION_STR_DATA_TAG_ESS_POOLID       
				section.getEssaySectionData().setPoolID(this.parseStrDataSection().getData());
				break;
			case 343: //SECTION_STR_DATA_TAG_ESS_SELECTIONID  
				section.getEssaySectionData().setSelectionID(this.parseStrDataSection().getData());
				break;
			case 346: //SECTION_STR_DATA_TAG_ESS_TUTOR
				section.getEssaySectionData().setTutName(this.parseStrDataSection().getData());
				break;
			case 347: //SECTION_INT_DATA_TAG_ESS_USE_ESS_ADDRESS
				section.getEssaySectionData().setAdmTypeOverride((this.parseIntDataSection().getData() != 0));
				break;
			case 353: //SECTION_BLOB_EMBEDDED_SECTION_BREAK
				// Embedded breaks are parsed from the current sub-unit by a nested parser given
				// this section's component id; a null list yields a break count of 0.
				ArrayList breaks = new ParseBreakEmbedded(this.getPkgId(), this.getSubUnitData(), this.getCompData().getCompId(), "EmbeddedSectionBreak").parseData();
				section.setBedList(breaks);
				if (breaks != null) {
					section.setNumBreaks(breaks.size());
				} else {
					section.setNumBreaks(0);
				}
				break;
			case 369: //SECTION_INT_DATA_TAG_NON_OP_SETSIZE
				// Tags 369, 368 and 370 each record a position mode, 1, 0 and 2, with their value,
				// so the last of them in the block decides the mode; tag 371 sets only the
				// maximum.
				section.getNonOperationSetData().setItemPos(this.parseIntDataSection().getData());
				section.getNonOperationSetData().setPos(1);
				break;
			case 368: //SECTION_INT_DATA_TAG_NON_OP_SETPOSITION
				section.getNonOperationSetData().setItemPos(this.parseIntDataSection().getData());
				section.getNonOperationSetData().setPos(0);
				break;
			case 370: //SECTION_INT_DATA_TAG_NON_OP_SETPOSITION_MIN
				section.getNonOperationSetData().setRangeMin(this.parseIntDataSection().getData());
				section.getNonOperationSetData().setPos(2);
				break;
			case 371: //SECTION_INT_DATA_TAG_NON_OP_SETPOSITION_MAX
				section.getNonOperationSetData().setRangeMax(this.parseIntDataSection().getData());
				break;
			case 355: //SECTION_STR_DATA_TAG_NON_OP_REF     	 
				section.setNonOpRef(this.parseStrDataSection().getData());
				break;
			case 356: //SECTION_STR_DATA_TAG_NON_OP_BLOB		 
				section.setNonOpBlob(this.parseStrDataSection().getData());
				break;
			case 358: //SECTION_INT_DATA_TAG_NON_OP_SET		 
				section.setNonOpSet(this.parseIntDataSection().getData() != 0);
				break;
			case 359: 
				// The value is ignored; the presence of tag 359 alone marks the section as a
				// non-operational set.
				this.parseIntDataSection();
				section.setNonOpSet(true);
				break;
				
			case 357: //SECTION_INT_DATA_TAG_ESS_TUT_EXIT
				section.getEssaySectionData().setTutExit((this.parseIntDataSection().getData() != 0));
				break;
			case 322: //SECTION_INT_DATA_TAG_VISIT_OLD_NEW
				this.parseIntDataSection();
				break;
				
			case 388: //SECTION_INT_DATA_TAG_BASE_CMT				  
				section.setBaseCMT((this.parseIntDataSection().getData() != 0));
				break;
			case 379: //SECTION_INT_DATA_TAG_CALC_TYPE_BITMASK       
				section.setCalcTypeBitMask(this.parseIntDataSection().getData());
				break;
			case 385: // SECTION_INT_DATA_TAG_LAST_CMT 				  
				section.setLastCMT((this.parseIntDataSection().getData() != 0));
				break;			
			case 386: // SECTION_INT_DATA_TAG_NUM_TESTLETS 			  
				section.setNumTestlets(this.parseIntDataSection().getData());
				break;			
			case 387: //SECTION_INT_DATA_TAG_MAX_FOLLOW_ON 		
				section.setMaxFollowon(this.parseIntDataSection().getData());
				break;
			case 392:
				selectAlgorithm(section);
				break;
			case 338: //SECTION_STR_DATA_TAG_FIRST_DIR  			  
				// Creates the first direction; tags 827, 828, 836, 850, 860 and 868 change it only
				// when they follow this tag.
				section.setDirection(new DirectionData(this.parseStrDataSection().getData(), "13"));
				break;
			case 827:
				// The payload is read before the direction check so the cursor advances even when
				// there is no direction to update.
				tagData = this.parseIntDataSection();
				if (section.hasDirection())
					section.getDirection().setAutoDismiss(tagData.getData() == 1);
				break;
			case 828:
				tagData = this.parseIntDataSection();
				if (section.hasDirection())
					section.getDirection().setEarlyExit(tagData.getData() == 1);
				break;
			case 867: 
				tagData = this.parseIntDataSection();
				if (section.getPlaybackDirection() != null)
					section.getPlaybackDirection().setShowDismissButton(tagData.getData() == 1);
				break;
			case 821: 
				// Playback direction; tags 845, 861, 862 and 867 affect it only when they come
				// after this tag.
				section.setPlaybackDirection(new DirectionData(this.parseStrDataSection().getData(), "16"));
				break;
			case 826: //SECTION_INT_DATA_TAG_PLAYBACK_BEFORE
				section.setPlaybackDirBeforeSectionDir(this.parseIntDataSection().getData() == 1);
				break;
			case 861:
				tagData = this.parseIntDataSection();
				if (section.getPlaybackDirection() != null)
					section.getPlaybackDirection().setAutoDismiss(tagData.getData() == 1);
				break;
			case 862:
				tagData = this.parseIntDataSection();
				if (section.getPlaybackDirection() != null)
					section.getPlaybackDirection().setEarlyExit(tagData.getData() == 1);
				break;
			case 822: 
				// Record direction; tags 846, 863, 864 and 866 affect it only when they come after
				// this tag.
				section.setRecordDirection(new DirectionData(this.parseStrDataSection().getData(), "17"));
				break;
			case 819: // SECTION_INT_DATA_TAG_RECORD_BEFORE
				section.setRecordDirBeforeSectionDir(this.parseIntDataSection().getData() == 1);
				break;
			case 866:
				tagData = this.parseIntDataSection();
				if (section.getRecordDirection() != null)
					section.getRecordDirection().setShowDismissButton(tagData.getData() == 1);
				break;
			case 868: 
				tagData = this.parseIntDataSection();
				if (section.hasDirection())
					section.getDirection().setShowDismissButton(tagData.getData() == 1);
				break;
			case 863:
				tagData = this.parseIntDataSection();
				if (section.getRecordDirection() != null)
					section.getRecordDirection().setAutoDismiss(tagData.getData() == 1);
				break;
			case 864:
				tagData = this.parseIntDataSection();
				if (section.getRecordDirection() != null)
					section.getRecordDirection().setEarlyExit(tagData.getData() == 1);
				break;
			case 348: // SECTION_INT_DATA_TAG_RATIONALE_REVIEW
				section.setRationaleReview(this.parseIntDataSection().getData());
				break;	
			case 352: //SECTION_INT_DATA_TAG_ITEM_DISP
				section.setItemDisp(this.parseIntDataSection().getData());
				break;
			case 381: // SECTION_INT_DATA_TAG_SCRAMBLE
				section.setScrambleOperational((this.parseIntDataSection().getData() != 0));
				break;
			case 340: // SECTION_INT_DATA_TAG_DIRECTIONS_BEFORE_TIMER
				// Inverted: the timer starts before the directions for any value other than 1.
				section.getTimerParam().setStartTimeBeforeDirection((this.parseIntDataSection().getData() != 1));
				break;
			case 576: // SECTION_INT_DATA_TAG_ESS_ENTRY_MODE
				section.setEssEntryMode(this.parseIntDataSection().getData());
				break;
			case 450: // SECTION_INT_DATA_TAG_ESS_ITEMS              
				section.setEssItems((this.parseIntDataSection().getData() != 0));
				break;
			case 341: // SECTION_INT_DATA_TAG_ESS_RECORD_ALL_SESSIONS
				section.getEssaySectionData().setRecordAll((this.parseIntDataSection().getData() != 0));
				break;
			case 456: // SECTION_INT_DATA_TAG_SHOW_TOC
				section.setShowTOC((this.parseIntDataSection().getData() != 0));
				break;
			case 455: // SECTION_INT_DATA_TAG_LARGE_SECTION
				section.setLargeData((this.parseIntDataSection().getData() != 0));
				break;
			case 394: // SECTION_INT_DATA_TAG_PAUSABLE
				// Inverted: a value of 0 disables the minimum section exit time, any other value
				// keeps it.
				section.setDisableSectionExitMinTime((this.parseIntDataSection().getData() == 0));
				break;
			case 458: // SECTION_INT_DATA_TAG_SINGLE_RECORD
				section.setSendLastItemScoreLOFT((this.parseIntDataSection().getData() == 1));
				break;
			case 575:
				section.setVolIcon(this.parseIntDataSection().getData() != 0);
				break;
			case 384: // SECTION_INT_DATA_TAG_SCALAR_TIME_LIMIT
			case 383: // SECTION_INT_DATA_TAG_FILLER_TIME_LIMIT
				break;
			case 393://SECTION_INT_DATA_TAG_REGISTER_FILLER_TIME
				IntTagData data = this.parseIntDataSection();
				section.getTimerParam().setMinTime(data.getData());
				break;
			case 577://SECTION_INT_DATA_TAG_EQ_TSSS
				section.getTimerParam().setTimeoutSaveResponse(this.parseIntDataSection().getData() != 0);
				break;
			case 603://SECTION_STR_DATA_TAG_BLOCK_LAYOUT_COMPLETE
				this.parseStrDataSection();
				break;
			case 805: //SECTION_INT_DATA_TAG_ERASER_VISIBLE
				// Each visibility tag adds its tool only for the value 1; any other value adds
				// nothing, and the payload is read either way.
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_ERASE);
				}
				break;
			case 815: //SECTION_INT_DATA_TAG_CLOCK_NEVER
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TIME_HIDE);
				}
				break;
			case 816: //SECTION_INT_DATA_TAG_REFERENCE_MATERIALS
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_REFERENCE);
				}
				break;
			case 817: //SECTION_INT_DATA_TAG_RECORDING
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_PLAY);
				}
				break;
			case 818: //SECTION_INT_DATA_TAG_RECORDING_OVERIDE
				this.parseIntDataSection();
				break;
			case 810: //SECTION_INT_DATA_TAG_HELP_BUTTON_VISIBLE
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_HELP);
				}
				break;
			case 900: //SECTION_INT_DATA_TAG_MCHELP
				// Help overrides from tags 900 and 427 get their toolbar button only after the
				// loop, in resolveHelpLookups.
				section.addHelpOverride(this.parseHelpOverride());
				break;
			
			case 427://SECTION_TOOL_OVERRID_TAG_SPCHELP
				section.addHelpOverride(this.parseHelp());
				break;
			case 700://SECTION_TOOL_OVERRID_EXT_MSG
				section.addMessageOverride(this.parseExtMessageOverride());
				break;
			case 312://SECTION_TOOL_OVERRID_MSG
				section.addMessageOverride(this.parseMessageOverride());
				break;
			case 970://SECTION_INT_DATA_TAG_SHOW_CORRECT_ANSWER_FIXED_LIST_ITEMS
				if (this.parseIntDataSection().getData() == 1)
					section.addTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
				break;
			case 971://SECTION_INT_DATA_TAG_SHOW_MY_ANSWER_FIXED_LIST_ITEMS
				if (this.parseIntDataSection().getData() == 1)
					section.addTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
				break;
			case 850: // SECTION_USD_TAG_NEW_TIME_SHOW
				// Payload is long-valued but returned as IntTagData; it is ignored when no first
				// direction exists.
				IntTagData time = this.parseLongDataSection();
				if (section.hasDirection())
					section.getDirection().setFloatTime(time.getData());
				break;
			case 860:
				time = this.parseLongDataSection();
				if (section.hasDirection())
					section.getDirection().setTimeLimit(time.getData());
				break;
			case 836: // SECTION_USD_TAG_DISMISS_BUTTON_OVERRIDE
				// Points later image tags at the direction dismiss button; when a direction
				// exists, a fresh DIRECTION_DISMISS button replaces any earlier one.
				currentButtonTag = tag;
				this.parseIntDataSection();
				ButtonAttributes buttonAttr = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
				if (section.hasDirection()) {
					section.getDirection().setDismissButton(buttonAttr);
				}
				break;
			case 753: // SECTION_USD_TAG_BUTTON_ICON_ID_OVERRIDE
				// Expects buttonModifier from an earlier 750, 840, 841, 843 or 844 tag; once the
				// icon id is set, the button goes to the package's button text cache through
				// setButtonText.
				buttonModifier.setIconID(this.parseStrDataSection().getData());
				CacheLoader.getInstance().getButtonTextCache(this.getPkgId()).setButtonText(buttonModifier);
				break;
			case 752:
				buttonModifier.setKeyboardCompId(this.parseStrDataSection().getData());
				break;
			case 751: // SECTION_USD_TAG_BUTTON_TEXT_OVERRIDE
				buttonModifier.setText(this.parseStrDataSection().getData());
				break;
			case 890: //SECTION_USD_TAG_REVIEW_NEXT_BUTTON_OVERRIDE
				currentButtonTag = tag;
				this.parseIntDataSection();
				break;	
			case 838: // SECTION_USD_TAG_DISMISS_HELP_OVERRIDE
				currentButtonTag = tag;
				this.parseIntDataSection();
				break;
			case 750: //SECTION_INT_DATA_TAG_TOOL_REF
				// Picks a tool already enabled by index, so the tags that add that tool must come
				// earlier in the block or parsing stops with CandidateProcessException.
				buttonModifier = parseToolAttributes(section);
				break;
			case 840: 
				// SECTION_INT_DATA_TAG_TOOL_SET_TIME_REPORT_SHOW
				this.parseIntDataSection();
				// The new TIME_SHOW button is both added to the toolbar and kept as
				// buttonModifier; marker 755 routes following image tags to it.
				buttonModifier = new ButtonAttributes(ToolbarButton.TIME_SHOW);
				section.addTool(buttonModifier);
				currentButtonTag = 755;
				break;
			case 841: 
				// SECTION_INT_DATA_TAG_TOOL_SET_TIME_REPORT_HIDE
				this.parseIntDataSection();
				buttonModifier = new ButtonAttributes(ToolbarButton.TIME_HIDE);
				section.addTool(buttonModifier);
				currentButtonTag = 755;
				break;
			case 755: 
				// SECTION_USD_TAG_BUTTON_ICON_MODIFIER
				this.parseIntDataSection();
				// Points image tags at the current buttonModifier without replacing it.
				currentButtonTag = 755;
				break;
			case 945: //SECTION_USD_TAG_HELP_OVERRIDE_SCREEN
				// The int payload is a ToolbarButton id; the help screen is registered at once and
				// kept for the tags that refine it.
				currentHelpScreen = new HelpScreenData(new ButtonAttributes(ToolbarButton.findByID(this.parseIntDataSection().getData())));
				section.addHelpScreen(currentHelpScreen);
				break;
			case 953: //SECTION_USD_TAG_HELP_SCREEN_ICON
				currentHelpScreen.getButton().setIconID(this.parseStrDataSection().getData());
				CacheLoader.getInstance().getButtonTextCache(this.getPkgId()).setButtonText(currentHelpScreen.getButton());
				break;
			case 959: //SECTION_USD_TAG_HELP_SCREEN_LIGHT
				if (this.parseIntDataSection().getData() == 1)
					currentHelpScreen.setDisplayPriority(0);
				break;
			case 960: //SECTION_USD_TAG_HELP_SCREEN_ORDER
				currentHelpScreen.setOrder(this.parseIntDataSection().getData());
				break;
			case 958: //SECTION_USD_TAG_DISMISS_HELP_OVERRIDE_INHIBIT
				currentHelpScreen.setSuppressed(this.parseIntDataSection().getData() == 1);
				break;
			
			case 802: //SECTION_INT_DATA_TAG_TOOL_TIMER
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_TIMER);
				}
				break;
			case 803: //SECTION_INT_DATA_TAG_TOOL_REVIEW
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_REVIEW);
				}
				break;
			case 804:
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_MARK);
				}
				break;
			case 806: //SECTION_INT_DATA_TAG_CALCULATOR
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_CALCULATOR);
				}
				break;
			case 800:
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_QUIT);
				}
				break;
			case 807: // SECTION_INT_DATA_TAG_NEXT_BUTTON_VISIBLE
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_NEXT);
				}
				break;
			case 808: // SECTION_INT_DATA_TAG_PREVIOUS_BUTTON_VISIBLE
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_PREVIOUS);
				}
				break;
			case 809:
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_CONFIRM);
				}
				break;
			
			case 813: 
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_CALCULATOR);
				}
				break;
				
			case 812: 
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_VOLUME);
				}
				break;
				
			case 801: 
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_EXIT);
				}
				break;
				
			case 811: // SECTION_INT_DATA_TAG_SAVE_BUTTON_VISIBLE
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_SAVE);
				}
				break;
				
			case 814: //SECTION_INT_DATA_TAG_GRAPHICAL_CLOCK
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TIME_SHOW);
				}
				break;
				
			case 820: //SECTION_INT_DATA_TAG_RATIONALE_LABEL
				if (this.parseIntDataSection().getData() == 1) {
					section.addTool(ToolbarButton.TOOL_CHECK);
				}
				break;
				
			case 843: 
				// SECTION_USD_TAG_VIEW_TEXT_BUTTON
				this.parseIntDataSection();
				buttonModifier = new ButtonAttributes(ToolbarButton.TOOL_VIEW_TEXT);
				// Also flags that view text was specified, and marker 843 sends later image tags
				// to this button.
				section.setViewTextSpecified(true);
				section.addTool(buttonModifier);
				currentButtonTag = 843;
				break;
			case 844: 
				this.parseIntDataSection();
				buttonModifier = new ButtonAttributes(ToolbarButton.TOOL_VIEW_QUESTION);
				section.setViewTextSpecified(true);
				section.addTool(buttonModifier);
				currentButtonTag = 844;
				break;
			case 845: //SECTION_USD_TAG_PLAYBACK_CONTROL_DISMISS_BUTTON_OVERRIDE
				this.parseIntDataSection();
				currentButtonTag = tag;
				// Marker 845 is set even without a playback direction; image tags then read and
				// drop their string payload.
				if (section.getPlaybackDirection() != null)
					section.getPlaybackDirection().setDismissButton(new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS));
				break;
			case 846: //SECTION_USD_TAG_RECORD_CONTROL_DISMISS_BUTTON_OVERRIDE
				this.parseIntDataSection();
				currentButtonTag = tag;
				if (section.getRecordDirection() != null)
					section.getRecordDirection().setDismissButton(new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS));
				break;
			default:
				// Unknown tags are logged and skipped rather than failing the section.
				logger.info("Skipping unsupported TSP tag: {}", tag);
				this.skipUnknowSection();
			}
		}
		// Runs after the loop so every help override in the block has been collected before its id
		// is mapped.
		resolveHelpLookups(section);
	}
	
	/**
	 * True for tags 925 to 944 and 949 to 952 inclusive; && binds tighter than ||, so the two
	 * ranges are tested separately, and 945 to 948 go on to the main switch.
	 */
	private boolean isToolHelpTag(int tag) {
		return tag >= 925 && tag <= 944 || tag >= 949 && tag <= 952;
	}

	/**
	 * Maps each help override's help id, read as a package position, to a ToolbarButton; returns
	 * at once for a null section or one without overrides.
	 */
	private void resolveHelpLookups(SectionData section) {
		if (section == null || !section.hasHelpOverride())
			return ;
		for (HelpLookupData tsp : section.getHelpOverride()) {
			tsp.setTool(ToolbarButton.findByPackagePosition(tsp.getHelpId()));
		}
	}
	
	/**
	 * Reads a tool index and returns the tool already attached to the section at that index; if
	 * there is none, it logs and throws the unchecked CandidateProcessException, which propagates
	 * out of parseTagParam.
	 */
	private ButtonAttributes parseToolAttributes(SectionData section) {
		IntTagData data = parseIntDataSection();
		ButtonAttributes toolAttr = section.getToolByIndex(data.getData());
		if (toolAttr == null) {
			logger.info("The tool isn't enabled = {}", data.getData());
			throw new CandidateProcessException("The tool isn't enabled = " + data.getData());
		}
		return toolAttr;
	}
	
	/**
	 * Reads the algorithm name: a case-insensitive match of the fixed spiraling name picks the
	 * spiraling class, any other name the linear one. A type of 1 already set by tag 328 then
	 * replaces either with CAT; if 328 comes later, its own check sets CAT, so type 1 ends with
	 * CAT in either order.
	 */
	private void selectAlgorithm(SectionData section) {
		if (this.parseStrDataSection().getData().toUpperCase().equals("CLEP PRETEST SPIRALING")) {
			section.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionSpiraling");
		} else {
			section.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionLinear");	
		}
		if (section.getType() == 1) {
			section.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT");
		}
	}
}
