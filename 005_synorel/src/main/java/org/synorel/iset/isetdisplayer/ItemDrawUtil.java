package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.FocusData;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.PlaceholderData;

/**
 * This is utility class which provides all the common utility functions
 */
public class ItemDrawUtil implements DisplayConstants {
  /**
   * This method do color inversion by calling InlineComponent.invertColor(boolean)
   * @param inlineComponents list of InlineComponent.
   * @param bInvertColor
   */
  public static void invertColorInlineComponents(List<?> inlineComponents, boolean bInvertColor) {
    // Every element must be an InlineComponent; any other type throws ClassCastException part way
    // through, leaving earlier elements already changed. An empty list does nothing.
    for (int index = 0; index < inlineComponents.size(); index++) {

      // Note: the cast assumes that the list contains only InlineComponent
      // objects.
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(index);
      inlineComponent.invertColor(bInvertColor);
    }

  }

  /**
   * Sets the transparency flag on every element in list order; the same cast rule as
   * invertColorInlineComponents applies.
   */
  public static void setTransperantInlineComponents(List<?> inlineComponents,
      boolean bTransparent) {
    for (int index = 0; index < inlineComponents.size(); index++) {
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(index);
      inlineComponent.setTransparent(bTransparent);
    }

  }

  /**
   * This function convert Simple Text into CompositeText, wherever possible.
   * Consecutive inline instructions are grouped into one composite text
   * instruction, i.e. an instruction base with InstructionTask == 1111.
   *
   * @param instList
   *          a list of instructions
   * @return converted instruction list
   */
  public static Vector convertSimpleTextToCompositeText(Vector instList) {
    // Null means no inline run is open; a composite is emitted only when a run ends or the list
    // ends.
    Vector inlineObjects = null;

    Vector newList = new Vector();

    // Order is kept: each run of consecutive inline instructions becomes one 1111 composite at the
    // run's position. For example, inline A, inline B, block C, inline D gives [composite(A,B), C,
    // composite(D)].
    for (int index = 0; index < instList.size(); index++) {
      InstructionBase instData = (InstructionBase) instList.elementAt(index);

      // Task 1053 is cast to FocusData; a disabled one is dropped entirely and does not break the
      // current inline run.
      if (instData.getInstructionTask() == PAINT_FOCUS) {
        // display only if enabled no need to add into new list
        // if se disabled
        if (!((FocusData) (Object) instData).isEnabled()) {
          continue;
        }
      }
      // A non-inline instruction closes any open run, so the composite is added before the
      // instruction itself.
      if (!isInlineInstruction(instData)) {
        if (inlineObjects != null) {
          InstructionBase compositeInstr = new InstructionBase(
              PAINT_COMPOSITE_TEXT, inlineObjects, null);
          newList.add(compositeInstr);
          inlineObjects = null;
        }
        newList.add(instData);
      } else {
        if (inlineObjects == null) {
          inlineObjects = new Vector();
        }
        inlineObjects.add(instData);
      }
    }

    // Flushes a run that reaches the end of the list; without this, trailing inline instructions
    // would be lost.
    if (inlineObjects != null) {
      InstructionBase compositeInstr = new InstructionBase(PAINT_COMPOSITE_TEXT,
          inlineObjects, null);
      newList.add(compositeInstr);
    }
    return newList;

  }

  /**
   * Decides whether an instruction is merged into a composite text run. A task 1050 instruction is
   * cast to PlaceholderData, and a task 1096 one to GraphicData.
   */
  private static boolean isInlineInstruction(InstructionBase instructionBase) {

    // Here we are checking to see if this is a score_report token or not
    // if it is score_report working as draw stem. so dont include in
    // inline set of objects.
    if (instructionBase.getInstructionTask() == PAINT_PLACEHOLDER) {
      // A placeholder whose token is "score_report" stays on its own line; every other 1050
      // placeholder is inline.
      PlaceholderData tokenData = (PlaceholderData) instructionBase;
      if (tokenData.getTokenID() != null
          && tokenData.getTokenID().equals("score_report")) {
        return false;
      }
    }

    // Graphics (1096) count as inline only when flagged inline; any task not listed here is
    // treated as block-level.
    return instructionBase.getInstructionTask() == PAINT_TEXT
        || instructionBase.getInstructionTask() == PAINT_PLACEHOLDER
        || instructionBase.getInstructionTask() == PAINT_HYPERLINK
        || instructionBase.getInstructionTask() == PAINT_RUBY_TEXT
        || instructionBase.getInstructionTask() == PAINT_FOCUS_START
        || instructionBase.getInstructionTask() == PAINT_FOCUS_END
        || instructionBase.getInstructionTask() == PAINT_INTERACTIVE_START
        || instructionBase.getInstructionTask() == PAINT_INTERACTIVE_END
        || instructionBase.getInstructionTask() == PAINT_SPACE
        || instructionBase.getInstructionTask() == PAINT_TARGET
        || (instructionBase.getInstructionTask() == PAINT_GRAPHIC && ((GraphicData) instructionBase)
            .isInline());

  }

