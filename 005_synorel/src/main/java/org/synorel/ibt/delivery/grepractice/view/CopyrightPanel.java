package org.synorel.ibt.delivery.grepractice.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.io.ByteArrayOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.synorel.ibt.delivery.grepractice.Launcher;
import org.synorel.ibt.delivery.grepractice.utils.Utility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyrightPanel extends TransparentPanel {
	private static final Logger logger = LoggerFactory
			.getLogger(CopyrightPanel.class);

	public CopyrightPanel(LayoutManager layout, int maxPanelWidth) {
		super(layout);

		initLogos(maxPanelWidth);

		JPanel orangeLine = new JPanel();
		// The line is fixed at the full panel width and one pixel high, so its border draws as a
		// single line.
		Dimension dim = new Dimension(maxPanelWidth, 1);
		orangeLine.setPreferredSize(dim);
		orangeLine.setMaximumSize(dim);
		orangeLine.setMinimumSize(dim);
		orangeLine.setBorder(BorderFactory.createLineBorder(
				View.GRE_ORANGE_BG, 1));
		add(orangeLine, BorderLayout.NORTH);

		initLogos(maxPanelWidth);
	}

	private void initLogos(int maxPanelWidth) {
		// The text area gets whatever is left of maxPanelWidth after the logos, and height follows
		// the tallest logo. Example: width 1000, left logo 120 wide, right logo 90 and
		// magnification icon 30 gives 1000 - 120 - 120 = 760.
		int textWidth = maxPanelWidth;
		int height = 0;
		try {
			ByteArrayOutputStream os = Utility
					.extractResource("ets_intl_logo.gif");

			ImageIcon logo = new ImageIcon(os.toByteArray());

			JLabel etsLogoLabel = new JLabel();
			etsLogoLabel.setIcon(logo);
			int width = logo.getIconWidth();
			height = logo.getIconHeight();
			add(etsLogoLabel, BorderLayout.WEST);
			textWidth = maxPanelWidth - width;
		} catch (Exception e) {
			logger.error("Error while initializing Copyright frame:\n", e);
		}

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));

		JLabel copyrightLabel = new JLabel(
				"<HTML><font size=2 face='Arial' color=#484848><b>Copyright &copy; 2014 by Acme Example Corp. All rights reserved.<br>AEC, the AEC logo, LISTENING. LEARNING. LEADING., GRADUATE RECORD EXAMINATIONS, GRE and POWERPREP are registered trademarks of Acme Example Corp (AEC) worldwide. SCOREITNOW! is a trademark of Acme Example Corp.</b></HTML>");
		centerPanel.add(copyrightLabel);
		add(centerPanel, BorderLayout.CENTER);

		try {

			JPanel eastPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));

			ByteArrayOutputStream os = Utility
					.extractResource("ets_lll_logo.gif");

			ImageIcon logo = new ImageIcon(os.toByteArray());

			JLabel etsLllLabel = new JLabel();
			etsLllLabel.setIcon(logo);
			int width = logo.getIconWidth();
			// Each right-side label is pinned to its icon width plus 10 pixels of spacing, at the
			// height of the right logo.
			etsLllLabel.setMinimumSize(new Dimension(width + 10, logo
					.getIconHeight()));
			etsLllLabel.setMaximumSize(new Dimension(width + 10, logo
					.getIconHeight()));
			etsLllLabel.setPreferredSize(new Dimension(width + 10, logo
					.getIconHeight()));

			JPanel etsLll = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			etsLll.add(etsLllLabel);

			os = Utility.extractResource("magnification.gif");
			ImageIcon magnifyLogo = new ImageIcon(os.toByteArray());

			JLabel magnifyOptions = new JLabel();
			magnifyOptions.setIcon(magnifyLogo);
			// width now holds the sum of both right-side icon widths, and that sum is what is
			// subtracted from textWidth below.
			width += magnifyLogo.getIconWidth();
			magnifyOptions.setMinimumSize(new Dimension(
					magnifyLogo.getIconWidth() + 10, logo.getIconHeight()));
			magnifyOptions.setMaximumSize(new Dimension(
					magnifyLogo.getIconWidth() + 10, logo.getIconHeight()));
			magnifyOptions.setPreferredSize(new Dimension(
					magnifyLogo.getIconWidth() + 10, logo.getIconHeight()));

			JPanel magnifyPanel = new JPanel(new FlowLayout(
					FlowLayout.RIGHT));

			// The magnification icon is added only when Launcher.isMac reports false.
			if (!Launcher.isMac()) {
				magnifyPanel.add(magnifyOptions);
			}
			eastPanel.add(magnifyPanel);
			eastPanel.add(etsLll);
			add(eastPanel, BorderLayout.EAST);
			height = Math.max(logo.getIconHeight(), height);
			textWidth = textWidth - width;
		} catch (Exception e) {
			logger.error("Error while initializing Copyright frame:\n", e);
		}

		centerPanel.setPreferredSize(new Dimension(textWidth, height));
		centerPanel.setMaximumSize(new Dimension(textWidth, height));

	}

}
