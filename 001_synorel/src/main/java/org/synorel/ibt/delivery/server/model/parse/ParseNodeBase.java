/*
 * Turns the tagged binary records of package node components into component data objects. A caller
 * passes a NodeCompDataBase to parseData, which stores it as the shared target, lets the subclass
 * validate the bytes, then walks the buffer: it handles the ID tag here and hands the data and
 * parameter tags to subclass hooks. The protected helpers each read one section from the shared
 * ParseBase cursor. Sized sub-sections are parsed by narrowing the remaining-size counter to the
 * section, looping over its tags and then restoring the outer count, and unknown tags inside them
 * are logged and skipped. parseCompUnit cuts a child unit's bytes out of a parent parser, rewrites
 * its ID header, and picks a data class and sub-parser from the type code derived from the
 * component ID.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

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
 * Supports the parsing for NODES.
 */
public abstract class ParseNodeBase extends ParseBase {

  /** Logger. */
  private static final Logger Log = LoggerFactory.getLogger(ParseNodeBase.class);

  /** Serial Version ID. */
  private static final long serialVersionUID = 1334954892487200576L;

  /** Cached Component Data. */
  private NodeCompDataBase compData;

  /**
   * Validates the raw data before parsing.
   */
  protected abstract void isValidData() throws InvalidDataException;

  /**
   * Parses the data section (tag 200).
   */
  protected abstract void parseTagData() throws InvalidDataException;

  /**
   * Parses the parameter section (tag 300).
   */
  protected abstract void parseTagParam() throws InvalidDataException;

  /**
   * Constructor.
   */
  protected ParseNodeBase(String pkgId) {
    super(pkgId);
  }

  /**
   * Sets the target that parseTagID writes into; parseData and parseCompID both replace it, so an
   * instance works on one component at a time.
   */
  public void setCompData(NodeCompDataBase compData) {
    this.compData = compData;
  }

  /**
   * Package-private so the parsers in this package, and parseCompUnit through its parent argument,
   * can read another parser's current target.
   */
  NodeCompDataBase getCompData() {
    return compData;
  }

  /**
   * The target must be stored before the private loop runs, because parseTagID and the hooks it
   * calls reach the data only through getCompData.
   */
  public void parseData(NodeCompDataBase compData) throws InvalidDataException {
    setCompData(compData);
    parseData();
  }

  private void parseTagID() {
    StrTagData strTagData = parseStrDataSection();
    // The ID is trimmed here, unlike in parseCompID, so padding around it is not stored.
    getCompData().setCompId(strTagData.getData().trim());
  }

  /**
   * Default implementation for node data parsing.
   */
  private void parseData() throws InvalidDataException {
    // Validation runs first, so a subclass can reject the buffer with InvalidDataException before
    // any tag is consumed.
    isValidData();

    // The loop is bounded by the full array length, not the remaining-size counter, so it reads
    // top-level tags until the cursor reaches the end of the buffer.
    while (getCurrentPosition() < getRawData().length) {
      int tag = parseTag();
      switch (tag) {
        case 50:
          parseTagID();
          break;
        case 200:
          parseTagData();
          break;
        case 300:
          parseTagParam();
          break;
        // Other tags are passed over here without their section body being skipped.
        default:
          break;
      }
    }
  }

  /**
   * Default implementation for Subunit parsing.
   */
  protected byte[] getSubUnitData() {
    // subtracting 4, the integer size
    int dataSecSize = parseInt();
    // The size read above counts its own four bytes, so a value of 20 gives a 16-byte payload,
    // copied from the current position.
    byte[] sectionData = new byte[dataSecSize - 4];
    System.arraycopy(getRawData(), getCurrentPosition(), sectionData, 0, dataSecSize - 4);
    // The cursor moves past the payload, so this parser continues at the next sibling. The
    // remaining size drops by the full 20, including the size field.
    setCurrentPosition(getCurrentPosition() + dataSecSize - 4);
    setRawDataSize(getRawDataSize() - dataSecSize);

    return sectionData;
  }

