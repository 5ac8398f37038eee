/*
 * Shows a draggable glossary popup by installing this transparent, layout-free panel as the root
 * pane's glass pane and placing a bordered pane that holds the title and data at an absolute
 * position. While the popup is shown, mouse events reaching the panel itself are passed on by an
 * inner forwarder to the open menu item or the deepest content-pane component under the pointer,
 * so the window beneath stays usable. A drag handler on the title label moves the pane and keeps
 * it inside the panel. showGlossary must run before any forwarding, since it sets the forwarder's
 * source component, and hideGlossary puts back the glass pane saved by the first show.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.synorel.iset.instructionset.HyperlinkData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Panel for drawing a glossary with a JPanel.
 */
public class GlossoryDraw extends JPanel {
    private GlossoryPane glossoryPane;
    /**
     * Top-left corner of the glossary pane in this panel's coordinates, set by showGlossary and
     * rewritten on every title drag.
     */
    private Point ptStartPoint = new Point();
    /**
     * Distance from the title press point to the pane's corner, recorded on press so that dragging
     * keeps the grabbed spot under the pointer.
     */
    private Point ptOffset = new Point();
    private MouseForwarder listener;
    private JRootPane rootContainer;
    /**
     * Glass pane that was installed before this panel, saved once per show cycle and restored by
     * hideGlossary.
     */
    private Component prevGlassPane;
    /**
     * True between showGlossary and hideGlossary, so a repeated show does not save this panel as
     * its own previous glass pane.
     */
    private boolean isShowing;
    private static final Logger logger = LoggerFactory.getLogger(GlossoryDraw.class);