  /**
   * This method return the maximum ascent Height value of the given inline
   * component objects.
   * 
   * @param inlineInstructions
   *          list of InlineComponent objects
   * @return maximum ascent Height value
   */
  public static int getAscentOfInlineComponents(List<?> inlineInstructions) {
    // Starting from -1 lets an empty list be detected; it then returns 0 instead of -1.
    int ascent = -1;
    for (int index = 0; index < inlineInstructions.size(); index++) {
      InlineComponent inlineComponent = (InlineComponent) inlineInstructions
          .get(index);
      ascent = Math.max(inlineComponent.getAscent(), ascent);
    }
    ascent = ascent == -1 ? 0 : ascent;
    return ascent;
  }

  /**
   * This method return the maximum decent Height value of the given inline
   * component objects.
   * 
   * @param inlineInstructions
   *          list of InlineComponent objects
   * @return maximum decent Height value
   */
  public static int getDescentOfInlineComponents(List<?> inlineInstructions) {
    // Starts at 0, so negative descents are never returned and an empty list gives 0.
    int decent = 0;
    for (int index = 0; index < inlineInstructions.size(); index++) {
      InlineComponent inlineComponent = (InlineComponent) inlineInstructions
          .get(index);
      decent = Math.max(inlineComponent.getDescent(), decent);
    }
    return decent;
  }

  /**
   * This method return the total width value of the given inline component
   * objects.
   * 
   * @param inlineInstructions
   *          list of InlineComponent objects
   * @return Return the total width value.
   */
  public static int getTotalWidthOfInlineComponents(List<?> inlineInstructions) {
    int dataWidth = 0;
    for (int index = 0; index < inlineInstructions.size(); index++) {
      InlineComponent inlineComponent = (InlineComponent) inlineInstructions
          .get(index);
      // Widths are summed, because inline components sit side by side on one line.
      dataWidth += inlineComponent.getWidth();
    }
    return dataWidth;
  }

  /**
   * This method call InlineComponent.drawBackground method to draws background
   * color of the given area.
   * 
   * @param inlineComponents
   *          list of InlineComponent objects
   * @param g
   *          the specified Graphics
   * @param xPos
   *          X coordinate of the starting point
   * @param yPos
   *          Y coordinate of the starting point
   * @param compAscent
   *          ascent Height value of the complete component
   * @param compDescent
   *          descent Height value of the complete component
   */
  public static void drawBackgroundForInlineComponents(
      List<?> inlineComponents, Graphics g, int xPos, int yPos, int compAscent,
      int compDescent) {
    // Components are laid out left to right, each starting where the previous one ended. For
    // example, widths 10 and 20 from x 5 give backgrounds at x 5 and 15.
    for (int i = 0; i < inlineComponents.size(); i++) {
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(i);
      // compAscent is not passed on; each background receives the full component descent as its
      // last argument.
      inlineComponent.drawBackground(g, xPos, yPos, inlineComponent.getWidth(),
          compDescent);
      xPos += inlineComponent.getWidth();
    }
  }

