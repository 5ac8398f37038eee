package org.synorel.iset.isetdisplayer;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * This class is a implementation of Box layout manager which is responsible for
 * arranging all the composites of item.
 */
public class ItemPaneContainer extends Box {

  /** Instance variable indicating top placement */
  public static final int TOP_PLACEMENT = 0;

  /** Instance variable indicating center placement */
  public static final int CENTER_PLACEMENT = 1;

  /** Instance variable indicating bottom placement */
  public static final int BOTTOM_PLACEMENT = 2;

  /**
   * The three sub-boxes are always the first three children after construction or reset;
   * doAlignment inserts glue at positions relative to them.
   */
  private Box topBox;

  private Box centerBox;

  private Box bottomBox;

  private int verticalAlignmentType = 6002;

  private int interComponentSpace;

  private int lineHeight;

  /**
   * Constructor for ItemPaneContainer.java
   */
  public ItemPaneContainer() {
    // Children stack vertically in the order top, center, bottom.
    super(BoxLayout.Y_AXIS);
    topBox = new Box(BoxLayout.Y_AXIS);
    centerBox = new Box(BoxLayout.Y_AXIS);
    bottomBox = new Box(BoxLayout.Y_AXIS);
    add(topBox);
    add(centerBox);
    add(bottomBox);

  }

  /**
   * This method is used to set the vertical space between panels.
   * 
   * @param intercomponentSpace Size of the gap between the panels.
   */
  public void setInterComponentSpace(int intercomponentSpace) {
    this.interComponentSpace = intercomponentSpace;
  }

  /**
   * This method is used to set the line height, which is used as the height of
   * the filler added to the center box for alignment type 8003.
   * 
   * @param lineheight Height of the filler.
   */
  public void setLineHeight(int lineheight) {
    this.lineHeight = lineheight;
  }

  /**
   * This method is used to set the vertical alignment type.
   * 
   * @param aligntype Vertical alignment type of the ItemPaneContainer.
   */
  public void setVerticalAlignmentType(int aligntype) {
    this.verticalAlignmentType = aligntype;
  }

  /**
   * This method is used to reset the top, center and bottom boxes.
   */
  public void reset() {
    // Rebuilds the container with only the three empty boxes, dropping any glue added by
    // doAlignment.
    removeAll();
    topBox.removeAll();
    centerBox.removeAll();
    bottomBox.removeAll();
    add(topBox);
    add(centerBox);
    add(bottomBox);
  }

  /**
   * This method is used to set vertical gap at the top of the item.
   * 
   * @param nTopMargin Top margin of the item.
   */
  public void setTopMargin(int nTopMargin) {
    // Inserted at index 0 so the margin stays above components already added to the top box.
    topBox.add(Box.createVerticalStrut(nTopMargin), 0);
  }

  /**
   * This method is used to set vertical gap at the bottom of the item.
   * 
   * @param nBottomMargin Bottom margin of the item.
   */
  public void setBottomMargin(int nBottomMargin) {
    bottomBox.add(Box.createVerticalStrut(nBottomMargin));
  }

  /**
   * This method indicates the box to which the component has to be associated
   * depending on the placement type.
   * 
   * @param comp The component to be associated to the particular box.
   * @param placement Depending on this value the placement of the component
   *          will be decided.
   */
  public void addComponent(JComponent comp, int placement) {
    Box targetBox = centerBox;
    switch (placement) {
      case TOP_PLACEMENT:
        targetBox = topBox;
        break;
      case BOTTOM_PLACEMENT:
        targetBox = bottomBox;
        break;
      default:
        targetBox = centerBox;
        break;
    }
    // The spacer is added only between components, never before the first one.
    if (targetBox.getComponentCount() > 0) {
      targetBox.add(Box.createVerticalStrut(interComponentSpace));
    }
    targetBox.add(comp);
  }

  /**
   * This method is used to align the components .
   */
  public void doAlignment() {
    // If more than one components are added to the boxes,
    // add vertical gap between the components.
    if (topBox.getComponentCount() > 0 && interComponentSpace != 0) {
      // A trailing gap separates the top group from the center group.
      topBox.add(Box.createVerticalStrut(interComponentSpace));
    }
    if (bottomBox.getComponentCount() > 0 && interComponentSpace != 0) {
      // The gap goes into the center box, above where the bottom group starts.
      centerBox.add(Box.createVerticalStrut(interComponentSpace));
    }
    // For alignment type 8003 add a filler of line height to the center box.
    if (verticalAlignmentType == 8003) {
      // Minimum height 0, preferred height lineHeight and unbounded maximum width, so it can
      // collapse when space is short.
      Filler filler = new Filler(new Dimension(0, 0),
          new Dimension(0, lineHeight), new Dimension(Integer.MAX_VALUE,
          lineHeight));
      centerBox.add(filler);
    }

    // 6002 adds glue above and below the center box to center it; 6005 adds glue only before the
    // bottom box, pushing it down; 6006 adds glue only after the top box. Other values add no
    // glue. Calling this more than once without reset adds glue again.
    switch (verticalAlignmentType) {
      case 6002:
        add(Box.createVerticalGlue(), 1);
        add(Box.createVerticalGlue(), getComponentCount() - 1);
        break;
      case 6005:
        add(Box.createVerticalGlue(), getComponentCount() - 1);
        break;
      case 6006:
        add(Box.createVerticalGlue(), 1);
        break;
    }
  }
}