    /**
     * Constructor for GlossoryDraw.
     */
    GlossoryDraw(int level, ItemDrawArea area, JRootPane rootContainer) {
        glossoryPane = new GlossoryPane(level, area);
        listener = new MouseForwarder();
        // Listening on this panel makes it take the mouse events over the whole window, and the
        // forwarder hands each one on to the component beneath.
        addMouseMotionListener(listener);
        addMouseListener(listener);
        // Non-opaque so the window under the glass pane stays visible around the glossary.
        setOpaque(false);
        // Null layout keeps the pane at the bounds set by showGlossary and by the drag handler.
        setLayout(null);
        add(glossoryPane);
        // Giving the pane its own cursor stops it from inheriting the cursor that the forwarder
        // copies onto this panel on mouse moves.
        glossoryPane.setCursor(Cursor.getDefaultCursor());
        this.rootContainer = rootContainer;
        glossoryPane.getTitlePane().getCloseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideGlossary();
            }
        });

        TitleDragHandler dragHandler = new TitleDragHandler(this);
        glossoryPane.getTitlePane().getTitleLabel().addMouseListener(dragHandler);
        glossoryPane.getTitlePane().getTitleLabel().addMouseMotionListener(dragHandler);
    }

    public Point getPtStartPoint() {
        return ptStartPoint;
    }

    /**
     * Getter for GlossoryPane.
     */
    public GlossoryPane getGlossoryPane() {
        return glossoryPane;
    }

    /**
     * To forward mouse events
     */
    class MouseForwarder implements MouseListener, MouseMotionListener {

        /**
         * Component whose coordinates the incoming events use, set to this panel by showGlossary;
         * every conversion depends on it.
         */
        private Container source;
        private Container contentPane;
        /**
         * Component that received the last press, so that the drag and release that follow go to
         * it even after the pointer leaves it.
         */
        private Component pressedComponent;

        @Override
        public void mouseMoved(MouseEvent e) {
            forwardEvent(e, findComponentAt(e));
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // With a press in progress the drag stays with the pressed component; otherwise it
            // goes to whatever lies under the pointer.
            if (pressedComponent != null) {
                forwardEvent(e, pressedComponent);
            } else {
                forwardEvent(e, findComponentAt(e));
            }
        }
        @Override
        public void mouseEntered(MouseEvent e) {
            forwardEvent(e, findComponentAt(e));
        }
        @Override
        public void mouseExited(MouseEvent e) {
            forwardEvent(e, findComponentAt(e));
        }
        @Override
        public void mouseClicked(MouseEvent e) {
            forwardEvent(e, findComponentAt(e));
        }
        @Override
        public void mousePressed(MouseEvent e) {
            Component target = findComponentAt(e);
            pressedComponent = target;
            forwardEvent(e, target);
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            // Release goes to the pressed component and then clears it; with no recorded press the
            // target is null and forwardEvent drops the event.
            forwardEvent(e, pressedComponent);
            pressedComponent = null;
        }

        /**
         * Method findMenuComponentAt.
         * @param p Point
         * @return Component
         */
        Component findMenuComponentAt(Point p) {
            // The point is in screen coordinates; each menu's open items are tested before the
            // menu title, and the first hit is returned, or null when there is no menu bar or no
            // hit.
            JMenuBar menuBar = getRootPane().getJMenuBar();
            if (menuBar == null) {
                return null;
            }
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                JMenu menu = menuBar.getMenu(i);
                SwingUtilities.convertPointFromScreen(new Point(p), menu);
                // Only an open menu has its popup items tested, e.g. with the second menu open and
                // the pointer over its third item, that item is returned before the title test
                // runs.
                if (menu.isSelected()) {
                    for (int j = 0; j < menu.getMenuComponentCount(); j++) {
                        Component menuComponent = menu.getMenuComponent(j);
                        Point q = new Point(p);
                        SwingUtilities.convertPointFromScreen(q, menuComponent);
                        if (menuComponent.contains(q)) {
                            return menuComponent;
                        }
                    }
                }
                Point q = new Point(p);
                SwingUtilities.convertPointFromScreen(q, menu);
                if (menu.contains(q)) {
                    return menu;
                }
            }
            return null;
        }

        private Component findComponentAt(MouseEvent e) {
            // Content pane is read again on every lookup, so a replaced content pane is picked up.
            contentPane = getRootPane().getContentPane();
            Component target = null;
            Point p = e.getPoint();
            Point q = new Point(p);
            // Screen coordinates let the point be tested against menu popups that may lie outside
            // the root pane.
            SwingUtilities.convertPointToScreen(q, source);
            Component menuTarget = findMenuComponentAt(q);
            if (menuTarget != null) {
                target = menuTarget;
            } else {
                    Container contentPane2 = contentPane;
                    // When no menu item is hit, the point is mapped into the content pane and its
                    // deepest component there becomes the target, which is null outside all
                    // components.
                    Point contentPanePoint = SwingUtilities.convertPoint(source, p, contentPane2);
                    target = SwingUtilities.getDeepestComponentAt(contentPane2, contentPanePoint.x,
                            contentPanePoint.y);
            }
            return target;
        }

        private void forwardEvent(MouseEvent e, Component target) {
            if (target != null) {
                // On moves this panel takes the target's cursor, so the pointer shows the cursor
                // of the component beneath.
                if (e.getID() == MouseEvent.MOUSE_MOVED) {
                    if (target.getCursor() != null) {
                        source.setCursor(target.getCursor());
                    }
                }
                // The event is rebuilt in the target's coordinates and dispatched to it directly.
                target.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, target));
            }
        }
    }

    class TitleDragHandler implements MouseListener, MouseMotionListener {
        private GlossoryDraw owner;

        TitleDragHandler(GlossoryDraw owner) {
            this.owner = owner;
        }

        public void mouseDragged(MouseEvent e) {
            // Pointer position mapped from the title label into this panel.
            Point loc = SwingUtilities.convertPoint((JComponent) e.getSource(), e.getPoint(), owner);

            // Adding the press offset gives the new corner, e.g. pane at (100,50) pressed at
            // (130,60) gives offset (-30,-10), and dragging to (200,80) moves the pane to
            // (170,70).
            ptStartPoint.x = loc.x + ptOffset.x;
            ptStartPoint.y = loc.y + ptOffset.y;

            // Left and top clamps run before right and bottom, so a pane larger than this panel
            // ends up pinned by the right or bottom edge.
            if (ptStartPoint.x < 0) {
                ptStartPoint.x = 0;
            }
            if (ptStartPoint.y < 0) {
                ptStartPoint.y = 0;
            }
            if (ptStartPoint.x + glossoryPane.getWidth() > getWidth()) {
                ptStartPoint.x = getWidth() - glossoryPane.getWidth();
            }
            if (ptStartPoint.y + glossoryPane.getHeight() > getHeight()) {
                ptStartPoint.y = getHeight() - glossoryPane.getHeight();
            }
            glossoryPane.setLocation(ptStartPoint.x, ptStartPoint.y);
        }

        public void mousePressed(MouseEvent e) {
            Point loc = SwingUtilities.convertPoint((JComponent) e.getSource(), e.getPoint(), owner);
            // Offset is taken against the current corner, which showGlossary or the previous drag
            // has set.
            ptOffset.x = ptStartPoint.x - loc.x;
            ptOffset.y = ptStartPoint.y - loc.y;
        }

        public void mouseClicked(MouseEvent e) { }
        public void mouseReleased(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
        public void mouseMoved(MouseEvent e) { }
    }


    /**
     * Displays the Glossory above the given point.
     *
     * @param pt Point
     */
    public void showGlossary(Point pt) {
        logger.debug("showing Glossory");
        // Only the first show of a cycle swaps the glass pane, so the saved pane is never this
        // panel.
        if (!isShowing) {
            prevGlassPane = rootContainer.getGlassPane();
            logger.debug("Saving the Prev Glass pane " + prevGlassPane);
            rootContainer.setGlassPane(this);
        }
        isShowing = true;
        Dimension d = glossoryPane.getPreferredSize();
        // The forwarder gets its coordinate source here, so events are forwarded correctly only
        // after a show.
        listener.contentPane = getRootPane().getContentPane();
        listener.source = this;

        // Pane's bottom edge is placed at pt.y, e.g. pt.y 300 with preferred height 120 gives y
        // 180; when the pane is taller than pt.y its top is pinned at 0, and x is used unchanged.
        ptStartPoint.y = (pt.y - d.height) > 0
                ? (pt.y - d.height) : 0;
        ptStartPoint.x = pt.x;

        this.setVisible(true);
        // With a null layout the preferred size has to be set as explicit bounds.
        glossoryPane.setBounds(ptStartPoint.x, ptStartPoint.y, d.width, d.height);
        glossoryPane.setVisible(true);
        glossoryPane.validate();
    }

    /**
     * Method setAvailableWidth.
     * @param wex int
     */
    public void setAvailableWidth(int wex) {

        this.glossoryPane.setAvailableWidth(wex);
    }

    /**
     * setter for hyperlinkdata.
     *
     * @param hld HyperlinkData
     */
    public void setGlossoryData(HyperlinkData hld) {

        this.glossoryPane.setHyperLinkData(hld);
    }

    /**
     * Hides the glossary
     */
    public void hideGlossary() {
        logger.debug("Hiding Glossory");
        // Hiding the panel leaves the pane inside it, which shows again with the panel on the next
        // show.
        this.setVisible(false);
        isShowing = false;
        // The saved pane is restored once and then cleared, so a second hide leaves the glass pane
        // alone.
        if (prevGlassPane != null) {
            logger.debug("Restoring Glass Pane to " + prevGlassPane);
            rootContainer.setGlassPane(prevGlassPane);
            prevGlassPane = null;
        }
    }

}