  /**
   * This method call InlineComponent.draw method to draw any kind of inline
   * component specified in InlineComponent objects.
   * 
   * @param inlineComponents
   *          list of InlineComponent objects
   * @param g
   *          the specified Graphics
   * @param xPos
   *          X coordinate of the starting point
   * @param yPos
   *          Y coordinate of the starting point
   */
  public static void drawinlineComponents(List<?> inlineComponents, Graphics g,
      int xPos, int yPos) {
    for (int i = 0; i < inlineComponents.size(); i++) {
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(i);

      // this is done because the composite data pass the baseline point
      // but some component like inline table, inline image object etc want
      // top corner point so we need to do this.
      inlineComponent.setStartPoint(xPos, yPos - inlineComponent.getAscent());
      inlineComponent.draw(g);
      xPos += inlineComponent.getWidth();
    }
  }

  /**
   * This method set the reset flag of the InlineComponent objects to true. This
   * will enable the InlineComponent objects to recalculate its attributes after
   * some change.
   * 
   * @param inlineComponents
   *          list of InlineComponent objects
   */
  public static void resetInlineComponents(List<?> inlineComponents) {
    for (int i = 0; i < inlineComponents.size(); i++) {
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(i);
      inlineComponent.reset();
    }
  }

  /**
   * This method checks if the point is inside any of the inline component
   * objects.
   * 
   * @param inlineComponents
   *          list of InlineComponent objects
   * @param pt
   *          the specified point
   * @return true if the point is inside any of the inline component objects false
   *         otherwise
   */
  public static boolean containsPointInsideInlineComponents(
      List<?> inlineComponents, Point pt) {
    // Returns at the first hit, so later components are not checked.
    for (int i = 0; i < inlineComponents.size(); i++) {
      InlineComponent inlineComponent = (InlineComponent) inlineComponents
          .get(i);
      if (inlineComponent.containsPointInsideData(pt)) {
        return true;
      }
    }
    return false;
  }

  /**
   * This method returns the total Height of the area specified by the
   * ItemDrawArea objects.
   * 
   * @param arrItems
   *          a Vector containing objects of ItemDrawArea
   * @return the total Height of the array of ItemDrawArea objects
   */
  public static int getTotalHeightOf(Vector arrItems) {
    int nHeight = 0;
    ItemDrawArea item = null;
    for (int i = 0; i < arrItems.size(); i++) {
      item = (ItemDrawArea) arrItems.get(i);
      nHeight += item.getDrawAreaHeight();
    }
    return nHeight;
  }

  /**
   * This method returns the total width of the area specified by the
   * ItemDrawArea objects.
   * 
   * @param arrItems
   *          a Vector containing objects of ItemDrawArea
   * @return the total width of the array of ItemDrawArea objects
   */
  public static int getTotalWidthOf(Vector arrItems) {
    ItemDrawArea item = null;
    int nWidth = 0;
    for (int i = 0; i < arrItems.size(); i++) {
      item = (ItemDrawArea) arrItems.get(i);
      nWidth += item.getDrawAreaWidth();
    }
    return nWidth;
  }

  /**
   * This method returns the maximum width of the area specified by the
   * ItemDrawArea objects.
   * 
   * @param arrItems
   *          a Vector containing objects of ItemDrawArea
   * @return the maximum width of the array of ItemDrawArea objects
   */
  public static int getMaxWidthOf(Vector arrItems) {
    ItemDrawArea item = null;
    int nWidth = 0;
    for (int i = 0; i < arrItems.size(); i++) {
      item = (ItemDrawArea) arrItems.get(i);
      nWidth = Math.max(item.getDrawAreaWidth(), nWidth);
    }
    return nWidth;
  }

  /**
   * This method Resets some of the draw area attributes of the all
   * ItemDrawArea objects stored in the vector. It calls the
   * ItemDrawArea.resetDrawArea method and is also removes all objects from the
   * vector container.
   * 
   * @param arrItems
   *          a Vector containing objects of ItemDrawArea
   */
  public static void resetDrawArea(Vector arrItems) {
    ItemDrawArea item = null;
    for (int i = 0; i < arrItems.size(); i++) {
      item = (ItemDrawArea) arrItems.get(i);
      item.resetDrawArea();
    }
    // Removes every element after resetting them all, so the caller's vector is empty afterwards.
    arrItems.removeAllElements();
  }

