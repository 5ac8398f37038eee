/*
 * One drop target for drag-and-drop responses, listening to its component's mouse events and to
 * the handler's set notifications. The assigned source is never stored; it is looked up from the
 * handler by target index each time. A press inside the container starts a glass-pane drag of the
 * assigned source. Drag events report {targetIndex, 0} and move the source. Release asks the
 * target under the pointer to accept the handler's hot source. In composite mode drops go to the
 * root response handler with the part ID.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import org.synorel.iset.common.ItemResponse;

class Target implements MouseListener, MouseMotionListener, ResponseChangeListener{

    private int targetIndex;
    private JComponent component;
    private TargetContainer container;
    private DragDropRespHandler dropHandler;
    private int targetType;
    private boolean clickEnabled;
    private boolean highlighted;
    private boolean dragging;
    private boolean dragEnabled;
    //used in association with a composite drop handler object
    private String compositePartID;		

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public boolean isDragging()
    {
        return dragging;
    }

    public void setHighlighted(boolean b)
    {
        highlighted = b;
    }

    /**
     * Registers with the component's mouse events and the handler's set notifications as soon as
     * it is constructed.
     */
    public Target(int index, TargetContainer box, JComponent co, int type, boolean clickMode, boolean dragMode,
                  DragDropRespHandler dl)
    {
        container = box;
        targetIndex = index;
        component = co;
        dropHandler = dl;
        targetType = type;
        clickEnabled = clickMode;
        dragEnabled = dragMode;
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        dropHandler.addSetResponseListener(this);
    }


    /**
     * Same as the other constructor, but registers with the handler under the part ID.
     */
    public Target(int index, TargetContainer box, JComponent co, int type, boolean clickMode, boolean dragMode,
                  DragDropRespHandler dl, String strExternalID)
    {
        container = box;
        targetIndex = index;
        component = co;
        dropHandler = dl;
        targetType = type;
        clickEnabled = clickMode;
        dragEnabled = dragMode;
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        compositePartID = strExternalID;
        dropHandler.addSetResponseListener(this, this.compositePartID);
    }


    /**
     * Repaints both this target and its currently assigned source so both sides show the new
     * assignment.
     */
    public void responseChanged(ItemResponse response) {
        component.repaint();
        if (getAssignedSource() != null)
            getAssignedSource().getComponent().repaint();

    }

    public void setContainer(TargetContainer box)
    {
        container = box;
    }

    public int getTargetIndex()
    {
        return targetIndex;
    }

    public void mouseEntered(MouseEvent e)
    {

    }

    public void mousePressed(MouseEvent e) {

        // Non-left buttons are consumed and otherwise ignored, here and in the release and click
        // handlers.
        if (e.getButton() != MouseEvent.BUTTON1)
        {
            e.consume();
            return;
        }

        if (!dragEnabled) return;
        // A drag starts only when dragging is enabled, the press falls inside the container bounds
        // and a source is assigned.
        if (container.getBounds().contains(e.getPoint()) && getAssignedSource() != null)
        {
            dragging = true;
            setHighlighted(true);
            dropHandler.initGlassPane(e.getPoint(), getComponent(), getAssignedSource(),
                                      container.getTargetDragPoint(container.getBounds().getLocation()));
        }
    }

    public void mouseReleased(MouseEvent e) {

        if (e.getButton() != MouseEvent.BUTTON1)
        {
            e.consume();
            return;
        }

        // Release always ends the drag and restores the glass pane. If no target lies under the
        // point, or the target refuses the drop, nothing more happens.
        if (dragging)
        {
            Source source = dropHandler.getHotSource();
            setHighlighted(false);
            dropHandler.restoreGlassPane(getComponent().getRootPane());
            dragging = false;
            Point newPos = e.getPoint();
            Target t = dropHandler.getTargetAt(e.getPoint(), getComponent());
            if (t != null)
            {
                if (t.dropAt(newPos, source)) return;
            }
        }
    }

    public boolean isDoubleClickMode()
    {
        // Only the type value 20001 selects double-click mode.
        if (targetType == 20001) return true;
        return false;
    }

    public boolean isClickEnabled()
    {
        return clickEnabled;
    }

    public void mouseClicked(MouseEvent e)
    {

        if (e.getButton() != MouseEvent.BUTTON1)
        {
            e.consume();
            return;
        }

        // In double-click mode only a click count of 2 acts, so a single click does nothing.
        boolean doTask = true;
        if (isDoubleClickMode())
        {
            if (e.getClickCount() == 2)
                doTask = true;
            else
                doTask = false;
        }

        if (getAssignedSource() != null && doTask && container.getBounds().contains(e.getPoint()))
        {

            JComponent c = getAssignedSource().getComponent();
            // Sends a five-entry array: target index, 0, 1, and the click's x and y.
            dropHandler.userResponseChanged(new int[]{targetIndex, 0, 1, e.getPoint().x, e.getPoint().y});
            c.repaint();
            getComponent().repaint();
        }
    }

    public void mouseExited(MouseEvent e)
    {

    }

    public boolean hitTest(Point p)
    {

        // A target that already holds a source accepts a hit only when clicking is enabled;
        // otherwise the point must lie inside the container bounds.
        if (hasSourceAttached() && !isClickEnabled()) return false;
        if (container.getBounds().contains(p))
            return true;
        return false;
    }

    /**
     * Returns true when the drop is accepted. In composite mode, if respAreaDraw is null nothing
     * is reported, yet the method still repaints and returns true.
     */
    public boolean dropAt (Point p, Source s)
    {
        if (hitTest(p))
        {
            if (compositePartID == null)
                dropHandler.userResponseChanged(new int[]{targetIndex, s.getSourceId()});
            else
            {
                if (dropHandler.respAreaDraw != null)
                {
                    dropHandler.respAreaDraw.getRootDrawArea().getResponseHandler().userResponseChanged(new int[]{targetIndex, s.getSourceId()}, compositePartID, 0);
                }
            }
            s.getComponent().repaint();
            getComponent().repaint();
            return true;

        }

        return false;
    }

    public void unregisterListeners()
    {
        component.removeMouseListener(this);
        dropHandler.removeSetResponseListener(this);
    }

    public boolean hasSourceAttached()
    {
        return getAssignedSource() != null;
    }

    public Source getAssignedSource()
    {
        return dropHandler.getSourceForTarget(getTargetIndex());
    }

    public Source getSourceAt(int index)
    {
        return dropHandler.getSource(index);
    }

    public TargetContainer getContainer()
    {
        return container;
    }

    public Source.SourceContainer getAssignedSourceContainer()
    {
        if (getAssignedSource() != null)
        {
            return getAssignedSource().getContainer();
        }
        return null;
    }

    public Source.SourceContainer getSourceContainerAt(int index)
    {
        if (getSourceAt(index) != null)
        {
            return getSourceAt(index).getContainer();
        }
        return null;
    }

    public JComponent getComponent()
    {
        return component;
    }

    public void mouseDragged(MouseEvent e)
    {

        // While a source is still assigned to this target, each drag event reports {targetIndex,
        // 0} before moving the dragged source.
        if (dragging)
        {
            if (getAssignedSource() != null)
            {
                dropHandler.userResponseChanged(new int[]{targetIndex, 0});
                getComponent().repaint();
            }
            dropHandler.dragSourceToTargets(e.getPoint(), getComponent(), getAssignedSource());
        }
    }

    public void mouseMoved(MouseEvent e)
    {

    }

    /**
     * Region of a target that provides its bounds, the start point for a cell, the drag point
     * relative to its parent, and resizing.
     */
    interface TargetContainer extends InlineComponent
    {
        public Point getTargetStartPoint(BaseCell cell);
        public Point getTargetDragPoint(Point parentStartPoint);
        public void resize();
    }

}
