/*
 * Parses a test node from a tag-encoded byte buffer into the TestData held as this node's
 * component data. isValidData checks the opening tag. parseTagData builds the list of child
 * components from nested unit, GIS, tutorial and break sections. parseTagParam fills in test-level
 * settings, direction, review, help screen and button data. Each loop reads tags until
 * getRawDataSize is no longer positive, so every branch has to consume its section. Some parameter
 * tags depend on earlier ones: direction settings need a prior 338 tag, help screen settings a
 * prior 945 tag, and button images a prior button tag.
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

/**
 * This class is to handle Test tags.
 * 
 */
public class ParseTest extends ParseNodeBase {

	/******************************************************************************
	 * Member Variables of class
	 *******************************************************************************/

	private static final Logger Log = LoggerFactory.getLogger(ParseTest.class);

	private static final long serialVersionUID = -9179920454613286966L;

	/******************************************************************************
	 * Member Functions of class
	 *******************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 *            String
	 * @param data
	 *            byte[]
	 */
	public ParseTest(String pkgId, byte[] data) {
		super(pkgId);
		setRawData(data);
	}

	/**
	 * Check Test has valid data.
	 * 
	 */
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		// Moves the read position past the two bytes that follow the tag. This happens before the
		// check, so the position moves even when the tag is rejected.
		setCurrentPosition(this.getCurrentPosition() + 2);
		if (tag != 4 && tag != 7) {
			throw new InvalidDataException("Invalid Test Tag - " + tag);
		}
	}

	/**
	 * Parse each tag within the test.
	 * 
	 * @throws InvalidDataException
	 */
	@Override
	protected void parseTagData() throws InvalidDataException {
		int tagInt = 0;
		// The tutorial and break counters are separate and both start at 1 on each call. The first
		// tutorial and the first break in a test are therefore both numbered 1.
		int tutorialCount = 1;
		int breakCount = 1;
		ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
		setRawDataSize(parseTagSize());

		while (getRawDataSize() > 0) {
			tagInt = parseTag();

			switch (tagInt) {
			case 210:
			case 217:
				// Tags 210 and 217 both go to the shared unit parser, and a null result is dropped
				// instead of added to the list.
				CompDataBase compGroupDataUnit = parseCompUnit(this);
				if (compGroupDataUnit != null) {
					compList.add(compGroupDataUnit);
				}
				break;

			case 211:
				CompDataBase compDataUnitGIS = new GisData();
				// The child parser works on the sub-unit bytes only. The child is linked back to
				// this test through its parent id.
				ParseGis gisObj = new ParseGis(getPkgId(), getSubUnitData());
				gisObj.parseData((GisData) compDataUnitGIS);
				compDataUnitGIS.setParentCompId(getCompData()
						.getCompId());
				compList.add(compDataUnitGIS);
				break;

			case 212:
				CompDataBase compDataUnitTut = new TutorialData();
				// Builds the part id as "TST00" plus the counter, for example "TST001" for the
				// first tutorial and "TST0010" for the tenth. ParseTutorial puts its own prefix in
				// front of this.
				StringBuilder tutCompId = new StringBuilder("TST00");
				tutCompId.append(tutorialCount++);
				ParseTutorial tutObj = new ParseTutorial(getPkgId(),
						getSubUnitData(), tutCompId.toString());
				tutObj.parseData((TutorialData) compDataUnitTut);
				compDataUnitTut.setParentCompId(getCompData()
						.getCompId());
				compList.add(compDataUnitTut);
				break;

			case 213:
				CompDataBase compDataUnitBreak = new BreakUnitData(false, 900);
				String accId = ServerUtility.getAccessionName(getCompData()
						.getCompId());
				// The break id is the accession name taken from this test's comp id, then
				// "000TST00", then the counter. For an accession name A, the second break gets
				// "A000TST002".
				StringBuilder breakCompId = new StringBuilder().append(accId);
				breakCompId.append("000TST00");
				breakCompId.append(breakCount++);
				ParseBreak breakObj = new ParseBreak(getPkgId(),
						getSubUnitData(), breakCompId.toString());
				breakObj.parseData((BreakUnitData) compDataUnitBreak);
				compDataUnitBreak.setParentCompId(getCompData()
						.getCompId());
				compList.add(compDataUnitBreak);
				break;

			default:
				Log.info("Skipping Unsupported Test Tag: {}", tagInt);
				skipUnknowSection();
			}
		}

		// The collected list replaces the test's component list, even when no child section was
		// found and the list is empty.
		getCompData().setCompList(compList);
	}

	/**
	 * Parse all tags within test.
	 */
	@Override
	protected void parseTagParam() {
		// Holds the last button tag seen (836, 838 or 890); image tags 829 to 832 are applied to
		// that button, and are skipped while it is still 0.
		int itemCodeInt = 0;
		int paramTag = 0;
		TestData tstData = (TestData) getCompData();
		setRawDataSize(parseTagSize());
		// Holds the help screen opened by the most recent 945 tag. Tags 838 (images), 953, 960,
		// 958 and 959 all act on this screen.
		HelpScreenData screenData = null;

		while (getRawDataSize() > 0) {
			itemCodeInt = parseTag();

			// toolbar help override tags
			if (itemCodeInt >= 925
					&& itemCodeInt <= 944
					|| itemCodeInt >= 949
					&& itemCodeInt <= 952) {
				// Because && binds tighter than ||, the test covers two ranges, 925 to 944 and 949
				// to 952. It is checked first, so codes in these ranges never reach the review
				// parameter check.
				parseToolHelpOverride(itemCodeInt,
						tstData.getHelpSuppress());
			} else if (isReviewParameter(itemCodeInt)) {
				// review parameters
				if (tstData.getReviewParam() == null) {
					// The review parameter object is created on the first review tag and then
					// reused by later ones, including the 890 button images.
					tstData.setReviewParam(new ReviewParameter());
				}
				parseReviewParameter(itemCodeInt, tstData.getReviewParam());

			} else if (itemCodeInt >= 829
					&& itemCodeInt <= 832) {
				// button image tags, applied to the button last declared
				switch (paramTag) {
				case 836:
					if (tstData.getDirection() != null) {
						parseButtonImages(itemCodeInt, tstData.getDirection()
								.getDismissButton());
					} else {
						// With no direction set, null is passed as the target button.
						parseButtonImages(itemCodeInt, null);
					}
					break;
				case 838:
					parseButtonImages(itemCodeInt, (screenData.getButton()));
					break;
				case 890:
					parseButtonImages(itemCodeInt, tstData.getReviewParam().getProcessButton());
					break;
				// An image tag with no preceding button tag is skipped.
				default:
					skipUnknowSection();
					break;
				}
			} else {
				switch (itemCodeInt) {
				case 312:
					tstData.addMessageOverride(parseMessageOverride());
					break;

				case 700:
					tstData.addMessageOverride(parseExtMessageOverride());
					break;

				case 900:
					tstData.addHelpOverride(parseHelpOverride());
					break;

				case 427:
					tstData.addHelpOverride(parseHelp());
					break;

				case 428:
					// Flag tags treat the value 1 as true and every other value as false.
					tstData.setContainEssay((parseIntDataSection().getData()) == 1);
					break;

				case 317:
					tstData.setScoreTest((parseIntDataSection().getData()) == 1);
					break;

				case 342:
					tstData.setTstLogicName((parseStrDataSection()).getData());
					break;

				case 378:
					// The single string value is wrapped in a one-element array.
					String[] s = { (parseStrDataSection()).getData() };
					tstData.setAttribute(s);
					break;

				case 338:
					DirectionData dataDirection = new DirectionData(
							(parseStrDataSection()).getData(),"12");
					tstData.setDirection(dataDirection);
					break;

				case 321:
					tstData.setNumSection((parseIntDataSection()).getData());
					break;
				case 633:
					tstData.addBaseFormCode((parseStrDataSection()).getData());
					break;
				case 602:
					tstData.setBaseFormTemplate((parseStrDataSection()).getData());
					break;			
				case 868:
					IntTagData tempDirBtn = parseIntDataSection();
					// The value is always read, so the reader moves past the section, but it is
					// applied only when a 338 tag has already set a direction.
					if (tstData.hasDirection()) {
					 tstData.getDirection().setShowDismissButton((tempDirBtn.getData()) == 1);
					}
					break;
				case 836:
					paramTag = 836;
					// The 836 value is consumed but not used. The tag only records the button
					// context and gives an existing direction a new dismiss button.
					parseIntDataSection();
					if (tstData.hasDirection()) {
					 ButtonAttributes directionDismissButton = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
					 tstData.getDirection().setDismissButton(directionDismissButton);
					}
					break;
				case 860:
					IntTagData tagDirTimeLimit = parseLongDataSection();
					if (tstData.hasDirection()) {
					 tstData.getDirection().setTimeLimit((tagDirTimeLimit.getData()));
					}
					break;
				case 827:
					IntTagData tagDirAutoDismiss = parseIntDataSection();
					if (tstData.hasDirection()) {
					 tstData.getDirection().setAutoDismiss((tagDirAutoDismiss.getData()) == 1);
					}
					break;
				case 828:
					IntTagData tagDirEarlyExit = parseIntDataSection();
					if (tstData.hasDirection()) {
					 tstData.getDirection().setEarlyExit((tagDirEarlyExit.getData())
							== 1);
					}
					break;
				case 850:
					IntTagData tempDirFloat = parseLongDataSection();
					if (tstData.hasDirection()) {
					 tstData.getDirection().setFloatTime((tempDirFloat.getData()));
					}
					break;
				case 945:
					IntTagData tagScreenInfo = parseIntDataSection();
					// The int value picks the toolbar button by id, and the new help screen
					// becomes the current screenData for the tags that follow.
					ButtonAttributes button = new ButtonAttributes(ToolbarButton.findByID(tagScreenInfo.getData()));
					screenData = new HelpScreenData(button);
					tstData.addHelpScreen(screenData);
					break;
				case 838:
					paramTag = 838;
					// Only records the context, so the image tags that follow go to the current
					// help screen's button.
					parseIntDataSection();
					break;
				case 890:
					paramTag = 890;
					parseIntDataSection();
					break;
				case 953:
					screenData.getButton().setIconID(parseStrDataSection().getData());
					// The button text cache for this package, if any, is updated after the icon id
					// is set, so it sees the new icon.
					if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
						CacheLoader.getInstance().getButtonTextCache(getPkgId())
						.setButtonText(screenData.getButton());
					}
					break;
				case 960:
					screenData.setOrder((parseIntDataSection()).getData());
					break;
				case 958:
					screenData.setSuppressed((parseIntDataSection().getData()) == 1);
					break;
				case 959:
					if ((parseIntDataSection().getData()) == 1) {
						// A value of 1 sets the display priority to 0, and any other value leaves
						// it unchanged.
						screenData.setDisplayPriority(0);
					}
					break;
				    
				/* tag just need to be parsed and not used */
				case 818:
					parseIntDataSection();
					break;		
				default:
					// Codes not handled here go to skipTag, which either reads a known int value
					// or skips the section.
					skipTag(itemCodeInt);
				}
			}
		}

		// resolve the tools of the help overrides
		constructData(tstData);
	}

	/**
	 * skip tag.
	 * 
	 * @param itemCodeInt
	 *            int.
	 */
	private void skipTag(int itemCodeInt) {
		// The listed codes carry an int value that is read and discarded, so that section is
		// consumed. Any other code is passed over with skipUnknowSection.
		switch (itemCodeInt) {
		/* tag just need to be parsed and not used */
		case 819:
		case 826:
		case 845:
		case 861:
		case 862:
		case 846:
		case 863:
		case 864:
		case 866:
		case 867:
			parseIntDataSection();
			Log.debug("The TST tag {} has a default value in TSP, skipping.",
					itemCodeInt);
			break;
		default:
			Log.debug("Skipping unsupported TST tag: {}", itemCodeInt);
			skipUnknowSection();
		}

	}

	/**
	 * Modify attributes before build actual data
	 * 
	 * @param tstData
	 *            TestData
	 */
	private void constructData(TestData tstData) {
		// Gives each help override the toolbar button found by treating its help id as a package
		// position. Nothing happens when the data is null or has no overrides.
		if (tstData != null && tstData.hasHelpOverride()) {
			HelpLookupData[] help = tstData.getHelpOverride();

			for (HelpLookupData data : help) {
				data.setTool(ToolbarButton.findByPackagePosition(data
						.getHelpId()));
			}
		}
	}
}
