package org.synorel.ibt.delivery.client.verification;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel whose opacity can be switched off through the transparent flag.
 */
@SuppressWarnings("serial")
public class BasePanel extends JPanel {
	/**
	 * Defaults to false, so the panel starts out opaque.
	 */
	private boolean transparent;

	public BasePanel(LayoutManager layout) {
		super(layout);
	}

	public BasePanel() {
		super();
	}

	/**
	 * Opacity follows the flag: Swing skips painting the background and shows what lies behind
	 * when this returns false.
	 */
	public boolean isOpaque() {
		return !isTransparent();
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

}
