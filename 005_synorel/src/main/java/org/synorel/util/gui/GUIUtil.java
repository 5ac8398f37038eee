package org.synorel.util.gui;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing helpers: window placement, running code on the event dispatch thread, error dialogs and
 * screen captures.
 */
public final class GUIUtil {

    private static final Logger LOG = LoggerFactory.getLogger(GUIUtil.class);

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

    /**
     * Shows an error in a modal dialog and returns when the user closes it.
     *
     * @param message the text shown
     * @param title the dialog's title
     * @param t the error, logged
     */
    public static void displayError(String message, String title, Throwable t) {
        displayError(null, message, title, t, 0);
    }

    /**
     * Shows an error in a modal dialog over the parent; returns when the user closes it, or when
     * the dialog closes itself after the given time, so an unattended program goes on.
     *
     * @param milliseconds time after which the dialog closes itself; 0 for never
     */
    public static void displayError(Component parent, String message, String title, Throwable t,
            int milliseconds) {
        LOG.error("{}: {}", title, message, t);
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setWrapStyleWord(true);
        text.setLineWrap(true);
        text.setBorder(BorderFactory.createEtchedBorder());
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(500, 250));
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        final JDialog dialog = new JOptionPane(panel, JOptionPane.ERROR_MESSAGE).createDialog(parent, title);
        Timer timer = null;
        if (milliseconds > 0) {
            timer = new Timer(milliseconds, e -> dialog.dispose());
            timer.setRepeats(false);
            timer.start();
        }
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.dispose();
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Saves what the screen shows in the window's bounds as a JPEG file.
     *
     * @return true if the file was written
     */
    public static boolean captureScreen(Window window, File file) {
        try {
            Rectangle bounds = window != null && window.isShowing()
                    ? new Rectangle(window.getLocationOnScreen(), window.getSize())
                    : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            return ImageIO.write(new Robot().createScreenCapture(bounds), "jpg", file);
        } catch (AWTException | IOException | RuntimeException e) {
            LOG.warn("Screen capture to {} failed", file, e);
            return false;
        }
    }
}
