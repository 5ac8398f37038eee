/*
 * A JPanel that always reports itself as non-opaque, so Swing paints its parent's background
 * behind it, and whose insets are a settable object starting at one pixel on each side.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {
	
	private Insets insets = new Insets(1,1,1,1);
	
	public TransparentPanel(LayoutManager mgr) {
		super(mgr);
	}
	
	public TransparentPanel() {}
	
	@Override
	public boolean isOpaque() {
		return false;
	}
	
	@Override
	public Insets getInsets() {
		return this.insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

}
