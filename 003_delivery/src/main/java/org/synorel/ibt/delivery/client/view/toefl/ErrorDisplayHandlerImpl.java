/*
 * Shows a modal dialog that ends the testing session on an error. The same object also acts as the
 * progress display for the error upload, through one lazily built progress bar at the dialog's
 * bottom. displayError builds Message and Details tabs and creates the dialog over the item view
 * container's component. On the dispatch thread it then hides the calculator, the language toolbar
 * and any visible owned windows named "ibt-dialog-", shows the dialog, and afterwards restores the
 * toolbar and calculator. After suppressErrors, displayError only logs.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.synorel.calculator.CalcWindowController;
import org.synorel.ibt.plugin.client.ErrorDisplayHandler;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainerException;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.gui.GUIUtil;

/**
 * Handles displaying errors encountered by the application.
 * 
 */
public final class ErrorDisplayHandlerImpl implements ErrorDisplayHandler,
		ProgressDisplayHandler {
	/**
	 * The item view container for retrieving the calculator window controller.
	 */
	private ItemViewContainer itemViewContainer;

	/**
	 * The application's toolbar.
	 */
	private ToolbarView toolbarView;

	/**
	 * The utility services.
	 */
	private UtilityServices utilityServices;

	/**
	 * Whether errors should be suppressed.
	 */
	private boolean errorsSuppressed;

	/**
	 * The progress bar for displaying the progress of the error upload.
	 */
	private JProgressBar progressBar;

	/**
	 * The preferred size for the error details panel.
	 */
	private final static Dimension PREFERRED_SIZE = new Dimension(500, 250);

	/**
	 * Creates an ErrorDisplayHandlerImpl.
	 * 
	 * @param itemViewContainer
	 *            Used for retrieving the calculator window controller.
	 * @param toolbarView
	 *            Used for hiding the language toolbar.
	 * @param utilityServices
	 *            the utility services.
	 */
	ErrorDisplayHandlerImpl(ItemViewContainer itemViewContainer,
			ToolbarView toolbarView, UtilityServices utilityServices) {
		this.itemViewContainer = itemViewContainer;
		this.toolbarView = toolbarView;
		this.utilityServices = utilityServices;
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ErrorDisplayHandler#displayError(java.lang.String,
	 *      java.lang.String)
	 */
	public void displayError(String errorMessage, String details)
			throws ViewException {
		// Checked before any component is built, so a suppressed error costs nothing beyond the
		// log line.
		if (this.errorsSuppressed) {
			this.utilityServices.log(LogLevel.DEBUG, "Errors suppressed; not displaying error dialog.");
			return;
		}
		String message = "This testing session will now be terminated due to a system error."
				+ "\n\n"
				+ "Please notify the administrator immediately for assistance in resuming your test.";
		// The caller's text is appended only when it is non-empty. For example, "Disk full" adds a
		// blank line and then "Error message: Disk full". A null or empty message leaves the fixed
		// text alone.
		if (errorMessage != null && errorMessage.length() > 0) {
			message = message + "\n\n" + "Error message: " + errorMessage;
		}

		JTextArea messageTextArea = new JTextArea(message);
		messageTextArea.setEditable(false);
		messageTextArea.setBorder(BorderFactory.createEtchedBorder());
		messageTextArea.setName("Message_Text_Area");

		JTextArea errorTextArea = new JTextArea();
		errorTextArea.setName("Error_Text_Area");
		JScrollPane errorScrollPane = new JScrollPane(errorTextArea);
		errorScrollPane.setBorder(BorderFactory.createEtchedBorder());
		errorScrollPane.setPreferredSize(PREFERRED_SIZE);
		errorTextArea.setEditable(false);
		// Here the two parts are joined without a null check, so a null errorMessage or details
		// appears as the text "null".
		errorTextArea.setText(errorMessage + "\n\n" + details);

		JTabbedPane errorTabbedPane = new JTabbedPane();
		errorTabbedPane.add("Message", messageTextArea);
		errorTabbedPane.add("Details", errorScrollPane);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(errorTabbedPane, BorderLayout.CENTER);
		// This is the same bar that the ProgressDisplayHandler methods update. It stays hidden
		// until setProgressDisplayVisible(true) is called.
		panel.add(getProgressBar(), BorderLayout.SOUTH);
		// Gives the bar its initial label; started() and ended() replace it later.
		setMessage("Error Upload Progress");

		JOptionPane optionPane = new JOptionPane(panel, JOptionPane.ERROR_MESSAGE);
		final JDialog dialog;
		try {
			// Any exception raised while creating the dialog, including from looking up the
			// container's component, is wrapped in ViewContainerException.
			dialog = optionPane.createDialog(getItemViewContainer().getComponent(),
					"iBT Error");
		} catch (Exception e) {
			throw new ViewContainerException("Failed to create error dialog", e);
		}
		// Because the dialog is modal, setVisible(true) inside the Runnable blocks until it is
		// dismissed, so the restore steps after it run only once the user closes it.
		dialog.setModal(true);
		dialog.setName("Error_Window_Name");
		try {
			this.utilityServices.log(LogLevel.DEBUG, "Displaying error dialog.");
			GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
				public void run() {
					// The controller is fetched once, so the same instance that is hidden here is
					// shown again afterwards.
					CalcWindowController calcWindowController = ErrorDisplayHandlerImpl.this.itemViewContainer
							.getCalcWindowController();
					calcWindowController.hideDueToDialog();
					ErrorDisplayHandlerImpl.this.toolbarView
							.getLanguageToolbarController().setVisible(false);
					try {
						Window w = SwingUtilities
								.getWindowAncestor(ErrorDisplayHandlerImpl.this.itemViewContainer
										.getComponent());
						// A null array of owned windows is treated as empty. If the component has
						// no window ancestor, w is null, and the exception that follows is
						// reported through fatalError like any other failure in this lookup.
						Window[] windows = (w.getOwnedWindows() != null ? w
								.getOwnedWindows() : new Window[] {});
						for (Window ow : windows) {
							// Only owned windows that are visible and named with the "ibt-dialog-"
							// prefix are hidden, and nothing here shows them again after the error
							// dialog closes.
							if (ow.isVisible()
									&& ow.getName() != null
									&& ow.getName().startsWith("ibt-dialog-")) {
								ErrorDisplayHandlerImpl.this.utilityServices
										.log(
												LogLevel.DEBUG,
												"Found dialog (name = "
														+ ow.getName()
														+ ") visible while displaying error dialog. "
														+ "Hiding this dialog.");
								ow.setVisible(false);
							}
						}
					} catch (Throwable t) {
						ErrorDisplayHandlerImpl.this.utilityServices.fatalError(
								"Failed to look for visible popup windows.", t);
					}

					dialog.setVisible(true);
					ErrorDisplayHandlerImpl.this.utilityServices.log(LogLevel.DEBUG,
							"Error dialog dismissed.");
					// The restore steps undo the hide steps in reverse order: toolbar first, then
					// calculator.
					ErrorDisplayHandlerImpl.this.toolbarView
							.getLanguageToolbarController().setVisible(true);
					calcWindowController.showDueToDialog();
				}
			});
		} catch (InvocationTargetException e) {
			// Both failures of the dispatch-thread call are wrapped in the same
			// ViewContainerException message.
			throw new ViewContainerException(
					"Failed to display error dialog on event thread", e);
		} catch (InterruptedException e) {
			throw new ViewContainerException(
					"Failed to display error dialog on event thread", e);
		}
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ErrorDisplayHandler#getErrorUploadProgressDisplayHandler()
	 */
	public ProgressDisplayHandler getErrorUploadProgressDisplayHandler()
			throws ViewException {
		// Returning this sends upload progress to the bar inside the error dialog.
		return this;
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setProgressDisplayVisible(boolean)
	 */
	public void setProgressDisplayVisible(final boolean visible) {
		// Visibility, message and value changes go through GUIUtil.runOnDispatchThread.
		// setMinimum, setMaximum and all getters act on the bar from the caller's thread.
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				getProgressBar().setVisible(visible);
			}
		});
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMinimum(int)
	 */
	public void setMinimum(final int minimum) {
		getProgressBar().setMinimum(minimum);
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMaximum(int)
	 */
	public void setMaximum(final int maximum) {
		getProgressBar().setMaximum(maximum);
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMinimum()
	 */
	public int getMinimum() {
		return getProgressBar().getMinimum();
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMaximum()
	 */
	public int getMaximum() {
		return getProgressBar().getMaximum();
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMessage(java.lang.String)
	 */
	public void setMessage(final String message) {
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				getProgressBar().setString(message);
			}
		});
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMessage()
	 */
	public String getMessage() {
		// Reads the bar directly rather than through the dispatch thread.
		return getProgressBar().getString();
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setValue(int)
	 */
	public void setValue(final int value) {
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				getProgressBar().setValue(value);
			}
		});
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getValue()
	 */
	public int getValue() {
		return getProgressBar().getValue();
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#started()
	 */
	public void started() {
		// Replaces the "Error Upload Progress" label that displayError sets.
		setMessage("Uploading Error Details");
	}

	/**
	 * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#ended(boolean)
	 */
	public void ended(boolean success) {
		// Only the label changes here; the bar's value and visibility stay as they were.
		if (success)
			setMessage("Error Upload Completed");
		else
			setMessage("Error Upload Failed");
	}

	/**
	 * Returns the item view container.
	 * 
	 * @return the item view container.
	 */
	private ItemViewContainer getItemViewContainer() {
		return this.itemViewContainer;
	}

	/**
	 * Suppresses errors.
	 */
	void suppressErrors() {
		// Once set, displayError returns without showing the dialog.
		this.errorsSuppressed = true;
	}

	/**
	 * Returns the progress bar for displaying error upload progress.
	 * 
	 * @return the progress bar for displaying error upload progress.
	 */
	JProgressBar getProgressBar() {
		// Built once on first use with a range of 0 to 100. It starts hidden, with string painting
		// on so that setMessage text is drawn on the bar.
		if (this.progressBar == null) {
			this.progressBar = new JProgressBar();
			this.progressBar.setName("Error_Upload_Progress_Bar_Name");
			this.progressBar.setVisible(false);
			this.progressBar.setStringPainted(true);
			this.progressBar.setMinimum(0);
			this.progressBar.setMaximum(100);
		}
		return this.progressBar;
	}
}
