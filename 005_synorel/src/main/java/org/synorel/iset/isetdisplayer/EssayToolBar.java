package org.synorel.iset.isetdisplayer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.BreakIterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.EssayButtonData;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.util.gui.GUIUtil;

/**
 * Implements the functionalities for the Essay ToolBar
 * <p>
 * Essay ToolBars include 'Word Count' text box, 'Cut' and 'Paste' buttons
 */

public class EssayToolBar extends JToolBar {

	/**
	 * Each of the three boxes holds one justification group; addToSection decides which box a
	 * component joins.
	 */
	private Box leftComponent;
	private Box centerComponent;
	private Box rightComponent;
	private JTextComponent textComponent;
	private EssayToolBarListener essayToolBarListener;
	private JToolBarButton undoButton;
	private JToolBarButton redoButton;
	private JToolBarButton pasteButton;
	private JToolBarButton cutButton;
	private JToolBarButton showHideWordCountButton;
	private InstructionBoxBase toolBarData;
	private InstructionBoxBase wordCountLabelData;
	private InstructionBoxBase countLabelData;
	private JLabel countLabel;
	private boolean isWordCount=true;
	
	/**
	 * The document listener is attached once, to the document the text component has at
	 * construction. A document set on the component later is not counted.
	 */
	public EssayToolBar(JTextComponent textComponent) {
		super(SwingConstants.HORIZONTAL);
		this.textComponent = textComponent;
		leftComponent = new Box(SwingConstants.HORIZONTAL);
		centerComponent = new Box(SwingConstants.HORIZONTAL);
		rightComponent = new Box(SwingConstants.HORIZONTAL);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Glue after each box shares the spare width among the gaps, so the center box floats
		// between the left and right groups.
		this.add(leftComponent);
		this.add(Box.createHorizontalGlue());
		this.add(centerComponent);
		this.add(Box.createHorizontalGlue());
		this.add(rightComponent);
		this.add(Box.createHorizontalGlue());

		textComponent.getDocument().addDocumentListener(new WordCountListner());
	}

	/**
	 * The toolbar is never floatable
	 * @see javax.swing.JToolBar#isFloatable()
	 */
	public boolean isFloatable() {
		return false;
	}

	public Insets getInsets(){
		return new Insets(5,5,5,5);
	}
	
	public boolean isWordCount() {
		return isWordCount;
	}
	
	public void setWordCount(boolean isWordCount) {
		this.isWordCount = isWordCount;
	}
	/**
	 * Adds desired EssayToolBar components(s) (Cut,Paste and WordCount) to an
	 * EssayToolBar.
	 * 
	 * @param essayData
	 *            Reference to the EssayToolBar data
	 * @throws DisplayException
	 *             creates the DisplayException wrapper and encapsulates
	 *             original exception code
	 * @see org.synorel.iset.isetdisplayer.EssayToolBar#EssayToolBar(JTextComponent)
	 */
	public void addEssayComponent(EssayButtonData essayData)
			throws DisplayException {

		// Types that match no case are ignored without error, so the toolbar simply lacks that
		// control.
		switch (essayData.getType()) {
		case DisplayConstants.ACTION_WORD_COUNT:
			addWordCountButton(essayData);
			break;

		case DisplayConstants.ACTION_CUT:
			addCutButton(essayData);
			break;

		case DisplayConstants.ACTION_PASTE:
			addPasteButton(essayData);
			break;
		case DisplayConstants.ACTION_UNDO:
			addUndoRedoButtons(essayData);
			break;
			
		default:
		}
	}

	/**
	 * External buttons take the toolbar background so they match the buttons built here.
	 */
	public void addExternalButton(JComponent component, int justification) {
		component.setBackground(this.getBackground());
		addToSection(component, justification);
	}
	
	public void addExternalComboBox(JComponent component, int justification) {
		addToSection(component, justification);
	}

