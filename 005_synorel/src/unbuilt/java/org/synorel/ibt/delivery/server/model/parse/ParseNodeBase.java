/*
 * Decodes a tagged binary component record into component data objects for one package. The raw
 * buffer, read position and remaining size come from ParseBase and are shared by every method
 * here. parseData drives a tag loop that hands each section to subclass hooks. Nested tags such as
 * message overrides, buttons and help overrides are parsed by temporarily narrowing the remaining
 * size to the enclosing tag, then restoring it. parseCompUnit carves a child unit out of a parent
 * parser's buffer, picks a data class from the component type, and links the child to its
 * ancestors' component IDs.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestCompSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the validity check and the handlers for tags 200 and 300. compData is the
 * object the tag handlers fill, so it must be set through parseData or parseCompID before any
 * handler writes to it.
 */
public abstract class ParseNodeBase extends ParseBase {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1334954892487200576L;

	/** The Constant log. */
	private static final Logger log = LoggerFactory.getLogger(ParseNodeBase.class);

	/** The comp data. */
	private NodeCompDataBase compData;

	/**
	 * Instantiates a new parse node base.
	 *
	 * @param pkgID the pkg id
	 */
	protected ParseNodeBase(String pkgID) {
		super(pkgID);
	}

	/**
	 * Sets the component data.
	 *
	 * @param nodeCompDataBase the new component data
	 */
	public void setCompData(final NodeCompDataBase nodeCompDataBase) {
		compData = nodeCompDataBase;
	}

	/**
	 * Gets the component data.
	 *
	 * @return the component data
	 */
	NodeCompDataBase getCompData() {
		return compData;
	}

	/**
	 * Parses the data.
	 *
	 * @param nodeCompDataBase the node comp data base
	 */
	public void parseData(NodeCompDataBase nodeCompDataBase) throws InvalidDataException {
		// The target must be stored before the loop, because the compId handler and the subclass
		// hooks read it through getCompData.
		setCompData(nodeCompDataBase);
		parseTagLoop();
	}

	/**
	 * parse the first tag, component ID.
	 */
	private void parseCompIdTag() {
		// The ID string is trimmed here, whereas parseCompID stores it untrimmed.
		StrTagData strTagData = parseStrDataSection();
		getCompData().setCompId(strTagData.getData().trim());
	}

	/**
	 * parse the raw data to the component data object.
	 */
	private void parseTagLoop() throws InvalidDataException {

		// Validation runs once before any tag is read; if it throws, the buffer is not read and
		// compData stays set but unfilled.
		isValidData();

		while (true) {
			// The loop ends only when the position reaches the end of the whole buffer, not when
			// the remaining-size counter reaches zero.
			if (getCurrentPosition() >= getRawData().length) {
				break;
			}

			int tagID = parseTag();
			switch (tagID) {
				case 50:
					parseCompIdTag();
					break;

				case 200:
					parseTagData();
					break;

				case 300:
					parseTagParam();
					break;

				// Other tag IDs get no further parsing here, so the next pass starts wherever
				// parseTag left the position.
				default:
			}
		}
	}

	/**
	 * Gets the sub unit data.
	 *
	 * @return the sub unit data
	 */
	protected byte[] getSubUnitData() {
		// The size read here counts its own 4-byte field. For example, a size of 20 copies the 16
		// bytes that follow and lowers the remaining size by the full 20. A size below 4 makes the
		// array length negative and throws.
		int subUnitSize = parseInt();
		byte[] dest = new byte[subUnitSize - 4];
		System.arraycopy(getRawData(), getCurrentPosition(), dest, 0, subUnitSize - 4);
		// Moves the position past the copied bytes, so the next read in this parser starts after
		// the sub-unit.
		setCurrentPosition(getCurrentPosition() + (subUnitSize - 4));
		setRawDataSize(getRawDataSize() - subUnitSize);
		return dest;
	}

