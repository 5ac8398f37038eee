/*
 * Runs a non-daemon polling thread that checks a native flag once a second and, when it is set or
 * invoke is called, drives an administrator override. The override hides the calculator window and
 * language toolbar, switches the input method to US English, asks for a password in a modal
 * dialog, and gets the options from the controller. It then shows a selection dialog and fires
 * view events plus the chosen option index. AOManager owns a single checker, created and started
 * in its constructor; shutdown stops the thread and drops the reference, after which every
 * AOManager method does nothing. The input locale saved before switching sits in a static field
 * that the restore calls read.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for handling admin overrides in the TOEFL client.
 * 
 */
public final class AOManager {
    /**
     * Used for the input-method trace messages; other outcomes go through utilityServices.log
     * instead.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AOManager.class);

    /**
     * Set to null by shutdown; closeDialog, invoke and shutdown all check for null, so calls after
     * shutdown are ignored.
     */
    private AOChecker checker;

    /**
     * Starts a new AO checker in a separate thread.
     * 
     * @param controller the view container controller.
     * @param component the component.
     * @param utilityServices the utility services.
     * @param toolbarView the toolbar view.
     * @param container the view container.
     */
    AOManager(final ViewContainerController controller, final Component component,
            final UtilityServices utilityServices, final ToolbarView toolbarView,
            final ViewContainer container) {
        // The AOChecker constructor starts its thread, so polling begins as soon as the manager is
        // built.
        this.checker =
                new AOChecker(controller, component, utilityServices, toolbarView, container);
    }

    /**
     * Shuts down the AO checker.
     */
    void shutdown() {
        if (checker != null) {
            checker.shutdown();
            // Clearing the reference makes a second shutdown call a no-op.
            checker = null;
        }
    }
    
    /**
     * Closes out AO Dialog if it is opened.
     */
    void closeDialog() {
    	if (checker != null) {
    		// Only the options dialog is disposed here; the polling thread keeps running.
    		checker.disposeDialog();
    	}
    }

    /**
     * Runs the AO process immediately.
     * 
     * @throws ControllerException if <code>AOChecker</code> cannot be invoked.
     */
    void invoke() throws ControllerException {
        if (checker != null) {
            // The override runs on the caller's thread, not on the checker thread.
            checker.runOverride();
        }
    }

    /**
     * Inner class for checking admin overrides (AO) in a separate thread.
     */
    private static final class AOChecker extends Thread {
        /**
         * Loop flag for run; once false, the loop ends at its next check.
         */
        private boolean running = true;
        private final ViewContainerController controller;
        private final Component component;
        private final UtilityServices utilityServices;
        private final ToolbarView toolbarView;
        private JDialog optionsDialog;
        /**
         * Static, so it is shared by every AOChecker; promptPassword writes it and each
         * restoreLocale call reads it.
         */
        private static Locale originalLocale;
        private final ViewContainer container;

        private AOChecker(final ViewContainerController controller, final Component component,
                final UtilityServices utilityServices, final ToolbarView toolbarView,
                final ViewContainer container) {
            super("AO Checker");

            this.controller = controller;
            this.component = component;
            this.utilityServices = utilityServices;
            this.toolbarView = toolbarView;
            this.container = container;

            // As a non-daemon thread it keeps the JVM alive until shutdown clears running and
            // interrupts it.
            setDaemon(false);
            // Starting from the constructor means the thread is live before AOManager's
            // constructor returns.
            start();
        }

        public void run() {
            while (running) {
                try {
                    // Sleeping before the check puts the first poll one second after start and
                    // sets the poll interval.
                    Thread.sleep(1000L);

                    // Only a return value of 1 triggers the override; any other value is ignored.
                    if (Native.checkForAdminOverride() == 1) {
                        runOverride();
                    }
                } catch (InterruptedException e) {

                } catch (Exception e) {
                    // Any other exception, including a ControllerException from runOverride, ends
                    // polling for good and is reported as fatal. An InterruptedException, by
                    // contrast, just returns the loop to its running check.
                    this.running = false;
                    this.utilityServices.fatalError("Failed to display/execute AO", e);
                }
            }
        }

