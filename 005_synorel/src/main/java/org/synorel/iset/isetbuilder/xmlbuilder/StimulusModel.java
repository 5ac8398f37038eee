/*
 * Reads a stimulus pane description from an ItemNode into a PaneModel. The constructor moves the
 * node onto the "itemstimulusmodel" tag, lets the base class read its part, then scans this node's
 * attributes for line and paragraph numbering and walks its children. Paragraph, media-script,
 * graphic and box children go to the base class through addParagraphModel, addModel and
 * setBoxModel. Stand-alone statement and poetry children become paragraph and verse models kept
 * here, which callers fetch later by a style number. Each descent into the node is bracketed by
 * pushState and popState, so the node's cursor is back where it started afterwards.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Vector;

/**
 * @desc A class for storing information necessary to display a stimulus
 *
 */
public class StimulusModel extends PaneModel {
  /**
   * True only when attribute 4033 carries value 4004; nothing in this class sets it back to false.
   */
  private boolean lineNumber;
  /**
   * Read whenever attribute 4033 is present, even when lineNumber stays false.
   */
  private LineNumberingModel lineNumberModel;
  // A list of different style paragraph models
  private Vector<ParagraphModel> standAloneStatementParaModels = new Vector<ParagraphModel>();
  /**
   * Last stand-alone statement that was not put in the styled list; each such statement replaces
   * the one before, and it becomes null when that statement child had no 3014 paragraph.
   */
  private ParagraphModel stdAloneStatementParaModel = null;
  /**
   * Reset to -1 for each 3525 child before attribute 2249 is read, so a statement without a style
   * attribute lands in stdAloneStatementParaModel instead of the list.
   */
  private int statementStyle = 1;
  /**
   * Built on first use by parseStyle.
   */
  private HashMap<String, Integer> styleMap;
  /**
   * Reset to false at each 3530 child, so it reflects the most recent poetry child.
   */
  private boolean poemLineNumber;
  private LineNumberingModel poemLineNumberModel;
  // A list of different style verse models
  private int poemStyle = 1;
  /**
   * Verses in arrival order. Unlike statementStyle, poemStyle is not reset for each poetry child,
   * so a poem without attribute 2249 keeps the previous poem's style (1 for the first) and is
   * still added when that style is positive.
   */
  private Vector<VerseModel> poetryModels = new Vector<VerseModel>();
  private boolean paragraphNumbering;

  /**
   * @desc Prepares data for stimulus
   */
  public StimulusModel(ItemNode currentNode, ItemDataManager dataManager, ParagraphModel parentParaModel)
      throws Exception {
    // The base updateData and the overload below both read from the node as it is positioned on
    // this tag.
    currentNode.setCurrentTag("itemstimulusmodel");
    super.updateData(currentNode, dataManager);
    updateData(currentNode, dataManager, parentParaModel);
  }

