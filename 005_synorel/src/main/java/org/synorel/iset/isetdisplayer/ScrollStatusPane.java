/*
 * Installs itself as the column header of a JScrollPane and shows three labels (left, center,
 * right) that change with the vertical scroll position. initScrollStatusText() stores text per
 * position and per state (top, middle, end) in labelData, with states selected by bit flags. The
 * inner listener maps each scroll value to a state and calls setScrollStatusText(), which copies
 * the stored text into the label. setEndScrollValue() sets the threshold for the end state.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ScrollStatusPane extends JPanel {
  public final static int POSITION_LEFT = 0;
  public final static int POSITION_CENTER = 1;
  public final static int POSITION_RIGHT = 2;
  /**
   * The flags are distinct bits, so they can be combined; SCROLL_ALL is 7 and sets all three
   * states at once.
   */
  public final static int SCROLL_TOP = 0x1;
  public final static int SCROLL_MIDDLE = 0x2;
  public final static int SCROLL_END = 0x4;
  public final static int SCROLL_ALL = SCROLL_TOP | SCROLL_MIDDLE | SCROLL_END;
  /**
   * Defaults to 0. Until it is set, any value other than the minimum meets the end test, because
   * value + visible >= 0.
   */
  private int endScrollValue;
  private JScrollPane scrollPane;
  /**
   * Rows are positions (POSITION_LEFT/CENTER/RIGHT) and columns are states 0 = top, 1 = middle, 2
   * = end. Null entries are shown as a single space.
   */
  private String[][] labelData = new String[3][3];
  private final JLabel[] labels = new JLabel[3];

  /**
   * Constructs the status pane.
   * @param scrollPane the ScrollPane to track
   */
  public ScrollStatusPane(JScrollPane scrollPane) {
    int i;
    for (i = 0; i < labels.length; i++) {
      labels[i] = new JLabel(" ");
      labels[i].setForeground(Color.white);
      labels[i].setBackground(new Color(0, 0, 128));
    }
    this.scrollPane = scrollPane;
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.add(labels[POSITION_LEFT]);
    this.add(Box.createHorizontalGlue());
    this.add(labels[POSITION_CENTER]);
    this.add(Box.createHorizontalGlue());
    this.add(labels[POSITION_RIGHT]);
    this.setBackground(new Color(0, 0, 128));
    this.setFont(this.getFont().deriveFont(Font.BOLD, 12f));
    this.setForeground(Color.white);
    // Registering as the column header puts this panel above the viewport, and it scrolls
    // horizontally with the content.
    this.scrollPane.setColumnHeaderView(this);

    JComponent tmp = new JLabel();
    tmp.setBackground(new Color(0, 0, 128));
    // A plain label in the upper-right corner gives the gap above the vertical scrollbar the same
    // navy background.
    this.scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, tmp);
    ScrollStatusListener listener = new ScrollStatusListener();
    this.scrollPane.getVerticalScrollBar().addAdjustmentListener(listener);
    this.scrollPane.getVerticalScrollBar().addComponentListener(listener);
  }

  /**
   * Sets the scroll value that we check for the end against.
   * @param endValue an integer value
   */
  public void setEndScrollValue(int endValue) {
    endScrollValue = endValue;
  }

  /**
   * Initializes the status of a pane to a type and value.
   * @param pos position
   * @param statusType type of message
   * @param statusDescription status String
   */
  public void initScrollStatusText(int pos, int statusType, String statusDescription) {
    // Each set bit writes the same text into its state column. For example, SCROLL_TOP |
    // SCROLL_END (5) fills columns 0 and 2 and leaves column 1 untouched.
    if ((statusType & SCROLL_TOP) == SCROLL_TOP) {
      labelData[pos][0] = statusDescription;
    }
    if ((statusType & SCROLL_MIDDLE) == SCROLL_MIDDLE) {
      labelData[pos][1] = statusDescription;
    }
    if ((statusType & SCROLL_END) == SCROLL_END) {
      labelData[pos][2] = statusDescription;
    }
  }

  public JLabel[] getLabels() {
    return labels;
  }

  /**
   * Sets the specified status to visible.
   * @param pos position
   * @param statusType index of the message (0 top, 1 middle, 2 end)
   */
  public void setScrollStatusText(int pos, int statusType) {
    // statusType here is a column index 0..2, not a flag. Passing SCROLL_END (4) would index past
    // the 3-column row and throw.
    labels[pos].setFont(getFont());
    if (labelData[pos][statusType] != null) {
      labels[pos].setText(labelData[pos][statusType]);
    } else {
      labels[pos].setText(" ");
    }
  }

  /**
   * Clears the text in all labels.
   */
  public void clearTextInAll() {
    int i;
    for (i = 0; i < labels.length; i++) {
      labels[i].setText(" ");
    }
  }

  public void clearText(int pos) {
    labels[pos].setText(" ");
  }

  class ScrollStatusListener implements AdjustmentListener, ComponentListener {
    public void componentResized(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}
    /**
     * Only ADJUSTMENT_VALUE_CHANGED events are handled. At the minimum the top texts show,
     * otherwise the end or middle texts show depending on endScrollValue.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
      JScrollBar vs = scrollPane.getVerticalScrollBar();
      switch (e.getID()) {
        case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED:
          int value = e.getValue();
          if (value == vs.getMinimum()) {
            clearStatus();
          } else {
            // Example: visible amount 100, endScrollValue 500. Value 400 gives 500 >= 500, so the
            // end state shows; value 200 gives 300, so the middle state shows.
            if (value + vs.getVisibleAmount() >= endScrollValue) {
              showStatusEnd();
            } else {
              showStatusMiddle();
            }
          }
          break;
      }
    }
    private void showStatusMiddle() {
      setScrollStatusText(POSITION_LEFT, 1);
      setScrollStatusText(POSITION_CENTER, 1);
      JScrollBar vs = scrollPane.getVerticalScrollBar();
      // The right label changes only while the scrollbar is visible and its visible amount differs
      // from its maximum; otherwise it keeps its previous text.
      if (vs.getVisibleAmount() != vs.getMaximum() && vs.isVisible()) {
        setScrollStatusText(POSITION_RIGHT, 1);
      }
      repaint();
    }
    private void showStatusEnd() {
      JScrollBar vs = scrollPane.getVerticalScrollBar();
      if (vs.getVisibleAmount() != vs.getMaximum() && vs.isVisible()) {
        setScrollStatusText(POSITION_RIGHT, 2);
      }
      setScrollStatusText(POSITION_LEFT, 2);
      setScrollStatusText(POSITION_CENTER, 2);
      repaint();
    }
    private void clearStatus() {
      JScrollBar vs = scrollPane.getVerticalScrollBar();
      if (vs.getVisibleAmount() != vs.getMaximum() && vs.isVisible()) {
        setScrollStatusText(POSITION_RIGHT, 0);
      }
      setScrollStatusText(POSITION_LEFT, 0);
      setScrollStatusText(POSITION_CENTER, 0);
      repaint();
    }
  }
}
