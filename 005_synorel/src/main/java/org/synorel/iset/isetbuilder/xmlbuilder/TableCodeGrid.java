/*
 * Builds a code-grid instruction under a parent. It positions the instruction-model node on a
 * "standalonecodemodel" tag, reads the grid's style attribute and, for a 3567 node, re-selects the
 * model whose style matches. That tag is then wrapped in one CodeModel that every row shares. The
 * item node's children are walked next: each 2740 child becomes a CodeGridRow with an optional
 * code label and indent. Each 4021 child becomes a TitleData whose missing model or margin is
 * filled in from the item display title model or the code model. Style strings and numbers convert
 * through the same eight-entry map that StimulusModel uses.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @desc CodeGrid class
 *
 */
public class TableCodeGrid extends XmlInstructionBoxBase implements LeftAlignTitle {
  /**
   * Stays 1 when attribute 2249 is absent; a value of 0 skips the style check in checkCodeStyles.
   */
  private int styleType = 1;
  private HashMap<String, Integer> styleMap;
  private CodeModel codeModel = null;

  /**
   * @desc Prepares data for code grid
   */
  public TableCodeGrid(XmlInstructionBase parent, ItemNode currentNode, ItemNode instructModelNode)
      throws Exception {
    setInstructionTask(1184);
    setParent(parent);
    setPaneNumber(parent.getPaneNumber());
    instructModelNode.pushState();
    if (!instructModelNode.setCurrentTag("standalonecodemodel",
        instructModelNode.getCurrentNode())) {
      throw new Exception("Tag not found: standalonecodemodel");
    }
    // Must run before the CodeModel is built, because a 3567 node may be moved here onto the
    // standalonecodemodel whose style matches.
    checkCodeStyles(currentNode, instructModelNode);
    codeModel = new CodeModel(instructModelNode);
    setInstructModel(codeModel);
    parseGrid(currentNode, instructModelNode);
    instructModelNode.popState();
  }

  public void checkCodeStyles(ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    currentNode.setItemAttrib();
    ItemAttribute attr = currentNode.getFirstAttribute();
    while (attr != null) {
      switch (attr.getTagType()) {
        case 2249:
          styleType = parseStyle(attr);
          break;
      }
      attr = currentNode.getNextAttribute();
    }

    String style = "";
    // Example: style 6 becomes "2b" and the search is repeated from the parent node's position
    // with that style; an unmapped 12 becomes "12".
    if (styleType != 0) {
      style = styleName(styleType);
      if (style.length() <= 0) {
        throw new Exception("Style attribute is missing");
      }
      // Only a 3567 instruction node is re-searched; for any other tag, the model found in the
      // constructor is kept.
      if (instructModelNode.getTagType() == 3567) {
        boolean out = instructModelNode.setCurrentTag("standalonecodemodel",
            instructModelNode.getParentNode()
                .getCurrentNode(),
            style);
        if (!out) {
          throw new Exception("Standalone Code styles do not match");
        }
      }
    }
  }

  private void parseGrid(ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    CodeGridRow row = null;
    currentNode.pushState();
    boolean moreNodes = currentNode.setToChild();
    while (moreNodes) {
      switch (currentNode.getTagType()) {
        case 2740:
          // get code label and codeline indent
          row = null;
          // A row is created on the first 2133 or 3066 attribute, or after the scan if neither
          // appears. Each 2133 attribute adds one label cell to that row.
          ItemAttribute attr = currentNode.getFirstAttribute();
          while (attr != null) {
            switch (attr.getTagType()) {
              case 2133:
                if (row == null) {
                  row = new CodeGridRow(this, currentNode, instructModelNode);
                }
                row.addCodeLabelCell(attr.getStringValue(), this, currentNode, instructModelNode);
                break;
              case 3066:
                if (row == null) {
                  row = new CodeGridRow(this, currentNode, instructModelNode);
                }
                row.setnCodeLineIndent(attr.getIntValue());
                break;
            }
            attr = currentNode.getNextAttribute();
          }
          if (row == null) {
            row = new CodeGridRow(this, currentNode, instructModelNode);
          }
          // A row with no code label gets an empty cell in place of the label.
          if (row.getCodeLabelStr() == null) {
            row.addEmptyCell();
          }
          row.updateData(currentNode, instructModelNode);
          // Every row shares the grid's single codeModel.
          row.setInstructModel(codeModel);
          addItemData(row);
          instructModelNode.popState();
          break;
        // A title whose own model is null borrows the item display's title model, with vertical
        // line spacing turned on and a bottom spacing of 1.0.
        case 4021:
          // get titleModel and put it into titleData
          TitleData title = new TitleData(this, currentNode, instructModelNode);
          TitleInstructionModel ti = (TitleInstructionModel) title.getInstructModel();
          if (ti == null) {
            title.setInstructModel(getItemDataManager().getInfoModel()
                .getItemDisplayModel()
                .getTitleModel());
            ((BlockModel) title.getInstructModel()).setIsVerticalLineSpcing(true);
            ((BlockModel) title.getInstructModel()).setBottomSpacing(1.0f);
          } else if ((ti.getBoxModel() != null)
              && (ti.getBoxModel().getMarginModel() == null)) {
            // When the title's box has no margin model, it is given the code model's margin model.
            ti.getBoxModel()
                .setMarginModel(codeModel.getBoxModel().getMarginModel());
          }
          addItemData(title);
          break;
      }
      moreNodes = currentNode.setToNext();
    }
    currentNode.popState();
  }

  /**
   * Same lookup as in StimulusModel: a mapped string such as "4b" gives 8, and anything else falls
   * back to getIntValue.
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
   * Reverse of styleMap: scans every key for the one whose value equals style. The map's values
   * are distinct, so at most one key matches, and an unmatched number is returned as its decimal
   * string.
   */
  private String styleName(int style) {
    if (styleMap == null) {
      initStyleMap();
    }
    String styleName = null;
    boolean forFlag = false;
    for (Iterator iter = styleMap.keySet()
        .iterator(); iter.hasNext();) {
      String key = iter.next()
          .toString();
      if (styleMap.get(key).intValue() == style) {
        styleName = key;
        forFlag = true;
      }
    }
    if (!forFlag) {
      styleName = Integer.toString(style);
    }
    return styleName;
  }

  /**
   * Same eight names as StimulusModel's map, built on first use by parseStyle or styleName.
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
   * Style number read in checkCodeStyles; 1 when the attribute is absent.
   */
  public int getnCTLstyleType() {
    return styleType;
  }
}