  /**
   * Scans attributes first, then children. parentParaModel is handed to every ParagraphModel built
   * from a 3014 child, both plain ones and those inside stand-alone statements.
   */
  public void updateData(ItemNode currentNode, ItemDataManager dataManager, ParagraphModel parentParaModel)
      throws Exception {
    currentNode.setItemAttrib();
    ItemAttribute attr = currentNode.getFirstAttribute();
    // Set by attribute 4093 to stop the attribute scan, so an attribute 4033 that comes after it
    // is never read.
    boolean done = false;
    while (attr != null) {
      switch (attr.getTagType()) {
        // line numbering
        case 4033:
          if (attr.getValueTagType() == 4004) {
            lineNumber = true;
          }
          // The search for the line-numbering model is bracketed by push and pop so the attribute
          // walk resumes from where it was. A missing model is an error whatever the attribute's
          // value.
          currentNode.pushState();
          boolean hasLineModel = currentNode.setCurrentTag("linenumberingmodel");
          if (!hasLineModel) {
            throw new Exception("Tag not found: linenumberingmodel");
          }
          lineNumberModel = new LineNumberingModel(currentNode);
          currentNode.popState();
          break;
        // paragraph numbering, ends the attribute scan
        case 4093:
          done = true;
          if (attr.getValueTagType() == 4004) {
            paragraphNumbering = true;
          } else {
            paragraphNumbering = false;
          }
          break;
      }
      if (done) {
        break;
      }
      attr = currentNode.getNextAttribute();
    }
    currentNode.pushState();
    // When setToChild returns false, no child is processed and only the closing popState runs.
    boolean moreNodes = currentNode.setToChild();
    while (moreNodes) {
      switch (currentNode.getTagType()) {
        case 3001:
          parseInPaneSequenceNumber(currentNode, dataManager);
          break;
        case 3014:
          addParagraphModel(new ParagraphModel(currentNode, parentParaModel));
          break;
        case 3040:
          addModel(new MediaScriptModel(currentNode));
          break;
        case 3215:
          addModel(new GraphicModel(currentNode));
          break;
        case 3225:
          setBoxModel(new BoxModel(new StimulusBoxModel(currentNode)));
          break;
        case 3525:
          // Stand-alone statement: its style comes from attribute 2249 and its paragraph from a
          // 3014 child. A 3161 child sets the border on the box of the paragraph read before it.
          ParagraphModel paraModel = null;
          statementStyle = -1;
          currentNode.setItemAttrib();
          ItemAttribute attribute = currentNode.getFirstAttribute();
          while (attribute != null) {
            switch (attribute.getTagType()) {
              case 2249:
                statementStyle = parseStyle(attribute);
                break;
            }
            attribute = currentNode.getNextAttribute();
          }
          currentNode.pushState();
          boolean paraChildMore = currentNode.setToChild();
          // If several 3014 children occur, only the last paragraph is kept.
          while (paraChildMore) {
            switch (currentNode.getTagType()) {
              case 3014:
                paraModel = new ParagraphModel(currentNode, parentParaModel);
                break;
              case 3161:
                paraModel.getBoxModel().setBoxBorder(new ItemBorder(currentNode));
                break;
            }
            paraChildMore = currentNode.setToNext();
          }
          // Example: style "2b" maps to 6 and the paragraph is appended to the list. With no style
          // attribute, statementStyle stays -1 and the paragraph replaces
          // stdAloneStatementParaModel.
          if ((paraModel != null) && (statementStyle > 0)) {
            standAloneStatementParaModels.add(paraModel);
          } else {
            stdAloneStatementParaModel = paraModel;
          }
          currentNode.popState();
          break;
        case 3530:
          VerseModel verseModel = null;
          poemLineNumber = false;
          // Poetry needs a box model, so an empty BoxModel is created unless a 3225 child has
          // already set one.
          if (getBoxModel() == null) {
            setBoxModel(new BoxModel());
          }
          currentNode.setItemAttrib();
          ItemAttribute pAttribute = currentNode.getFirstAttribute();
          while (pAttribute != null) {
            switch (pAttribute.getTagType()) {
              case 2249:
                poemStyle = parseStyle(pAttribute);
                break;
              case 4033:
                if (pAttribute.getValueTagType() == 4004) {
                  poemLineNumber = true;
                }
                currentNode.pushState();
                // As at the top level, attribute 4033 requires a linenumberingmodel tag and throws
                // without one.
                boolean childMore = currentNode.setCurrentTag("linenumberingmodel");
                if (childMore) {
                  poemLineNumberModel = new LineNumberingModel(currentNode);
                } else {
                  throw new Exception("Tag not found: linenumberingmodel");
                }
                currentNode.popState();
                break;
            }
            pAttribute = currentNode.getNextAttribute();
          }
          currentNode.pushState();
          boolean moreChild = currentNode.setToChild();
          while (moreChild) {
            switch (currentNode.getTagType()) {
              case 3532:
                // Only the last 3532 child survives; earlier verses are built and dropped.
                verseModel = new VerseModel(currentNode);
                // line numbering of the poetry model overrides the VerseModel line number setting
                verseModel.setHasLineNumbers(poemLineNumber);
                verseModel.setLineNumberModel(poemLineNumberModel);
                break;
            }
            moreChild = currentNode.setToNext();
          }
          // A poetry child with no 3532 verse adds nothing.
          if ((verseModel != null) && (poemStyle > 0)) {
            poetryModels.add(verseModel);
          }
          currentNode.popState();
          break;
      }
      moreNodes = currentNode.setToNext();
    }
    currentNode.popState();
  }