	/**
	 * Does nothing when no Undo/Redo buttons were created. The change runs on the event dispatch
	 * thread, so it may be called from any thread.
	 */
	public void setEnableRedo(final boolean enabled) {
		if(redoButton == null) {
			return;
		}
		// Focus goes back to the text component so typing continues after the button state
		// changes.
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				redoButton.setEnabled(enabled);
				textComponent.requestFocus();
			}
		});
	}
	
	public void setEnableUndo(final boolean enabled) {
		if(undoButton == null) {
			return;
		}
		GUIUtil.runOnDispatchThread(new Runnable() {
			public void run() {
				undoButton.setEnabled(enabled);
				textComponent.requestFocus();
			}
		});
	}
	
	/**
	 * Action associated with "Cut" button event.
	 * 
	 * @see javax.swing.AbstractAction
	 */
	private class CutAction extends AbstractAction {

		/**
		 * <code> CutAction() </code> The default constructor of the class.
		 */
		public CutAction() {
		}

		/**
		 * Performs the cut operation
		 * 
		 * @param actionEvent
		 *            Capture the cut event
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			// Enables the Paste button
			if (pasteButton != null) {
				// After a cut there is content to paste, so Paste becomes usable. Paste starts
				// disabled in addPasteButton.
				pasteButton.setEnabled(true);
			}
			
			if (essayToolBarListener != null) {
				essayToolBarListener.cutAction(actionEvent);
				textComponent.requestFocus();
			}
		}
	}
	
	public JToolBarButton getCutButton() {
		return this.cutButton;
	}
	
	public JToolBarButton getPasteButton() {
		return this.pasteButton;
	}

	private class RequestFocusListener implements ActionListener {
		public void actionPerformed(ActionEvent actionEvent) {
			textComponent.requestFocus();
		}
	}

	private class PasteAction extends AbstractAction {
		public PasteAction() {
		}

		/**
		 * Performs the paste operation
		 * 
		 * @param actionEvent
		 *            Capture the paste event
		 */
		public void actionPerformed(ActionEvent actionEvent) {

			if (essayToolBarListener != null) {
				// Focus is restored before the listener pastes, so the paste goes into the text
				// component.
				textComponent.requestFocus();
				essayToolBarListener.pasteAction(actionEvent);
			}
		}
	}
	
	/**
	 * Action associated with "Undo" button event.
	 * 
	 * @see javax.swing.AbstractAction
	 */
	private class UndoAction extends AbstractAction {

		/**
		 * <code> UndoAction() </code> The default constructor of the class.
		 */
		public UndoAction() {
		}

		/**
		 * Performs the undo operation
		 * 
		 * @param actionEvent
		 *            Capture the undo event
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			if (essayToolBarListener != null) {
				essayToolBarListener.undoAction(actionEvent);
			}
		}
	}

	private class HideShowAction extends AbstractAction {

		public HideShowAction() {
		}

		/**
		 * Performs the hide/show count operation
		 * 
		 * @param actionEvent
		 *            Capture the hide/show count event
		 */
		public void actionPerformed(ActionEvent actionEvent) {

			// The action command records the current state. "HIDE" means the count is showing and
			// this click hides it; "SHOW" is the reverse.
			if (showHideWordCountButton.getActionCommand().equals("HIDE")) {
				// Hides the word count label
				if(isWordCount()) {
					showHideWordCountButton.setText("Show Word Count");
				} else {
					showHideWordCountButton.setText("Show Char. Count");
				}
				showHideWordCountButton.setActionCommand("SHOW");
				countLabel.setVisible(false);
			} else if (showHideWordCountButton.getActionCommand().equals(
					"SHOW")) {
				// Shows the word count label
				if(isWordCount()) {
					showHideWordCountButton.setText("Hide Word Count");
				} else {
					showHideWordCountButton.setText("Hide Char. Count");
				}
				showHideWordCountButton.setActionCommand("HIDE");
				countLabel.setVisible(true);
				// Counting is skipped while the label is hidden, so the label may be stale here.
				// It is recounted when shown.
				updateWordCount(textComponent.getDocument());

			}
		}

	}
	
	/**
	 * Action associated with "Redo" button event.
	 * 
	 * @see javax.swing.AbstractAction
	 */
	private class RedoAction extends AbstractAction {

		/**
		 * <code> RedoAction() </code> The default constructor of the class.
		 */
		public RedoAction() {
		}

		/**
		 * Performs the redo operation
		 * 
		 * @param actionEvent
		 *            Capture the redo event
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			if (essayToolBarListener != null) {
				essayToolBarListener.redoAction(actionEvent);
			}
		}
	}
	
	/**
	 * Creates the "Undo" and "Redo" buttons of an EssayToolBar
	 * <p>
	 * "Undo" and "Redo" buttons are added to the Potentially Editable TextArea.
	 * In other words, the buttons are added to the TextArea which allows editing
	 * of text. In other words, these buttons are added to the "response" portion
	 * of an ISETAssessment item.
	 * 
	 * @param buttonData
	 *            Reference to the EssayToolBar button data
	 */
	private void addUndoRedoButtons(EssayButtonData buttonData) {
		// Only the Undo label comes from the data; Redo always reads "Redo". Both go to the same
		// section, Undo first.
		undoButton = new JToolBarButton(new UndoAction());
		undoButton.setText(buttonData.getButtonLabel());
		undoButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		undoButton.setName("undoButton");
		addToSection(undoButton, buttonData.getJustification());
		undoButton.addActionListener(new RequestFocusListener());

		redoButton = new JToolBarButton(new RedoAction());
		redoButton.setText("Redo");
		redoButton.setName("redoButton");
		redoButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		addToSection(redoButton, buttonData.getJustification());

		// Capping the maximum at the preferred size stops BoxLayout from stretching the buttons
		// across the toolbar.
		redoButton.setMaximumSize(redoButton.getPreferredSize());
		undoButton.setMaximumSize(undoButton.getPreferredSize());
		
		undoButton.setBackground(this.getBackground());
		redoButton.setBackground(this.getBackground());
	}
	
	/**
	 * Creates the 'Paste' button of an EssayToolBar
	 * <p>
	 * Paste button is added to the Potentially Editable TextArea. In other
	 * words, the button is added to the TextArea which allows editing of text.
	 * In other words, these buttons are added to the "response" portion of an
	 * ISETAssessment item. The Paste button will be initially disabled.
	 * 
	 * @param pasteData
	 *            Reference to the EssayToolBar button data
	 */
	private void addPasteButton(EssayButtonData pasteData) {
		pasteButton = new JToolBarButton(new PasteAction());
		pasteButton.setName("pasteButton");

		pasteButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		pasteButton.setText(pasteData.getButtonLabel());

		addToSection(pasteButton, pasteData.getJustification());
		pasteButton.addActionListener(new RequestFocusListener());

		pasteButton.setMaximumSize(pasteButton.getPreferredSize());
		pasteButton.setBackground(this.getBackground());
		// Paste stays disabled until a cut happens.
		pasteButton.setEnabled(false);
	}

	
	/**
	 * Creates the 'Cut' button of an EssayToolBar
	 * <p>
	 * Cut button is added to the Potentially Editable TextArea. In other words,
	 * the button is added to the TextArea which allows editing of text. In
	 * other words, these buttons are added to the "response" portion of an
	 * ISETAssessment item.
	 * 
	 * @param cutData
	 *            Reference to the EssayToolBar button data
	 */
	private void addCutButton(EssayButtonData cutData) {
		cutButton = new JToolBarButton(new CutAction());
		cutButton.setName("cutButton");
		cutButton.setText(cutData.getButtonLabel());
		cutButton.setBorder(new BevelBorder(BevelBorder.RAISED));

		addToSection(cutButton, cutData.getJustification());
		cutButton.addActionListener(new RequestFocusListener());
		cutButton.setMaximumSize(cutButton.getPreferredSize());
		cutButton.setBackground(this.getBackground());
	}

	/**
	 * Creates the 'Hide/Show' and 'Word Count' labels of an EssayToolBar.
	 * <p>
	 * 'Hide/Show' and 'Word Count' labels are added to the Potentially Editable
	 * TextArea. In other words, these buttons are added to the TextArea which
	 * allows editing of text. In other words, these buttons are added to the
	 * "response" portion of an ISETAssessment item.
	 * 
	 * @param buttonData
	 *            Reference to the EssayToolBar button data
	 */
	private void addWordCountButton(EssayButtonData buttonData) {
		// The sizes below are fixed from this initial text before the label changes, so the button
		// keeps a stable width when its text toggles.
		showHideWordCountButton = new JToolBarButton("Show Word Count");
		showHideWordCountButton.addActionListener(new HideShowAction());
		showHideWordCountButton.addActionListener(new RequestFocusListener());

		// "HIDE" matches the count label being visible at start.
		showHideWordCountButton.setActionCommand("HIDE");
		showHideWordCountButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		showHideWordCountButton.setBackground(this.getBackground());

		showHideWordCountButton.setName("WordCountButton");

		// getCountLabelData() must be set before a word count control is added, or the calls below
		// throw NullPointerException.
		countLabel = new JLabel("     0");
		countLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
		
		// Applying colors and font
		countLabel.setForeground(this.getCountLabelData().getForeColor());
		countLabel.setBackground(this.getCountLabelData().getBackColor());
		countLabel.setFont(this.getCountLabelData().getFont());
		countLabel.setBorder(BorderFactory.buildBorder(getCountLabelData(), 5));
		countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		countLabel.setName("WordCountLabel");

		addToSection(showHideWordCountButton, buttonData.getJustification());
		// This strut always goes into the right box, whatever the justification of the button and
		// label.
		rightComponent.add(Box.createHorizontalStrut(10));
		addToSection(countLabel, buttonData.getJustification());

		showHideWordCountButton.setPreferredSize(showHideWordCountButton.getPreferredSize());
		showHideWordCountButton.setMaximumSize(showHideWordCountButton.getPreferredSize());
		if(isWordCount()) {
			showHideWordCountButton.setText("Hide Word Count");
		} else {
			Dimension d = showHideWordCountButton.getPreferredSize();
			// The character-count labels get 4 extra pixels on top of the width measured for the
			// word text.
			d.width += 4;
			showHideWordCountButton.setPreferredSize(d);
			showHideWordCountButton.setMaximumSize(d);
			showHideWordCountButton.setMinimumSize(d);
			showHideWordCountButton.setText("Hide Char. Count");
		}
	}

	/**
	 * Adds the JComponent to the specified allignment(either left, center or
	 * right)
	 */
	private void addToSection(JComponent component, int justification) {
		// 9006 selects the left box, 9007 the center box, and any other value the right box.
		switch (justification) {
		case DisplayConstants.JUSTIFICATION_LEFT:

			// Enables automatic placement
			if (leftComponent.getComponentCount() > 0) {
				// A 5-pixel strut separates a component from the one before it in the same box;
				// the first one gets none.
				leftComponent.add(Box.createHorizontalStrut(5));
			}
			leftComponent.add(component);
			break;

		case DisplayConstants.JUSTIFICATION_CENTER:

			// Enables automatic placement
			if (centerComponent.getComponentCount() > 0) {
				centerComponent.add(Box.createHorizontalStrut(5));
			}
			centerComponent.add(component);

			if (centerComponent.isVisible()) {
				// The box is invalidated only while visible, so the next validation lays it out
				// with the new child.
				centerComponent.invalidate();
			}
			break;

		default:

			// Enables automatic placement
			if (rightComponent.getComponentCount() > 0) {
				rightComponent.add(Box.createHorizontalStrut(5));
			}
			rightComponent.add(component);

			if (rightComponent.isVisible()) {
				rightComponent.invalidate();
			}
		}
	}
	
	public InstructionBoxBase getCountLabelData() {
		return countLabelData;
	}

	public void setCountLabelData(InstructionBoxBase countLabelData) {
		this.countLabelData = countLabelData;
	}	
	
	public EssayToolBarListener getEssayToolBarListener() {
		return essayToolBarListener;
	}
	
	public void setEssayToolBarListener(
			EssayToolBarListener essayToolBarListener) {
		this.essayToolBarListener = essayToolBarListener;
	}

	public InstructionBoxBase getWordCountLabelData() {
		return wordCountLabelData;
	}

	public void setWordCountLabelData(InstructionBoxBase wordCountLabelData) {
		this.wordCountLabelData = wordCountLabelData;
	}

	public InstructionBoxBase getToolBarData() {
		return toolBarData;
	}
	
	/**
	 * toolBarData must not be null. The border is replaced only when one can be built from the
	 * data.
	 */
	public void setToolBarData(InstructionBoxBase toolBarData) {
		this.toolBarData = toolBarData;
		// Applying colors
		this.setBackground(toolBarData.getBackColor());
		
		Border border = BorderFactory.buildBorder(toolBarData, 0);
		if (border != null) {
			this.setBorder(border);
		}
	}
	/**
	 * Updates the word count for every modification made to an assessment item
	 * 
	 * Hide/Show button is provided to enable Hiding/Showing of word count label
	 *
	 * @param document
	 *            Reference to the document associated with ISETAssessment item
	 */
	
	private void updateWordCount(Document document) {
		// Counts only while the count label is shown
		if (countLabel != null && countLabel.isVisible()) {
			try {
				// The whole document is recounted on every change, so cost grows with text length.
				String text = document.getText(0, document.getLength());
				int currentWordCount = 0;
				BreakIterator breaker;
				if(isWordCount()) {
					// In word mode a line-break segment counts only when it starts a run of
					// non-whitespace text. For example, "one two" has boundaries after "one " and
					// at the end, giving 2; empty text gives 0.
					breaker = BreakIterator.getLineInstance();
				} else {
					// In character mode each user-perceived character counts once, so a combining
					// sequence counts as 1.
					breaker = BreakIterator.getCharacterInstance();
				}
				breaker.setText(text);
				int start = breaker.first();
				int end;
				while ((end = breaker.next()) != BreakIterator.DONE) {
					if (!isWordCount() || startsWord(text, start, end)) {
						currentWordCount++;
					}
					start = end;
				}
				countLabel.setText(String.valueOf(currentWordCount));
			} catch (BadLocationException badLocationException) {
			}
		}
	}

	private static boolean startsWord(String text, int start, int end) {
		if (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Insert, remove and attribute changes all trigger a full recount.
	 */
	protected class WordCountListner implements DocumentListener {

		/**
		 * Provide a hook to capture insert event
		 * 
		 * @param documentEvent
		 *            Capture the document insert event
		 */
		public void insertUpdate(DocumentEvent documentEvent) {
			updateWordCount(documentEvent.getDocument());
		}

		/**
		 * Provide a hook to capture remove event
		 * 
		 * @param documentEvent
		 *            Capture the document remove event
		 */
		public void removeUpdate(DocumentEvent documentEvent) {
			updateWordCount(documentEvent.getDocument());
		}

		/**
		 * Provide a hook to capture changed event.
		 * 
		 * @param documentEvent
		 *            Capture the document changed event
		 */
		public void changedUpdate(DocumentEvent documentEvent) {
			updateWordCount(documentEvent.getDocument());
		}
	}
	
	/**
	 * Interface to notify EssayToolbar events
	 */
	public static interface EssayToolBarListener {
		
		/**
		 * To notify cut action event
		 */
		void cutAction(ActionEvent actionEvent);
		
		/**
		 * To notify undo action event
		 */
		void undoAction(ActionEvent actionEvent);
		/**
		 * To notify paste action event
		 */
		void pasteAction(ActionEvent actionEvent);
		
		/**
		 * To notify redo action event
		 */
		void redoAction(ActionEvent actionEvent);
	}
}
