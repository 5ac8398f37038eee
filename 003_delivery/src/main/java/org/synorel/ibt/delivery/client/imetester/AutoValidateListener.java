/*
 * Starts the frame's automatic text entry and validation on a new thread whenever an action fires,
 * after moving focus back to the frame's text area. Exceptions from that run are only printed.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoValidateListener implements ActionListener {

	final ImeTestFrame frame;

	AutoValidateListener(ImeTestFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		Thread t = new Thread() {
			public void run() {
				try {
					frame.autoEnterTextAndValidate(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// Set focus back to the input field before starting the action
		frame.textArea.requestFocusInWindow();
		t.start();
	}

}