  /********************************************************************
   * METHOD NAME: getTopSpacing DESCRIPTION: Gets the top spacing specified in
   * item XML for a given instruction box.
   * 
   * PARAMETERS: instBox - The instruction box from which the spacing is to be
   * picked up.
   * 
   * nScale - The current layout scale from SetBindings
   * 
   * nLineSpace - The line spacing resulting from the product of the base line
   * spacing specified under Defaults and the multiplier (if applicable)
   * specified in the instruction box.
   * 
   * ReturnVal: int - returns the top spacing specified in item XML for a given
   * instruction box.
   * 
   ********************************************************************/
  public static int getTopSpacing(InstructionBox instBox, int nScale,
      int nLineSpace) {
    // Sum of inner, outer and border spacing; each part is 0 for a null box.
    return ItemDrawUtil.getInnerTopSpacing(instBox, nScale, nLineSpace)
        + ItemDrawUtil.getOuterTopSpacing(instBox, nScale, nLineSpace)
        + ItemDrawUtil.getBorderSpacing(instBox);
  }

  /********************************************************************
   * METHOD NAME: getBottomSpacing DESCRIPTION: Gets the bottom spacing
   * specified in item XML for a given instruction box.
   * 
   * PARAMETERS: instBox - The instruction box from which the spacing is to be
   * picked up.
   * 
   * nScale - The current layout scale from SetBindings
   * 
   * nLineSpace - The line spacing resulting from the product of the base line
   * spacing specified under Defaults and the multiplier (if applicable)
   * specified in the instruction box.
   * 
   * ReturnVal: int - returns the bottom spacing specified in item XML for a
   * given instruction box.
   * 
   ********************************************************************/
  public static int getBottomSpacing(InstructionBox instBox, int nScale,
      int nLineSpace) {
    // Same composition as getTopSpacing, using the bottom values.
    return ItemDrawUtil.getInnerBottomSpacing(instBox, nScale, nLineSpace)
        + ItemDrawUtil.getOuterBottomSpacing(instBox, nScale, nLineSpace)
        + ItemDrawUtil.getBorderSpacing(instBox);
  }

  /**
   * Only the listed border types add space: border width plus 2 for most, a fixed 12 for 15006,
   * and 0 otherwise or for null. For example, width 3 gives 5.
   */
  public static int getBorderSpacing(InstructionBox instBox) {
    int nSpacing = 0;
    if (instBox != null) {
      switch (instBox.getBorderType()) {
        case LINE_BORDER:
        case ROUND_BORDER:
        case LINE_TOP_BORDER:
        case LINE_BOTTOM_BORDER:
          nSpacing = instBox.getBorderWidth() + 2;
          break;
        case COMPOUND_BORDER:
          nSpacing = 12;
          break;
      }
    }
    return nSpacing;
  }

  /*********************************************************************************
   * METHOD NAME: getLeftMargin DESCRIPTION: Gets the left margin specified for
   * an instruction box in item XML.
   * 
   * PARAMETERS: instBox - The instruction box from which the margin is to be
   * picked up.
   * 
   * nScale - The current layout scale from SetBindings
   * 
   * ReturnVal: int - returns the left margin specified for an instruction box
   * in item XML.
   * 
   *********************************************************************************/
  public static int getLeftMargin(InstructionBox instBox, int nScale) {
    return ItemDrawUtil.getInnerLeftMargin(instBox, nScale)
        + ItemDrawUtil.getOuterLeftMargin(instBox, nScale)
        + ItemDrawUtil.getBorderSpacing(instBox);
  }

  /*******************************************************************************
   * METHOD NAME: getRightMargin DESCRIPTION: Gets the right marginspecified for
   * an instruction box in item XML.
   *
   * PARAMETERS: instBox - The instruction box from which the margin is to be
   * picked up.
   *
   * nScale - The current layout scale from SetBindings
   *
   * ReturnVal: int - returns the righ margin specified for an instruction box
   * in item XML.
   *
   *******************************************************************************/
  public static int getRightMargin(InstructionBox instBox, int nScale) {
    return ItemDrawUtil.getInnerRightMargin(instBox, nScale)
        + ItemDrawUtil.getOuterRightMargin(instBox, nScale)
        + ItemDrawUtil.getBorderSpacing(instBox);
  }

  public static int getInnerLeftMargin(InstructionBox instBox, int nScale) {
    int nMargin = 0;
    if (instBox != null) {
      // Margin points are scaled and then truncated toward zero. For example, 1.5 points at scale
      // 3 gives 4.
      nMargin = (int) (instBox.getLeftMarginPoints() * nScale);
    }
    return nMargin;
  }

