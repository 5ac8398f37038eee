package org.synorel.util.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel that never paints its own background, so whatever is behind it shows through.
 */
public class TransparentPanel extends JPanel {

    public TransparentPanel() {
        super();
    }

    public TransparentPanel(LayoutManager layout) {
        super(layout);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
