package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * Source is the mouse listener for the source fragment in the drag and drop
 * question. It will interact with the Drag and Drop Response Handler to
 * complete the dragging of the it.
 */
class Source implements MouseListener, MouseMotionListener {
  /**
   * Id of this source as used by the response handler's source and target lookups.
   */
  private int sourceId;
  private JComponent component;
  private boolean dragging;
  private DragDropRespHandler respHandler;
  private SourceContainer container;

  public Source(int id, DragDropRespHandler respHandler,
    SourceContainer sourceContainer, JComponent component) {
    this.sourceId = id;
    this.respHandler = respHandler;
    this.container = sourceContainer;
    this.component = component;

    // The source listens on its own component, so press, drag and release on that component all
    // arrive here.
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
  }

  public int getSourceId() {
    return sourceId;
  }

  public JComponent getComponent() {
    return component;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Handles the glass pane setup associated with this source. A source that is
   * already targeted can only be dragged again when reuse is permitted for
   * order or item matching. Otherwise initGlassPane will be called on the
   * respHandler.
   * once we have this glass pane, the drag and drop is setup for us.
   */
  public void mousePressed(MouseEvent e) {
    // Only the primary button starts a drag; other buttons are consumed so they start nothing.
    if (e.getButton() != MouseEvent.BUTTON1) {
      e.consume();

      return;
    }

    // First branch: a source not yet placed in a target, or any source when reuse is off for order
    // and item matching. A source that is already targeted only gets past this test through the
    // reuse branch below.
    if (!dragging && !isTargeted() && (!respHandler.getIsOrderMatch()
        && !respHandler.isMatchItem() || !respHandler.getReusePermitted())) {
      /*if new source, there is no set Order, and no select all items to match*/
      if (container.containsPointInsideData(e.getPoint())) {
        Point b;
        b = container.getDataLocation();
        // The drag image is anchored at the container's data location, not the press point, so the
        // dragged copy lines up with the drawn data.
        respHandler.initGlassPane(e.getPoint(), getComponent(), this, b);

        dragging = true;
      }
    } else if (!dragging && (respHandler.getIsOrderMatch()
        || respHandler.isMatchItem()) && respHandler.getReusePermitted()) {
      /* order or item matching with reuse permitted */
      if (container.containsPointInsideData(e.getPoint())) {
        Point b;
        b = container.getDataLocation();
        respHandler.initGlassPane(e.getPoint(), getComponent(), this, b);

        dragging = true;
      } else {
        Source oldsource;
        oldsource = respHandler.getSource(sourceId);

        // A press outside the data area still starts a drag when it falls inside the registered
        // source's container bounds; the drag image is then anchored at that container's corner.
        if ((oldsource.getContainerBounds()).contains(e.getPoint())) {
          Point p;
          p = new Point((oldsource.getContainerBounds()).x,
              (oldsource.getContainerBounds()).y);
          respHandler.initGlassPane(e.getPoint(), getComponent(), this, p);

          dragging = true;
        }
      }
    }
  }

  /*
   Ends the dragging and restore the original glass pane.
   */
  public void mouseReleased(MouseEvent e) {
    // Mirrors mousePressed: only a primary button release ends a drag.
    if (e.getButton() != MouseEvent.BUTTON1) {
      e.consume();

      return;
    }

    if (dragging) {
      // The glass pane is restored before the drop is handled, so the drag overlay is gone
      // whichever way the drop ends.
      this.respHandler.restoreGlassPane(getComponent().getRootPane());
      dragging = false;

      // Get the target if there is one.
      Point p = e.getPoint();
      Target t = respHandler.getTargetAt(e.getPoint(), getComponent());

      if (t != null) {
        // Target components have their own coordinates, so the release point is converted from
        // this component before dropAt.
        Point tPoint = SwingUtilities.convertPoint(component, p,
            t.getComponent());

        // launch the action if one is associated with the target
        if (t.dropAt(tPoint, this)) {
          return;
        }
      }
    }
  }

  public boolean isTargeted() {
    return (respHandler.getTargetForSource(getSourceId()) != null);
  }

  public void unregister() {
    // Only the mouse listener is removed; the motion listener stays attached, but mouseDragged
    // does nothing unless a drag has started.
    component.removeMouseListener(this);
  }

  public SourceContainer getContainer() {
    return container;
  }

  public Rectangle getContainerBounds() {
    return container.getBounds();
  }

  public void mouseDragged(MouseEvent e) {
    if (dragging) {
      respHandler.dragSourceToTargets(e.getPoint(), getComponent(), this);      
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  interface SourceContainer extends InlineComponent {
    public void drawInTarget(Graphics g, int x, int y);

    public InstructionBase getSourceInstruction();

    public void setForeAndBackColor(Color foreColor, Color backColor);

    public Point getDataLocation();

    public int getCurrentSourceID();
  }
}
