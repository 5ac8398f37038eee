package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.CellData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.TargetData;

public class SourceImageCell extends BaseCell implements Source.SourceContainer {
  /** Indicator whether this cell is being dragged. */
  private boolean drag;

  /** Color for text of this sourceImage. */
  private Color foreColor;

  /** Shading color for this sourceImage. */
  private Color backColor;

  private GraphicDraw graphic;


  public SourceImageCell(int cellId) throws DisplayException {
    super(cellId);
  }

  public boolean isDrag() {
    return drag;
  }

  public void setDrag(boolean drag) {
    this.drag = drag;
  }

  /**
   * Gets the response handler of the root draw area.
   * @return handler of RootDrawArea
   */
  public DragDropRespHandler getRespHandler() {
    // The root draw area's response handler is assumed to be a DragDropRespHandler; any other
    // handler makes this cast throw.
    return (DragDropRespHandler) getRootDrawArea().getResponseHandler();
  }

  /** Get the id.
   * @return id of this drawArea
   */
  public int getSourceId() {
    CellData cellData = (CellData) getInstruction();

    return cellData.getNumericID();
  }

  public int getHangingIndent() {
    CellData cellData = (CellData) getInstruction();

    // The stored indent is in units; for example an indent of 2 with a unit width of 10 gives 20
    // pixels.
    return cellData.getHangingIndent() * getUnitWidth();
  }

  public void executeInstruction(InstructionBase instruction)
    throws DisplayException {
  	// The instruction must be set first, because getHangingIndent reads it.
  	this.setInstruction(instruction);
        setHangingIndent(this.getHangingIndent());
        super.executeInstruction(instruction);
        InstructionBoxBase instructionBase = (InstructionBoxBase) instruction;
        foreColor = instructionBase.getForeColor();
        // The instruction's own colors are kept so draw can put them back after shading.
        backColor = instructionBase.getBackColor();

    if (isSelectable()) {
      // Only selectable cells are registered as drag sources, and resetDrawArea removes only
      // those.
      getRespHandler().addSource(getSourceId(), getParentPane(), this);
    }
  }

  public boolean isSelectable() {
    CellData cellData = (CellData) getInstruction();
    // A cell is selectable only when its selectability code matches and its id is not 0, so id 0
    // is never registered.
    return (cellData.getSelectability() == SELECTABLE)
    && getSourceId() != 0;
  }

  public void drawInTarget(Graphics g, int x, int y) {
    // Nothing is drawn into a target unless this cell is selectable and its source is currently
    // placed in a target.
    if (isSelectable() && isTargeted()) {
      // draw item
      for (Iterator i = getDrawObjects().iterator(); i.hasNext();) {
        ItemDraw item = (ItemDraw) i.next();
        item.setStartPoint(x, y);
        item.draw(g);
        // Items are stacked vertically, each below the one before it.
        y += item.getDrawAreaHeight();
      }
    }
  }

  public InstructionBase getSourceInstruction() {
    return getInstruction();
  }

  /**
   * Checks whether this source has been consumed by a target.
   * @return true if it is a targeted source, false otherwise
   */
  private boolean isTargeted() {
    // Expects a source registered under this id; only selectable cells are registered.
    Source source = getRespHandler().getSource(getSourceId());

    return source.isTargeted();
  }

  public void setForeAndBackColor(Color foreColor, Color backColor) {
    ((InstructionBoxBase) getInstruction()).setForeColor(foreColor);
    ((InstructionBoxBase) getInstruction()).setBackColor(backColor);

    Vector colors = ((InstructionBoxBase) getInstruction()).getInstructionData();

    // Child instruction boxes get the same colors so nested content is shaded alike.
    for (int i = 0; i < colors.size(); i++) {
      if (colors.get(i) instanceof InstructionBoxBase) {
        ((InstructionBoxBase) colors.get(i)).setForeColor(foreColor);
        ((InstructionBoxBase) colors.get(i)).setBackColor(backColor);
      }
    }
  }

  public Point getDataLocation() {
    // With no draw objects this falls back to the cell's own corner; otherwise the first item's
    // start point is used.
    Point p = new Point(getBounds().getLocation());
    Vector dataItems = getDrawObjects();

    if (dataItems.size() > 0) {
      ItemDraw dataItem = (ItemDraw) dataItems.elementAt(0);
      p = new Point(dataItem.getStartPoint());
    }

    return p;
  }

  public void draw(Graphics g) {
    // Get the instruction data for this item.
    TargetData block = (TargetData) getInstruction();

    // A targeted selectable source, or one being dragged, is drawn shaded. When no shade color is
    // set, this branch skips the fill and content, and only the border is drawn.
    if (isSelectable() && isTargeted() || isDrag()) {
      // We have a select able source, now we must highlight that source.
      if (block.getSourceShadeColor() != null) {
        setForeAndBackColor(block.getForeColor(), block.getSourceShadeColor());
        super.fillBox((InstructionBox) getInstruction(), g);
        super.draw(g);
        // The colors saved in executeInstruction are put back so the shading lasts only for this
        // paint.
        setForeAndBackColor(foreColor, backColor);
      }
    } else {
      super.fillBox((InstructionBox) getInstruction(), g);
      super.draw(g);
    }

    // The border is drawn in every case, after the content.
    super.drawBorder((InstructionBox) getInstruction(), g);
  }

  /**
   * reset drawing area and remove source from response handler.
   */
  public void resetDrawArea() {
    super.resetDrawArea();

    if (isSelectable()) {
      getRespHandler().removeSource(getSourceId());
    }
  }

  public void setGraphic(GraphicDraw graphic) {
    this.graphic = graphic;
  }

  public int getCurrentSourceID() {
    return getSourceId();
  }
}