        private void shutdown() {
            this.utilityServices.log(LogLevel.DEBUG, "Shutting down AO checker");
            // Disposing first closes an options dialog that is still open before the loop is told
            // to stop.
            disposeDialog();
            this.running = false;

            // Interrupting wakes the thread from its one-second sleep so it sees running as false
            // without waiting.
            interrupt();
        }

        private void runOverride() throws ControllerException {
            // Returning here happens before anything is hidden, so there is nothing to restore.
            if (!controller.isAOAllowed()) {
                this.utilityServices.log(LogLevel.DEBUG,
                        "AO Invoked, but wasn't allowed.");
                return;
            }
            
            // Queued without waiting, so the password prompt can start before the hide has run;
            // restoreLocale later shows both again.
            GUIUtil.runOnDispatchThread(new Runnable() {
                @Override
				public void run() {
                	container.getCalcWindowController().hideDueToDialog();
                	toolbarView.getLanguageToolbarController().setVisible(false);
                }
            });
            

            // The field is created here so its text can still be read after promptPassword's
            // dialog has closed.
            final JPasswordField passwordField = new JPasswordField();
            final Object passwordOption = promptPassword(passwordField);

            // With OK/Cancel buttons the value is 0 for OK and 2 (JOptionPane.CANCEL_OPTION) for
            // Cancel. Only a non-null value other than 2 goes on to check the password.
            if (passwordOption != null && ((Integer) passwordOption).intValue() != 2) {
                // The controller answers in three ways: null rejects the password, an empty array
                // means no options, and otherwise it supplies the option descriptions.
                final String[] options = this.controller.getAOOptions(new String(
                        passwordField.getPassword()));

                if (options == null) {
                    this.utilityServices.log(LogLevel.INFO,
                            "AO Invoked with invalid password.");

                    try {
                        GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                            @Override
							public void run() {
                                JOptionPane
                                        .showMessageDialog(AOChecker.this.component,
                                                "The password is incorrect.",
                                                "Incorrect Password.", JOptionPane.WARNING_MESSAGE);
                            }
                        });
                    } catch (Exception e) {
                        // The finally block below still restores the input method before this
                        // exception propagates.
                        throw new ControllerException(
                                "Failed to display invalid password message", e);
                    } finally {
                    	// Placing the restore in finally makes it run whether or not the warning
                    	// dialog could be shown.
                    	LOG.info("Invalid AO password: Calling restoreOriginalLocale()");
                    	restoreLocale(AOChecker.originalLocale);
                    	LOG.info("Invalid AO password: Completed restoreOriginalLocale()");
                    }
                } else if (options.length == 0) {
                    this.utilityServices.log(LogLevel.DEBUG,
                            "AO invoked, but no options were available");
                    
                	LOG.info("No AO options: Calling restoreOriginalLocale()");
                	restoreLocale(AOChecker.originalLocale);
                	LOG.info("No AO options: Completed restoreOriginalLocale()");
                } else {
                    // STARTED is fired only when there are options to show; the paths below end
                    // with either CANCELLED or SELECTED followed by ENDED.
                    this.controller.fireViewEvent(ViewEvent.ADMIN_OVERRIDE_STARTED);

                    // CANCEL_OPTION has the same value as OK_CANCEL_OPTION, so the pane shows OK
                    // and Cancel buttons. With wantsInput and selection values, it offers the
                    // options as a choice, with the first preselected.
                    final JOptionPane optionPane = new JOptionPane(
                            "Please select an administrator option",
                            JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.CANCEL_OPTION,
                            null, null, null);
                    optionPane.setWantsInput(true);
                    optionPane.setSelectionValues(options);
                    optionPane.setInitialSelectionValue(options[0]);

                    try {
                        // Kept in a field so disposeDialog, reached through closeDialog or
                        // shutdown, can close it from another thread.
                        this.optionsDialog = optionPane.createDialog(this.component,
                                "Administrator Options");
                    } catch (Exception e) {
                    	LOG.info("Exception displaying options dialog. Call runRestoreLocaleThrd()");
                    	restoreLocale(AOChecker.originalLocale);
                    	LOG.info("Exception displaying options dialog. Done runRestoreLocaleThrd()");
                        throw new ControllerException("Failed to create AO dialog", e);
                    }

                    // Being modal and shown through runOnDispatchThreadAndWait, setVisible does
                    // not return until the dialog closes, so getInputValue below reads the final
                    // choice.
                    this.optionsDialog.setModal(true);
                    this.optionsDialog.setName("AdministratorOptions");

                    try {

                        GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                            @Override
							public void run() {
                                AOChecker.this.optionsDialog.setVisible(true);
                            }
                        });
                    } catch (Throwable e) {
                        throw new ControllerException(
                                "Failed to display AO dialog on event thread", e);
                    }