  /**
   * Default implementation for Component ID parsing.
   */
  protected void parseCompID(NodeCompDataBase compData) {
    // The target is stored first because getCompData below writes to it. The ID is kept untrimmed
    // here.
    setCompData(compData);
    StrTagData strTagData = parseCompID();
    getCompData().setCompId(strTagData.getData());
    // The buffer is rebuilt two bytes longer. Bytes before the cursor are copied unchanged, two
    // bytes are inserted at the cursor, and the rest follows shifted by two.
    byte[] xData = new byte[getRawData().length + 2];
    System.arraycopy(getRawData(), 0, xData, 0, getCurrentPosition());//tag50 เเละ ความยาว
    // The first inserted byte is section size minus base size plus 4, cut to its low eight bits by
    // the byte cast. A 30-byte section with base size 10 gives 24; the second inserted byte is 0.
    xData[getCurrentPosition()] = (byte) (strTagData.getSectionSize() - strTagData.getBaseSize() + 4);//เพิ่มข้อมูลในอาเรย์
    xData[getCurrentPosition() + 1] = 0;//เพิ่มข้อมูลในอาเรย์
    System.arraycopy(getRawData(), getCurrentPosition(), xData, getCurrentPosition() + 2,
        getRawData().length - getCurrentPosition());
    // The cursor is not moved, so it now points at the two inserted bytes. parseCompUnit hands
    // this rewritten array to the type-specific parser.
    setRawData(xData);
  }

  /**
   * Parse Message Override data.
   * 
   * @return MessageCacheData
   */
  protected MessageCacheData parseMessageOverride() {
    // section Size
    int tagSectionSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
    // The whole section size is charged to the remaining-size counter up front, while the cursor
    // moves only past the four-byte size field.
    setRawDataSize(getRawDataSize() - tagSectionSize);
    setCurrentPosition(getCurrentPosition() + 4);

    // base Size
    int structBaseSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
    // Only two bytes are stepped over after the base size. The base size is then treated as
    // covering those two bytes, the four-byte message ID and the ID string.
    setCurrentPosition(getCurrentPosition() + 2);

    // message ID
    int pos = parseInt();

    // Component ID
    String strData = new String(getRawData(), getCurrentPosition(), structBaseSize - 6); // remove the pos2 size.
    // The ID string is base size minus 6 bytes, built with the platform default charset, and the
    // cursor moves by the same amount. A base size of 26 gives a 20-byte ID, trimmed before it is
    // stored with the message ID.
    setCurrentPosition(getCurrentPosition() + structBaseSize - 4 - 2);
    return new MessageCacheData(strData.trim(), pos);
  }

  /**
   * Parse Extended Message Override data.
   * 
   * @return MessageCacheData
   */
  protected MessageCacheData parseExtMessageOverride() {
    // Builds one message setting from a sized sub-section whose tags may come in any order. Fields
    // whose tag is absent keep whatever the no-argument constructor gives.
    MessageCacheData messageData = new MessageCacheData();
    int tag;
    int size = parseTagSize();
    int oldDataSize = getRawDataSize();
    // The remaining-size counter is narrowed to this sub-section so the loop below stops at its
    // end. The outer count is saved so it can be restored afterwards.
    setRawDataSize(size);

    ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();
    // parse sub-section data
    while (getRawDataSize() > 0) {
      // The loop runs until the tag parsers have taken the counter to zero or below.
      tag = parseTag();

      switch (tag) {
        case 50:
          // Unlike parseTagID, this ID is not trimmed.
          messageData.setCompId(parseStrDataSection().getData());
          break;
        case 701:
          messageData.setTimeLimit(parseIntDataSection().getData());
          break;
        case 702:
          messageData.setMsgDeliveryType(parseIntDataSection().getData());
          break;
        case 703:
          messageData.setMsgDestination(parseIntDataSection().getData());
          break;
        case 704:
          messageData.setTitle(parseStrDataSection().getData());
          break;
        case 705:
          messageData.setDisplaySize(parseIntDataSection().getData());
          break;
        case 706:
          messageData.setPosition(parseIntDataSection().getData());
          break;
        case 707:
          // value is read but not used
          parseIntDataSection();
          break;
        case 712:
          // Buttons are gathered in order of appearance. A 712 section with no 711 tag inside adds
          // null to the list.
          buttonList.add(parseMessageButton());
          break;
        case 713:
          // the stored message id is one higher than the parsed value
          messageData.setMsgId(parseIntDataSection().getData() + 1);
          break;
        case 714:
          // Flags 714 to 717 are true only for a value of exactly 1; any other value, such as 2,
          // gives false.
          messageData.setBtnDismissed(parseIntDataSection().getData() == 1);
          break;
        case 715:
          messageData.setAdminAllowed(parseIntDataSection().getData() == 1);
          break;
        case 716:
          messageData.setTimerDismissed(parseIntDataSection().getData() == 1);
          break;
        case 717:
          messageData.setAutoDismissed(parseIntDataSection().getData() == 1);
          break;
        default:
          // invalid tag
          Log.info("Invalid Message Override Tag - {}", tag);
          // An unknown tag is skipped rather than failing, so the rest of the section is still
          // read.
          skipUnknowSection();
          break;
      }
    }

    // add message buttons
    if (buttonList.size() > 0) {
      // The button array is set only when at least one button was found. With none, the message
      // keeps whatever button setting it was created with.
      ButtonAttributes btn[] = new ButtonAttributes[buttonList.size()];
      buttonList.toArray(btn);
      messageData.setMsgButton(btn);
    }
    // reset the original size minus the tag section size
    setRawDataSize(oldDataSize - size - 4);

    // Before returning, the outer count is set to its old value minus the section size and four
    // more bytes. With 100 remaining and a 30-byte section, 66 remain.
    return messageData;
  }

