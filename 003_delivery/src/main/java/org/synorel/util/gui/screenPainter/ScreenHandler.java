package org.synorel.util.gui.screenPainter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Finds components of a screen by name and changes their text or enabled state.
 */
public final class ScreenHandler {

    private ScreenHandler() {
    }

    /**
     * Searches the container and all its descendants, depth first, for a component with the
     * given name.
     *
     * @param container the container to search
     * @param name the component name
     * @return the first component found, or null if none has that name
     */
    public static Component getComponentByName(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = getComponentByName((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text shown by a label, button or text component, or by a component with a public
     * setText(String).
     *
     * @param component the component
     * @param text the new text
     * @throws Exception if the component does not show text
     */
    public static void setTextValue(Component component, String text) throws Exception {
        if (component instanceof JLabel) {
            ((JLabel) component).setText(text);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(text);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(text);
        } else if (component instanceof Label) {
            ((Label) component).setText(text);
        } else {
            try {
                // a panel that shows text (e.g. the toolbar's time) has its own setText
                component.getClass().getMethod("setText", String.class).invoke(component, text);
            } catch (NoSuchMethodException e) {
                throw new Exception("Cannot set text on " + component);
            }
        }
    }

    /**
     * Enables or disables the component with the given name inside the container; does nothing
     * if there is none.
     *
     * @param enabled the new enabled state
     * @param container the container to search
     * @param name the component name
     */
    public static void setEnabled(boolean enabled, Container container, String name) {
        Component component = getComponentByName(container, name);
        if (component != null) {
            component.setEnabled(enabled);
        }
    }
}
