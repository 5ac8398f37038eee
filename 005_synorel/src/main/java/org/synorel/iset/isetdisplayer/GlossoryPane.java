/*
 * Stacks the title bar above the data area in a vertical box inside a one-pixel black border. The
 * same hyperlink data goes to both parts, so the title and the body describe one entry, while the
 * available width goes only to the data area.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.synorel.iset.instructionset.HyperlinkData;

/**
 * Panel stacking the glossary title above the glossary data.
 */
class GlossoryPane extends JPanel {
    private GlossoryTitleDraw glossoryTitle;
    private GlossoryDataDraw glossoryDataDraw;
    /**
     * Vertical BoxLayout stacks the title on top and the data below it, in the order they are
     * added.
     */
    private BoxLayout box = new BoxLayout(this, BoxLayout.Y_AXIS);

    /**
     * Constructor for GlossoryPane.
     */
    public GlossoryPane(int level, ItemDrawArea area) {
        this.setLayout(box);
        glossoryDataDraw = new GlossoryDataDraw(level);
        glossoryTitle = new GlossoryTitleDraw(level);
        // Data area is given the owning draw area, which the title bar does not receive.
        glossoryDataDraw.setParentDrawArea(area);
        this.add(glossoryTitle);
        this.add(glossoryDataDraw);
        this.setBorder(new LineBorder(Color.black, 1));
        // Empty listeners keep mouse events from passing through the pane
        addMouseMotionListener(new MouseMotionAdapter() {

        });

        addMouseListener(new MouseAdapter() {

        });

    }

    public GlossoryTitleDraw getTitlePane() {
        return  glossoryTitle;
    }

    public void setHyperLinkData(HyperlinkData hld) {
        this.glossoryTitle.setHyperLinkData(hld);
        this.glossoryDataDraw.setHyperLinkData(hld);
    }

    /**
     * Method setAvailableWidth.
     * @param width int
     */
    public void setAvailableWidth(int width) {
        // Only the data area takes the width; the title bar sizes itself to its label and button.
        this.glossoryDataDraw.setAvailableWidth(width);
    }
}
