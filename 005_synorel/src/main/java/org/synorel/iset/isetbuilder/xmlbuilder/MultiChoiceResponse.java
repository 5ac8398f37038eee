package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * MultiChoiceResponse.java
 * 
 * The class represents the choice response information of an item.
 */

public class MultiChoiceResponse extends Response {
  /**
   * Keeps the last value set through setIndicatorType; updateData maps the indicator tag onto one
   * of four values.
   */
  private int indicatorType;
  private int blockNumber;
  private int type;
  private int subType;
  private boolean timed;
  private int maxLength;
  private int minLength;

  public MultiChoiceResponse() {
  }

  /**
   * Copy constructor that copies the indicator type, block number, type, subType, timed and the
   * lengths on top of what the Response copy gives.
   */
  public MultiChoiceResponse(MultiChoiceResponse org_respon) throws Exception {
    super(org_respon);
    indicatorType = org_respon.indicatorType;
    blockNumber = org_respon.blockNumber;
    type = org_respon.type;
    subType = org_respon.subType;
    timed = org_respon.timed;
    maxLength = org_respon.maxLength;
    minLength = org_respon.minLength;
  }

  /**
   * Constructor of MultiChoiceResponse.
   * 
   * @param parent
   * @param paraphraseNode
   * @param posType
   * @param choiceType
   * @param t_mgr
   */
  public MultiChoiceResponse(ItemNode parent, ItemNode paraphraseNode, int posType,
      int choiceType, ItemDataManager t_mgr) throws Exception {
    // subType and type must be set before any getter runs, because the indicator getters choose
    // their model value by checking both for 1.
    subType = choiceType;
    type = posType;
    timed = false;

    // Reads the attributes first, so the paraphrase model set below comes after any model the
    // parent class may set.
    updateData(parent, posType, choiceType);

    // With no paraphrase node no instruct model is set, so every choice getter falls back to its
    // default.
    if (paraphraseNode != null) {
      setInstructModel(new ResponseGroupModel(paraphraseNode, t_mgr));
    }
  }

  /**
   * method to collect the choice data.
   * 
   * @param pData
   * @param posType
   * @param choiceType
   */
  @Override
  public void updateData(ItemNode pData, int posType, int choiceType) throws Exception {
    super.updateData(pData, posType, choiceType);
    // The node's position is saved here and restored at the end, so the caller's cursor is left
    // where it was.
    pData.pushState();
    pData.setCurrentTag("item_response_information");
    pData.setItemAttrib();
    ItemAttribute tagAtt = pData.getFirstAttribute();
    while (tagAtt != null) {
      switch (tagAtt.getTagType()) {
        case 2218:
          setActiveBlockNumber(tagAtt.getIntValue());
          break;

        // Either length attribute marks the response as timed, even when only one of the two is
        // present.
        case 4024:
          minLength = tagAtt.getIntValue();
          timed = true;
          break;

        case 4025:
          maxLength = tagAtt.getIntValue();
          timed = true;
          break;

        // This attribute is a string, and getNodeType turns it into a tag type before it is
        // matched.
        case 4030:
          // the attribute value names the indicator tag
          switch (getNodeType(tagAtt.getStringValue())) {
            case 2220:
              setIndicatorType(6014);
              break;

            case 2221:
              setIndicatorType(6015);
              break;

            case 4017:
              setIndicatorType(6013);
              break;

            // Any indicator tag not listed falls back to this value, so indicatorType is always
            // set once this attribute is seen.
            default:
              setIndicatorType(15010);
              break;
          } // end switch

          break;

      } // end of ItemAttribute
      tagAtt = pData.getNextAttribute();
    }
    pData.popState();
  }

  /**
   * method to set the current block number.
   * 
   * @param aNum
   */
  public void setActiveBlockNumber(int aNum) {
    blockNumber = aNum;
  }

  /**
   * method to query the current block num.
   * 
   * @return blockNumber
   */
  public int getActiveBlockNumber() {
    return blockNumber;
  }

  /**
   * method to set the type of the indicator.
   * 
   * @param aType
   */
  public void setIndicatorType(int aType) {
    indicatorType = aType;
  }

  /**
   * get the action of the indicator.
   * 
   * @return an action type.
   */

  public int getIndicatorAction() {
    if (getChoiceModel() != null) {

      if (subType == 1 && type == 1) {
        return getChoiceModel().getSingleSelectionIndicatorAction();
      } else {
        return getChoiceModel().getIndicatorAction();
      }
    } else {
      return 13015;
    }
  }

  /**
   * get the shape of the indicator.
   * 
   * @return a shape type.
   */

