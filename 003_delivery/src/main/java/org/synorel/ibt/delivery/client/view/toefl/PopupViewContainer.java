/*
 * Hosts an item display view and a toolbar view inside a PopupDialog owned by the parent
 * container's window. A centred title label sits above them, and a navigation menu bar is added
 * when the view property asks for one. The constructor builds the layout and then registers this
 * object as a toolbar controller, so every toolbar action routed here hides the dialog. Showing
 * and hiding run on the event dispatch thread. A show is refused while a visible Error_Window_Name
 * window is owned by the parent window. The calculator and language control are hidden around each
 * visibility change and shown again afterwards.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.synorel.calculator.CalcWindowController;
import org.synorel.calculator.CalculatorListener;
import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.ItemDisplayException;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.plugin.client.SectionSummary;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;

public final class PopupViewContainer implements ToolbarController, ViewContainer {

    // Prefix for popup dialog names
    public static final String POPUP_DIALOG_NAME_PREFIX = "ibt-dialog-";

    /**
     * Created once in buildLayout and read by the visibility methods; shutdown clears it only
     * inside the runnable it queues on the dispatch thread.
     */
    private PopupDialog popupDialog;

    private ViewContainer parentContainer;
    private ViewContainerController containerController;
    private ToolbarView toolbarView;
    private ItemDisplayView itemDisplayView;
    private UtilityServices utilityServices;
    private JLabel titleLabel;
    private Font titleFont;

    /**
     * frameBackColor and headerTextColor style the PopupDialog, while font, headerBackColor and
     * headerForeColor style the title label. The controller registration comes after buildLayout,
     * so a ViewException from the layout leaves this container unregistered.
     */
    PopupViewContainer(final ViewContainer parentContainer,
	    	 final ViewContainerController containerController,
		     final ToolbarView toolbarView, final ItemDisplayView itemDisplayView,
		     final UtilityServices utilityServices, final Color frameBackColor,
             final Color headerTextColor, final Font font, final Font titleFont,
             final Color headerBackColor, Color headerForeColor)
	throws ViewException {
	super();

	this.parentContainer = parentContainer;
	this.containerController = containerController;
	this.toolbarView = toolbarView;
	this.itemDisplayView = itemDisplayView;
	this.utilityServices = utilityServices;
    this.titleFont = titleFont;

	// Create our layout
	buildLayout(frameBackColor, headerTextColor, font, headerBackColor, headerForeColor);

	// Listen for button events
	this.containerController.addToolbarController(this);
    }

    public void initialize() throws ViewException {
		// No-op
    }

    private ToolbarView getToolbarView() {
    	return toolbarView;
    }

    private ItemDisplayView getItemDisplayView() {
    	return itemDisplayView;
    }

    private void buildLayout(
            final Color frameBackColor,
            final Color headerTextColor,
            final Font font,
            final Color headerBackColor,
            final Color headerForeColor)
    throws ViewException {
        // Create the popup dialog
        if (parentContainer != null) {
            // windowForComponent finds the window that holds the parent's component. Anything that
            // is not a Frame, including a null window (instanceof is false for null), takes the
            // Dialog branch.
            utilityServices.log(LogLevel.DEBUG,
                    "Creating popup dialog with a valid parent");
            // Create the dialog
            Window parentWindow = SwingUtilities.windowForComponent(
                parentContainer.getComponent());
            if (parentWindow instanceof Frame) {
                // Dialog parented by frame
                popupDialog = new PopupDialog(((Frame)parentWindow), frameBackColor, headerTextColor, utilityServices);
            } else {
                // Dialog parented by dialog
                popupDialog = new PopupDialog(((Dialog)parentWindow), frameBackColor, headerTextColor, utilityServices);
            }
        } else {
            utilityServices.log(LogLevel.DEBUG,
                    "Creating popup dialog with a null parent");
            // The cast picks the Frame overload of the PopupDialog constructor; a bare null would
            // match both the Frame and the Dialog overloads.
            popupDialog = new PopupDialog((Frame)null, frameBackColor, headerTextColor, utilityServices);
        }
        // Gives the name "ibt-dialog-PopupDialog".
        popupDialog.setName(POPUP_DIALOG_NAME_PREFIX + "PopupDialog");

        // Set the instance of the dialog for the controller
        StateController.getInstance().setPopupDialog(popupDialog);

        // Create a label for the title
        if(headerForeColor != null) {
            // With a fore colour, a ShadowedLabel gets both header colours. Without one, a plain
            // JLabel uses headerBackColor as its text colour.
            titleLabel = new ShadowedLabel(font, headerBackColor, headerForeColor);
        } else {
            titleLabel = new JLabel();
            titleLabel.setFont(font);
            titleLabel.setForeground(headerBackColor);
        }
        // The title is centred, with 5 pixels of padding on every side, in the NORTH slot of the
        // dialog.
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setBorder(new EmptyBorder(5,5,5,5));
        popupDialog.addComponent(titleLabel, BorderLayout.NORTH);

        // Add the item display view
        JComponent itemComponent = getItemDisplayView().getComponent();
        // The item view gets a black line border and sits in a transparent panel inset 2 pixels at
        // the top, 5 at each side and 0 at the bottom. The panel fills the CENTER slot, so it
        // takes whatever space the title and toolbar leave.
        itemComponent.setBorder(new LineBorder(Color.BLACK));
        JPanel itemPanel = new JPanel(new BorderLayout());
        itemPanel.setOpaque(false);
        itemPanel.add(itemComponent);
        itemPanel.setBorder(new EmptyBorder(2,5,0,5));
        popupDialog.addComponent(itemPanel, BorderLayout.CENTER);

        // Add the toolbar button panel below the item display component
        popupDialog.addComponent(getToolbarView().getComponent(), BorderLayout.SOUTH);

        // Add navigation menu menubar if view navigation menu is enabled
        if (utilityServices.getViewProperty().isNavigationMenuRequired()) {
            JMenuBar menuBar = new JMenuBar();
            menuBar.setBorder(new BevelBorder(BevelBorder.LOWERED));

            JMenu toolbarMenu = toolbarView.getNavigationMenu();
            if (toolbarMenu == null) {
                throw new ViewException("Null toolbar navigation menu");
            }
            menuBar.add(toolbarMenu);

            JMenu itemDisplayMenu = itemDisplayView.getNavigationMenu();
            if (itemDisplayMenu == null) {
                throw new ViewException("Null item display navigation menu");
            }
            menuBar.add(itemDisplayMenu);

            popupDialog.setJMenuBar(menuBar);
        }

        // Make our sub-components visible
        getToolbarView().setVisible(true);
        getItemDisplayView().setVisible(true);
    }

    /**
     * Disposal is queued on the dispatch thread, while the other references are dropped at once on
     * the calling thread.
     */
    public void shutdown() throws ViewException {
        if (popupDialog != null) {
            // Hide and dispose the popup dialog on the dispatch thread
            GUIUtil.runOnDispatchThread(new Runnable() {
                public void run() {
                    popupDialog.setVisible(false);
                    popupDialog.dispose();
                    popupDialog = null;
                }
            });
        }

        parentContainer = null;
        containerController = null;
        toolbarView = null;
        itemDisplayView = null;
        utilityServices = null;
    }

    public void startTransition() throws ViewException {
		// No-op
    }

    public void setKeyEventsAllowedDuringTransition(boolean allow) {
        // No-op
    }

    public void endTransition() throws ViewException {
		// No-op
    }

    /**
     * This container keeps no transition state of its own, since the three transition methods do
     * nothing. The answer comes from the parent container.
     */
    public boolean isTransition() {
		return parentContainer.isTransition();
    }

    /**
     * Every step below runs in one runnable on the dispatch thread. For a show, the error-window
     * check and the title refresh run first. In both directions, the calculator and language
     * control are hidden before the dialog changes state and shown again after it.
     */
    public void setVisible(final boolean visible) {
   	GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                if (visible == true) {
                    // If an error dialog is open we don't want to open up a popup view
                    try {
                        // Without a parent container or parent window, an empty array is scanned,
                        // so nothing blocks the show.
                        Window parent = (parentContainer != null) ? SwingUtilities.getWindowAncestor(parentContainer.getComponent()) : null;
                        Window[] ownedWindows = (parent != null && parent.getOwnedWindows() != null) ? parent.getOwnedWindows() : new Window[0];
                        for (Window window : ownedWindows) {
                            if ("Error_Window_Name".equals(window.getName())) {
                                // A hidden error window does not block; only a visible one makes
                                // the whole runnable return before any calculator or toolbar
                                // change.
                                if (window.isVisible() == true) {
                                    // An error dialog is visible, do not open popup view
                        	    	utilityServices.log(LogLevel.DEBUG,
                        	    			"Warning, popup view container will not be displayed because an error dialog is visible");
                        	    	return;
                                }
                            }
                        }
                    } catch (Throwable th) {
                	// A failure while scanning is reported as fatal, but the show still goes
                	// ahead.
                	utilityServices.fatalError("Failed to look for visible popup windows.", th);
                    }

                    // Update the title text to match the title from the item
                    if(getItemDisplayView() != null && getItemDisplayView().getItemTitle() != null
                    && getItemDisplayView().getItemTitle().length()>0) {
                        titleLabel.setText(getItemDisplayView().getItemTitle());
                    }
                    else {
                        titleLabel.setText("");
                    }
                    titleLabel.setVisible(titleLabel.getText().length() > 0);

                    // Recalculate the size and position of the dialog
                    popupDialog.pack();
                    GUIUtil.moveToScreenCenter(popupDialog);
                }

                // Hide calculator
                CalcWindowController calcController = getCalcWindowController();
                if(calcController != null) {
                    calcController.hideDueToDialog();
                }

                // Make sure that the language button hides and shows with the pop dialog
                getToolbarView().getLanguageToolbarController().setVisible(false);

                // On a hide, if the view property allows it, only buttons in GROUP_MESSAGE_TOOLS
                // that are currently enabled get disabled. A ToolbarException stops the loop and
                // is reported as fatal.
                if (visible == false) {
                    if (utilityServices.getViewProperty().disableButtonsOnPopupDialogHide()) {
                        try {
                            utilityServices.log(LogLevel.DEBUG, 
                                "Popup dialog is being hidden, so we are disabling all buttons.");
                            for (ToolbarElement element : getToolbarView().getButtonsInGroup(ToolbarButton.GROUP_MESSAGE_TOOLS)) {
                                if (getToolbarView().isEnabled(element)) {                            	
                                    getToolbarView().setEnabled(element, false);
                                }
                            }
                        } catch (ToolbarException e) {
                            utilityServices.fatalError("Failed to disable popup dialog buttons on dialog hide", e);
                        }
                    } else {
                        utilityServices.log(LogLevel.DEBUG, 
                            "Popup dialog is being hidden, but we will not disable buttons due to view property settings");
                    }
                }

                // Actually make the popup dialog visible/invisible
                popupDialog.setVisible(visible);

                // Restore calculator
                if(calcController != null) {
                    calcController.showDueToDialog();
                }

                // Make sure that the language button hides and shows with the pop dialog
                getToolbarView().getLanguageToolbarController().setVisible(true); 
            }
        });
    }

    /**
     * Reads the dialog's visibility on the dispatch thread and waits for it. The AtomicBoolean
     * carries the value out of the anonymous runnable. If the wait fails, the error is reported as
     * fatal and the method returns the flag's initial false.
     */
    public boolean isVisible() {
    	final AtomicBoolean visibleFlag = new AtomicBoolean();

    	try {
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                public void run() {
                    // Get popup dialog visibility on the Event Dispatch thread
                    visibleFlag.set(popupDialog.isVisible());
                }
            });
    	} catch (Exception e) {
    		utilityServices.fatalError("Failed to check popup view visibility.", e);
    	}

    	return visibleFlag.get();
    }

    /**
     * Exposes the dialog's root pane as this container's component.
     */
    public JComponent getComponent() throws ViewException {
		return popupDialog.getRootPane();
    }

    /**
     * Builds a new CandidateInfoDialog on each call, after the same error-window check that
     * setVisible uses. The calculator and language control are hidden while the dialog is shown.
     * The dismissal event fires once setVisible(true) returns, and the calculator and language
     * control are restored after it.
     */
    public void displayCandidateInfoDialog(final String title, final String instruction,
                                           final String nodeText, final Object userData,
                                           final boolean autodismissEnabled)
        throws ViewException {
        GUIUtil.runOnDispatchThread(new Runnable() {
                public void run() {
                    // If an error dialog is open we don't want to open up a popup view
                    try {
                        Window parent = SwingUtilities.getWindowAncestor(parentContainer.getComponent());
                        Window[] ownedWindows = (parent.getOwnedWindows() != null) ? parent.getOwnedWindows() : new Window[0];
                        for (Window window : ownedWindows) {
                            if ("Error_Window_Name".equals(window.getName())) {
                                if (window.isVisible() == true) {
                                    // An error dialog is visible, do not open popup view
                        	    	utilityServices.log(LogLevel.DEBUG,
                        	    			"Warning, popup view container will not be displayed because an error dialog is visible");
                        	    	return;
                                }
                            }
                        }
                    } catch (Throwable th) {
                	utilityServices.fatalError("Failed to look for visible popup windows.", th);
                    }

                    try {
                        // Create the dialog
                        Window parentWindow = SwingUtilities.windowForComponent(parentContainer.getComponent());
                        CandidateInfoDialog infoDialog;
                        if (parentWindow instanceof Frame) {
                            infoDialog = new CandidateInfoDialog((Frame)parentWindow,
                                    utilityServices, title, instruction, nodeText, userData, autodismissEnabled);
                        } else {
                            infoDialog = new CandidateInfoDialog((Dialog)parentWindow,
                                    utilityServices, title, instruction, nodeText, userData, autodismissEnabled);
                        }
                        // Gives the name "ibt-dialog-.CandidateInfoDialog".
                        infoDialog.setName(POPUP_DIALOG_NAME_PREFIX + ".CandidateInfoDialog");
                        GUIUtil.moveToScreenCenter(infoDialog);
                        CalcWindowController calcController = getCalcWindowController();
                        if(calcController != null) {
                            calcController.hideDueToDialog();
                        }
                        getToolbarView().getLanguageToolbarController().setVisible(false);
                        infoDialog.setVisible(true);
                        containerController.fireViewEvent(ViewEvent.CANDIDATE_INFO_DIALOG_DISMISSED);
                        if(calcController != null) {
                            calcController.showDueToDialog();
                        }
                        getToolbarView().getLanguageToolbarController().setVisible(true);
                    } catch (ViewException ve) {
                	// A ViewException can only come from getComponent, before anything has been
                	// hidden.
                	utilityServices.fatalError("Unable to get parent component when displaying candidate info screen", ve);
                    } catch (ControllerException ce) {
                	utilityServices.fatalError("Error signalling controller on dialog dismissal", ce);
                    }
                }
            });
    }

    /**
     * Navigation menus come from the toolbar and item display views, which buildLayout puts in the
     * menu bar.
     */
    public JMenu getNavigationMenu() throws ViewException {
        throw new UnsupportedOperationException("No more get navigation menu");
    }

    /**
     * These item-display requests, down to showSectionSummary, are accepted and ignored; none of
     * them reaches the wrapped item display view.
     */
    public void showAISelect(InstitutionList iList, DepartmentList dList, ProgramTypeConstant pType, int scoreLevel)
    throws ItemDisplayException {

		// No-op
    }

    public void showIMESelect() throws ItemDisplayException {

		// No-op
    }

    public void showDISelect(InstitutionList iList,DepartmentList dList,ProgramTypeConstant pType, int scoreLevel)
    throws ItemDisplayException {

		// No-op
    }

    public void showMajorFieldSelect(MajorFieldList mfList, MajorTypeConstant mtConstant)
    throws ItemDisplayException {

		// No-op
    }

    public void showClepPolicyScreens(final Map<Integer, String> policyAreas, boolean testOptional,
                                      boolean iage) throws ItemDisplayException { 
		// No-op
    }
    
    public void restoreDefaultItemDisplayView() throws ItemDisplayException {
    // No-op
    }

    public void showSectionSummary(ArrayList<SectionSummary> summaries, Map<String,String> props)
        throws ItemDisplayException {
        // No-op
    }

    /**
     * Returns true for every element after the hide has been queued.
     */
    public boolean actionPerformed(ToolbarElement instance) throws ControllerException {
        // If we make it here, for any ToolbarElement, we need to hide ourselves
        setVisible(false);
        return true;
    }
 
    /**
     * A disabled button is never blocked here. An enabled button is allowed only while the dialog
     * is visible, so an enabled button with the dialog hidden gives false. If the toolbar cannot
     * answer, the error is reported as fatal and true is returned.
     */
    public boolean actionAllowed(ToolbarElement instance) {
    	try {
    		if (getToolbarView().isEnabled(instance) == false) {
            	// Button is not enabled, so the action is not blocked here
            	return true;
            } else {
    	    	// Button is enabled, so it is allowed when the dialog is visible 
    	    	// and not allowed when the dialog is not visible
    	    	return isVisible();
            }    	
    	} catch (ToolbarException te) {
    		utilityServices.fatalError("Cannot determine if actions are allowed for button " + instance, te);
    		return true;
    	}
    }

    public void displayAO() throws ViewException {
        // No-op
    }

    /* - calculator stuff */
    public CalcWindowController getCalcWindowController() {
        // Delegates to the parent container and returns null when there is none.
        if(parentContainer != null) {
            return parentContainer.getCalcWindowController();
        }
        return null;
    }

    public void setCalcWindowController(CalcWindowController cwc) {
        // Without a parent container the controller is dropped.
        if(parentContainer != null) {
            parentContainer.setCalcWindowController(cwc);
        }
    }

    /**
     * This container supplies no calculator scheme, and getCalculatorListener below supplies no
     * listener; both return null.
     */
    public SchemeInfo getSchemeInfo() {
        return null;
    }

    public CalculatorListener getCalculatorListener() {
        return null;
    }
}