  public boolean hasLineNumber() {
    return lineNumber;
  }

  public LineNumberingModel getLineNumberModel() {
    return lineNumberModel;
  }

  public ParagraphModel getStdAloneStatementParaModel() {
    return stdAloneStatementParaModel;
  }

  /**
   * Looks up by position: style n returns the n-th statement added to the list, in document order.
   * Example: with two stored, style 2 returns index 1 and style 3 throws.
   */
  public ParagraphModel getStdAloneStatementParaModel(int style) throws Exception {
    if ((style - 1) < standAloneStatementParaModels.size()) {
      return standAloneStatementParaModels.elementAt(style - 1);
    } else {
      throw new Exception("Could not find StandAloneStatementModel with style=" + style);
    }
  }

  /**
   * Names "1" to "4" map to 1 to 4, and "1b" to "4b" map to 5 to 8.
   */
  private void initStyleMap() {
    styleMap = new HashMap<String, Integer>(8);
    styleMap.put("1", new Integer(1));
    styleMap.put("2", new Integer(2));
    styleMap.put("3", new Integer(3));
    styleMap.put("4", new Integer(4));
    styleMap.put("1b", new Integer(5));
    styleMap.put("2b", new Integer(6));
    styleMap.put("3b", new Integer(7));
    styleMap.put("4b", new Integer(8));
  }

  /**
   * Looks the attribute's string up in styleMap and falls back to the attribute's integer value
   * when the string is not a key. Example: "3b" gives 7, while an unmapped string is handed to
   * getIntValue.
   */
  private int parseStyle(ItemAttribute attribute) throws Exception {
    if (styleMap == null) {
      initStyleMap();
    }
    String st = attribute.getStringValue();
    int nStyle = -1;
    if (styleMap.get(st) == null) {
      nStyle = attribute.getIntValue();
    } else {
      nStyle = styleMap.get(st).intValue();
    }
    return nStyle;
  }

  /**
   * Returns the verse at position style - 1 in arrival order; the exception is thrown only when no
   * verse has been stored at all.
   */
  public VerseModel getPoetryModel(int style) throws Exception {
    if (poetryModels.size() != 0) {
      return poetryModels.elementAt(style - 1);
    } else {
      throw new Exception("Could not find Poetry Model with style=" + style);
    }
  }

  public boolean hasPoemLineNumber() {
    return poemLineNumber;
  }

  public LineNumberingModel getPoemLineNumberModel() {
    return poemLineNumberModel;
  }

  /**
   * Returns on the first attribute 3129 whose value, mapped through getNodeType, is 4009, 4010 or
   * 4011, giving 6002, 6001 or 6003 respectively. Any other value lets the scan continue, and -1
   * comes back when nothing matches.
   */
  public int parseHorizontalAlignmentType(ItemNode currentNode) {
    int nType = -1;
    String val;
    currentNode.setItemAttrib();
    ItemAttribute attr = currentNode.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 3129:
          val = attr.getStringValue();
          nType = getNodeType(val);
          switch (nType) {
            case 4009:
              return 6002;
            case 4010:
              return 6001;
            case 4011:
              return 6003;
          }
      }
      attr = currentNode.getNextAttribute();
    }
    return -1;
  }

  public boolean hasParagraphNumbering() {
    return paragraphNumbering;
  }

  /**
   * Overrides the value read from attribute 4093; a later updateData call resets it when that
   * attribute is present.
   */
  public void setParagraphNumbering(boolean nl) {
    paragraphNumbering = nl;
  }
}
