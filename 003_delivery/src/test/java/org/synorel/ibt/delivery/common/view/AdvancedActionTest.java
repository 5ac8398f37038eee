package org.synorel.ibt.delivery.common.view;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * One action shared by several buttons shows and hides them together.
 */
class AdvancedActionTest {

    @Test
    void hidingANewActionHidesItsShownOwners() {
        AdvancedAction action = new AdvancedAction("Next");
        JButton button = new JButton(action);
        JMenuItem item = new JMenuItem(action);
        action.addOwner(button);
        action.addOwner(item);

        action.setVisible(false);
        assertFalse(button.isVisible());
        assertFalse(item.isVisible());
    }
}
