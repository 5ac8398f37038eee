package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.synorel.util.gui.GUIUtil;

/**
 * Modal prompt for the Administrative Override password.
 */
public class AOPasswordDialog
{
// -------------------------------------------------------------------------
	/**
	 * User should cancel dialog to return false.
	 * @param parent
	 * @param aoPassword The AO password that the user should enter.
	 * @param stationId
	 * @return True if the user entered the correct password, false otherwise.
	 * @throws Exception 
	 */
	public static boolean promptForAOPassword(Component parent, final String aoPassword, final String stationId) throws Exception
	{
		// The field is final so the focus listener and the response check below can reach it after
		// the dialog closes.
		final JPasswordField jpf = new JPasswordField();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel message = new JPanel();
		message.add(new JLabel(
				"<html><b>Enter the Administrative Override Password.</b><br>"
				+ "This is the password you created when<br>starting the cache proxy.<br>"
				));
		panel.add(message, BorderLayout.CENTER);
		panel.add(jpf, BorderLayout.SOUTH);

		JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);
		// Stored in the static field so isDialogDisplayed and dismissDialog can see the open
		// prompt from other code.
		dialog = pane.createDialog(parent, "Enter Admin Override (AO) Password for Site:" + stationId);

		dialog.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e) 
			{ 
				// Removed on first focus so later refocusing of the dialog does not pull focus
				// back into the field each time.
				dialog.removeFocusListener(this);
				jpf.requestFocusInWindow();
			}
		});
		dialog.setModal(true);
		try
		{
			GUIUtil.runOnDispatchThreadAndWait(new Runnable() 
			{
				public void run()
				{
					// Blocks until the modal dialog closes; clearing the field afterwards makes
					// isDialogDisplayed report false.
					dialog.setVisible(true);
					dialog = null;
				}
			});
		}
		catch (Throwable t)
		{
			throw new Exception("Failed to display AO password dialog on event thread", t);
		}
		
		/* GET THE RESPONSE */
		Object responseObj = pane.getValue();
		// A null or non-Integer value means the dialog was closed without a button, which counts as cancel.
		if (!(responseObj instanceof Integer) || ((Integer)responseObj) == JOptionPane.CANCEL_OPTION)
		{
			return false;
		}

		/* GET AND COMPARE PASSWORD. 
		 */
		String password = null;
		try {
			password = new String(jpf.getPassword());
		} catch (NullPointerException e) {
			return false;
		}
		// Only an exact, case-sensitive match returns true; an empty entry matches only an empty
		// password.
		return aoPassword.equals(password);
	}

// -------------------------------------------------------------------------
	public static boolean isDialogDisplayed()
	{
		return dialog != null && dialog.isVisible();
	}
	
	public static void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.setVisible(false);
			dialog.dispose();
		}
	}
	

	///////////////////////////////
	// PRIVATE MEMBERS

	private static JDialog dialog;
}
