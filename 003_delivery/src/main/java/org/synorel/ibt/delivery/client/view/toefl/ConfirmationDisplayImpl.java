package org.synorel.ibt.delivery.client.view.toefl;

import javax.swing.JOptionPane;

import org.synorel.ibt.plugin.client.ConfirmationDisplay;

/**
 * A ConfirmationDisplay used by the TOEFL client.
 * 
 * 
 */
public class ConfirmationDisplayImpl implements ConfirmationDisplay {

    private ItemViewContainer itemViewContainer;

    /**
     * Constructor.
     * @param itemViewContainer the itemViewContainer to parent the JOptionPane to be used to display the dialog
     */
    public ConfirmationDisplayImpl(final ItemViewContainer itemViewContainer) {
        this.itemViewContainer = itemViewContainer;
    }

    /**
     * Displays the message.
     * 
     * {@inheritDoc}
     */
    public int show(final String message) {

    	int result = CANCEL;
        	
        // The frame of the item view container is the parent component of the confirmation dialog.
        switch (JOptionPane.showConfirmDialog(this.itemViewContainer.getFrame(), message, "AO Confirmation", JOptionPane.OK_CANCEL_OPTION)) {
        	// Only OK maps to 1. Cancel, closing the dialog, and any other result give -1.
        	case JOptionPane.OK_OPTION: result = OK; break;
        	default: result = CANCEL;
        }
        
        
        return result;
    }

}
