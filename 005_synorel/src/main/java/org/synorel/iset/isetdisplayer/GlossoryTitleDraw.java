/*
 * Builds a horizontal title bar with a centred label and a close button that shows the
 * look-and-feel's internal-frame close icon. The button and the label are exposed so that the
 * owning panel can attach the close action and the drag handlers. setHyperLinkData sets the
 * label's text, bold font and colours from the data.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.iset.instructionset.HyperlinkData;

/**
 * a panel to house the glossary title and its close button.
 */
class GlossoryTitleDraw extends JPanel {
    /**
     * Icon is taken from the current look-and-feel defaults when the bar is created.
     */
    private Icon closeIcon = (Icon) UIManager.get("InternalFrame.closeIcon");
    private JButton closeButton = new JButton();
    private JLabel jLabel = new JLabel();

    /**
     * Constructor for GlossoryTitleDraw.
     */
    GlossoryTitleDraw(int level) {

        closeButton.setName("cross_icon_button");
        closeButton.setIcon(closeIcon);
        closeButton.setAlignmentX(0.5F);
        closeButton.setAlignmentY(0.5F);
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        jLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Fixing the preferred, maximum and minimum sizes to the icon's size keeps BoxLayout from
        // stretching the button, so the label gets the rest of the bar.
        closeButton.setPreferredSize(new Dimension(closeIcon.getIconWidth(),
                    closeIcon.getIconHeight()));
        closeButton.setMaximumSize(new Dimension(closeIcon.getIconWidth(),
                    closeIcon.getIconHeight()));
        closeButton.setMinimumSize(new Dimension(closeIcon.getIconWidth(),
                    closeIcon.getIconHeight()));
        closeButton.setHorizontalAlignment(SwingConstants.CENTER);
        closeButton.setVerticalAlignment(SwingConstants.CENTER);
        this.add(jLabel);
        this.add(closeButton);
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public JLabel getTitleLabel() {
        return jLabel;
    }

    public void setHyperLinkData(HyperlinkData hld) {
        this.jLabel.setText(hld.getBoxTitle());
        // Font is set again on every call, together with the text it styles.
        this.jLabel.setFont(FontLoader.getFont("Arial", Font.BOLD, 14));
        this.jLabel.setBackground(hld.getTitleBackGround());
        this.jLabel.setForeground(hld.getTitleForeGround());
        // Unbounded width with the preferred height lets BoxLayout widen the label across the bar
        // without making it taller.
        this.jLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                this.jLabel.getPreferredSize().height));
    }

}
