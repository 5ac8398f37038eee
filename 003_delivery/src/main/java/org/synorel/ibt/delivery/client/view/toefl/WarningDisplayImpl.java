package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.WarningDisplay;

/**
 * Implementation of the client warning display.
 */
public final class WarningDisplayImpl implements WarningDisplay {

    /**
     * Warning dialog window default size.
     */
    static final Dimension DIALOG_SIZE = new Dimension(450, 200);

    /**
     * Message to display.
     */
    private String message;

    /**
     * The popup dialog window.
     */
    private WarningDialog warningDialog;

    /**
     * Container showing the IBT client tests.
     * Used to center the dialog and initialize the underling warning dialog.
     */
    private ItemViewContainer itemViewContainer;

    /**
     * Handles the progress display.
     */
    private GenericProgressDisplayHandlerImpl[] progressDisplayHandlers;

    /**
     * Creates a warning window displaying the passed message.
     *
     * @param warningMessage the message to display in the dialog.
     * @param numProgressDisplays the number of progress displays to provide
     *      within the warning dialog.
     * @param container the container that owns the warning window.
     */
    public WarningDisplayImpl(final String warningMessage, final int numProgressDisplays,
            final ItemViewContainer container) {
        // The message must be stored before getDialog() runs, because the inner dialog reads it
        // when it builds its label.
        this.message = warningMessage;
        itemViewContainer = container;

        // With zero or a negative count the handler array stays null, so no progress panel is
        // built and getProgressDisplayHandlers() returns null rather than an empty array.
        if (numProgressDisplays > 0) {
            progressDisplayHandlers = new GenericProgressDisplayHandlerImpl[numProgressDisplays];
            GenericProgressDisplayHandlerImpl progressBar;
            String barName;
            for (int barIndex = 0; barIndex < progressDisplayHandlers.length; barIndex++) {
                // Each bar gets an indexed name, for example "Warning_Progress_Bar_Name_0" and
                // "Warning_Progress_Bar_Name_1" for two displays.
                barName = "Warning_Progress_Bar_Name_" + barIndex;
                progressBar = new GenericProgressDisplayHandlerImpl(barName);
                progressDisplayHandlers[barIndex] = progressBar;
            }
        }
        // Called last because the dialog reads message and progressDisplayHandlers while it is
        // constructed; moving this earlier would build it with null fields.
        getDialog();
    }

    /**
     * Gets the warning dialog.
     *
     * @return the warning dialog.
     */
    WarningDialog getDialog() {
        // Lazily created; after dispose() clears the field, the next setVisible() builds a fresh
        // dialog from the same message and handlers.
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getItemViewContainer().getFrame(),
                    getItemViewContainer().getUtilityServices());
        }
        return warningDialog;
    }

    /* (non-Javadoc)
     * @see org.synorel.ibt.plugin.client.WarningDisplay#setVisible(boolean)
     */
    public void setVisible(final boolean visible) {
        getDialog().setVisible(visible);
    }

    /* (non-Javadoc)
     * @see org.synorel.ibt.plugin.client.WarningDisplay#dispose()
     */
    public void dispose() {
        if (warningDialog != null) {
            // Hidden before disposal, and the field is nulled so a second dispose() does nothing.
            warningDialog.setVisible(false);
            warningDialog.dispose();
            warningDialog = null;
        }
    }

    /* (non-Javadoc)
     * @see org.synorel.ibt.plugin.client.WarningDisplay#getProgressDisplayHandlers()
     */
    public ProgressDisplayHandler[] getProgressDisplayHandlers() {
        return progressDisplayHandlers;
    }

    /**
     * Gets the item view container.
     *
     * @return the item view container.
     */
    private ItemViewContainer getItemViewContainer() {
        return itemViewContainer;
    }

    /**
     * The dialog that presents the warning.
     */
    class WarningDialog extends PopupDialog {

        /**
         * Creates a pop-up dialog instance.
         *
         * @param parentFrame the parent window
         * @param utilityServices access to the L&F configuration utilities.
         */
        WarningDialog(final Frame parentFrame, final UtilityServices utilityServices) {
            // Both colors passed to PopupDialog are white.
            super(parentFrame, Color.WHITE, Color.WHITE, utilityServices);

            setTitle("IBT Client Warning");
            setName("Warning_Window_Name");
            setSize(DIALOG_SIZE);
            JPanel messagePanel = new JPanel();
            messagePanel.setLayout(new BorderLayout());
            JLabel label = new JLabel(message, SwingConstants.CENTER);
            label.setBorder(BorderFactory.createEtchedBorder());
            messagePanel.add(label, BorderLayout.CENTER);

            // create the progress bar panel
            if (progressDisplayHandlers != null) {
                // One row per progress bar in a single column, stacked under the message.
                JPanel progressPanel = new JPanel(new GridLayout(progressDisplayHandlers.length, 1));
                for (int barIndex = 0; barIndex < progressDisplayHandlers.length; barIndex++) {
                    progressPanel.add(progressDisplayHandlers[barIndex].getProgressBar());
                }
                messagePanel.add(progressPanel, BorderLayout.SOUTH);
            }

            getContentPane().add(messagePanel);
            // Centers over the container's frame; this runs after the size is set so the centering
            // uses the 450 by 200 size.
            setLocationRelativeTo(parentFrame);
        }
    }
}
