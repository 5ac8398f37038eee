/*
 * Hosts the client's main Swing window. The constructor builds a frame whose content panel holds
 * the toolbar at the top and the item display in the centre, then creates the state controller,
 * calculator window and AO manager around that frame. The show and replaceDisplayWith methods swap
 * the centre component for a selection, policy, summary or placeholder panel and set the toolbar
 * question text. Each of those methods records its panel in a field, so
 * restoreDefaultItemDisplayView can remove it and put the item display back. initialize relies on
 * the frame built by the constructor to load the native library and apply locale, resolution and
 * keyboard hook settings, and shutdown tears everything down once and restores the desktop.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.synorel.calculator.CalcWindowController;
import org.synorel.calculator.CalculatorDisplayFrame;
import org.synorel.calculator.CalculatorListener;
import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.client.view.aidi.UnderConstructionPanel;
import org.synorel.ibt.delivery.client.view.aidi.ai.AIMasterPanel;
import org.synorel.ibt.delivery.client.view.aidi.ai.praxis.PraxisAIMasterPanel;
import org.synorel.ibt.delivery.client.view.aidi.di.DIMasterPanel;
import org.synorel.ibt.delivery.client.view.aidi.di.praxis.PraxisDIMasterPanel;
import org.synorel.ibt.delivery.client.view.aidi.major.MajorFieldSelectPanel;
import org.synorel.ibt.delivery.client.view.aidi.major.praxis.certificationArea.PraxisCertificationAreaMasterPanel;
import org.synorel.ibt.delivery.client.view.cleppolicy.ClepPolicyMasterPanel;
import org.synorel.ibt.delivery.client.view.sectionsummary.AllSectionsPanel;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.view.LocaleVerify;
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
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the client user interface. It manages the main frame,
 * the toolbar, the item display view and the custom panels that may replace
 * the item display view.
 */
public final class ItemViewContainer implements ViewContainer {

    // Constants
    /** Logger for monitoring messages. */
    private static final Logger LOG = LoggerFactory.getLogger(ItemViewContainer.class);

    /** The frame size for the client framework. */
    static final Dimension FRAME_SIZE = new Dimension(1024, 768);

    /**
     * A size with a narrow width and the frame height.
     */
    static final Dimension NARROW_SIZE = new Dimension(1, 768);

    /**
     * The window title constant.
     */
    public static final String TITLE = "IBT Client";

    /**
     * The window title constant for the IME frame.
     */
    public static final String TITLE_BACK = "IBT Client IME";

    // Class variables

    // The view container controller associated with the view container.
    private ViewContainerController controller;

    // The view containing all of the toolbar components and their behaviors.
    private ToolbarView toolbarView;

    // The utility services for the container.
    private UtilityServices utilityServices;

    // The view containing the item's graphical display.
    private ItemDisplayView itemDisplayView;

    // The main frame.
    private JFrame frame;

    /**
     * Secondary window that setVisible shows and raises alongside the main frame, and that
     * shutdown disposes, whenever it is non-null.
     */
    private JFrame popupFrame;

    // Manages the AO display.
    private AOManager aoManager;

    // The content pane for the frame.
    private JPanel contentPanel;

    // A helper class used to manage the container's current state.
    private StateController stateController;

    // Keeps track of whether a shutdown has been initiated.
    private boolean shutdownStarted;

    private Font font;

    /** Calculator window controller. */
    private CalcWindowController calcWindowController;

    /**
     * Each panel field from here on is non-null only while its panel sits in the CENTER of
     * contentPanel after a show or replaceDisplayWith call; restoreDefaultItemDisplayView uses
     * these fields to find what to remove and then nulls them all.
     */
    private UnderConstructionPanel underConstructionPanel;

    private MajorFieldSelectPanel majorFieldSelectPanel;

    private PraxisCertificationAreaMasterPanel praxisCertificationAreaPanel;

    /**
     * Typed as JPanel because it holds either the GRE or the Praxis variant, chosen by program
     * type in replaceDisplayWithAISelect.
     */
    private JPanel aiMasterPanel;

    /**
     * Holds the LanguageConfigPanel created by replaceDisplayWithIMESelect.
     */
    private JPanel languageConfigPanel;

    /**
     * Holds either DIMasterPanel or PraxisDIMasterPanel, chosen by program type in
     * replaceDisplayWithDISelect.
     */
    private JPanel diMasterPanel;

    private AllSectionsPanel sectionsPanel;

    /**
     * Major type recorded by showMajorFieldSelect; restoreDefaultItemDisplayView reads it to
     * decide whether to clear and hide the toolbar question element or leave it visible.
     */
    private MajorTypeConstant majorType;

    /** Calculator user specific information. */
    private SchemeInfo schemeInfo;

    private ClepPolicyMasterPanel clepPolicyPanel;

    private CalculatorListener calculatorListener;