  /**
   * Parse a message button.
   * 
   * @return ButtonAttributes
   */
  private ButtonAttributes parseMessageButton() {
    // Button fields may come before or after the 711 tag that creates the button. Values seen
    // earlier are kept in the locals below and copied in when 711 arrives; values seen later are
    // set on the button directly.
    int tag;
    ButtonAttributes btnData = null;
    String keyboardId = null;
    String mouseId = null;
    String buttonText = null;

    int size = parseTagSize();
    int oldDataSize = getRawDataSize();
    // Narrowed, looped and restored in the same way as parseExtMessageOverride.
    setRawDataSize(size);

    // parse sub-section data
    while (getRawDataSize() > 0) {
      tag = parseTag();
      if ((tag >= 829) && (tag <= 832)) {
        // Image tags 829 to 832 are given the button as it stands, which is still null if 711 has
        // not been read yet.
        parseButtonImages(tag, btnData);
      } else {
        switch (tag) {
          case 708:
            keyboardId = parseStrDataSection().getData();
            if (btnData != null) {
              btnData.setKeyboardCompId(keyboardId);
            }
            break;
          case 709:
            mouseId = parseStrDataSection().getData();
            if (btnData != null) {
              btnData.setIconID(mouseId);
              // The button text cache is checked for null here, as in the 711 branch.
              if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
                CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(btnData);
              }
            }
            break;
          case 710:
            buttonText = parseStrDataSection().getData();
            if (btnData != null) {
              btnData.setText(buttonText);
            }
            break;
          case 711:
            IntTagData intData = parseIntDataSection();
            // The toolbar button and the action are both looked up from the 711 value. A later 711
            // starts a new button, which again receives the last keyboard, icon and text values
            // seen.
            btnData = new ButtonAttributes(ToolbarButton.findByID(intData.getData()));
            btnData.setInstruction(MessageCacheData.mapAction(intData.getData()));
            if (keyboardId != null) {
              btnData.setKeyboardCompId(keyboardId);
            }
            if (mouseId != null) {
              btnData.setIconID(mouseId);
            }
            if (buttonText != null) {
              btnData.setText(buttonText);
            }
            // The button text cache is applied after the locals are copied in, and only when a
            // cache exists for this package.
            if (CacheLoader.getInstance().getButtonTextCache(getPkgId()) != null) {
              CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(btnData);
            }
            break;
          case 839:
            // Tag 839 is read and discarded.
            parseIntDataSection();
            break;
          default:
            Log.info("Invalid Message Button Tag - {}", tag);
            skipUnknowSection();
            break;
        }
      }
    }
    // reset the original size minus the tag section size
    setRawDataSize(oldDataSize - size - 4);