	/**
	 * Parses the component ID and inserts a 2-byte size field after it in the raw data.
	 *
	 * @param nodeCompDataBase the nodeCompDataBase
	 */
	protected void parseCompID(NodeCompDataBase nodeCompDataBase) {
		setCompData(nodeCompDataBase);
		StrTagData strTagData = parseCompID();
		getCompData().setCompId(strTagData.getData());

		// Builds a copy two bytes longer and opens a gap at the current position, which is left
		// just after the component ID.
		byte[] newData = new byte[getRawData().length + 2];
		System.arraycopy(getRawData(), 0, newData, 0, getCurrentPosition());
		// The inserted value is the section size minus the base size plus 4, narrowed to one byte.
		// For example, section size 30 and base size 10 give 24; the second inserted byte is zero.
		newData[getCurrentPosition()] = (byte) (strTagData.getSectionSize() - strTagData.getBaseSize() + 4);
		newData[getCurrentPosition() + 1] = 0x00;
		System.arraycopy(getRawData(), getCurrentPosition(), newData, getCurrentPosition() + 2,
				getRawData().length - getCurrentPosition());
		// The position is not moved, so the next read in this parser starts at the inserted
		// two-byte field.
		setRawData(newData);
	}

	/**
	 * Parses the message override tag.
	 *
	 * @return the message cache data
	 */
	protected MessageCacheData parseMessageOverride() {

		// The tag size is read at the current position and subtracted from the remaining size up
		// front; then the 4-byte size field is skipped.
		int tagSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
		setRawDataSize(getRawDataSize() - tagSize);
		setCurrentPosition(getCurrentPosition() + 4);

		// Only 2 bytes are skipped for this length. The length covers the 2-byte field, a 4-byte
		// message ID and the text, which is why 6 is subtracted. For example, 14 leaves an 8-byte
		// ID string.
		int strSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
		setCurrentPosition(getCurrentPosition() + 2);

		int msgId = parseInt();
		// Decoded with the platform default charset and trimmed before use.
		String msgMapId = new String(getRawData(), getCurrentPosition(), strSize - 6);
		setCurrentPosition(getCurrentPosition() + (strSize - 6));

		return new MessageCacheData(msgMapId.trim(), msgId);
	}

	/**
	 * Parses the ext message override tag.
	 *
	 * @return the message cache data
	 */
	protected MessageCacheData parseExtMessageOverride() {

		MessageCacheData messageCacheData = new MessageCacheData();
		int tagSize = parseTagSize();

		// replace current data size with the size of the present tag
		int currentDataSize = getRawDataSize();
		// Narrowing the remaining size to this tag's body lets the loop below stop at the tag's
		// end. Afterwards it is restored to the outer size minus the body and the 4-byte size
		// field; for example, outer 100 and tag 30 leave 66.
		setRawDataSize(tagSize);

		List<ButtonAttributes> ltbuttonAttr = new ArrayList<>();
		// The loop relies on each section parse lowering the remaining size; it stops at zero or
		// below.
		while (getRawDataSize() > 0) {
			int tagId = parseTag();

			switch (tagId) {

				case 713:
					// The stored message ID is one more than the encoded value, so an encoded 4
					// becomes 5.
					messageCacheData.setMsgId(parseIntDataSection().getData() + 1);
					break;

				case 50:
					messageCacheData.setCompId(parseStrDataSection().getData());
					break;

				case 702:
					messageCacheData.setMsgDeliveryType(parseIntDataSection().getData());
					break;

				case 703:
					messageCacheData.setMsgDestination(parseIntDataSection().getData());
					break;

				case 704:
					messageCacheData.setTitle(parseStrDataSection().getData());
					break;

				case 705:
					messageCacheData.setDisplaySize(parseIntDataSection().getData());
					break;

				case 706:
					messageCacheData.setPosition(parseIntDataSection().getData());
					break;

				case 707:
					// value not used
					parseIntDataSection().getData();
					break;

				case 701:
					messageCacheData.setTimeLimit(parseIntDataSection().getData());
					break;

				case 712:
					ltbuttonAttr.add(parseMessageButton());
					break;

				case 714:
					messageCacheData.setBtnDismissed(parseIntDataSection().getData() == 1);
					break;

				case 716:
					messageCacheData.setTimerDismissed(parseIntDataSection().getData() == 1);
					break;

				case 717:
					messageCacheData.setAutoDismissed(parseIntDataSection().getData() == 1);
					break;

				case 715:
					messageCacheData.setAdminAllowed(parseIntDataSection().getData() == 1);
					break;

				// Unknown tags are logged and skipped so that the rest of the override can still
				// be read.
				default:
					log.info("Invalid Message Override Tag - {}", tagId);
					skipUnknowSection();
					break;
			}
		}

		// The button array is set only when at least one button tag appeared; otherwise the
		// message keeps whatever default its constructor gave it.
		if (ltbuttonAttr.size() > 0) {
			ButtonAttributes[] btnArray = new ButtonAttributes[ltbuttonAttr.size()];
			ltbuttonAttr.toArray(btnArray);
			messageCacheData.setMsgButton(btnArray);
		}

		// restore current tag size
		setRawDataSize(currentDataSize - tagSize - 4);

		return messageCacheData;
	}