  public static int getInnerRightMargin(InstructionBox instBox, int nScale) {
    int nMargin = 0;
    if (instBox != null) {
      nMargin = (int) (instBox.getRightMarginPoints() * nScale);
    }
    return nMargin;
  }

  public static int getOuterLeftMargin(InstructionBox instBox, int nScale) {
    int nMargin = 0;
    if (instBox != null) {
      // Integer multiplication, so no rounding happens here.
      nMargin = instBox.getOuterHrzLeftPointSpacing() * nScale;

    }
    return nMargin;
  }

  public static int getOuterRightMargin(InstructionBox instBox, int nScale) {
    int nMargin = 0;
    if (instBox != null) {
      nMargin = instBox.getOuterHrzRightPointSpacing() * nScale;
    }
    return nMargin;
  }

  public static int getOuterTopSpacing(
      InstructionBox instBox, int nScale, int nLineSpace) {
    int nSpace = 0;
    if (instBox != null) {
      // When the line-spacing flag is set, the value is a multiple of nLineSpace rather than of
      // the scale. For example, 0.5 with a line space of 20 gives 10.
      if (instBox.isOuterLineSpacing()) {
        nSpace = (int) (instBox.getOuterTopSpacing() * nLineSpace);
      } else {
        nSpace = (int) (instBox.getOuterTopSpacing() * nScale);
      }
    }
    return nSpace;
  }

  public static int getOuterBottomSpacing(InstructionBox instBox, int nScale,
      int nLineSpace) {
    int nSpacing = 0;
    if (instBox != null) {
      if (instBox.isOuterLineSpacing()) {
        nSpacing = (int) (instBox.getOuterBottomSpacing() * nLineSpace);
      } else {
        nSpacing = (int) (instBox.getOuterBottomSpacing() * nScale);
      }
    }
    return nSpacing;
  }

  public static int getInnerTopSpacing(InstructionBox instBox, int nScale,
      int nLineSpace) {
    int nSpacing = 0;

    if (instBox != null) {
      // Inner spacing uses its own flag, which is separate from the outer line-spacing flag.
      if (instBox.isInnerLineSpacing()) {
        nSpacing = (int) (instBox.getInnerTopSpacing() * nLineSpace);
      } else {
        nSpacing = (int) (instBox.getInnerTopSpacing() * nScale);
      }
    }
    return nSpacing;
  }

  public static int getInnerBottomSpacing(InstructionBox instBox, int nScale,
      int nLineSpace) {
    int nSpacing = 0;
    if (instBox != null) {

      if (instBox.isInnerLineSpacing()) {
        nSpacing = (int) (instBox.getInnerBottomSpacing() * nLineSpace);
      } else {
        nSpacing = (int) (instBox.getInnerBottomSpacing() * nScale);
      }

    }
    return nSpacing;
  }

  /**
   * This method returns the maximum ascent height of the vector of item draw
   * objects.
   * 
   * @param drawItems
   *          Vector of ItemDraw objects
   * @return the maximum ascent height of the vector of item draw objects
   */
  public static int getMaxAscentOf(Vector drawItems) {
    // Starts at 0, so an empty vector or negative ascents give 0.
    int ascent = 0;
    ItemDraw item = null;
    int nItemsCount = drawItems.size();
    for (int iCount = 0; iCount < nItemsCount; iCount++) {
      item = (ItemDraw) drawItems.elementAt(iCount);
      ascent = Math.max(item.getAscent(), ascent);
    }
    return ascent;
  }

  /**
   * This method returns the maximum descent height of the vector of item draw
   * objects.
   * 
   * @param drawItems
   *          Vector of ItemDraw objects
   * @return the maximum descent height of the vector of item draw objects
   */
  public static int getMaxDescentOf(Vector drawItems) {
    int descent = 0;
    ItemDraw item = null;
    int nItemsCount = drawItems.size();
    for (int iCount = 0; iCount < nItemsCount; iCount++) {
      item = (ItemDraw) drawItems.elementAt(iCount);
      descent = Math.max(item.getDescent(), descent);
    }
    return descent;
  }

}
