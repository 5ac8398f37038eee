/*
 * Helper window, run as its own JVM, that switches its text area to simplified Chinese input
 * limited to simplified Hanzi and then ends the process. main shows a frame holding the panel.
 * Showing or resizing the text area asks for focus, and gaining focus triggers the input method
 * switch, which ends with System.exit.
 */
package org.synorel.ibt.delivery.client.wnative;

import java.awt.Font;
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

public class IMESelectionRefreshFrame extends JPanel implements ComponentListener, FocusListener{

	private JTextArea jTextArea = null;
	
	public IMESelectionRefreshFrame(){
		super();
		jTextArea = getJTextArea();
		
		add(jTextArea);
	}
	
	//*****************************************
	// jTextArea
	//*****************************************
	private JTextArea getJTextArea()
	{
	    // Lazy: the constructor's call creates the area and registers this panel as its component
	    // and focus listener; later calls return the same instance.
	    if ( jTextArea == null )
	    {
	        // Five rows by forty columns.
	        jTextArea = new JTextArea(5, 40);
	        // retrieves font from original text area
	        // derives a font from it and sets it into the new text area
	        final Font font = jTextArea.getFont().deriveFont(20f);
	        jTextArea.setFont(font);
	        jTextArea.setLineWrap(true);
	        jTextArea.addComponentListener(this);
	        jTextArea.addFocusListener(this);
	    }
	    
	    return jTextArea;
	}

	
    
    public static void switchInputMethodToPinyin(JTextArea textArea)
    {
        final InputContext inputContext = textArea.getInputContext();
        // The subset narrows the input method to simplified Hanzi before the simplified Chinese
        // locale is selected.
        final Character.Subset[] subsets = new Character.Subset[1];
        subsets[0] = InputSubset.SIMPLIFIED_HANZI;
        inputContext.setCharacterSubsets(subsets);
        inputContext.selectInputMethod(Locale.SIMPLIFIED_CHINESE);
        
        // this frame only runs as a helper process, so it ends once the input method is switched
        System.exit(0);
    }

    public static void main(String[] args) {
        IMESelectionRefreshFrame panel = new IMESelectionRefreshFrame();
    	JFrame frame = new JFrame();
    	frame.setContentPane(panel);
    	frame.setVisible(true);
    }

	public void componentHidden(ComponentEvent arg0) {
	}

	public void componentMoved(ComponentEvent arg0) {
	}

	public void componentResized(ComponentEvent arg0) {
		getJTextArea().requestFocusInWindow();
		
	}

	/**
	 * Focus is requested on show and on resize so that focusGained fires once the window is on
	 * screen.
	 */
	public void componentShown(ComponentEvent arg0) {
		getJTextArea().requestFocusInWindow();
	}

	public void focusGained(FocusEvent arg0) {
		switchInputMethodToPinyin(getJTextArea());
	}

	public void focusLost(FocusEvent arg0) {
	}

}
