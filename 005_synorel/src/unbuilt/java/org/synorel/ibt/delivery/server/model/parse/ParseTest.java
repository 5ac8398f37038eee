/*
 * Parses one test record from a tagged byte buffer into the TestData held by the base parser, in
 * the same three steps as the session parser: isValidData checks the leading tag, parseTagData
 * builds the child component list, and parseTagParam reads settings, direction details, help
 * screens, overrides and button images. Parameter tags are handled one at a time while data
 * remains, and helpScreen and currentContext carry state from one tag to the next. Help overrides
 * are bound to toolbar tools at the end, but no default help screens are added.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseTest extends ParseNodeBase {

	private static final Logger logger = LoggerFactory.getLogger(ParseTest.class);

	private static final long serialVersionUID = -9179920454613286966L;

	/** Constructor with package ID **/
	public ParseTest(String packageID, byte[] rawData) {
		super(packageID);
		setRawData(rawData);
	}

	/** Check test data **/
	@Override
	protected void isValidData() throws InvalidDataException {
		// Tags 4 and 7 are both accepted; any other tag throws after the position has already
		// moved two past the tag.
		int tag = parseTag();
		setCurrentPosition(getCurrentPosition() + 2);
		if ((tag != 4) && (tag != 7)) {
			throw new InvalidDataException("Invalid Test Tag - " + tag);
		}
	}

	/** Parse TST tag data **/
	@Override
	protected void parseTagData() throws InvalidDataException {

		CompDataBase compData = null;
		int tutIndex = 1;
		int breakIndex = 1;
		ArrayList compDataList = new ArrayList<>();

		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// start parsing TST tag data
		while (getRawDataSize() > 0) {
			int tag = parseTag();
			switch (tag) {
			case 211:
				ParseGis parseGis = null;
				compData = new GisData();
				parseGis = new ParseGis(getPkgId(), getSubUnitData());
				parseGis.parseData((GisData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 210:
			// Tags 210 and 217 go through the same component unit parser, and a null result is
			// dropped.
			case 217:
				compData = parseCompUnit(this);
				if (compData != null) {
					compDataList.add(compData);
				}
				break;
			case 212:
				ParseTutorial parseTutorial = null;
				compData = new TutorialData();
				// Tutorial ids are "TST00" plus a running count that starts at 1, so the first is
				// "TST001" and the second "TST002".
				parseTutorial = new ParseTutorial(getPkgId(), getSubUnitData(), "TST00" + tutIndex++);
				parseTutorial.parseData((TutorialData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			case 213:
				ParseBreak parseBreak = null;
				compData = new BreakUnitData(false, 900);

				// Break ids join the accession name derived from this test's component id,
				// "000TST00" and a count; if the accession name were "A", the first break would
				// get "A000TST001" and the second "A000TST002".
				String accession = ServerUtility.getAccessionName(getCompData().getCompId());
				parseBreak = new ParseBreak(getPkgId(), getSubUnitData(), accession + "000TST00" + breakIndex++);
				parseBreak.parseData((BreakUnitData) compData);
				compData.setParentCompId(getCompData().getCompId());
				compDataList.add(compData);
				break;
			default:
				logger.info("Skipping Unsupported Test Tag: {}", tag);
				skipUnknowSection();
			}
		}

		// save components
		getCompData().setCompList(compDataList);
	}

	/** Parse tag parameters **/
	@Override
	protected void parseTagParam() {
		TestData testData = (TestData) getCompData();
		HelpScreenData helpScreen = null;
		// Starts at 0, so image tags that arrive before any 838, 836 or 890 tag fall to default
		// and are skipped.
		int currentContext = 0;
		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// start parsing TST param data
		while (getRawDataSize() > 0) {
			int tag = parseTag();
			// These are the same inclusive tool help ranges as in the session parser, and they are
			// checked before review tags and image tags.
			if ((tag >= 925 && tag <= 944) || (tag >= 949 && tag <= 952)) {
				parseToolHelpOverride(tag, testData.getHelpSuppress());
			} else if (isReviewParameter(tag)) {
				if (testData.getReviewParam() == null) {
					testData.setReviewParam(new ReviewParameter());
				}
				parseReviewParameter(tag, testData.getReviewParam());
			} else if ((tag >= 829) && (tag <= 832)) {
				// Button image data
				switch (currentContext) {
				case 838:
					parseButtonImages(tag, helpScreen.getButton());
					break;
				case 836:
					// When no direction exists, parseButtonImages is still called, with a null
					// button, rather than the section being skipped.
					if (null != testData.getDirection()) {
						parseButtonImages(tag, testData.getDirection().getDismissButton());
					} else {
						parseButtonImages(tag, null);
					}
					break;
				case 890:
					parseButtonImages(tag, testData.getReviewParam().getProcessButton());
					break;
				default:
					skipUnknowSection();
					break;
				}
			} else {
				switch (tag) {
				case 700: // Message Override
					testData.addMessageOverride(parseExtMessageOverride());
					break;
				case 312: // Message Override
					testData.addMessageOverride(parseMessageOverride());
					break;
				case 317:
					testData.setScoreTest(parseIntDataSection().getData() == 1);
					break;
				case 321:
					testData.setNumSection(parseIntDataSection().getData());
					break;
				case 338:
					// Direction ID
					testData.setDirection(new DirectionData(parseStrDataSection().getData(), "12"));
					break;
				case 342:
					// Test Logic Name
					testData.setTstLogicName(parseStrDataSection().getData());
					break;
				case 378:
					testData.setAttribute(new String[] { parseStrDataSection().getData() });
					break;
				case 427:
					testData.addHelpOverride(parseHelp());
					break;
				case 428:
					testData.setContainEssay(parseIntDataSection().getData() == 1);
					break;
				case 602:
					testData.setBaseFormTemplate(parseStrDataSection().getData());
					break;
				case 633: // Base Form Code
					testData.setBaseFormCode(parseStrDataSection().getData());
					break;
				case 827:
					// The value is read before the direction check so the next tag stays aligned
					// even when no 338 tag set a direction; without a direction the value is
					// dropped.
					IntTagData data827 = parseIntDataSection();
					if (testData.hasDirection()) {
						testData.getDirection().setAutoDismiss(data827.getData() == 1);
					}
					break;
				case 828:
					IntTagData data828 = parseIntDataSection();
					if (testData.hasDirection()) {
						testData.getDirection().setEarlyExit(data828.getData() == 1);
					}
					break;
				case 850:
					IntTagData data850 = parseLongDataSection();
					if (testData.hasDirection()) {
						testData.getDirection().setFloatTime(data850.getData());
					}
					break;
				case 860:
					IntTagData data860 = parseLongDataSection();
					if (testData.hasDirection()) {
						testData.getDirection().setTimeLimit(data860.getData());
					}
					break;
				case 836:
					parseIntDataSection();
					// A new dismiss button is made on every 836 tag and attached only if a
					// direction exists, but the context switches to 836 either way, so later image
					// tags take the null-button path when there is no direction.
					ButtonAttributes attributes836 = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
					if (testData.hasDirection()) {
						testData.getDirection().setDismissButton(attributes836);
					}
					currentContext = 836;
					break;
				case 868:
					IntTagData data868 = parseIntDataSection();
					if (testData.hasDirection()) {
						testData.getDirection().setShowDismissButton(data868.getData() == 1);
					}
					break;
				case 890:
					parseIntDataSection();
					currentContext = 890;
					break;
				case 900:
					testData.addHelpOverride(parseHelpOverride());
					break;
				case 945:
					// Opens a new current help screen and adds it at once; the 953, 958, 959 and
					// 960 tags and the 838-context image tags that follow act on this latest
					// screen.
					helpScreen = new HelpScreenData(
							new ButtonAttributes(ToolbarButton.findByID(parseIntDataSection().getData())));
					testData.addHelpScreen(helpScreen);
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
						// Only a value of 1 sets display priority 0; other values change nothing.
						helpScreen.setDisplayPriority(0);
					}
					break;
				case 960:
					helpScreen.setOrder(parseIntDataSection().getData());
					break;
				case 838:
					parseIntDataSection();
					currentContext = 838;
					break;
				case 818:
					parseIntDataSection(); // value ignored
					break;
				default:
					// Unmatched tags go to skipUnsupportedTag instead of being skipped here, since
					// some of them must be read as int sections.
					skipUnsupportedTag(tag);
				}
			}
		}
		applyHelpLookups(testData);
	}

	/**
	 * The ten listed tags are read as int sections and their values thrown away with a debug log;
	 * any other tag is skipped as an unknown section.
	 */
	private void skipUnsupportedTag(int tag) {
		if (tag == 819 || tag == 826 || tag == 845 || tag == 861 || tag == 862 || tag == 846 || tag == 863 || tag == 864
				|| tag == 866 || tag == 867) {
			parseIntDataSection();
			logger.debug("The TST tag {} has a default value in TSP, skipping.", tag);
		} else {
			logger.debug("Skipping unsupported TST tag: {}", tag);
			skipUnknowSection();
		}
	}

	/**
	 * Apply help tool look ups.
	 *
	 * @param testData
	 *            test related data
	 */
	private void applyHelpLookups(TestData testData) {
		// Sets each help override's tool by looking up its help id as a package position; a null
		// test, or one with no overrides, is left as it is.
		if (testData != null && testData.hasHelpOverride()) {
			for (HelpLookupData overrideEntity : testData.getHelpOverride()) {
				overrideEntity.setTool(ToolbarButton.findByPackagePosition(overrideEntity.getHelpId()));
			}
		}
	}
}
