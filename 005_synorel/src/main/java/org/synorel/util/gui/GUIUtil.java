package org.synorel.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Swing helpers: window placement and running code on the event dispatch thread.
 */
public final class GUIUtil {

    private GUIUtil() {
    }

    /** Centers the component on the screen's usable area. */
    public static void moveToScreenCenter(Component component) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = component.getSize();
        component.setLocation(screen.x + (screen.width - size.width) / 2,
                screen.y + (screen.height - size.height) / 2);
    }

    /** Centers the component over the parent; on the screen when the parent is null or hidden. */
    public static void moveToParentCenter(Component component, Component parent) {
        if (parent == null || !parent.isShowing()) {
            moveToScreenCenter(component);
            return;
        }
        Point p = parent.getLocationOnScreen();
        Dimension ps = parent.getSize();
        Dimension size = component.getSize();
        component.setLocation(p.x + (ps.width - size.width) / 2, p.y + (ps.height - size.height) / 2);
    }

    /** Fixes the component's size: preferred, minimum and maximum sizes all set to it. */
    public static void forceComponentFixedSize(Component component, Dimension size) {
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setSize(size);
    }

    /** Runs now when on the dispatch thread, else queues it there. */
    public static void runOnDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /** Runs on the dispatch thread and returns when it has run. */
    public static void runOnDispatchThreadAndWait(Runnable runnable)
            throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }
}