  public int getIndicatorShape() {
    if (getChoiceModel() != null) {
      if (subType == 1 && type == 1) {
        return getChoiceModel().getSingleSelectionIndicatorShape();
      } else {
        return getChoiceModel().getIndicatorShape();
      }
    } else {
      return 13010;
    }
  }

  /**
   * get the selection color of the indicator
   * 
   * @return selection color.
   */
  public Color getSelectColor() {
    if (getChoiceModel() != null) {
      return getChoiceModel().getSelectColor();
    } else {
      return DEFAULT_FORE_COLOR;
    }
  }

  /**
   * get the unselection color of the indicator
   * 
   * @return unselect color.
   */

  public Color getUnSelectColor() {
    if (getChoiceModel() != null) {
      return getChoiceModel().getUnselectColor();
    } else {
      return DEFAULT_BACK_COLOR;
    }
  }

  /**
   * get the gap between the instruction text and the indicator.
   * 
   * @return # of point of the gap.
   */

  public int getIndicatorPointGap() {
    if (getChoiceModel() != null) {
      if (subType == 1 && type == 1) {
        return getChoiceModel().getSingleSelectionIndicatorPointGap();
      } else {
        return getChoiceModel().getIndicatorPointGap();
      }
    } else {
      return 0;
    }
  }

  /**
   * get the margin between the choice-selction and the choices.
   * 
   * @return # of point of the margin.
   */
  public int getChoicePointGap() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getChoicePointGap();
    } else {
      return 0;
    }
  }

  /**
   * get the line spacing for the choices
   * 
   * @return float value.
   */

  public float getChoiceLineSpacing() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getChoiceLineSpacing();
    } else {
      return 0.0f;
    }
  }

  /**
   * get the vertical margin between the cells
   * 
   * @return # of point of the margin for spaces between the cells.
   */
  public int getVerticalCellGap() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getVerticalCellGap();
    } else {
      return 0;
    }
  }

  /**
   * get the horizontal margins between the cells.
   * 
   * @return # of point of the margin for the spaces between the cells.
   */

  public int getHorizontalCellGap() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getHorizontalCellGap();
    } else {
      return 0;
    }
  }

  /**
   * get the min width of the column-heading cell.
   * 
   * @return float value of the min-column-heading width.
   */
  public float getMinColnNameCellWidth() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getMinColumnNameCellWidth();
    } else {
      return 0.0f;
    }
  }

  /**
   * get the min width of the choice cell.
   * 
   * @return float value of the min-chice-cell-width.
   */

  public float getMinChoiceCellWidth() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getMinChoiceCellWidth();
    } else {
      return 0.0f;
    }
  }

  /**
   * get the layout of the choice-list.
   * 
   * @return an integer type for the layout.
   */

  public int getLayoutType() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getLayoutType();
    } else {
      return 7002;
    }
  }

  /**
   * get the layout of the choice-list.
   * 
   * @return an integer type for the layout.
   */
  public int getChoiceLayout() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getChoiceLayout();
    } else {
      return 7002;
    }
  }

  /**
   * confirm if the choice-list is linear or tabular.
   * 
   * @return True if the list is linear
   */
  public boolean isLinear() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().isLinear();
    } else {
      return true;
    }
  }

  /**
   * confirm if the choice-list is in variable cell-height.
   * 
   * @return True if the column heights are different each other.
   */

  public boolean isVariableCellHeight() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().isVariableCellHeight();
    } else {
      return true;
    }
  }

  /**
   * Returns null unless an instruct model is set; when set, the model is cast to ResponseGroupModel.
   */
  public ContentModel getParaphraseModel() {
    if (getInstructModel() != null) {
      return ((ResponseGroupModel) getInstructModel()).getParaphraseModel();
    } else {
      return null;
    }
  }

  /**
   * get the choice model.
   * 
   * @return choice model.
   */

  public ChoiceModel getChoiceModel() {
    if (getChoiceListModel() != null) {
      return getChoiceListModel().getChoiceModel();
    } else {
      return null;
    }
  }

  /**
   * get the choice list model to show the choice list.
   * 
   * @return ChoiceListModel object has all information for choice list.
   */
  public ChoiceListModel getChoiceListModel() {
    if (getInstructModel() != null) {
      if (getInstructModel() instanceof ChoiceListModel) {
        return (ChoiceListModel) getInstructModel();
      } else {
        return ((ResponseGroupModel) getInstructModel()).getChoiceListModel();
      }
    } else {
      return null;
    }
  }

  @Override
  public boolean isTimed() {
    return timed;
  }
}
