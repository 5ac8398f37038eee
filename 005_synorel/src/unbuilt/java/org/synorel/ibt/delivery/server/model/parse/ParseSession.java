/*
 * Parses one session record from a tagged byte buffer into the SessionData held by the base
 * parser. isValidData checks the leading tag. parseTagData walks the child sections and hands each
 * one to a parser for its type (GIS, tutorial, break, score report or component unit).
 * parseTagParam reads settings, help screens, overrides and button images into the same
 * SessionData. Both loops read a tag, act on it and repeat while the base class reports raw data
 * left, skipping unknown tags so later ones can still be read; at the end, help overrides are
 * bound to tools and default help screens are filled in if none were given.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseSession extends ParseNodeBase {

	private static final Logger logger = LoggerFactory.getLogger(ParseSession.class);

	private static final long serialVersionUID = -7431261492223942088L;

	/** Constructor with package ID **/
	public ParseSession(String packageID, byte[] rawData) {
		super(packageID);
		setRawData(rawData);
	}

	/** Check session data **/
	@Override
	protected void isValidData() throws InvalidDataException {
		// Only tag 3 is accepted; the position is moved forward by two before the check, so it is
		// already advanced when the exception is thrown.
		int tag = parseTag();
		setCurrentPosition(getCurrentPosition() + 2);
		if (tag != 3) {
			throw new InvalidDataException("Invalid Session Tag");
		}
	}

	/** Parse session tag data **/
	@Override
	protected void parseTagData() throws InvalidDataException {

		CompDataBase compData = null;
		// Post-incremented counters build the ids given to tutorial and break parsers: the first
		// tutorial gets "SES001", the second "SES002", and the tenth "SES0010", since the number
		// is appended as is.
		int tutIdx = 1;
		int breakIdx = 1;
		// Holds every child component except MST ones and is stored as the session's component
		// list once all tags are read.
		ArrayList compDataList = new ArrayList<>();

		SessionData session = (SessionData) getCompData();

		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// start parsing session tag data
		while (getRawDataSize() > 0) {
			// Each branch reads or skips its own section before the next tag is read; the default
			// branch skips unsupported tags instead of stopping the loop.
			int tag = parseTag();
			switch (tag) {
			case 211:
				ParseGis parseGis = null;
				compData = new GisData();
				// Each child parser gets the sub-unit data from getSubUnitData and fills the new
				// data object, which is then parented to this session's component id.
				parseGis = new ParseGis(getPkgId(), getSubUnitData());
				parseGis.parseData((GisData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 210:
				// parseCompUnit may return null, in which case nothing is stored; MST components
				// go to the session's MST list rather than the general list.
				compData = parseCompUnit(this);
				if (compData != null) {
					if (compData instanceof MSTData) {
						logger.info("  MST Component = {}", compData.getCompId());
						((SessionData) getCompData()).addMSTComp((MSTData) compData);
					} else {
						compDataList.add(compData);
					}
				}
				break;
			case 212:
				ParseTutorial parseTutorial = null;
				compData = new TutorialData();
				parseTutorial = new ParseTutorial(getPkgId(), getSubUnitData(), "SES00" + tutIdx++);
				parseTutorial.parseData((TutorialData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 213:
				ParseBreak parseBreak = null;
				compData = new BreakUnitData(false, 900);
				// Break numbering is separate from tutorial numbering, so the first break and the
				// first tutorial both get "SES001".
				parseBreak = new ParseBreak(getPkgId(), getSubUnitData(), "SES00" + breakIdx++);
				parseBreak.parseData((BreakUnitData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 216:
				ParseScoreReport parseScore = null;
				compData = new ScoreReportData();
				parseScore = new ParseScoreReport(getPkgId(), getSubUnitData());
				parseScore.parseData((ScoreReportData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 219:
				// A new component is made for this tag so that no earlier component is changed or
				// added again.
				compData = new CompDataBase();
				// The section's contents are skipped, yet a placeholder component with id
				// "Rational Unit" and an empty class name is still added under this session.
				compData.setCompId("Rational Unit");
				compData.setCompClassName("");
				skipUnknowSection(); // ignored
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			default:
				logger.info("Skipping Unsupported Session Tag: {}", tag);
				skipUnknowSection();
			}
		}

		// save components
		session.setCompList(compDataList);
	}

	/** Parse session parameters **/
	@Override
	protected void parseTagParam() {
		// helpScreen and currentContext carry state between tags: a 945 tag opens a help screen
		// that later 953, 958, 959 and 960 tags change, and 838, 890, 967 or 968 chooses where the
		// following 829-832 image tags go.
		SessionData session = (SessionData) getCompData();
		HelpScreenData helpScreen = null;
		int currentContext = 0;

		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// start parsing session param data
		while (getRawDataSize() > 0) {
			int tag = parseTag();

			// Tool help tags and review parameter tags are tested before the image range and the
			// plain switch, so any tag they match never reaches those branches.
			if (isToolHelpTag(tag)) {
				parseToolHelpOverride(tag, session.getHelpSuppress());
			} else if (isReviewParameter(tag)) {
				// The review parameter object is created on the first review tag; the 890 image
				// context reads it through getReviewParam, so it expects a review tag to have come
				// earlier.
				if (session.getReviewParam() == null) {
					session.setReviewParam(new ReviewParameter());
				}
				parseReviewParameter(tag, session.getReviewParam());
			} else if ((tag >= 829) && (tag <= 832)) {
				// Button image data
				switch (currentContext) {
				// Image tags that come before any context tag, or under an unlisted context, fall
				// to default and are skipped; under 838 they go to the button of the help screen
				// opened by the latest 945 tag.
				case 838:
					parseButtonImages(tag, helpScreen.getButton());
					break;
				case 890:
					parseButtonImages(tag, session.getReviewParam().getProcessButton());
					break;
				case 967:
					parseButtonImages(tag, session.getButtonAttributes(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));
					break;
				case 968:
					parseButtonImages(tag, session.getButtonAttributes(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));
					break;
				default:
					skipUnknowSection();
					break;
				}
			} else {
				switch (tag) {
				case 313:
					session.setTitle(parseStrDataSection().getData());
					break;
				case 316:
					// Flags like this are true only when the value is exactly 1; 0, 2 or any other
					// value stores false.
					session.setResearchInd(parseIntDataSection().getData() == 1);
					break;
				case 344:
					session.setUnTimedTest(parseIntDataSection().getData() == 1);
					break;
				case 410:
					session.setSeatTime(parseIntDataSection().getData());
					break;
				case 424: // Begin timer
				case 425: // End timer
					parseStrDataSection();
					logger.info("Session timer is not supported");
					break;
				case 354:
				case 419:
				case 423:
					// value is read and ignored
					parseIntDataSection();
					break;
				case 375:
					session.setSkipAllTutorial(parseIntDataSection().getData() == 1);
					break;
				case 315:
					session.setDemoScript(parseIntDataSection().getData() == 1);
					break;
				case 311:
					session.setUISchema(parseIntDataSection().getData());
					break;
				case 374:
					session.setInputType(parseIntDataSection().getData());
					break;
				case 378:
					session.setAttribute(new String[] { parseStrDataSection().getData() });
					break;
				case 380:
					session.setProgramDll(parseStrDataSection().getData());
					break;
				case 395:
					session.setSectionDispForm(parseIntDataSection().getData());
					break;
				case 426:
					session.setLangCompID(parseStrDataSection().getData());
					break;
				case 427:
					session.addHelpOverride(parseHelp());
					break;
				case 900:
					session.addHelpOverride(parseHelpOverride());
					break;
				case 818:
					parseIntDataSection(); // value ignored
					break;
				case 620:
					// Admin Code
					session.setAdminCode(parseStrDataSection().getData());
					break;
				case 626:
					session.setPkgCodeString(parseStrDataSection().getData());
					break;
				case 625:
					session.setPkgCode(parseLongDataSection().getData());
					break;
				case 628:
					session.setPackageInfo(parseStrDataSection().getData());
					break;
				case 637:
					parseIntDataSection(); // value ignored
					break;
				case 638:
					session.setFormMapping(parseStrDataSection().getData());
					break;
				case 945:
					// The int value is looked up with ToolbarButton.findByID and the new screen is
					// added to the session at once, so the 953-960 tags that follow change the
					// stored object.
					helpScreen = new HelpScreenData(
							new ButtonAttributes(ToolbarButton.findByID(parseIntDataSection().getData())));
					session.addHelpScreen(helpScreen);
					break;
				case 953:
					helpScreen.getButton().setIconID(parseStrDataSection().getData());
					CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(helpScreen.getButton());
					break;
				case 958:
					helpScreen.setSuppressed(parseIntDataSection().getData() == 1);
					break;
				case 959:
					if (parseIntDataSection().getData() == 1) {
						// Only a value of 1 sets display priority 0; any other value leaves the
						// priority as it was.
						helpScreen.setDisplayPriority(0);
					}
					break;
				case 960:
					helpScreen.setOrder(parseIntDataSection().getData());
					break;
				case 700:
					session.addMessageOverride(parseExtMessageOverride());
					break;
				case 312:
					session.addMessageOverride(parseMessageOverride());
					break;
				case 838:
					parseIntDataSection();
					currentContext = 838;
					break;
				case 890:
					parseIntDataSection();
					currentContext = 890;
					break;
				case 966:
					session.setProgramCode(parseIntDataSection().getData());
					break;
				case 967:
					parseIntDataSection();
					currentContext = 967;
					// Each 967 or 968 tag switches the image context and adds a new
					// program-specific button, which the image branch then fetches through
					// getButtonAttributes for the same toolbar button.
					session.addProgramSpecificButton(new ButtonAttributes(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));
					break;
				case 968:
					parseIntDataSection();
					currentContext = 968;
					session.addProgramSpecificButton(new ButtonAttributes(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));
					break;
				case 600:
					parseStrDataSection(); // value ignored
					break;
				case 972:
					session.setAllowQuiteTest(parseIntDataSection().getData() == 1);
					break;
				default:
					logger.info("Skipping Unsupported Session Tag: {}", tag);
					skipUnknowSection();
				}
			}
		}
		// Runs once after the whole parameter block, so defaults are added only when no 945 tag
		// appeared anywhere in it.
		addDefaultHelpScreens(session);
	}

	/**
	 * First sets each help override's tool by looking up its help id as a package position; then,
	 * if the session has no help screens, adds eight default direction screens in the listed
	 * order. A null session is left untouched.
	 */
	private void addDefaultHelpScreens(SessionData session) {
		if (session != null && session.hasHelpOverride()) {
			for (HelpLookupData overrideEntity : session.getHelpOverride()) {
				overrideEntity.setTool(ToolbarButton.findByPackagePosition(overrideEntity.getHelpId()));
			}
		}
		if (session != null && !session.hasHelpScreen()) {
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_QUESTION)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_ITEM_SET)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_SECTION)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_GENERAL)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_HOW_TO_SCROLL)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_TESTING_TOOL)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_HOW_TO_ANSWER)));
			session.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS)));
		}
	}

	private boolean isToolHelpTag(int tag) {
		// Both ranges are inclusive, so 930 and 950 match while 945, which opens a help screen,
		// does not.
		return (tag >= 925 && tag <= 944) || ((tag >= 949) && (tag <= 952));
	}
}