                    final Object selectedValue = optionPane.getInputValue();

                    // Any close that does not commit a selection, such as Cancel, the window close
                    // or disposeDialog, leaves the input value unset and is handled as a cancel.
                    if ((selectedValue == null)
                            || (selectedValue == JOptionPane.UNINITIALIZED_VALUE)) {
                        this.controller.fireViewEvent(ViewEvent.ADMIN_OVERRIDE_CANCELLED);
                        LOG.info("User cancelled options dialog. Calling restoreOriginalLocale()");
                       	restoreLocale(AOChecker.originalLocale);
                       	LOG.info("User cancelled options dialog. Completed restoreOriginalLocale()");
                    } else {
                        this.controller.fireViewEvent(ViewEvent.ADMIN_OVERRIDE_OPTION_SELECTED);
                        // WARNING: the following relies on the option
                        // descriptions being unique
                        final int selectedOption =
                                Arrays.asList(options).indexOf(selectedValue);
                        // The index comes from the first equal description; for example, with
                        // options {"A", "B", "C"}, choosing "B" gives 1.
                        this.controller.fireAOOptionSelected(selectedOption);
                        // The input method, calculator window and toolbar are restored here
                        // after an option is chosen.
                        restoreLocale(AOChecker.originalLocale);
                        // ENDED is fired only after the input method, calculator window and
                        // toolbar have been restored.
                        this.controller.fireViewEvent(ViewEvent.ADMIN_OVERRIDE_ENDED);
                    }
                } 
            } else {
                // Reached when the password dialog returned null or Cancel.
                this.utilityServices.log(LogLevel.DEBUG, "AO invoked, but no password entered.");
                LOG.info("password option is null or cancel: Calling restoreOriginalLocale()");
				restoreLocale(AOChecker.originalLocale);
             	LOG.info("password option is null or cancel: Completed restoreOriginalLocale()");
            }
        }


        /**
         * Builds a label-over-field panel in an OK/Cancel pane, switches the input method to US
         * while it is shown, and returns the pane's value once the modal dialog closes.
         */
        private Object promptPassword(final JPasswordField passwordField)
                throws ControllerException {
            
            final JPanel passwordPanel = new JPanel();
            passwordPanel.setLayout(new BorderLayout());
            passwordPanel.add(new JLabel("Please enter the administrator password"),
                    BorderLayout.NORTH);
            passwordPanel.add(passwordField, BorderLayout.CENTER);

            final JOptionPane optionPane = new JOptionPane(passwordPanel,
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.CANCEL_OPTION, null, null, null);

            final JDialog dialog;

            try {
                dialog = optionPane.createDialog(this.component, "Enter Administrator Password");
                // The current input-method locale is saved before switching, so the restore calls
                // can put it back.
                originalLocale = this.component.getInputContext().getLocale();
                LOG.info("AO Checker: originalLocale obtained: " + originalLocale);
                // The switch runs right after the dialog is created and before it is shown.
                switchLocaleToUS(originalLocale);

                dialog.addFocusListener(new FocusListener() {
                    @Override
					public void focusGained(FocusEvent evt) {
                        // Removing the listener on first focus means focus is pushed into the
                        // password field only once, not every time the dialog regains focus.
                        dialog.removeFocusListener(this);
                        passwordField.requestFocusInWindow();
                    }

                    @Override
					public void focusLost(FocusEvent evt) { }
                });
            } catch (Exception e) {
            	// A failure here still restores the input method and re-shows the hidden windows
            	// before the exception is thrown.
            	LOG.info("Exception displaying password dialog: Calling runRestoreLocaleThrd().  Error = {}", e.getMessage());
                restoreLocale(AOChecker.originalLocale);
                LOG.info("Exception displaying password dialog: Completed runRestoreLocaleThrd()");
                throw new ControllerException("Failed to create AO password dialog", e);
            }

            dialog.setModal(true);

            try {
                GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                    @Override
					public void run() {
                        dialog.setVisible(true);
                    }
                });
            } catch (Throwable e) {
                throw new ControllerException(
                        "Failed to display AO password dialog on event thread", e);
            }

            // This is read after the modal dialog has closed; it is null when the window was
            // closed without pressing a button.
            return optionPane.getValue();
        }

        /**
         * Switches the component's input method to US English while the "Enter Administrator
         * Password" dialog is displayed, unless the original locale already is US English.
         * 
         * @param locale the original input locale.
         * @throws ControllerException if the switch cannot be run on the event thread.
         */
        private void switchLocaleToUS(final Locale locale) throws ControllerException {

            try {
                // The Thread object is used only as a Runnable passed to the event thread; it is
                // never started.
                GUIUtil.runOnDispatchThreadAndWait(new Thread() {
                    @Override
                    public void run() {
                        LOG.info("switchLocaleToUS() entered. originalLocale: {}", locale);

                        // Locale.equals needs an exact match, so en_GB, for example, is switched
                        // to en_US, while en_US is left as is.
                        if (!locale.equals(Locale.US)) {
                        	LOG.info("switchLocaleToUS(): Changing locale from {} to {} ", locale, Locale.US);		     
                        	
							//Set to the US Input Method
							AOChecker.this.component.getInputContext().selectInputMethod(Locale.US);
							
							LOG.info("switchLocaleToUS(): Changed locale from {} to {} ", locale, Locale.US);	
                        } else {
                            	LOG.info("switchLocaleToUS(): Locale not changed. Current Locale: {} ", Locale.getDefault());		     
                            }

                        LOG.info("switchLocaleToUS() exited. Current Locale: {} ", Locale.getDefault());
                    }
                });
            } catch (Exception e) {
                throw new ControllerException("restoreOriginalLocale", e);
            }
        }

        /**
         * Restores the input method that was active before switchLocaleToUS was called, then
         * shows the calculator window and the language toolbar again.
         * 
         * @param locale the original input locale.
         * @throws ControllerException if the restore cannot be run on the event thread.
         */
        private void restoreLocale(final Locale locale) throws ControllerException {

            try {
                // As with the switch, the Thread object here is only a Runnable executed on the
                // event thread.
                GUIUtil.runOnDispatchThreadAndWait(new Thread() {
                    @Override
                    public void run() {
                    	LOG.info("restoreOriginalLocale() entered. originalLocale: {} ", originalLocale);

                        // Compares with the current input method locale, so the restore runs
                        // whenever the switch to US changed it.
                        if (!locale.equals(AOChecker.this.component.getInputContext().getLocale())) {
                        	// Runs only when the current input locale differs from the saved one,
                        	// for example when it is en_US after a switch from fr_FR.
                        	LOG.info("restoreOriginalLocale(): Changing locale {} to {}", Locale.getDefault(), locale);		     

                        	//Set Input Method back to original
							AOChecker.this.component.getInputContext().selectInputMethod(locale);			
                            
                            LOG.info("restoreOriginalLocale(): Changed locale from {} to {} ", Locale.getDefault(), locale);		     
                        } else {
                            LOG.info("restoreOriginalLocale(): Locale not changed. Current Locale: {} ", Locale.getDefault());		     
                        }

                        LOG.info("restoreOriginalLocale() exited. Current Locale: {} ", Locale.getDefault());
                        
                        // Showing the calculator window and language toolbar happens whether or
                        // not the locale changed, reversing the hide done at the start of
                        // runOverride.
                        container.getCalcWindowController().showDueToDialog();
                    	toolbarView.getLanguageToolbarController().setVisible(true);
                    }
                });
            } catch (Exception e) {
                throw new ControllerException("restoreOriginalLocale", e);
            }
        }
        
        /**
         * Disposes the options dialog if it is displayable.
         */
        void disposeDialog() {
        	// Checking isDisplayable skips a dialog that was never created or has already been
        	// disposed; the field itself keeps its old reference.
        	if (optionsDialog != null && optionsDialog.isDisplayable()) {
        		optionsDialog.dispose();
        	}
        }
    }
}