    /**
     * Constructor of ItemViewContainer.
     *
     * @param controller
     *            container controller
     * @param toolbarView
     *            toolbar associated with the view
     * @param itemDisplayView
     *            item display view
     * @param utilityServices
     *            utility services
     * @param currentFont
     *            current Font to be associated with the container
     * @param calculatorListener
     *            calculator listener
     * @param schemeInfo
     *            calculator scheme information
     * @throws Exception
     *             if the container cannot be created
     */
    ItemViewContainer(final ViewContainerController controller, final ToolbarView toolbarView,
            final ItemDisplayView itemDisplayView, final UtilityServices utilityServices,
            final Font currentFont, final CalculatorListener calculatorListener, final SchemeInfo schemeInfo) throws Exception {

        // Dependencies are stored before buildFrame runs, because building the frame reads the
        // view properties through utilityServices and asks the toolbar and item display views for
        // their components and menus.
        this.controller = controller;
        this.itemDisplayView = itemDisplayView;
        this.toolbarView = toolbarView;
        this.utilityServices = utilityServices;
        this.font = currentFont;
        this.schemeInfo = schemeInfo;
        this.calculatorListener = calculatorListener;


        buildFrame();
        // The state controller and AO manager are created only after buildFrame, since both
        // receive the frame; the AO manager also receives this container before the constructor
        // has finished.
        this.stateController = StateController.create(this.frame, this.utilityServices);
        // The calculator frame is built from the same listener and scheme info that are kept in
        // fields and returned by the getters below.
        this.calcWindowController = CalculatorDisplayFrame.createCalculatorFrame(calculatorListener, schemeInfo);
        this.aoManager = new AOManager(this.controller, this.frame, this.utilityServices,
                this.toolbarView, this);
    }

    /**
     * Start the transition of the view containers.
     *
     * @throws ViewException
     *             if an error occurs
     */
    public void startTransition() throws ViewException {
        this.utilityServices.log(LogLevel.DEBUG, "Starting transition on view containers.");
        // Switches the state controller to its transition state and closes the AO manager's
        // dialog; endTransition later resets only the state and does not reopen the dialog.
        this.stateController.setState(StateController.TRANSITION_STATE);
        this.aoManager.closeDialog();
        this.utilityServices.log(LogLevel.DEBUG, "Transition started on view containers.");
    }

    /**
     * Handles the end of transition into view.
     *
     * @throws ViewException
     *             if an error occurs
     */
    public void endTransition() throws ViewException {
        this.utilityServices.log(LogLevel.DEBUG, "Ending transition on view containers.");
        // Returns the state controller to its default state, which makes isTransition report false
        // again.
        this.stateController.setState(StateController.DEFAULT_STATE);
        this.utilityServices.log(LogLevel.DEBUG, "Finished ending transition on view containers.");
    }

    /**
     * Passes isKeyEventsAllowed to state controller.
     *
     * @param isKeyEventsAllowed
     *            indicate whether keys are allowed while the container is in a
     *            transition state
     */
    public void setKeyEventsAllowedDuringTransition(final boolean isKeyEventsAllowed) {

        // Alias so the anonymous Runnable can reach this container's fields; the state controller
        // is updated on the Swing event dispatch thread.
        final ItemViewContainer self = this;

        GUIUtil.runOnDispatchThread(new Runnable() {
            @Override
            public void run() {
                self.utilityServices
                        .log(LogLevel.DEBUG, "Setting key events allowed during transition: "
                                + isKeyEventsAllowed);
                self.stateController.setKeyEventsAllowedDuringTransition(isKeyEventsAllowed);
            }
        });

    }

    /**
     * Check if the controller is in transitory state.
     *
     * @return true if currently in transition
     */
    @Override
    public boolean isTransition() {
        // Reports whatever the state controller holds, which startTransition sets to the
        // transition state and endTransition resets.
        return this.stateController.isTransitionState();
    }

    /**
     * Set whether this view is visible.
     *
     * @param isVisible
     *            true if the view should be visible to the user
     */
    @Override
    public void setVisible(final boolean isVisible) {

        final ItemViewContainer self = this;

        // The frame is shown or hidden and brought to the front on the event dispatch thread; in
        // windowed mode pack sizes it from the fixed 1024 by 768 preferred content size set in
        // buildFrame, while in full screen the frame is not packed.
        GUIUtil.runOnDispatchThread(new Runnable() {
            @Override
            public void run() {
                self.frame.setVisible(isVisible);
                self.frame.toFront();
                // pack the frame only when not in full screen mode
                if (!self.utilityServices.getViewProperty().isFullScreen()) {
                    self.frame.pack();
                }

                // The popup frame, when present, takes the same visibility and is raised after the
                // main frame, so it ends up in front of it.
                if (self.popupFrame != null) {
                    self.popupFrame.setVisible(isVisible);
                    self.popupFrame.toFront();
                }
            }
        });
    }

