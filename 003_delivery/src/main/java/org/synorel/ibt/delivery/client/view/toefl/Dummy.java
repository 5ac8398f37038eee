/*
 * A test panel holding a line-wrapped text area in 20-point type. The panel listens to its own
 * text area. Showing or resizing the area makes it request focus. When the area gains focus, the
 * static switchInputMethodToPinyin changes its input context to simplified Chinese. main places
 * the panel in a frame so it can be run on its own.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.im.InputContext;
import java.awt.im.InputSubset;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Dummy extends JPanel implements ComponentListener, FocusListener {

	private JTextArea jTextArea = null;

	public Dummy() {
		super();
		add(this.getTextArea());
	}

	/**
	 * Creates the text area on the first call and registers this panel as its component and focus
	 * listener. Later calls return that same instance, so the listeners are attached once.
	 */
	private JTextArea getTextArea() {
		if (this.jTextArea == null) {
			jTextArea = new JTextArea(5, 40);
			jTextArea.setFont(jTextArea.getFont().deriveFont(20.0F));
			jTextArea.setLineWrap(true);
			jTextArea.addComponentListener(this);
			jTextArea.addFocusListener(this);
		}
		return jTextArea;
	}

	public static void switchInputMethodToPinyin(JTextArea textArea) {
		InputContext inputContext = textArea.getInputContext();
		// Limits the input context to the simplified Hanzi character subset, then selects an input
		// method for the simplified Chinese locale.
		inputContext
				.setCharacterSubsets(new Character.Subset[] { InputSubset.SIMPLIFIED_HANZI });
		inputContext.selectInputMethod(Locale.SIMPLIFIED_CHINESE);
		System.exit(0);
	}

	public static void main(String[] args) {
		JPanel dummy = new Dummy();
		JFrame frame = new JFrame();
		frame.setContentPane(dummy);
		frame.setVisible(true);
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Requesting focus here fires focusGained, which is what triggers the input method switch.
	 */
	public void componentResized(ComponentEvent e) {
		getTextArea().requestFocusInWindow();
	}

	public void componentShown(ComponentEvent e) {
		getTextArea().requestFocusInWindow();
	}

	public void focusGained(FocusEvent e) {
		Dummy.switchInputMethodToPinyin(this.getTextArea());
	}

	public void focusLost(FocusEvent e) {
	}

}