	/**
	 * Parses the message button.
	 *
	 * @return the button attributes
	 */
	private ButtonAttributes parseMessageButton() {

		// The button exists only after a 711 tag. Keyboard, icon and text values are remembered so
		// they apply whether they arrive before or after 711.
		ButtonAttributes button = null;
		String keyboardId = null;
		String iconId = null;
		String text = null;

		int tagSize = parseTagSize();

		// replace current data size with the size of the present tag
		int currentDataSize = getRawDataSize();
		setRawDataSize(tagSize);

		while (getRawDataSize() > 0) {
			int tagId = parseTag();

			// Tags 829 to 832 go to the image handler with the current button, which is still null
			// if 711 has not appeared yet.
			if (tagId >= 829 && tagId <= 832) {
				parseButtonImages(tagId, button);
				continue;
			}

			switch (tagId) {
				case 711:
					IntTagData intTagData = parseIntDataSection();
					// Each 711 tag creates a fresh button from the toolbar ID and maps the same
					// value to an instruction. Remembered keyboard, icon and text values are
					// copied onto it.
					button = new ButtonAttributes(ToolbarButton.findByID(intTagData.getData()));
					button.setInstruction(MessageCacheData.mapAction(intTagData.getData()));
					if (keyboardId != null) {
						button.setKeyboardCompId(keyboardId);
					}
					if (iconId != null) {
						button.setIconID(iconId);
					}
					if (text != null) {
						button.setText(text);
					}
					// The package's button text cache, when one exists, is applied after the
					// button is built. The cache is looked up again on each use.
					if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
						CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(button);
					}

					break;

				case 839:
					// value not used
					parseIntDataSection().getData();
					break;

				// A keyboard ID arriving after 711 updates the existing button; one arriving
				// earlier is held for the 711 case.
				case 708:
					keyboardId = parseStrDataSection().getData();
					if (button != null) {
						button.setKeyboardCompId(keyboardId);
					}
					break;

				case 709:
					iconId = parseStrDataSection().getData();
					if (button != null) {
						button.setIconID(iconId);
						// An icon change on an existing button reapplies the cached button text,
						// so text from the cache follows the new icon.
						if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
							CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(button);
						}
					}
					break;

				case 710:
					text = parseStrDataSection().getData();
					if (button != null) {
						button.setText(text);
					}
					break;

				default:
					log.info("Invalid Message Button Tag - {}", tagId);
					skipUnknowSection();
					break;
			}
		}

		// restore current tag size
		setRawDataSize(currentDataSize - tagSize - 4);

		// Returns null when no 711 tag was present. The remaining size was restored to the outer
		// size minus this tag and its 4-byte size field.
		return button;
	}

	/**
	 * Parses the help.
	 *
	 * @return the help look up data
	 */
	protected HelpLookupData parseHelp() {

		// Uses the same layout as parseMessageOverride: a 4-byte tag size, a 2-byte length that
		// counts the 6 bytes of fields, an integer, then the ID text.
		int tagSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
		setRawDataSize(getRawDataSize() - tagSize);
		setCurrentPosition(getCurrentPosition() + 4);

		int strSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
		setCurrentPosition(getCurrentPosition() + 2);

		// The integer comes before the string, and the string length is the 2-byte length minus 6.
		int helpIndex = parseInt();
		String helpId = new String(getRawData(), getCurrentPosition(), strSize - 6);
		setCurrentPosition(getCurrentPosition() + (strSize - 6));

		HelpLookupData helpLookupData = new HelpLookupData();
		helpLookupData.setCompId(helpId.trim());
		helpLookupData.setHelpId(helpIndex);
		// The toolbar tool is looked up from the same integer that was stored as the help ID.
		helpLookupData.setTool(ToolbarButton.findByID(helpLookupData.getHelpId()));

		return helpLookupData;
	}

	/**
	 * Parses the help override tag.
	 *
	 * @return the help look up data
	 */
	protected HelpLookupData parseHelpOverride() {

		int tagSize = parseTagSize();

		// replace current data size with the size of the present tag
		int currentDataSize = getRawDataSize();
		// The remaining size is narrowed to this tag's body and later restored to the outer size
		// minus the body and its 4-byte size field, as in parseExtMessageOverride.
		setRawDataSize(tagSize);

		HelpLookupData helpLookupData = new HelpLookupData();

		// Fields not present in the stream stay at HelpLookupData's defaults.
		while (getRawDataSize() > 0) {
			int intTag = parseTag();

			switch (intTag) {
				case 50:
					helpLookupData.setCompId(parseStrDataSection().getData());
					break;

				case 901:
					helpLookupData.setType(parseIntDataSection().getData());
					break;

				case 902:
					helpLookupData.setHelpId(parseIntDataSection().getData());
					break;

				default:
					log.info("Invalid Help Override Tag - {}", intTag);
					skipUnknowSection();
					break;
			}
		}

		// restore current tag size
		setRawDataSize(currentDataSize - tagSize - 4);

		// Logs the type under the label "ID" and the help ID under "Index".
		log.debug("Help = {}, ID = {}, Index = {}", helpLookupData.getCompId(), helpLookupData.getType(),
				helpLookupData.getHelpId());

		return helpLookupData;
	}

	/**
	 * Parses the tool help override tag.
	 *
	 * @param tagID    the tag id
	 * @param helpData the help data
	 */
	protected void parseToolHelpOverride(int tagID, HelpSuppressedData helpData) {
		// The caller has already read the tag ID. Each case consumes one data section; a value of
		// 1 means suppressed, and any other value means not suppressed.
		switch (tagID) {
			case 925:
				helpData.setAudioSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 926:
				helpData.setAllDirSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 927:
				// Unlike the other cases, this setting keeps the raw integer rather than turning
				// it into a flag.
				helpData.setContextSetting(parseIntDataSection().getData());
				break;

			case 930:
				helpData.setRefSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 931:
				helpData.setTimeSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 932:
				helpData.setHelpSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 933:
				helpData.setCalcSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 934:
				helpData.setExitSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 935:
				helpData.setMarkSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 936:
				helpData.setNextSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 937:
				helpData.setPrevSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 938:
				helpData.setQuitSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 939:
				helpData.setEraseSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 940:
				helpData.setConfirmSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 941:
				helpData.setReviewWPSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 942:
				helpData.setRpnCalcSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 943:
				helpData.setSciCalcSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 949:
				helpData.setPercCalcSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 944:
				helpData.setReviewWOPSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 950:
				helpData.setVolumeSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 951:
				helpData.setShowTimeSuppressed(parseIntDataSection().getData() == 1);
				break;

			case 952:
				helpData.setHideTimeSuppressed(parseIntDataSection().getData() == 1);
				break;

			// Unknown tags are logged and their section is skipped, so the caller's loop stays
			// aligned.
			default:
				log.info("Invalid Help Override Tag - {}", tagID);
				skipUnknowSection();
				break;
		}
	}

	/**
	 * Parses the component unit.
	 *
	 * @param parseNodeBase the parse node base
	 * @return the comp data base
	 */
	protected CompDataBase parseCompUnit(ParseNodeBase parseNodeBase) {
		NodeCompDataBase nodeCompDataBase;
		ParseCmpUnit parseCmpUnit;
		CompDataBase compDataBase = null;
		try {
			nodeCompDataBase = new NodeCompDataBase();
			// Taking the sub-unit advances the parent parser past the whole child unit, whatever
			// happens afterwards.
			parseCmpUnit = new ParseCmpUnit(getPkgId(), parseNodeBase.getSubUnitData());
			// This reads the child's ID and inserts the two-byte size field into the child's
			// buffer. The type-specific parsers below are built from that rewritten buffer.
			parseCmpUnit.parseCompID(nodeCompDataBase);
			// The component type is derived from the ID string, and each recognised type selects
			// its own data class.
			int compType = ServerUtility.getCompType(nodeCompDataBase.getCompId());
			if (compType == 100) {
				compDataBase = new SessionData();
				ParseSession parseSession = new ParseSession(getPkgId(), parseCmpUnit.getRawData());
				((SessionData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				// Each type-specific parser starts on the child's rewritten buffer, not at the
				// child parser's position.
				parseSession.parseTagParam();
			} else if (compType == 116) {
				compDataBase = new MSTData();
				((MSTData) compDataBase).setCompClassName("");
				((MSTData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseMST parseMST = new ParseMST(getPkgId(), parseCmpUnit.getRawData());
				parseMST.parseTagParam();

			} else if (compType == 101) {
				compDataBase = new TestSetData();
				((TestSetData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				((TestSetData) compDataBase).setSessionCompId(parseNodeBase.getCompData().getCompId());
				ParseTestSet parseTestSet = new ParseTestSet(getPkgId(), parseCmpUnit.getRawData());
				parseTestSet.parseTagParam();
			} else if (compType == 102
					|| compType == 108) {
				compDataBase = new TestData();
				((TestData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				// A test records its session from a session parent directly, or from a test set
				// parent along with that test set's ID. Other parents leave both IDs unset.
				if (parseNodeBase.getCompData() instanceof SessionData) {
					((TestData) compDataBase).setSessionCompId(parseNodeBase.getCompData().getCompId());
				} else if (parseNodeBase.getCompData() instanceof TestSetData) {
					((TestData) compDataBase).setSessionCompId(((TestSetData) parseNodeBase.getCompData()).getSessionCompId());
					((TestData) compDataBase).setTestSetCompId(parseNodeBase.getCompData().getCompId());
				}
				ParseTest parseTest = new ParseTest(getPkgId(), parseCmpUnit.getRawData());
				parseTest.parseTagParam();
			} else if (compType == 111) {
				compDataBase = new TestCompSetData();
				((TestCompSetData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseTestCompSet parseTestCompSet = new ParseTestCompSet(getPkgId(), parseCmpUnit.getRawData());
				parseTestCompSet.parseTagParam();
			} else if (compType == 103
					|| compType == 109) {
				compDataBase = new SectionData();
				((SectionData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				// Sections run no sub-parser. They inherit session, test set and test IDs only
				// when the parent is a test.
				if (parseNodeBase.getCompData() instanceof TestData) {
					TestData testData = (TestData) parseNodeBase.getCompData();
					((SectionData) compDataBase).setSessionCompId(testData.getSessionCompId());
					((SectionData) compDataBase).setTestSetCompId(testData.getTestSetCompId());
					((SectionData) compDataBase).setTestCompId(testData.getCompId());
				}
			} else if (compType == 104) {
				compDataBase = new ItemBlockSetData();
				((ItemBlockSetData) compDataBase).setCompClassName("");
				((ItemBlockSetData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseItemBlockSet parseItemBlockSet = new ParseItemBlockSet(getPkgId(),
						parseCmpUnit.getRawData());
				parseItemBlockSet.parseTagParam();
			} else if (compType == 105) {
				compDataBase = new ItemBlockData();
				((ItemBlockData) compDataBase).setCompClassName("");
				((ItemBlockData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseItemBlock parseItemBlock = new ParseItemBlock(getPkgId(), parseCmpUnit.getRawData());
				parseItemBlock.parseTagParam();
			} else if (compType == 106) {
				compDataBase = new ItemTableSetData();
				((ItemTableSetData) compDataBase).setCompClassName("");
				((ItemTableSetData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseItemTableSet parseItemTableSet = new ParseItemTableSet(getPkgId(),
						parseCmpUnit.getRawData());
				parseItemTableSet.parseTagParam();
			} else if (compType == 112) {
				compDataBase = new CatItemTableData();
				((CatItemTableData) compDataBase).setCompClassName("");
				((CatItemTableData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseCatItemTable parseCatItemTable = new ParseCatItemTable(getPkgId(),
						parseCmpUnit.getRawData());
				parseCatItemTable.parseTagParam();
			} else if (compType == 107) {
				compDataBase = new ItemTableData();
				((ItemTableData) compDataBase).setCompClassName("");
				((ItemTableData) compDataBase).setCompId(nodeCompDataBase.getCompId());
				ParseItemTable parseItemTable = new ParseItemTable(getPkgId(), parseCmpUnit.getRawData());
				parseItemTable.parseTagParam();
			} else {
				log.info("Unsupported Component: {}", nodeCompDataBase.getCompId());
			}

			// parse attributes
			String[] attr = parseCmpUnit.parseAttribute();
			// Attributes are read from the child parser after its ID, and they are kept only when
			// a data object was created.
			if (attr != null && compDataBase != null) {
				compDataBase.setAttribute(attr);
			}
			if (compDataBase != null) {
				// The parent link is the parent parser's own component ID, so the parent's
				// compData must already be set.
				compDataBase.setParentCompId(parseNodeBase.getCompData().getCompId());
			}
		} catch (Exception e) {
			// Any failure is logged and not rethrown. The caller gets null, or an object filled up
			// to the point of failure.
			log.error("parseCompUnit()", e);
		}

		return compDataBase;
	}

	/**
	 * Parses the review parameter.
	 *
	 * @param tagID           the tag id
	 * @param reviewParameter the review parameter
	 */
	protected void parseReviewParameter(int tagID, ReviewParameter reviewParameter) {
		// The caller has already read the tag ID. Tags outside the cases below consume no data
		// here.
		switch (tagID) {
			case 823:
				// This flag is inverted: an encoded 0 allows sorting and any other value disallows
				// it.
				reviewParameter.setAllowSort(parseIntDataSection().getData() == 0);
				break;

			case 824:
				reviewParameter.setShowMarked(parseIntDataSection().getData() == 1);
				break;

			case 825:
				// value not used
				parseIntDataSection().getData();
				break;

			case 870:
				reviewParameter.setShowAll(parseIntDataSection().getData() == 1);
				break;

			case 871:
				reviewParameter.setShowAnswered(parseIntDataSection().getData() == 1);
				break;

			case 872:
				reviewParameter.setShowNotAnswered(parseIntDataSection().getData() == 1);
				break;

			case 873:
				reviewParameter.setShowNotSeen(parseIntDataSection().getData() == 1);
				break;

			case 874:
				reviewParameter.setNotSeenSelectable(parseIntDataSection().getData() == 1);
				break;

			case 875:
				reviewParameter.setShowGotoButton(parseIntDataSection().getData() == 1);
				// The goto button (toolbar ID 400) is added whatever the flag value is. 876 does
				// the same with the return button (401).
				reviewParameter.addReviewButton(new ButtonAttributes(ToolbarButton.findByID(400)));
				break;
			case 876:
				reviewParameter.setShowReturnButton(parseIntDataSection().getData() == 1);
				reviewParameter.addReviewButton(new ButtonAttributes(ToolbarButton.findByID(401)));
				break;
			case 877:
			case 878:
			case 879:
			case 880:
			case 881:
			case 882:
			case 883:
			case 884:
				// value not used
				parseIntDataSection().getData();
				break;
			case 885:
				reviewParameter.setCompId(parseStrDataSection().getData());
				break;
			case 886:
				int processButtonId = parseIntDataSection().getData();
				// The process button's toolbar ID is offset from 400, so an encoded 2 selects ID
				// 402.
				reviewParameter.setProcessButton(new ButtonAttributes(ToolbarButton.findByID(400 + processButtonId)));
				break;
			case 887:
				// Tags 887 and 888 change the button created by 886, so 886 must come earlier in
				// the stream or getProcessButton returns null.
				reviewParameter.getProcessButton().setText(parseStrDataSection().getData());
				break;
			case 888:
				reviewParameter.getProcessButton().setKeyboardCompId(parseStrDataSection().getData());
				break;
			case 891:
				reviewParameter.setShowIncompleted(parseIntDataSection().getData() == 1);
				break;
			// Unmatched tags consume no data section, so the caller must skip them if needed.
			default:
				// do nothing
		}
	}

	/**
	 * Determines if the tag is for review parameter settings.
	 *
	 * @param tagID the tag id
	 * @return true, if is review parameter tag
	 */
	protected boolean isReviewParameter(int tagID) {
		// Accepts 823 to 825 and 870 to 891 except 890. For example, 871 and 891 return true,
		// while 890 and 826 return false.
		return (tagID >= 823 && tagID <= 825)
				|| (tagID >= 870 && tagID <= 891
						&& tagID != 890);
	}

	/**
	 * Checks if the raw data is valid.
	 */
	protected abstract void isValidData() throws InvalidDataException;

	/**
	 * Parses the tag data.
	 */
	protected abstract void parseTagData() throws InvalidDataException;

	/**
	 * Parses the tag parameter.
	 */
	protected abstract void parseTagParam() throws InvalidDataException;
}