    /**
     * Tells if this view is visible.
     *
     * @return true if the view is visible to the user
     */
    public boolean isVisible() {
        // AtomicBoolean carries the result out of the Runnable, whose captured variables must be
        // effectively final; the frame is queried on the event thread and this call waits for it.
        final AtomicBoolean visible = new AtomicBoolean();

        try {
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    visible.set(frame.isVisible());
                }
            });
        } catch (Exception e) {
            // On failure the error is reported as fatal and the method falls through to return
            // false, the AtomicBoolean's initial value.
            this.utilityServices.fatalError("Failed to check popup view visibility.", e);
        }

        return visible.get();
    }

    /**
     * Shutdown the container.
     *
     * @throws ViewException
     *             if an error occurs
     */
    public void shutdown() throws ViewException {
        // The shutdownStarted flag makes repeated calls do nothing; it is set before any teardown,
        // so a failure partway through still blocks a second attempt.
        if (!this.shutdownStarted) {
            try {
                this.shutdownStarted = true;
                // Resources are null-checked and released in order: calculator, AO manager, frame
                // with popup, state controller, then the view references and the content panel.
                if (this.calcWindowController != null) {
                    this.calcWindowController.destroyCalc();
                }

                if (this.aoManager != null) {
                    this.aoManager.shutdown();
                    this.aoManager = null;
                }

                if (this.frame != null) {
                    // Frame disposal is handed to the event dispatch thread; the frame and popup
                    // fields are nulled inside the Runnable after disposal, not on the calling
                    // thread.
                    GUIUtil.runOnDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            frame.getContentPane().removeAll();
                            frame.dispose();
                            if (popupFrame != null) {
                                popupFrame.dispose();
                                popupFrame = null;
                            }
                            frame = null;
                        }
                    });
                }

                if (this.stateController != null) {
                    this.stateController.reset();
                    this.stateController = null;
                }

                // Dropping these references releases the views, services and controller held by
                // this container.
                this.toolbarView = null;
                this.itemDisplayView = null;
                this.utilityServices = null;
                this.controller = null;
                if (this.contentPanel != null) {
                    this.contentPanel.removeAll();
                    this.contentPanel = null;
                }
            } finally {
                // Restore the desktop even if the shutdown fails.
                Native.restoreDesktop(isStandalone());
            }
        }
    }
        
    /**
     * Reads the system property ibt.delivery.client.control.isStandalone and compares it to "true"
     * ignoring case. For example "TRUE" or "True" gives true, while "yes", an empty value or an
     * unset property gives false. shutdown passes the result to Native.restoreDesktop.
     */
    static boolean isStandalone() {
        final String isStandalone = System.getProperty("ibt.delivery.client.control.isStandalone");
        return ((isStandalone != null) && (0 == "true".compareToIgnoreCase(isStandalone)));
    }


    /**
     * Returns the container component.
     *
     * @return the client view component
     * @throws ViewException
     *             if an error prevents viewing the container
     */
    @Override
    public JComponent getComponent() throws ViewException {
        // Exposes the frame's root pane as the container component, which holds the menu bar and
        // the content pane together.
        return this.frame.getRootPane();
    }

    /**
     * Not supported.
     *
     * @return never returns
     * @throws ViewException
     *             not thrown
     */
    public JMenu getNavigationMenu() throws ViewException {
        // Always throws the unchecked UnsupportedOperationException; the declared ViewException is
        // never thrown.
        throw new UnsupportedOperationException("No more get navigation menu");
    }

    /**
     * The candidate information dialog is not supported; only logs the call.
     */
    public void displayCandidateInfoDialog(final String promptText, final String explanatoryText,
            final String infoLabelText, final Object userInputComponent,
            final boolean isShowBackButton) throws ViewException {
        // Only logs at INFO level; none of the arguments are used and no dialog is shown.
        this.utilityServices.log(LogLevel.INFO,
                "ItemViewContainer does not support candidate information dialog");
    }

    /**
     * Display the AI selection panel.
     *
     * @throws ItemDisplayException
     *             if the panel cannot be shown
     */
    public void showAISelect(final InstitutionList select, final DepartmentList collect,
            final ProgramTypeConstant program, final int institutionTreeThreshold)
            throws ItemDisplayException {

        // Delegates to replaceDisplayWithAISelect and, after logging, converts its ViewException
        // into an ItemDisplayException; the other show methods follow the same pattern.
        try {

            this.utilityServices.log(LogLevel.INFO, "ItemViewContainer :::::::: showAISelect program = " +  program );
            replaceDisplayWithAISelect(select, collect, program, institutionTreeThreshold);
        } catch (ViewException e) {
            this.utilityServices.log(LogLevel.INFO, "Unable to show AI selection screen", e);
            throw new ItemDisplayException("Unable to show AI selection screen", e);
        }
    }

    /**
     * Display the IME selection panel.
     *
     * @throws ItemDisplayException
     *             if the panel cannot be shown
     */
    public void showIMESelect() throws ItemDisplayException {

        // Same wrapping as showAISelect, around replaceDisplayWithIMESelect.
        try {

            this.utilityServices.log(LogLevel.INFO, "ItemViewContainer :::::::: showIMESelect");
            replaceDisplayWithIMESelect();
        } catch (ViewException e) {
            this.utilityServices.log(LogLevel.INFO, "Unable to show IME selection screen", e);
            throw new ItemDisplayException("Unable to show IME selection screen", e);
        }
    }

    /**
     * Display the DI selection panel.
     *
     * @throws ItemDisplayException
     *             if the panel cannot be shown
     */
    public void showDISelect(final InstitutionList select, final DepartmentList collect,
            final ProgramTypeConstant program, final int institutionTreeThreshold)
            throws ItemDisplayException {

        // Same wrapping as showAISelect, around replaceDisplayWithDISelect with the same four
        // arguments.
        try {

            this.utilityServices.log(LogLevel.INFO, "ItemViewContainer :::::::: showDISelect program = " +  program );
            replaceDisplayWithDISelect(select, collect, program, institutionTreeThreshold);
        } catch (ViewException e) {
            this.utilityServices.log(LogLevel.INFO, "Unable to show DI selection screen", e);
            throw new ItemDisplayException("Unable to show DI selection screen", e);
        }
    }

    /**
     * Records the major type before replacing the display, because restoreDefaultItemDisplayView
     * later uses it to decide how to reset the toolbar question element.
     */
    public void showMajorFieldSelect(final MajorFieldList majorFieldList,
            final MajorTypeConstant majorTypeConstant) throws ItemDisplayException {

        try {

            this.majorType = majorTypeConstant;
            replaceDisplayWithMajorFieldSelection(majorFieldList, majorTypeConstant);
        } catch (ViewException e) {
            this.utilityServices
                    .log(LogLevel.INFO, "Unable to show major field selection screen", e);
            throw new ItemDisplayException("Unable to show major field selection screen", e);
        }

    }

    /**
     * Passes the CLEP detail map and both policy flags unchanged to
     * replaceDisplayWithClepPolicyScreens, wrapping any ViewException.
     */
    public void showClepPolicyScreens(Map<Integer, String> clepdetails,
            boolean isWesGeneralExams, boolean isAwaCreditedPolicy) throws ItemDisplayException {

        try {

            replaceDisplayWithClepPolicyScreens(clepdetails, isWesGeneralExams,
                    isAwaCreditedPolicy);
        } catch (ViewException e) {
            this.utilityServices.log(LogLevel.INFO, "Unable to show CLEP policy screens", e);
            throw new ItemDisplayException("Unable to show CLEP policy screens", e);
        }

    }

    /**
     * Display the AO on the dispatch thread.
     */
    public void displayAO() {
        // The AO manager is invoked on the event dispatch thread; because a Runnable cannot throw
        // checked exceptions, a ControllerException is reported through fatalError instead of
        // reaching the caller.
        GUIUtil.runOnDispatchThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ItemViewContainer.this.aoManager.invoke();
                } catch (ControllerException e) {
                    ItemViewContainer.this.utilityServices.fatalError("Failed to display AO", e);
                }
            }
        });
    }

    /**
     * Get the calculator window controller.
     * 
     * @return CalcWindowController
     */
    @Override
    public CalcWindowController getCalcWindowController() {
        return calcWindowController;
    }

    /**
     * Replaces the calculator controller created in the constructor; shutdown destroys whichever
     * controller is held at that time.
     */
    @Override
    public void setCalcWindowController(CalcWindowController calcWindowController) {
        this.calcWindowController = calcWindowController;

    }

    /**
     * Get the calculator scheme information.
     *
     * @return SchemeInfo
     */
    public SchemeInfo getSchemeInfo() {
        return this.schemeInfo;
    }

    /**
     * Get the calculator listener.
     *
     * @return CalculatorListener
     */
    public CalculatorListener getCalculatorListener() {
        return this.calculatorListener;
    }

    /**
     * Utility services.
     *
     * @return UtilityServices
     */
    UtilityServices getUtilityServices() {
        // Package-level access used when building the replacement panels, which all receive these
        // same utility services.
        return this.utilityServices;
    }

    /**
     * Get item display view.
     *
     * @return ItemDisplayView
     */
    private ItemDisplayView getItemDisplayView() {
        return this.itemDisplayView;
    }

    /**
     * Get toolbar view.
     *
     * @return ToolbarView
     */
    ToolbarView getToolbarView() {
        return this.toolbarView;
    }

    /**
     * Build the frame.
     *
     * @throws ViewException
     *             view exception
     */
    private void buildFrame() throws ViewException {

        // Initialize the frame
        this.frame = new JFrame(ItemViewContainer.TITLE);
        // The frame stays hidden until setVisible(true); setUndecorated below is only allowed
        // while the frame is not displayable, so the frame must not be shown or packed before that
        // call.
        this.frame.setVisible(false);
        this.frame.setName("ItemViewFrame");

        // Lets the content pane itself take keyboard focus.
        this.frame.getContentPane().setFocusable(true);

        // The content pane is named after the frame, giving "ItemViewFrame-ContentPane".
        this.frame.getContentPane().setName(this.frame.getName() + "-ContentPane");
        this.frame.addWindowListener(new WindowAdapter() {

            // Guards against handling the close more than once.
            private boolean closing;

            @Override
            public void windowClosing(final WindowEvent event) {
                // The closing flag belongs to this listener, so only the first close request asks
                // the controller to shut down; the window is then disposed only if it is still
                // displayable.
                if (!this.closing) {
                    this.closing = true;
                    // Tell the controller to shutdown.
                    ItemViewContainer.this.controller.shutdown();

                    if (event.getWindow().isDisplayable()) {
                        ItemViewContainer.this.utilityServices.log(LogLevel.DEBUG,
                                "Disposing of active frame in windowClosing()");
                        event.getWindow().dispose();
                    }
                }
            }
        });
        // The content panel holds the toolbar and item display components; the replaceDisplayWith
        // methods later remove the item display from this same panel.
        this.contentPanel = buildContentPanel();
        this.frame.getContentPane().add(this.contentPanel);
        // Full screen uses an undecorated frame with no title bar or borders; windowed mode keeps
        // the decorations.
        this.frame.setUndecorated(this.utilityServices.getViewProperty().isFullScreen());
        // Closing the window disposes the frame instead of exiting the JVM; the listener above
        // also disposes it explicitly.
        this.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Check if the navigation menu is to be shown
        if (this.utilityServices.getViewProperty().isNavigationMenuRequired()) {

            // The menu bar combines the toolbar's and the item display's navigation menus, in that
            // order; a null menu from either view aborts frame construction with a ViewException,
            // which propagates out of the constructor.
            final JMenuBar menuBar = new JMenuBar();
            menuBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
            final JMenu toolbarNavigationMenu = this.toolbarView.getNavigationMenu();

            if (toolbarNavigationMenu == null) {

                throw new ViewException("Null toolbar navigation menu");
            }
            menuBar.add(toolbarNavigationMenu);

            final JMenu itemDisplayNavigationMenu = this.itemDisplayView.getNavigationMenu();

            if (itemDisplayNavigationMenu == null) {

                throw new ViewException("Null item display navigation menu");
            }
            menuBar.add(itemDisplayNavigationMenu);

            this.frame.setJMenuBar(menuBar);
        }

        // The frame is set to 1024 by 768 in both modes; in windowed mode the content pane's size
        // limits are also fixed to that value and resizing is disabled, so pack in setVisible
        // keeps the same content size.
        this.frame.setSize(ItemViewContainer.FRAME_SIZE);

        if (!this.utilityServices.getViewProperty().isFullScreen()) {
            // Fix the content size only when not in full screen mode
            this.frame.getContentPane().setSize(ItemViewContainer.FRAME_SIZE);
            this.frame.getContentPane().setMaximumSize(ItemViewContainer.FRAME_SIZE);
            this.frame.getContentPane().setPreferredSize(ItemViewContainer.FRAME_SIZE);
            this.frame.getContentPane().setMinimumSize(ItemViewContainer.FRAME_SIZE);
            this.frame.setResizable(false);
        }

        // setFullScreenWindow makes the frame cover the whole screen of the graphics device it is
        // on; initialize later sets that screen to the same 1024 by 768 resolution.
        if (this.utilityServices.getViewProperty().isFullScreen()) {

            this.utilityServices.log(LogLevel.DEBUG, "Setting to full-screen");
            // The frame becomes the full screen window of the device the frame is on.
            this.frame.getGraphicsConfiguration()
                    .getDevice()
                    .setFullScreenWindow(this.frame);
            this.utilityServices.log(LogLevel.DEBUG, "Done setting to full-screen");
        }

        // The views must be ready for use immediately after they are built.
        getItemDisplayView().setVisible(true);
        getToolbarView().setVisible(true);
    }

    /**
     * Build the content panel.
     *
     * @return JPanel
     * @throws ViewException
     *             if a view component cannot be obtained
     */
    private JPanel buildContentPanel() throws ViewException {

        // BorderLayout puts the toolbar at NORTH and the item display at CENTER; the
        // replaceDisplayWith methods swap only the CENTER component, so the toolbar stays in place
        // throughout.
        final JPanel panel = new JPanel(new BorderLayout());

        final JComponent toolbarComponent = getToolbarView().getComponent();
        final JComponent itemDisplayComponent = getItemDisplayView().getComponent();

        panel.add(toolbarComponent, BorderLayout.NORTH);
        panel.add(itemDisplayComponent, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Load the native library, set the US locale if required, set the screen
     * resolution in full screen mode and set up the keyboard hook.
     */
    public void initialize() throws ViewException {

        // Steps run in a fixed order: load the native library, optionally set the US locale, apply
        // the full-screen settings, then switch the keyboard hook; the later steps call into the
        // native library, so a load failure stops here.
        this.utilityServices.log(LogLevel.DEBUG, "Initialize Resolution...");

        // Load the keyboard hook
        try {

            // Throwable is caught so that errors such as UnsatisfiedLinkError, not only
            // exceptions, are reported as a ViewException.
            Native.loadLibrary();
        } catch (Throwable t) {

            throw new ViewException("Error loading native libs.", t);
        }

        // Check if locale setting and check is required.
        if (this.utilityServices.getViewProperty().isLocaleUS()) {

            this.utilityServices.log(LogLevel.DEBUG, "Set and verify US local and keyboard");
            // Passes the frame built in the constructor, so initialize must be called after
            // construction.
            LocaleVerify.setAndVerifyUSLocaleAndKeyboard(this.frame);
            this.utilityServices.log(LogLevel.DEBUG, "US local and keyboard set");
        }

        // Change the resolution and hide underlying desktop.
        if (this.utilityServices.getViewProperty().isFullScreen()) {

            // Keyboard monitoring starts only when full screen and the keyboard filter are both
            // on; the hook itself is activated below whenever the filter is on, in either mode.
            if (this.utilityServices.getViewProperty().isKeyboardFilterActive()) {

                this.utilityServices.log(LogLevel.DEBUG, "Starting monitoring");
                Native.startMonitoring(this.utilityServices);
                this.utilityServices.log(LogLevel.DEBUG, "Monitoring started");
            }

            this.utilityServices.log(LogLevel.DEBUG, "Setting resolution");
            // Sets the resolution to FRAME_SIZE, 1024 by 768, matching the frame built in
            // buildFrame.
            Native.doSetRes(ItemViewContainer.FRAME_SIZE.width, ItemViewContainer.FRAME_SIZE.height);

            // Attempt to ensure that whatever desktop contents remain
            // are hidden.
            Native.blankScreen();

            // Yields the current thread after blanking the screen, giving other threads a chance
            // to run before the hook is set.
            Thread.yield();

        }

        // Activate or deactivate the keyboard hook.
        if (this.utilityServices.getViewProperty().isKeyboardFilterActive()) {

            this.utilityServices.log(LogLevel.DEBUG, "Activating keyboard hook");
            // With the filter active the hook is turned on and the clipboard is then cleared;
            // otherwise the hook is explicitly turned off, so each call leaves the hook in a known
            // state.
            Native.activateHook();
            this.utilityServices.log(LogLevel.DEBUG, "Keyboard hook activated");
            Native.clearClipboard();
        } else {

            this.utilityServices.log(LogLevel.DEBUG, "Deactivating keyboard hook");
            Native.deactivateHook();
            this.utilityServices.log(LogLevel.DEBUG, "Keyboard hook deactivated");
        }

        this.utilityServices.log(LogLevel.DEBUG, "Initialize resolution completed");
    }

    /**
     * Get the frame.
     *
     * @return JFrame
     */
    JFrame getFrame() {
        return this.frame;
    }

    /**
     * Replace the default item display view with an "under construction" screen.
     *
     * @param displayText
     * @param viewEvent
     * @throws ViewException
     */
    public void replaceDisplayWithUnderConstruction(final String displayText,
            final ViewEvent viewEvent) throws ViewException {

        // Removes the item display from CENTER before adding the replacement, and records the
        // replacement in underConstructionPanel so restoreDefaultItemDisplayView can find it; the
        // toolbar is left unchanged.
        this.contentPanel.remove(getItemDisplayView().getComponent());
        this.underConstructionPanel = new UnderConstructionPanel(this, this.controller,
                this.utilityServices, displayText, viewEvent);
        this.contentPanel.add(this.underConstructionPanel, BorderLayout.CENTER);
    }

    /**
     * Replace the default item display view with a major fields screen.
     *
     * @param majorFieldList
     * @param majorTypeConstant
     * @throws ViewException
     *
     */
    public void replaceDisplayWithMajorFieldSelection(final MajorFieldList majorFieldList,
            final MajorTypeConstant majorTypeConstant) throws ViewException {

        this.utilityServices.log(LogLevel.DEBUG,
                "ItemViewContainer - replacing default item view with major field panel.");

        this.contentPanel.remove(getItemDisplayView().getComponent());

        // Each major type sets its own toolbar question text: GRE_GRADUATE_MAJOR shows a field
        // title, and the three Praxis types show 14, 15 and 16 of 18; any other type leaves the
        // toolbar question element as it was.
        if (majorTypeConstant.equals(MajorTypeConstant.GRE_GRADUATE_MAJOR)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Intended Graduate Major Field");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
        }
        if (majorTypeConstant.equals(MajorTypeConstant.PRAXIS_UNDERGRADUATE_MAJOR)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Question 14 of 18");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
        }
        if (majorTypeConstant.equals(MajorTypeConstant.PRAXIS_GRADUATE_MAJOR)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Question 15 of 18");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
        }
        if (majorTypeConstant.equals(MajorTypeConstant.PRAXIS_CERTIFICATION_AREA)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Question 16 of 18");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
        }

        this.utilityServices.log(LogLevel.DEBUG,
                "ItemViewContainer.replaceDisplayWithMajorFieldSelection majorTypeConstant ="
                        + majorTypeConstant);

        // PRAXIS_CERTIFICATION_AREA gets its own master panel; every other type uses
        // MajorFieldSelectPanel, which also receives the type.
        if (!majorTypeConstant.equals(MajorTypeConstant.PRAXIS_CERTIFICATION_AREA)) {

            this.majorFieldSelectPanel = new MajorFieldSelectPanel(majorFieldList, this,
                    getUtilityServices(), this.controller, majorTypeConstant);
            this.contentPanel.add(this.majorFieldSelectPanel, BorderLayout.CENTER);
        } else {

            this.praxisCertificationAreaPanel = new PraxisCertificationAreaMasterPanel(
                    majorFieldList, this, getUtilityServices(), this.controller);
            this.contentPanel.add(this.praxisCertificationAreaPanel, BorderLayout.CENTER);
        }

        // Repaints the content panel after the CENTER component has been swapped.
        this.contentPanel.repaint();
        this.utilityServices.log(LogLevel.DEBUG,
                "ItemViewContainer - major field panel is now the default item view. ");
    }

    /**
     * Replace the default item display view with the AI selection screens
     *
     *
     * @throws ViewException
     *
     */
    public void replaceDisplayWithAISelect(final InstitutionList select, final DepartmentList collect,
            final ProgramTypeConstant program, final int institutionTreeThreshold)
            throws ViewException {

        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - replacing default item view with AI master panel for program = " + program);

        // The list sizes are logged from getFullList, so both lists must be non-null here.
        this.contentPanel.remove(getItemDisplayView().getComponent());

        this.utilityServices.log(LogLevel.DEBUG,"ItemViewContainer - Creating Master panel with " + " = DepartmentList size =" + collect.getFullList().size() +  "InstitutionList = " +  select.getFullList().size() );

        // GRE and Praxis each set their own toolbar text and panel: GRE uses AIMasterPanel with
        // the institution tree threshold, while Praxis uses PraxisAIMasterPanel without it and
        // shows question 17 of 18.
        if (program.equals(ProgramTypeConstant.GRE)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Select Your Undergraduate Institution");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);

            this.aiMasterPanel = new AIMasterPanel(collect, select, this, getUtilityServices(), this.controller, institutionTreeThreshold);

        }

        if (program.equals(ProgramTypeConstant.PRAXIS)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Question 17 of 18");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);

            this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - calling the PraxisAIMasterPanel for Praxis.");

            this.aiMasterPanel = new PraxisAIMasterPanel(collect, select, this,
                    getUtilityServices(), this.controller);
       }

        // The chosen panel takes the CENTER slot and stays recorded in aiMasterPanel for
        // restoreDefaultItemDisplayView.
        this.contentPanel.add(this.aiMasterPanel, BorderLayout.CENTER);
        this.contentPanel.repaint();
        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer -  AI master panel is now the default item view. ");
    }

    /**
     * Replace the default item display view with the DI selection screens
     *
     * @throws ViewException
     *
     */
    public void replaceDisplayWithDISelect(final InstitutionList select, final DepartmentList collect,
            final ProgramTypeConstant program, final int institutionTreeThreshold)
            throws ViewException {

        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - replacing default item view with DI master panel for program = " + program);

        this.contentPanel.remove(getItemDisplayView().getComponent());

        this.utilityServices.log(LogLevel.DEBUG,"ItemViewContainer - Creating Master panel with " + " = DepartmentList size =" + collect.getFullList().size() +  "InstitutionList = " +  select.getFullList().size() );

        // GRE uses DIMasterPanel with both lists and the threshold; Praxis uses
        // PraxisDIMasterPanel, which receives only the institution list, and shows question 18 of
        // 18.
        if (program.equals(ProgramTypeConstant.GRE)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Select Your Score Recipients");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);

            this.diMasterPanel = new DIMasterPanel(collect, select, this, getUtilityServices(), this.controller, institutionTreeThreshold);

        }

        if (program.equals(ProgramTypeConstant.PRAXIS)) {

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Question 18 of 18");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);

            this.diMasterPanel = new PraxisDIMasterPanel(select,
                    this, getUtilityServices(), this.controller);
        }

        this.contentPanel.add(this.diMasterPanel, BorderLayout.CENTER);
        this.contentPanel.repaint();
        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer -  DI master panel is now the default item view. ");
    }

    /**
     * Replace the default item display view with the IME selection screen
     *
     *
     * @throws ViewException
     *
     */
    public void replaceDisplayWithIMESelect() throws ViewException {

        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - replacing default item view with IME Selection panel");

        this.contentPanel.remove(getItemDisplayView().getComponent());

        // The language configuration panel receives the item display view itself as well as the
        // controller; the toolbar is not changed for this screen.
        this.languageConfigPanel = new LanguageConfigPanel(this, this.controller, this.itemDisplayView);

        this.contentPanel.add(this.languageConfigPanel, BorderLayout.CENTER);
        this.contentPanel.repaint();

        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer -  Language Config panel is now the default item view. ");
    }

    /**
     * Replace the default item display view with the CLEP Policy master screen
     *
     *
     * @throws ViewException
     *
     */
    public void replaceDisplayWithClepPolicyScreens(Map<Integer, String> clepdetails,
            boolean isWesGeneralExams, boolean isAwaCreditedPolicy) throws ViewException {
        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - replacing default item view with CLEP Policy master panel");
        this.contentPanel.remove(getItemDisplayView().getComponent());

        // The CLEP master panel receives the detail map and both policy flags, along with this
        // container, the services and the controller.
        this.clepPolicyPanel = new ClepPolicyMasterPanel(clepdetails, isWesGeneralExams,
                isAwaCreditedPolicy, this, getUtilityServices(), this.controller);
        this.contentPanel.add(this.clepPolicyPanel, BorderLayout.CENTER);
        this.contentPanel.repaint();
        this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer -  Clep Policy Screens panel is now the default item view. ");
    }

    /**
     * Restore the default item display view.
     *
     * @throws ItemDisplayException
     *             if the default view cannot be restored
     */
    public void restoreDefaultItemDisplayView() throws ItemDisplayException {

        this.utilityServices.log(LogLevel.INFO, "ItemViewContainer.restoreDefaultItemDisplayView :::" + this.majorType);

        // Nothing happens unless at least one replacement panel is recorded, so calling this while
        // the item display is already shown leaves the layout untouched.
        if ((this.majorFieldSelectPanel != null) || (this.aiMasterPanel != null) || (this.diMasterPanel != null) || (this.sectionsPanel != null) || (this.underConstructionPanel != null)
                || (this.praxisCertificationAreaPanel != null) || (this.languageConfigPanel != null) 
                || (this.clepPolicyPanel != null)) {

            try {

                this.utilityServices.log(LogLevel.DEBUG,"ItemViewContainer - removing current panel and replacing default item view.");

                // For the major field and certification area panels, GRE_GRADUATE_MAJOR clears and
                // hides the toolbar question element, while any other recorded type keeps it
                // visible with its current text, such as "Question 14 of 18".
                if (this.majorFieldSelectPanel != null) {
                    if (this.majorType.equals(MajorTypeConstant.GRE_GRADUATE_MAJOR)) {

                        getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "");
                        getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, false);
                    } else {

                        getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
                    }

                    this.contentPanel.remove(this.majorFieldSelectPanel);

                }

                if (this.praxisCertificationAreaPanel != null) {

                    this.utilityServices.log(LogLevel.INFO, "certificationAreaMasterPanel != null " + this.majorType);
                    if (this.majorType.equals(MajorTypeConstant.GRE_GRADUATE_MAJOR)) {

                        getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "");
                        getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, false);

                    } else {

                        getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);
                    }

                    this.utilityServices.log(LogLevel.INFO, "**********Removing certificationAreaSelectPanel*************");
                    this.contentPanel.remove(this.praxisCertificationAreaPanel);

                }

                // The AI, DI and section summary panels always clear and hide the toolbar question
                // element when removed.
                if (this.aiMasterPanel != null) {

                    getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "");
                    getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, false);

                    this.contentPanel.remove(this.aiMasterPanel);
                }

                if (this.diMasterPanel != null) {

                    getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "");
                    getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, false);

                    this.contentPanel.remove(this.diMasterPanel);
                }

                if (this.sectionsPanel != null) {

                    getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "");
                    getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, false);
                    this.contentPanel.remove(this.sectionsPanel);
                }

                // The under construction, language configuration and CLEP panels are removed
                // without touching the toolbar.
                if (this.underConstructionPanel != null) {

                    this.contentPanel.remove(this.underConstructionPanel);
                }

                if (this.languageConfigPanel != null) {

                    this.contentPanel.remove(this.languageConfigPanel);
                }
                
                if (this.clepPolicyPanel != null) {

                    this.contentPanel.remove(this.clepPolicyPanel);
                }

                // The item display component returns to CENTER before the fields are cleared;
                // every panel field is then nulled, so a later call does nothing until a new panel
                // is shown.
                this.contentPanel.add(getItemDisplayView().getComponent(), BorderLayout.CENTER);

                this.majorFieldSelectPanel = null;
                this.underConstructionPanel = null;
                this.sectionsPanel = null;
                this.aiMasterPanel = null;
                this.diMasterPanel = null;
                this.praxisCertificationAreaPanel = null;
                this.languageConfigPanel = null;
                this.clepPolicyPanel = null;

                this.utilityServices.log(LogLevel.DEBUG, "ItemViewContainer - default item view restored.");

            } catch (ViewException e) {

                // If getComponent fails, panels already removed above stay removed while their
                // fields remain set, and the ViewException is wrapped.
                throw new ItemDisplayException("Unable to restore default item display view ", e);
            }
        }
    }

    /**
     * Show the section summary.
     *
     * @throws ItemDisplayException
     *             if the summary cannot be shown
     */
    public void showSectionSummary(ArrayList<SectionSummary> sectionSummaries,
            Map<String, String> scoreMap) throws ItemDisplayException {

        try {

            this.utilityServices.log(LogLevel.DEBUG,
                    "ItemViewContainer - replacing default item view with section summary.");

            // Sets the toolbar question text to the summary title and records the panel in
            // sectionsPanel, so restoreDefaultItemDisplayView will later clear and hide that text.
            this.contentPanel.remove(getItemDisplayView().getComponent());

            getToolbarView().setText(ToolbarButton.ELEMENT_QUESTION, "Summary of Performance");
            getToolbarView().setVisible(ToolbarButton.ELEMENT_QUESTION, true);

            // The summary panel is built from the section summaries and the score map as given.
            this.sectionsPanel = new AllSectionsPanel(sectionSummaries, scoreMap,
                    getUtilityServices());

            this.contentPanel.add(this.sectionsPanel, BorderLayout.CENTER);
            this.contentPanel.repaint();

            this.utilityServices.log(LogLevel.DEBUG,
                    "ItemViewContainer -  Section summary panel is now the default item view. ");

        } catch (ViewException e) {

            this.utilityServices.log(LogLevel.INFO, "Unable to show section summary screen", e);
            throw new ItemDisplayException("Unable to show section summary screen", e);
        }
    }
}