    // Returns null when the section held no 711 tag.
    return btnData;
  }

  /**
   * Parse Help Lookout for assigned help to component.
   * 
   * @return HelpLookupData
   */
  protected HelpLookupData parseHelp() {
    // section Size
    int tagSectionSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
    // Uses the same fixed layout as parseMessageOverride: a four-byte section size charged in full
    // to the remaining count, a base size, a four-byte help ID, then an ID string of base size
    // minus 6 bytes.
    setRawDataSize(getRawDataSize() - tagSectionSize);
    setCurrentPosition(getCurrentPosition() + 4);

    // base Size
    int structBaseSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
    setCurrentPosition(getCurrentPosition() + 2);

    // help ID
    int pos = parseInt();

    // Component ID
    String strData = new String(getRawData(), getCurrentPosition(), structBaseSize - 6); // remove the pos2 size.
    setCurrentPosition(getCurrentPosition() + structBaseSize - 4 - 2);

    HelpLookupData help = new HelpLookupData();
    help.setCompId(strData.trim());
    help.setHelpId(pos);
    // The help ID also selects the toolbar button.
    help.setTool(ToolbarButton.findByID(help.getHelpId()));
    return help;
  }

  /**
   * Parse Help Lookout for overwritten data of a component.
   * 
   * @return HelpLookupData
   */
  protected HelpLookupData parseHelpOverride() {
    // A sized sub-section, handled with the same narrow, loop and restore steps as
    // parseExtMessageOverride.
    int size = parseTagSize();
    int oldDataSize = getRawDataSize();
    setRawDataSize(size);

    // parse sub-section data
    HelpLookupData data = new HelpLookupData();
    while (getRawDataSize() > 0) {
      int tag = parseTag();

      switch (tag) {
        case 50:
          data.setCompId(parseStrDataSection().getData());
          break;
        case 901:
          data.setType(parseIntDataSection().getData());
          break;
        case 902:
          data.setHelpId(parseIntDataSection().getData());
          break;
        default:
          Log.info("Invalid Help Override Tag - {}", tag);
          skipUnknowSection();
          break;
      }
    }

    setRawDataSize(oldDataSize - size - 4);
    Log.debug("Help = {}, ID = {}, Index = {}", data.getCompId(), data.getType(), data.getHelpId());
    return data;
  }

  /**
   * Parse Suppressed Tool Help Context Strings (Content Settings).
   * Tags 925 - 927, 930 - 944, 949 - 952
   * 
   * @param tag
   *          - tag to parse
   * @param helpSuppress
   *          - where to add the parsed data
   */
  protected void parseToolHelpOverride(int tag, HelpSuppressedData helpSuppress) {
    // The caller has already read the tag and passes it in; each case reads only that tag's
    // integer value. Every case except 927 stores a flag that is true only for the value 1, while
    // 927 keeps the raw integer.
    switch (tag) {
      case 925:
        helpSuppress.setAudioSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 926:
        helpSuppress.setAllDirSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 927:
        helpSuppress.setContextSetting(parseIntDataSection().getData());
        break;
      case 930:
        helpSuppress.setRefSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 931:
        helpSuppress.setTimeSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 932:
        helpSuppress.setHelpSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 933:
        helpSuppress.setCalcSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 934:
        helpSuppress.setExitSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 935:
        helpSuppress.setMarkSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 936:
        helpSuppress.setNextSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 937:
        helpSuppress.setPrevSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 938:
        helpSuppress.setQuitSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 939:
        helpSuppress.setEraseSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 940:
        helpSuppress.setConfirmSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 941:
        helpSuppress.setReviewWPSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 942:
        helpSuppress.setRpnCalcSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 943:
        helpSuppress.setSciCalcSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 944:
        helpSuppress.setReviewWOPSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 949:
        helpSuppress.setPercCalcSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 950:
        helpSuppress.setVolumeSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 951:
        helpSuppress.setShowTimeSuppressed(parseIntDataSection().getData() == 1);
        break;
      case 952:
        helpSuppress.setHideTimeSuppressed(parseIntDataSection().getData() == 1);
        break;
      default:
        Log.info("Invalid Help Override Tag - {}", tag);
        // Tags outside the listed ranges, such as 928 or 945, are logged and their section
        // skipped.
        skipUnknowSection();
        break;
    }
  }

  /**
   * Parse Component Unit.
   * 
   * @param parent
   *          - component that it will be attached to
   * @return CompDataBase - parsed component
   */
  protected CompDataBase parseCompUnit(ParseNodeBase parent) {
    // Stays null for unsupported types, or when an exception is thrown before a data object is
    // created.
    CompDataBase compDataUnit = null;
    try {
      NodeCompDataBase dataComp = new NodeCompDataBase();
      // getSubUnitData runs on the parent, so the parent's cursor moves past this child's bytes.
      // The child parser gets only the copied payload.
      ParseCmpUnit compUnit = new ParseCmpUnit(getPkgId(), parent.getSubUnitData());
      // Reads the child's component ID into a throwaway holder and rewrites the child buffer. The
      // type-specific parsers below receive that rewritten array.
      compUnit.parseCompID(dataComp);

      // The numeric type code comes from the component ID, and the chain below picks the data
      // class and parser from it.
      int type = ServerUtility.getCompType(dataComp.getCompId());
      if (type == 100) {
        compDataUnit = new SessionData();
        ParseSession ps = new ParseSession(getPkgId(), compUnit.getRawData());
        compDataUnit.setCompId(dataComp.getCompId());
        // Each branch that has a parser calls parseTagParam directly on a new parser over the
        // child's bytes, so the validation and tag loop of parseData are not run.
        ps.parseTagParam();
      } else if (type == 116) {
        compDataUnit = new MSTData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseMST parseMST = new ParseMST(getPkgId(), compUnit.getRawData());
        parseMST.parseTagParam();
      } else if (type == 101) {
        compDataUnit = new TestSetData();
        compDataUnit.setCompId(dataComp.getCompId());
        TestSetData testSetData = (TestSetData)compDataUnit;
        // A test set takes the parent's package ID and uses the parent's own ID as its session ID.
        testSetData.setPkgId(parent.getCompData().getPkgId());
        testSetData.setSessionCompId(parent.getCompData().getCompId());
        ParseTestSet parseTestSet = new ParseTestSet(getPkgId(), compUnit.getRawData());
        parseTestSet.parseTagParam();
      } else if (type == 102 || type == 108) {
        compDataUnit = new TestData();
        compDataUnit.setCompId(dataComp.getCompId());
        TestData testData = (TestData)compDataUnit;
        // A test under a session records that session. Under a test set it records both the set
        // and the set's session; under any other parent, neither is set.
        if (parent.getCompData() instanceof SessionData) {
          testData.setSessionCompId(parent.getCompData().getCompId());
        } else if (parent.getCompData() instanceof TestSetData) {
          testData.setSessionCompId(((TestSetData)parent.getCompData()).getSessionCompId());
          testData.setTestSetCompId(parent.getCompData().getCompId());
        }
        ParseTest parseTest = new ParseTest(getPkgId(), compUnit.getRawData());
        parseTest.parseTagParam();
      } else if (type == 111) {
        compDataUnit = new TestCompSetData();
        compDataUnit.setCompId(dataComp.getCompId());
        ParseTestCompSet parseTestCompSet = new ParseTestCompSet(getPkgId(), compUnit.getRawData());
        parseTestCompSet.parseTagParam();
      } else if (type == 103 || type == 109) {
        compDataUnit = new SectionData();
        compDataUnit.setCompId(dataComp.getCompId());
        // Sections get no parser, and their IDs are copied only when the parent is a test. Type
        // 109 stores the literal test-set ID ECP instead of the test's one.
        if (parent.getCompData() instanceof TestData) {
          TestData testData = (TestData)parent.getCompData();
          SectionData sectionData = (SectionData)compDataUnit;
          sectionData.setSessionCompId(testData.getSessionCompId());
          if (type == 109)
            sectionData.setTestSetCompId("ECP");
          else
            sectionData.setTestSetCompId(testData.getTestSetCompId());
          sectionData.setTestCompId(testData.getCompId());
        }
      } else if (type == 104) {
        compDataUnit = new ItemBlockSetData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseItemBlockSet parseIBS = new ParseItemBlockSet(getPkgId(), compUnit.getRawData());
        parseIBS.parseTagParam();
      } else if (type == 105) {
        compDataUnit = new ItemBlockData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseItemBlock parseIBK = new ParseItemBlock(getPkgId(), compUnit.getRawData());
        parseIBK.parseTagParam();
      } else if (type == 106) {
        compDataUnit = new ItemTableSetData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseItemTableSet parseITS = new ParseItemTableSet(getPkgId(), compUnit.getRawData());
        parseITS.parseTagParam();
      } else if (type == 112) {
        compDataUnit = new CatItemTableData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseCatItemTable parseCTB = new ParseCatItemTable(getPkgId(), compUnit.getRawData());
        parseCTB.parseTagParam();
      }
      else if (type == 107) {
        compDataUnit = new ItemTableData();
        compDataUnit.setCompClassName("");
        compDataUnit.setCompId(dataComp.getCompId());
        ParseItemTable parseITB = new ParseItemTable(getPkgId(), compUnit.getRawData());
        parseITB.parseTagParam();
      } else {
        // Unsupported types are only logged, and null is returned.
        Log.info("Unsupported Component: {}", dataComp.getCompId());
      }

      // Attributes are read from the child parser for every type, but applied only when a data
      // object exists.
      String[] att = compUnit.parseAttribute();
      if (att != null && compDataUnit != null) {
        compDataUnit.setAttribute(att);
      }

      if (compDataUnit != null) {
        // The parent link, the parent's component ID, is set last.
        compDataUnit.setParentCompId(parent.getCompData().getCompId());
      }
    } catch (Exception e) {
      // Any exception is logged and not rethrown. The caller then gets whatever was built so far,
      // which may be null or an object without its attributes or parent ID.
      Log.error("parseCompUnit()", e);
    }
    return compDataUnit;
  }

  /**
   * Parse Review Parameter.
   * 
   * @param tag
   *          - tag to parse
   * @param reviewParam
   *          - where to add review parameter data
   */
  protected void parseReviewParameter(int tag, ReviewParameter reviewParam) {
    // Expects a tag already read by the caller, normally one accepted by isReviewParameter. Every
    // such tag has a case here; any other tag falls to default without its value being read.
    int id = 0;
    ButtonAttributes button = null;
    switch (tag) {
      case 823:
        // Sorting is allowed when the value is 0, the reverse of the flags around it.
        reviewParam.setAllowSort(parseIntDataSection().getData() == 0);
        break;
      case 824:
        reviewParam.setShowMarked(parseIntDataSection().getData() == 1);
        break;
      case 825:
        parseIntDataSection();
        break;
      case 875:
        reviewParam.setShowGotoButton(parseIntDataSection().getData() == 1);
        // The goto button, toolbar ID 400, is added whatever the value. Tag 876 likewise always
        // adds the return button, 401.
        reviewParam.addReviewButton(new ButtonAttributes(ToolbarButton.findByID(400)));
        break;
      case 876:
        reviewParam.setShowReturnButton(parseIntDataSection().getData() == 1);
        reviewParam.addReviewButton(new ButtonAttributes(ToolbarButton.findByID(401)));
        break;
      case 877:
      case 878:
      case 879:
      case 880:
      case 881:
      case 882:
      case 883:
      case 884:
        // value is read but not used
        parseIntDataSection();
        break;
      case 885:
        reviewParam.setCompId(parseStrDataSection().getData());
        break;
      case 886:
        id = parseIntDataSection().getData();
        // The process button ID is offset by 400, so a value of 2 selects toolbar button 402.
        button = new ButtonAttributes(ToolbarButton.findByID(id + 400));
        reviewParam.setProcessButton(button);
        break;
      case 887:
        // Sets the text on the process button created by an earlier 886 tag; 888 likewise sets its
        // keyboard ID.
        reviewParam.getProcessButton().setText(parseStrDataSection().getData());
        break;
      case 888:
        reviewParam.getProcessButton().setKeyboardCompId(parseStrDataSection().getData());
        break;
      case 889:
        // Tag 889 is skipped without its value being read.
        skipUnknowSection();
        break;
      case 891:
        reviewParam.setShowIncompleted(parseIntDataSection().getData() == 1);
        break;
      case 870:
        reviewParam.setShowAll(parseIntDataSection().getData() == 1);
        break;
      case 871:
        reviewParam.setShowAnswered(parseIntDataSection().getData() == 1);
        break;
      case 872:
        reviewParam.setShowNotAnswered(parseIntDataSection().getData() == 1);
        break;
      case 873:
        reviewParam.setShowNotSeen(parseIntDataSection().getData() == 1);
        break;
      case 874:
        reviewParam.setNotSeenSelectable(parseIntDataSection().getData() == 1);
        break;
      default:
        break;
    }
  }

  /**
   * Used to check whether the tag belongs to either review parameter or item navigational.<br>
   * Accepted tags are 823 - 825 and 870 - 891, except 890.
   * 
   * @param tag
   *          - tag to check
   * @return whether the tag is from the presented tags
   */
  protected boolean isReviewParameter(int tag) {
    // 890 is left out of the second range, so 889 and 891 return true while 890 and 826 return
    // false.
    return ((tag >= 823 && tag <= 825)
        || (tag >= 870 && tag <= 891 && tag != 890));
  }

}
