package org.synorel.ibt.delivery.client.view.toolbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.HierarchyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.client.view.toefl.Scheme1ToolbarViewFactory;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.ibt.plugin.client.ViewType;

/**
 * The item toolbar as the scheme 1 view factory builds it, driven through the ToolbarView calls the
 * plugin makes.
 */
class ToolbarNGTTest {

    private final List<String> calls = new ArrayList<>();
    private boolean controllerFails;

    /** Records every call; the controller refuses actions when controllerFails is set. */
    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            if (controllerFails && m.getName().equals("actionPerformed")) {
                throw new ControllerException("refused");
            }
            if (m.getReturnType() == ViewProperties.class) {
                return fake(ViewProperties.class);
            }
            return Map.of(boolean.class, false, int.class, 0, long.class, 0L, double.class, 0d).get(m.getReturnType());
        }));
    }

    private ToolbarNGT createToolbar() throws Exception {
        return (ToolbarNGT) new Scheme1ToolbarViewFactory().create(ViewType.ITEM, fake(ToolbarController.class),
                fake(UtilityServices.class), null);
    }

    private static JMenuItem menuItemFor(JMenu menu, Action action) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == action) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu && menuItemFor((JMenu) c, action) != null) {
                return menuItemFor((JMenu) c, action);
            }
        }
        return null;
    }

    @Test
    void shownButtonAndItsMenuItemReportTheirElementToTheController() throws Exception {
        ToolbarNGT toolbar = createToolbar();
        assertFalse(toolbar.isVisible());
        toolbar.setText(ToolbarButton.TOOL_NEXT, "Next");
        toolbar.setVisible(ToolbarButton.TOOL_NEXT, true);

        AbstractButton next = (AbstractButton) toolbar.findComponent(ToolbarButton.TOOL_NEXT);
        assertTrue(next.isVisible());
        assertEquals("Next", next.getText());
        assertTrue(toolbar.findComponent(ToolbarButton.GROUP_TESTING_TOOLS).isVisible());
        JMenuItem item = menuItemFor(toolbar.getNavigationMenu(), next.getAction());
        assertTrue(item.isVisible());
        assertEquals("Next", item.getText());

        next.doClick(0);
        item.doClick(0);
        String reported = "actionPerformed[" + ToolbarButton.TOOL_NEXT + "]";
        assertEquals(2, calls.stream().filter(reported::equals).count());

        toolbar.setEnabled(ToolbarButton.TOOL_NEXT, false);
        assertFalse(next.isEnabled());
        assertFalse(item.isEnabled());
    }

    @Test
    void helpGroupShowsOnlyWithAShownButtonAndKeepsItsOrder() throws Exception {
        ToolbarNGT toolbar = createToolbar();
        Component help = toolbar.findComponent(ToolbarButton.GROUP_HELP);
        toolbar.setVisible(ToolbarButton.GROUP_HELP, true);
        assertFalse(help.isVisible());

        toolbar.setVisible(ToolbarButton.DIRECTION_SECTION, true);
        toolbar.setVisible(ToolbarButton.DIRECTION_GENERAL, true);
        assertTrue(help.isVisible());
        assertArrayEquals(new ToolbarElement[] { ToolbarButton.DIRECTION_GENERAL, ToolbarButton.DIRECTION_SECTION },
                toolbar.getVisibleButtonsInGroup(ToolbarButton.GROUP_HELP));

        // the help buttons are tabs: selecting one deselects the other
        toolbar.setSelected(ToolbarButton.DIRECTION_GENERAL, true);
        toolbar.setSelected(ToolbarButton.DIRECTION_SECTION, true);
        assertFalse(toolbar.isSelected(ToolbarButton.DIRECTION_GENERAL));

        ToolbarElement[] order = { ToolbarButton.DIRECTION_SECTION, ToolbarButton.DIRECTION_GENERAL };
        toolbar.resetLayoutOrderForGroup(ToolbarButton.GROUP_HELP, order);
        assertArrayEquals(order, toolbar.getButtonsInGroup(ToolbarButton.GROUP_HELP));
        assertThrows(ToolbarException.class, () -> toolbar.resetLayoutOrderForGroup(ToolbarButton.GROUP_HELP,
                new ToolbarElement[] { ToolbarButton.DIRECTION_GENERAL, ToolbarButton.TOOL_NEXT }));
        assertArrayEquals(order, toolbar.getButtonsInGroup(ToolbarButton.GROUP_HELP));
    }

    @Test
    void aRefusedActionIsReportedAsFatal() throws Exception {
        ToolbarNGT toolbar = createToolbar();
        toolbar.setVisible(ToolbarButton.TOOL_NEXT, true);
        controllerFails = true;
        ((AbstractButton) toolbar.findComponent(ToolbarButton.TOOL_NEXT)).doClick(0);
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("fatalError[Failed to notify ToolbarController")));
    }

    private static JLabel labelIn(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                return (JLabel) c;
            }
            if (c instanceof Container && labelIn((Container) c) != null) {
                return labelIn((Container) c);
            }
        }
        return null;
    }

    @Test
    void flashingTheTimeChangesItOnTheEventDispatchThread() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the flash is seen on a shown toolbar");
        ToolbarNGT toolbar = createToolbar();
        JFrame frame = new JFrame();
        List<Boolean> onDispatchThread = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                toolbar.setVisible(true);
                toolbar.setVisible(ToolbarButton.ELEMENT_TIME, true);
                frame.add(toolbar.getPanel());
                frame.pack();
                frame.setVisible(true);
                labelIn((Container) toolbar.findComponent(ToolbarButton.ELEMENT_TIME)).addHierarchyListener(e -> {
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                        onDispatchThread.add(SwingUtilities.isEventDispatchThread());
                    }
                });
            } catch (ToolbarException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            toolbar.flashElement(ToolbarButton.ELEMENT_TIME, 1);
            for (int i = 0; i < 50 && onDispatchThread.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of(true, true), onDispatchThread.subList(0, 2));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void afterTheFlashTheTimeCanBeHiddenAgain() throws Exception {
        ToolbarNGT toolbar = createToolbar();
        SwingUtilities.invokeAndWait(() -> {
            try {
                toolbar.setVisible(true);
                toolbar.setVisible(ToolbarButton.ELEMENT_TIME, true);
            } catch (ToolbarException e) {
                throw new IllegalStateException(e);
            }
        });
        toolbar.flashElement(ToolbarButton.ELEMENT_TIME, 1);
        // the flash takes about six seconds
        Thread.sleep(7000);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(toolbar.isVisible(ToolbarButton.TIME_HIDE));
        assertFalse(toolbar.isVisible(ToolbarButton.TIME_SHOW));
    }
}
