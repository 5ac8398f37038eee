package org.synorel.isetviewer.video;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Placeholder shown where a flash player will appear while its content is still loading.
 */
public class PreloaderPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public PreloaderPanel() {
		super(new BorderLayout());
		setBackground(Color.white);
		JLabel label = new JLabel("Loading...", SwingConstants.CENTER);
		label.setForeground(Color.gray);
		add(label, BorderLayout.CENTER);
	}
}
