/*
 * Static helpers that push server-supplied button attributes and titles onto the item or popup
 * toolbar, and that temporarily disable and later restore navigation buttons.
 * applyButtonAttributes is the common path: it picks the toolbar view and controller for the view
 * type, and starts the audio system if a volume control is being made visible. Then, on the Swing
 * dispatch thread, it links button instructions to the controller and applies the attributes to
 * the view. disableNavigation and reenableNavigation share the static disabledButtons list and are
 * called as a pair, disable first. lockItemViewToolbar fixes the item toolbar's height.
 */
package org.synorel.ibt.delivery.client.view;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.control.ToolbarControllerImpl;
import org.synorel.ibt.delivery.client.state.AudioStatus;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewType;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarUtilities {
	private final static Logger logger = LoggerFactory.getLogger(ToolbarUtilities.class);
    /**
     * The nine buttons disableNavigation checks; the test-mode set-response button is handled
     * separately because it depends on a property.
     */
    private final static ToolbarButton[] navigationButtons = new ToolbarButton[] {
        ToolbarButton.TOOL_NEXT, ToolbarButton.TOOL_PREVIOUS,
        ToolbarButton.TOOL_MARK, ToolbarButton.TOOL_HELP,
        ToolbarButton.TOOL_REVIEW, ToolbarButton.TOOL_CONFIRM,
        ToolbarButton.ADA_BREAK, ToolbarButton.ADA_OPTIONS,
        ToolbarButton.SET_LEADER
    };

    /**
     * Static and shared by every toolbar passed in; holds only buttons that disableNavigation
     * itself switched off, so reenableNavigation never enables a button that was already disabled
     * or hidden.
     */
    private final static ArrayList<ToolbarButton> disabledButtons = new ArrayList<ToolbarButton>();

    public static void updateItemToolbar(ButtonAttributes[] newAtts) throws ToolbarException {
        applyButtonAttributes(ViewType.ITEM, newAtts);
    }

    public static void updatePopupToolbar(ButtonAttributes[] newAtts) throws ToolbarException {
        applyButtonAttributes(ViewType.POPUP, newAtts);
    }

    public static void updateItemToolbar(UIData data) throws ToolbarException {

        ToolbarView toolbarView = AppCentral.getItemView().getToolbar();

        if (data.getTitleRight() != null) {
            // the server's title carries the package's label ("Question 1")
            String title = "";
            // Review launches prefix the title, so a titleRight of "Question 1" is displayed as
            // "Review Mode: Question 1".
            if (AppCentral.getProperties().isReviewLaunch()) {
                title = "Review Mode: ";
            }
            toolbarView.setText(ToolbarButton.ELEMENT_QUESTION, title + data.getTitleRight());

            // A title of only spaces still counts as present but hides both the element and its
            // group. For example, a titleRight of "  " sets the text to "  " and then hides it.
            boolean titleVisible = data.getTitleRight().trim().length() > 0;
            //show the question title only when it is not blank
            toolbarView.setVisible(ToolbarButton.ELEMENT_QUESTION, titleVisible);
            toolbarView.setVisible(ToolbarButton.GROUP_QUESTION, titleVisible);
        }

        // A non-null center title is always made visible, even if blank; a null one leaves the
        // element's text and visibility untouched.
        if (data.getTitleCenter() != null) {
        	toolbarView.setText(ToolbarButton.ELEMENT_TEST_SECTION, data.getTitleCenter());
        	toolbarView.setVisible(ToolbarButton.ELEMENT_TEST_SECTION, true);
        }

        applyButtonAttributes(ViewType.ITEM, data.getToolbarButtons());
    }

    static void applyButtonAttributes(ViewType viewType, final ButtonAttributes[] atts)
        throws ToolbarException
    {

    	final ToolbarView toolbarView;
    	final ToolbarControllerImpl toolbarController;

    	// The view type is resolved before the null check, so an unknown type throws even when
    	// atts is null.
    	if (viewType == ViewType.POPUP) {
            toolbarView = AppCentral.getPopupView().getToolbar();
            toolbarController = (ToolbarControllerImpl)AppCentral.getPopupController().getToolbarController();
        } else if (viewType == ViewType.ITEM) {
            toolbarView = AppCentral.getItemView().getToolbar();
            toolbarController = (ToolbarControllerImpl)AppCentral.getItemController().getToolbarController();
        } else {
        	throw new ToolbarException("Unknown view type " + viewType);
        }

        // Null attributes are a no-op; an empty array passes through and still runs the
        // dispatch-thread update with nothing to apply.
        if (atts == null) {
           return;
        }

        //start volume control so mute function works prpoerly if volume was made visible
        for (ButtonAttributes ba : atts) {
        	// Compared by id; the loop stops at the first volume element marked visible, so the
        	// audio system is initialized at most once per call.
        	if (ba.getToolbarElement().getId() == ToolbarButton.TOOL_VOLUME.getId()) {
        		// isVisible yields a nullable Boolean; the null check comes first so unboxing
        		// never fails, and null counts as not visible.
        		if (ba.isVisible() != null && ba.isVisible()) {
        			try{
        				logger.info("ToolbarUtilities: initializing audio system since volume control is set visible");
        				AudioStatus.initializeAudioSystem();
        			} catch (ControllerException e) {
        				ErrorHandler.fatalError("Unable to initialize audio system(triggered because volume control became visible)", e);
        			}
        			break;
        		}
        	}
        }

        try {
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
            public void run() {
                try {
                    // Instructions are associated with the controller before the view receives the
                    // attributes; buttons whose instructions are null are skipped.
                    for (ButtonAttributes ba: atts) {
                        if (ba.getInstructions() != null) {
                            toolbarController.associate(ba.getToolbarButtonID(), ba.getInstructions());
                        }
                    }
                    toolbarView.setToolbarElementAttributes(atts);
                } catch (ToolbarException e) {
                    AppCentral.getUtilityServices().fatalError("Failed to execute a button updates.", e);
                }
            }
         });
        } catch (Exception e) {
            // ToolbarExceptions from the updates are handled inside the Runnable; this catches
            // other failures reported by the dispatch call.
            AppCentral.getUtilityServices().fatalError("Failed to execute a screen update.", e);
        }
    }

    /**
     * Disables all navigation buttons, but stores a list of the buttons that have been disabled.  Those button references are then used later
     * by reenableNavigation
     */
    public static void disableNavigation(ToolbarView toolbar) throws ToolbarException {
        for (ToolbarButton button: navigationButtons) {
            // Hidden buttons and already-disabled buttons are left alone and not recorded, so
            // calling this twice before reenabling adds no duplicates.
            if (toolbar.isVisible(button)) {
                if (toolbar.isEnabled(button)) {
                     toolbar.setEnabled(button, false);
                     disabledButtons.add(button);
                }
            }
        }
        if (AppCentral.getProperties().showTestModeGroup()) {
            if (toolbar.isVisible(ToolbarButton.TEST_TOOL_SET_RESPONSE)) {
                if (toolbar.isEnabled(ToolbarButton.TEST_TOOL_SET_RESPONSE)) {
                    toolbar.setEnabled(ToolbarButton.TEST_TOOL_SET_RESPONSE, false);
                    disabledButtons.add(ToolbarButton.TEST_TOOL_SET_RESPONSE);
                }
            }
        }
    }

    /**
     * Reenables a list of disabled buttons that was previously disabled by disableNavigation
     */
    public static void reenableNavigation(ToolbarView toolbar) throws ToolbarException {
        // Enables exactly the recorded buttons, then clears the list so a later call does nothing
        // until disableNavigation runs again.
        for (Iterator i = disabledButtons.iterator(); i.hasNext();) {
            ToolbarElement e = (ToolbarElement) i.next();
            toolbar.setEnabled(e, true);
        }
        disabledButtons.clear();
    }

    /**
     * Ensures that item view is big enough to always hold all its buttons (so buttons don't change the size of the toolbar)
     */
    public static void lockItemViewToolbar() {

        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                try {
                    //make sure toolbar is up to date
                    AppCentral.getItemView().getContainer().getComponent().validate();
                    //lock size toolbar so it never changes
                    JComponent c = AppCentral.getItemView().getToolbar().getComponent();
                    // Validation runs first so this height reflects the current layout; it becomes
                    // the preferred height, with -1 passed as the width.
                    int h = c.getHeight();
                    c.setPreferredSize(new Dimension(-1, h));
                } catch (ViewException e) {
                    ErrorHandler.fatalError("lockItemViewToolbar failure", e);
                }
            }
        });
    }

    /**
     * Returns the internal array itself, not a copy, so changes by a caller alter the set
     * disableNavigation checks.
     */
    static ToolbarButton[] getNavigationButtons() {
        return navigationButtons;
    }

    /**
     * Returns the live shared list, not a copy; it is the same list that reenableNavigation walks
     * and clears.
     */
    static ArrayList getDisabledButtons() {
        return disabledButtons;
    }


}
