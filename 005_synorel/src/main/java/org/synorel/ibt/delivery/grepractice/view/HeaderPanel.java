/*
 * Builds a header strip: two logos on the left, a read-only HTML title pane on the right, an
 * 8-pixel blue bar above and a 25-pixel orange bar below, each placed by BorderLayout region.
 * fontPx scales the title text and maxPanelWidth sets the width of both bars. Everything is built
 * once, from the constructor, through buildLayout.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.io.ByteArrayOutputStream;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.synorel.ibt.delivery.grepractice.utils.Utility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderPanel extends TransparentPanel {
	private static final Logger logger = LoggerFactory
			.getLogger(HeaderPanel.class);
	private int maxPanelWidth;
	private int fontPx;

	public HeaderPanel(LayoutManager layout, int fontPx, int maxPanelWidth) {
		super(layout);
		this.fontPx = fontPx;
		this.maxPanelWidth = maxPanelWidth;
		buildLayout();
	}

	private void buildLayout() {
		JPanel eastPanel = new TransparentPanel(new FlowLayout(
				FlowLayout.LEFT));
		JLabel etsLogoLabel = new JLabel();
		JLabel greLogoLabel = new JLabel();
		// If either image fails to load, the error is logged and no logo panel is added, but the
		// title text and the bars are still built.
		try {
			ByteArrayOutputStream os = Utility.extractResource("ets_logo.jpg");
			ImageIcon etsLogo = new ImageIcon(os.toByteArray());
			etsLogoLabel.setIcon(etsLogo);
		
			os = Utility.extractResource("gre_logo.jpg");
			ImageIcon greLogo = new ImageIcon(os.toByteArray());
			greLogoLabel.setIcon(greLogo);
		
			eastPanel.add(etsLogoLabel);
			eastPanel.add(Box.createHorizontalStrut(20));
			eastPanel.add(greLogoLabel);
			add(eastPanel, BorderLayout.WEST);

		} catch (Exception e) {
			logger.error("Error initializing the header panel:\n", e);
			e.printStackTrace();
		}

		// Set up our text for the east panel
		String htmlString = "<HTML><body>"
				+ "<p><div class=\"marked\">"
				+ "POWERPREP&reg II SOFTWARE</div>" + "</p>"
				+ "<p>Preparation for the Computer-based<br>GRE&reg revised General Test</p>"
				+ "</HTML>";

		JEditorPane htmlPane = new JEditorPane();
		add(htmlPane, BorderLayout.EAST);

		HTMLEditorKit kit = new HTMLEditorKit();
		// HTMLEditorKit.getStyleSheet returns the sheet shared by kits that have no sheet of their
		// own, so these rules also reach other HTML panes that use that default.
		addStyleRules(kit.getStyleSheet());

		htmlPane.setEditorKit(kit);
		htmlPane.setEditable(false);
		htmlPane.setText(htmlString);

		// Build blue line.
		JPanel blueLine = new JPanel();
		blueLine.setBackground(View.GRE_BLUE_BG);
		Dimension dim = new Dimension(maxPanelWidth, 8);
		blueLine.setPreferredSize(dim);
		blueLine.setMinimumSize(dim);
		blueLine.setMinimumSize(dim);
		add(blueLine, BorderLayout.NORTH);

		// Build orange line.
		JPanel orangeLine = new JPanel();
		orangeLine.setBackground(View.GRE_ORANGE_BG);
		dim = new Dimension(maxPanelWidth, 25);
		orangeLine.setPreferredSize(dim);
		orangeLine.setMinimumSize(dim);
		orangeLine.setMinimumSize(dim);
		add(orangeLine, BorderLayout.SOUTH);
	}
	

	private void addStyleRules(StyleSheet styles) {
		// Paragraphs get two thirds of fontPx, using integer division: 24 gives 16px and 20 gives
		// 13px.
		styles.addRule("p, .marked { "
				+ "font-family:Arial, Helvetica, sans-serif;" + "font:bold "
				+ (fontPx * 2 / 3) + "px;" + "text-align:left;"
				+ "color:rgb(128,128,128);" + "line-height:80%;" + "}");
		// Added after the shared rule, this gives the marked heading the full fontPx size in place
		// of the two-thirds size set by the first rule.
		styles.addRule(".marked {"

		+ "font:bold "
				+ fontPx
				+ "px;"

				+ "color:rgb(128,128,128);" + "}");

	}
}
