/*
 * Parses one section record from a package's tagged binary data into the SectionData component.
 * The constructor stores the package id and raw bytes, and isValidData accepts only section tags 5
 * and 8. parseTagParam then reads a size and dispatches each following tag to setters on
 * SectionData or its timer, essay, non-operational, direction, tool and help-screen parts. The
 * loop keeps the current tool, help screen and image type in local variables, so a tag that
 * creates one of these must come before the tags that refine it. After the loop, parseFinalize
 * links help overrides to toolbar buttons.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakEmbeddedData;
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
 * 
 * To parse Section.
 * 
 */
public class ParseSection extends ParseNodeBase {
	private static final Logger Log = LoggerFactory.getLogger(ParseSection.class);
	/**
	 * Component id given to ParseBreakEmbedded when parsing embedded section breaks under tag 353.
	 */
	private static final String ESB_COMPID = "EmbeddedSectionBreak";
	private static final long serialVersionUID = 91774840159273288L;

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 *            Package Id
	 * @param data
	 *            raw section data
	 */
	public ParseSection(String pkgId, byte[] data) {
		// The package id stored here is what getPkgId returns for the button text cache lookups
		// and for the embedded break parser.
		super(pkgId);
		setRawData(data);
	}

	/**
	 * Reads the leading tag and steps the current position forward by two, then rejects any tag
	 * other than 5 or 8 with InvalidDataException.
	 */
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		setCurrentPosition(getCurrentPosition() + 2);
		if (tag != 5 && tag != 8) {
			throw new InvalidDataException("Invalid Section Tag - " + tag);
		}

	}

	/**
	 * Has no body; all section content is read in parseTagParam.
	 */
	@Override
	protected void parseTagData() {

	}

	/**
	 * Reads the section's parameter block tag by tag until getRawDataSize reports nothing left,
	 * storing each value on the SectionData held as component data.
	 */
	@Override
	protected void parseTagParam() throws InvalidDataException {

		// The component data must already be a SectionData, or this cast throws
		// ClassCastException.
		SectionData sectionData = (SectionData) getCompData();
		// The tag size read here becomes the remaining-data count that ends the while loop below.
		setRawDataSize(parseTagSize());
		// helpScreen stays null until a 945 tag, so 953, 958, 959 and 960, and image tags under
		// type 838, each need an earlier 945.
		HelpScreenData helpScreen = null;
		// tool stays null until tag 750, 840, 841, 843 or 844; tags 751, 752 and 753 dereference
		// it, so one of those must come first.
		ButtonAttributes tool = null;
		// imageType records the last image-type tag (755, 836, 838, 843, 844, 845, 846 or 890) and
		// decides which button the image tags 829 to 832 apply to; while it is 0 those tags are
		// skipped.
		int imageType = 0;
		while (getRawDataSize() > 0) {
			int tag = parseTag();
		
			// Tags 925 to 944 and 949 to 952 are handled before either switch and recorded against
			// the section's help suppression data.
			if (isToolHelpOverride(tag)) {
				parseToolHelpOverride(tag, sectionData.getHelpSuppress());
				continue;
			}

			if (isReviewParameter(tag)) {
				// The review parameter object is created lazily on the first review tag; image
				// tags under type 890 read it and so need one to exist.
				if (sectionData.getReviewParam() == null) {
					sectionData.setReviewParam(new ReviewParameter());
				}
				parseReviewParameter(tag, sectionData.getReviewParam());
				continue;
			}
			// image tags belong to the button selected by the last image-type tag
			if (tag >= 829 && tag <= 832)
				switch (imageType) {
				case 836:
					// With no section direction, button stays null and null is passed to
					// parseButtonImages.
					ButtonAttributes button = null;
					if (sectionData.hasDirection()) {
						button = sectionData.getDirection().getDismissButton();
					}
					parseButtonImages(tag, button);
					break;
				case 838:
					parseButtonImages(tag, helpScreen.getButton());
					break;
				case 843:
					parseButtonImages(tag, tool);
					break;
				case 844:
					parseButtonImages(tag, tool);
					break;
				case 755:
					parseButtonImages(tag, tool);
					break;
				case 890:
					parseButtonImages(tag, sectionData.getReviewParam().getProcessButton());
					break;
				case 845:
					if (sectionData.getPlaybackDirection() != null) {
						parseButtonImages(tag, sectionData.getPlaybackDirection().getDismissButton());
					} else {
						// With no playback direction the value is still read as a string so the
						// cursor moves past it.
						parseStrDataSection();
					}

					break;
				case 846:
					if (sectionData.getRecordDirection() != null) {
						parseButtonImages(tag, sectionData.getRecordDirection().getDismissButton());
					} else {
						// With no record direction the value is read and dropped, as for 845
						// above.
						parseStrDataSection();
					}
					break;
				default:
					// Reached when imageType is still 0 or holds a value not listed above.
					skipUnknowSection();
					break;
				}
			else
				switch (tag) {

				case 392:
					// Tag 392 picks the item selection algorithm; see parseTagItmSelAlgOvride for
					// how it interacts with section type 1.
					parseTagItmSelAlgOvride(sectionData);
					break;
				case 393:
					IntTagData intData = parseIntDataSection();
					sectionData.getTimerParam().setMinTime(intData.getData());
					break;
				case 394:
					intData = parseIntDataSection();
					// The flag is inverted: a value of 0 disables exit at the minimum time, any
					// other value leaves it enabled.
					sectionData.setDisableSectionExitMinTime(intData.getData() == 0);
					break;

				case 750:
					// Selects an already enabled tool by index as the target of 751 to 753; an
					// index with no tool throws CandidateProcessException, so the enabling tags
					// such as 800 to 820 must come first.
					tool = parseTagTsptoolsBtnIndex(sectionData);
					break;
				case 751:
					tool.setText(parseStrDataSection().getData());
					break;
				case 752:
					tool.setKeyboardCompId(parseStrDataSection().getData());
					break;
				case 753:
					tool.setIconID(parseStrDataSection().getData());
					// Registration happens after the icon is set, so text and keyboard id tags
					// must come before 753 to be included. It is skipped when the package has no
					// button text cache.
					if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
						CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(tool);
					}
					break;
				case 755:
					// The value is read and dropped; only the image type change matters, sending
					// later image tags to the current tool.
					parseIntDataSection();
					imageType = 755;
					break;

				case 838:
					// The value is read and dropped; later image tags go to the current help
					// screen's button.
					parseIntDataSection();
					imageType = 838;
					break;
				case 945:
					// The integer value is looked up as a toolbar button id, and the new help
					// screen becomes current for the following help-screen tags.
					helpScreen = new HelpScreenData(
							new ButtonAttributes(ToolbarButton.findByID(parseIntDataSection().getData())));
					sectionData.addHelpScreen(helpScreen);
					break;
				case 953:
					helpScreen.getButton().setIconID(parseStrDataSection().getData());
					// Unlike 753, there is no null check here, so a 953 tag requires the package's
					// button text cache to exist.
					CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(helpScreen.getButton());
					break;
				case 958:
					helpScreen.setSuppressed(parseIntDataSection().getData() == 1);
					break;
				case 959:
					if (parseIntDataSection().getData() == 1) {
						// Only a value of 1 changes the priority; any other value leaves the help
						// screen's priority as it was.
						helpScreen.setDisplayPriority(0);
					}
					break;
				case 960:
					helpScreen.setOrder(parseIntDataSection().getData());
					break;

				case 427:
					sectionData.addHelpOverride(parseHelp());
					break;
				case 900:
					sectionData.addHelpOverride(parseHelpOverride());
					break;
				case 312:
					sectionData.addMessageOverride(parseMessageOverride());
					break;
				case 700:
					sectionData.addMessageOverride(parseExtMessageOverride());
					break;

				case 313:
					sectionData.setTitle(parseStrDataSection().getData());
					break;
				case 21:
					sectionData.setRccParseRef(parseStrDataSection().getData());
					break;
				case 317:
					sectionData.setScore(parseIntDataSection().getData() != 0);
					break;
				case 319:
					sectionData.setResponseRequired(parseIntDataSection().getData() != 0);
					break;
				case 320:
					sectionData.setExplicitPrompting(parseIntDataSection().getData() != 0);
					break;
				// The value is consumed to advance the cursor and not stored.
				case 322:
					parseIntDataSection();
					break;

				case 328:
					sectionData.setType(parseIntDataSection().getData());
					// A type of 1 forces the CAT algorithm; parseTagItmSelAlgOvride repeats this
					// check, so CAT wins whether 328 comes before or after 392.
					if (sectionData.getType() == 1) {
						sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT");
					}
					break;
				case 330:
				// Tags 330 and 382 write the same field, so whichever comes later sets the
				// operational component id.
				case 382:
					sectionData.setOperationalCompId(parseStrDataSection().getData());
					break;
				case 387:
					sectionData.setMaxFollowon(parseIntDataSection().getData());
					break;
				case 388:
					sectionData.setBaseCMT(parseIntDataSection().getData() != 0);
					break;
				case 386:
					sectionData.setNumTestlets(parseIntDataSection().getData());
					break;
				case 385:
					sectionData.setLastCMT(parseIntDataSection().getData() != 0);
					break;

				// Tags 383 and 384 read no value here.
				case 383:
					break;
				case 384:
					break;
				case 332:
					sectionData.getEssaySectionData().setLibName(parseStrDataSection().getData());
					break;
				case 333:
					sectionData.getEssaySectionData().setPoolID(parseStrDataSection().getData());
					break;
				case 343:
					sectionData.getEssaySectionData().setSelectionID(parseStrDataSection().getData());
					break;
				case 341:
					sectionData.getEssaySectionData().setRecordAll(parseIntDataSection().getData() != 0);
					break;
				case 346:
					sectionData.getEssaySectionData().setTutName(parseStrDataSection().getData());
					break;
				case 357:
					sectionData.getEssaySectionData().setTutExit(parseIntDataSection().getData() != 0);
					break;
				case 347:
					sectionData.getEssaySectionData().setAdmTypeOverride(parseIntDataSection().getData() != 0);
					break;
				case 576:
					sectionData.setEssEntryMode(parseIntDataSection().getData());
					break;
				case 450:
					sectionData.setEssItems(parseIntDataSection().getData() != 0);
					break;

				case 348:
					sectionData.setRationaleReview(parseIntDataSection().getData());
					break;
				// Java matches a switch's default only after every case label, so cases listed
				// below this one still apply.
				default:
					Log.info("Skipping unsupported TSP tag: {}", tag);
					skipUnknowSection();
					break;

				case 818:
					// The value is consumed and ignored.
					parseIntDataSection();
					break;
				case 353:
					// Embedded breaks are parsed by a separate parser over the sub-unit data,
					// using this section's component id and ESB_COMPID.
					ParseBreakEmbedded pbe = new ParseBreakEmbedded(getPkgId(), getSubUnitData(),
							getCompData().getCompId(), ESB_COMPID);
					ArrayList<BreakEmbeddedData> bedList = pbe.parseData();
					sectionData.setBedList(bedList);
					// A null list is stored as is and counted as zero breaks.
					if (bedList != null)
						sectionData.setNumBreaks(bedList.size());
					else
						sectionData.setNumBreaks(0);
					break;
				case 331:
					sectionData.setAdaptiveAlgName(parseStrDataSection().getData());
					break;

				case 350:
					// The flag is inverted: a value of 0 shows the time at start.
					sectionData.getTimerParam().setTimeInitShow(parseIntDataSection().getData() == 0);
					break;
				case 840:
					parseIntDataSection();
					// Adds a TIME_SHOW tool, makes it current and sets imageType to 755 so
					// following image tags apply to it; 841 does the same for TIME_HIDE.
					tool = new ButtonAttributes(ToolbarButton.TIME_SHOW);
					sectionData.addTool(tool);
					imageType = 755;
					break;
				case 841:
					parseIntDataSection();
					tool = new ButtonAttributes(ToolbarButton.TIME_HIDE);
					sectionData.addTool(tool);
					imageType = 755;
					break;

				case 326:
					sectionData.getTimerParam().setLastThresholdTime(parseIntDataSection().getData());
					break;
				case 325:
					sectionData.getTimerParam().setThresholdTurnOnFrequency(parseIntDataSection().getData());
					break;
				case 318:
					// Inverted: a value of 0 allows disabling after the threshold.
					sectionData.getTimerParam().setAllowDisableAfterThreshold(parseIntDataSection().getData() == 0);
					break;
				case 323:
					sectionData.getTimerParam().setTimeLimit(parseIntDataSection().getData());
					break;

				case 340:
					// Only a value of 1 turns this off; 0 or 2 both yield true.
					sectionData.getTimerParam().setStartTimeBeforeDirection(parseIntDataSection().getData() != 1);
					break;
				case 351:
					sectionData.getTimerParam().setDeferTimeout(parseIntDataSection().getData() != 0);
					break;
				case 577:
					sectionData.getTimerParam().setTimeoutSaveResponse(parseIntDataSection().getData() != 0);
					break;

				case 338:
					// Each direction kind gets its own fixed type code: the section direction
					// "13", playback "16" and record "17".
					DirectionData direction = new DirectionData(parseStrDataSection().getData(), "13");
					sectionData.setDirection(direction);
					break;
				case 827:
					IntTagData intTagData = parseIntDataSection();
					// Direction settings are dropped when no 338 tag has created a direction yet,
					// so 338 must precede 827, 828, 850, 860, 868 and 836.
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setAutoDismiss(intTagData.getData() == 1);
					}
					break;
				case 828:
					IntTagData data = parseIntDataSection();
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setEarlyExit(data.getData() == 1);
					}
					break;
				case 819:
					sectionData.setRecordDirBeforeSectionDir(parseIntDataSection().getData() == 1);
					break;
				case 821:
					DirectionData childCd = new DirectionData(parseStrDataSection().getData(), "16");
					sectionData.setPlaybackDirection(childCd);
					break;
				case 826:
					sectionData.setPlaybackDirBeforeSectionDir(parseIntDataSection().getData() == 1);
					break;
				case 822:
					DirectionData recordDir = new DirectionData(parseStrDataSection().getData(), "17");
					sectionData.setRecordDirection(recordDir);
					break;

				case 863:
					intData = parseIntDataSection();
					if (sectionData.getRecordDirection() != null) {
						sectionData.getRecordDirection().setAutoDismiss(intData.getData() == 1);
					}
					break;
				case 861:
					intData = parseIntDataSection();
					if (sectionData.getPlaybackDirection() != null) {
						sectionData.getPlaybackDirection().setAutoDismiss(intData.getData() == 1);
					}
					break;
				case 862:
					intData = parseIntDataSection();
					if (sectionData.getPlaybackDirection() != null) {
						sectionData.getPlaybackDirection().setEarlyExit(intData.getData() == 1);
					}
					break;
				case 864:
					intData = parseIntDataSection();
					if (sectionData.getRecordDirection() != null) {
						sectionData.getRecordDirection().setEarlyExit(intData.getData() == 1);
					}
					break;

				case 867:
					intData = parseIntDataSection();
					if (sectionData.getPlaybackDirection() != null) {
						sectionData.getPlaybackDirection().setShowDismissButton(intData.getData() == 1);
					}
					break;
				case 850:
					// The value is read with the long reader but returned as an IntTagData.
					IntTagData longTagData = parseLongDataSection();
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setFloatTime(longTagData.getData());
					}
					break;
				case 866:
					intData = parseIntDataSection();
					if (sectionData.getRecordDirection() != null) {
						sectionData.getRecordDirection().setShowDismissButton(intData.getData() == 1);
					}
					break;
				case 868:
					intData = parseIntDataSection();
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setShowDismissButton(intData.getData() == 1);
					}
					break;
				case 860:
					longTagData = parseLongDataSection();
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setTimeLimit(longTagData.getData());
					}
					break;

				case 836:
					parseIntDataSection();
					imageType = 836;
					// A new dismiss button replaces any earlier one on the direction; with no
					// direction it is not attached, and image tags under 836 then pass null.
					ButtonAttributes button = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
					if (sectionData.hasDirection()) {
						sectionData.getDirection().setDismissButton(button);
					}
					break;
				case 845:
					parseIntDataSection();
					imageType = 845;
					if (sectionData.getPlaybackDirection() != null) {
						ButtonAttributes dismissButton = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
						sectionData.getPlaybackDirection().setDismissButton(dismissButton);
					}
					break;
				case 846:
					parseIntDataSection();
					imageType = 846;
					if (sectionData.getRecordDirection() != null) {
						ButtonAttributes dismissButton = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
						sectionData.getRecordDirection().setDismissButton(dismissButton);
					}
					break;

				case 890:
					parseIntDataSection();
					imageType = 890;
					break;

				case 355:
					sectionData.setNonOpRef(parseStrDataSection().getData());
					break;
				case 367:
					sectionData.setNonOpRandom(parseIntDataSection().getData()!=0);
					break;
				case 356:
					sectionData.setNonOpBlob(parseStrDataSection().getData());
					break;
				case 359:
					// The value is read and ignored; tag 359 sets the flag to true, while 358 sets
					// it from its value, and the later tag wins.
					parseIntDataSection();
					sectionData.setNonOpSet(true);
					break;
				case 358:
					sectionData.setNonOpSet(parseIntDataSection().getData()!=0);
					break;

				case 360:
					sectionData.getNonOperationDisData().setDeliveryStartPos(parseIntDataSection().getData());
					break;
				case 361:
					sectionData.getNonOperationDisData().setStartPosRangeMin(parseIntDataSection().getData());
					break;
				case 362:
					sectionData.getNonOperationDisData().setStartPosRangeMax(parseIntDataSection().getData());
					break;
				case 363:
					sectionData.getNonOperationDisData().setFrequency(parseIntDataSection().getData());
					break;
				case 364:
					sectionData.getNonOperationDisData().setFreqRangeMin(parseIntDataSection().getData());
					break;
				case 365:
					sectionData.getNonOperationDisData().setFreqRangeMax(parseIntDataSection().getData());
					break;
				case 366:
					sectionData.getNonOperationDisData().setDeliveryNonOpNum(parseIntDataSection().getData());
					break;

				case 368:
					// pos records which tag gave the value: 0 for 368, 1 for 369 and 2 for 370;
					// 371 sets the maximum without changing pos.
					sectionData.getNonOperationSetData().setItemPos(parseIntDataSection().getData());
					sectionData.getNonOperationSetData().setPos(0);
					break;
				case 369:
					sectionData.getNonOperationSetData().setItemPos(parseIntDataSection().getData());
					sectionData.getNonOperationSetData().setPos(1);
					break;
				case 370:
					sectionData.getNonOperationSetData().setRangeMin(parseIntDataSection().getData());
					sectionData.getNonOperationSetData().setPos(2);
					break;
				case 371:
					sectionData.getNonOperationSetData().setRangeMax(parseIntDataSection().getData());
					break;

				case 455:
					sectionData.setLargeData(parseIntDataSection().getData() != 0);
					break;
				case 379:
					sectionData.setCalcTypeBitMask(parseIntDataSection().getData());
					break;
				case 381:
					sectionData.setScrambleOperational(parseIntDataSection().getData() != 0);
					break;
				case 421:
					// Tags 421, 422 and 420 test for exactly 1, so a value of 2 gives false here
					// but true for flags that test for non-zero, such as 381.
					sectionData.setScrambleNonOperational(parseIntDataSection().getData()==1);
					break;
				case 422:
					sectionData.setDeliveryNonOperationIBK(parseIntDataSection().getData()==1);
					break;
				case 420:
					sectionData.setScrambleOperationalITB(parseIntDataSection().getData() == 1);
					break;

				case 456:
					sectionData.setShowTOC(parseIntDataSection().getData() != 0);
					break;
				case 327:
					sectionData.setPrimaryControls(parseIntDataSection().getData());
					break;
				case 575:
					sectionData.setVolIcon(parseIntDataSection().getData() != 0);
					break;
				case 843:
					parseIntDataSection();
					// Adds a view-text tool, marks view text as specified and makes the tool
					// current; 844 does the same for the view-question tool.
					tool = new ButtonAttributes(ToolbarButton.TOOL_VIEW_TEXT);
					sectionData.setViewTextSpecified(true);
					sectionData.addTool(tool);
					imageType = 843;
					break;
				case 844:
					parseIntDataSection();
					tool = new ButtonAttributes(ToolbarButton.TOOL_VIEW_QUESTION);
					sectionData.setViewTextSpecified(true);
					sectionData.addTool(tool);
					imageType = 844;
					break;
				case 970:
					if (parseIntDataSection().getData() == 1) {
						// Only a value of 1 enables the tool; this overload takes the toolbar
						// button directly.
						sectionData.addTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
					}
					break;
				case 971:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
					}
					break;

				case 800:
					// Tags 800 to 820 each enable one toolbar button only when the value is 1;
					// these enabled tools are what tag 750 looks up by index.
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_QUIT);
					}
					break;
				case 801:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_EXIT);
					}
					break;
				case 802:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_TIMER);
					}
					break;
				case 803:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_REVIEW);
					}
					break;
				case 804:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_MARK);
					}
					break;
				case 805:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_ERASE);
					}
					break;
				case 806:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_CALCULATOR);
					}
					break;
				case 807:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_NEXT);
					}
					break;
				case 808:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_PREVIOUS);
					}
					break;
				case 809:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_CONFIRM);
					}
					break;
				case 810:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_HELP);
					}
					break;
				case 811:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_SAVE);
					}
					break;
				case 812:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_VOLUME);
					}
					break;
				case 813:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_CALCULATOR);
					}
					break;
				case 814:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TIME_SHOW);
					}
					break;
				case 815:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TIME_HIDE);
					}
					break;
				case 816:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_REFERENCE);
					}
					break;
				case 817:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_DISPLAY_RATIONAL);
					}
					break;
				case 820:
					if (parseIntDataSection().getData() == 1) {
						sectionData.addTool(ToolbarButton.TOOL_CHECK);
					}
					break;

				case 458:
					sectionData.setSendLastItemScoreLOFT(parseIntDataSection().getData()==1);
					break;

				case 352:
					sectionData.setItemDisp(parseIntDataSection().getData());
					break;

				case 603:
				case 634:
					// The string value is read to advance the cursor and dropped.
					parseStrDataSection();
					break;

				}
		}

		// Runs after the loop so that help overrides from every 427 and 900 tag are present.
		parseFinalize(sectionData);
	}

	/**
	 * True for tags 925 to 944 and 949 to 952, both ends included; for example 950 matches and 945
	 * does not.
	 */
	private boolean isToolHelpOverride(int tag) {
		return (tag >= 925 && tag <= 944)
				|| (tag >= 949 && tag <= 952);
	}

	/**
	 * Sets each help override's tool by treating its help id as a package position in
	 * ToolbarButton; a null section or one without help overrides is left unchanged.
	 */
	private void parseFinalize(SectionData sectionData) {
		if (sectionData != null && sectionData.hasHelpOverride()) {
			for (HelpLookupData data : sectionData.getHelpOverride()) {
				data.setTool(ToolbarButton.findByPackagePosition(data.getHelpId()));
			}
		}
	}


	/**
	 * Reads an integer index and returns the section's tool at that index, logging and throwing
	 * CandidateProcessException when none is enabled there.
	 */
	private ButtonAttributes parseTagTsptoolsBtnIndex(SectionData sectionData) {

		IntTagData intData = parseIntDataSection();
		ButtonAttributes tool = sectionData.getToolByIndex(intData.getData());
		if (tool == null) {
			Log.info("The tool isn't enabled = {}", intData.getData());
			throw new CandidateProcessException("The tool isn't enabled = " + intData.getData());
		}
		return tool;
	}

	/**
	 * The upper-cased string is compared, so any letter case of "clep pretest spiraling" selects
	 * the spiraling algorithm and any other text selects linear; a section of type 1 then has the
	 * choice replaced by CAT.
	 */
	private void parseTagItmSelAlgOvride(SectionData sectionData) {

		String selAlgDesc = parseStrDataSection().getData().toUpperCase();
		if (selAlgDesc.equals("CLEP PRETEST SPIRALING")) {
			sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionSpiraling");
		} else {
			sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionLinear");
		}
		if (sectionData.getType() == 1) {
			sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT");
		}
	}

}
