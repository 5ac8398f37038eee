/*
 * A Swing button that is built from an icon, a label, both, or an action, and reports fixed
 * five-pixel insets on every side.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

class JToolBarButton extends JButton {
	public JToolBarButton(Icon icon) {
		super(icon);
	}

	public JToolBarButton(String sLabel) {
		super(sLabel);
	}

	public JToolBarButton(Action action) {
		super(action);
	}

	public JToolBarButton(String sLabel, Icon icon) {
		super(sLabel, icon);
	}

	@Override
	public Insets getInsets() {
		// A new Insets is built on each call, so a caller that changes the returned object does
		// not affect later results.
		return new Insets(5, 5, 5, 5);
	}
}
