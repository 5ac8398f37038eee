package org.synorel.iset.isetdisplayer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.text.Document;

import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.EssayData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EssayRespAreaDraw is a container of the text pane for the Essay item.
 * 
 * 
 */
public class EssayRespAreaDraw extends ItemRespAreaDraw {

	private static final long serialVersionUID = -3757742961086315178L;
	private EssayEditor essayEditor;
	private EssayData essayData;
	private boolean hasBorder;
	private static final Logger logger = LoggerFactory
	    .getLogger(EssayRespAreaDraw.class);
	public static final String EDITOR_NAME = "EssayEditor";

	public EssayRespAreaDraw(BaseRespHandler essayRespHandler) {
		super(essayRespHandler);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public EssayRespAreaDraw(int drawingScale) throws DisplayException {
		super(drawingScale);
	}

	public Insets getInsets() {
		if (hasBorder) {
			// With a border, a fixed 2-pixel inset replaces the inherited insets on every side.
			return new Insets(2, 2, 2, 2);
		} else {
			return super.getInsets();
		}
	}

	public EssayData getEssayData() {
		return essayData;
	}

	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void paintComponent(Graphics graphicLibrary) {
		// Intentionally paints nothing.
	}

	@Override
	public int getDrawAreaAlignment() {
		return LEFT_ALIGN;
	}

	/**
	 * Method overridden to process the instructions required to create the Essay
	 * display.
	 * 
	 * @param instructionSet -
	 *          The instructions to draw the Essay item.
	 */
	@Override
	public void executeSubInstruction(InstructionBase instructionSet)
	    throws DisplayException {
		switch (instructionSet.getInstructionTask()) {

		// list of sub-instructions
		case PAINT_RESPONSE: {
			Vector<InstructionBase> instructionList = (Vector<InstructionBase>) instructionSet
			    .getInstructionData();
			for (InstructionBase i : instructionList) {
				executeSubInstruction(i);
			}
			break;
		}

		// the essay box itself
		case PAINT_ESSAY: {
			// The handler must receive the editor document here, since setting it starts the
			// periodic save timer.
			essayData = (EssayData) instructionSet;
			essayEditor = new EssayEditor(this);
			essayEditor.setName(EDITOR_NAME);
			((EssayRespHandler) getRespHandler())
			    .setEssayDocument(essayEditor.getEssayDocument());
			add(essayEditor);
			break;
		}

		default: {
			super.executeSubInstruction(instructionSet);
		}
		}
	}

	/**
	 * The method returns the EssayEditor
	 * 
	 * @return - EssayEditor
	 */
	public EssayEditor getEssayEditor() {
		return essayEditor;
	}

	/**
	 * The method returns the essay Document
	 * 
	 * @return - Document
	 */
	public Document getEssayDocument() {
		// Throws NullPointerException if called before instruction 1035 has created the editor.
		return essayEditor.getEssayDocument();
	}

	/**
	 * This creates the sequencer required to handle the timer for the Essay. Once
	 * the timer expires it deactivates the Essay.
	 * 
	 * @return - SequenceItem The sequencer for the essay item.
	 */
	@Override
	public ChildSequence getEventSequencer() {
		EventSequencer mainSequence = new EventSequencer(getEventOrderNo());
		mainSequence.addToSequenceList(this);
		logger.info("Essay item time = " + essayData.getResponseTime());
		// The cast truncates the response time to int before scaling by the time multiplier, so a
		// fractional multiplier is applied to whole units only; the product is truncated again to
		// int milliseconds.
		int periodMillis = (int) ((int) essayData.getResponseTime() * getRootDrawArea()
		    .getUtilityServices().getViewProperty().getTimeMultiplier());		
		int remainingTime = getRootDrawArea().getTokenResolver().getItemRemainingTime();
		// A non-negative remaining item time replaces the computed period, so a resumed item
		// continues with the time left rather than the full response time.
		if (remainingTime >=0) {
			periodMillis = remainingTime;
			logger.info("Essay time overridden with remaining time of " + periodMillis);
		}
		// A negative period adds no timer sequence, so the essay then has no time limit from this
		// sequence.
		if (periodMillis >= 0) {
			logger.info("Essay Response Time final " + periodMillis);
			mainSequence.addToSequenceList(new EssayTimerSequence(periodMillis));
		}
		return mainSequence;
	}

	/**
	 * Method to ensure the editor has it original input locale set when the item
	 * is reset. Also, make sure it is editable.
	 */
	@Override
	public void resetDrawArea() {
		super.resetDrawArea();
		// Requires the editor created by instruction 1035; restoring the locale and editability
		// undoes the lock applied by run.
		essayEditor.restoreInputLocale();
		essayEditor.getTextPane().setEditable(true);
	}

	/**
	 * This is the inner class used for creating a sequencer for managing the
	 * timer for the Essay.
	 */

	class EssayTimerSequence implements Runnable, ChildSequence,
	    IsetTimer.TimerUpdateListner {
		private boolean active;
		private ParentSequence parentSequence;
		private IsetTimer timer;
		private int periodMillis;
		private String sequenceId;
		/**
		 * Constructs the sequencer
		 * 
		 * @param periodMillis -
		 *          time to run the timer
		 */
		EssayTimerSequence(int periodMillis) {
			super();
			this.periodMillis = periodMillis;
			timer = new IsetTimer(periodMillis, this);
		}

		/**
		 * This is invoked by the sequencer. On invocation it ends the current
		 * instruction and runs the timer.
		 */
		public void run() {
			
			getRootDrawArea().endOfInstruction(InstructionListener.UN_INTERRUPT,
					null);
			// If the response is locked, disable editing instead of running the timer.
			if(getRootDrawArea().getResponseHandler().isResponseLocked()){
				essayEditor.getTextPane().setEditable(false);
				essayEditor.getToolBar().getCutButton().setEnabled(false);
				essayEditor.getToolBar().getPasteButton().setEnabled(false);
			}else{		
			
			// A period of zero still starts and waits on the timer but sends no instruction 11
			// with the time.
			if (periodMillis > 0) {
				getRootDrawArea().instruction(11,
				    new Integer(periodMillis));
			}

			timer.startTimer();
			// Blocks the sequencer thread until the timer ends, either by expiry or by endTimer
			// from setActive(false).
			timer.blockUntilFinish();

			// Only reports completion if still active; a deactivation has already cleared the
			// flag, so the parent is not told twice.
			if (isActive()) {
				this.active = false;
				parentSequence.childFinished(this);
			}
			}
		}

		public void setSequenceParent(ParentSequence parentSequence) {
			this.parentSequence = parentSequence;
		}

		public synchronized void setActive(boolean activate) {
			// The flag is set before execute so that run sees the sequence as active when the
			// timer finishes.
			if (activate) {
				this.active = true;
				applyInputMethod();
				getRootDrawArea().execute(this);

			} else if (isActive()) {
				timer.endTimer();
			}
			this.active = activate;
		}
		
		/**
		 * Set the input locale of the editor.
		 */
		private void applyInputMethod() {
			GUIUtil.runOnDispatchThread(new Runnable() {
				public void run() {
					essayEditor.setInputMethod();
				}
			});
			
		}

		/**
		 * Gets the order no: 0
		 * 
		 * @return - 0
		 */
		public int getEventOrderNo() {
			return 0;
		}

		public synchronized boolean isActive() {
			return active;
		}

		/**
		 * Sets the Time remaining for Essay
		 */
		public void timeUpdate(int secondsLeft) {
			// Zero is left to timerCompleted, which reports it once.
			if (secondsLeft > 0) {
				((EssayRespHandler) getRespHandler()).timeRemaining(secondsLeft);
			}

		}

		public void timerCompleted() {
			((EssayRespHandler) getRespHandler()).timeRemaining(0);

		}

		public void setSequnceId(String sequenceId) {
			this.sequenceId = sequenceId;

		}

		public String getSequenceId() {
			return sequenceId;
		}

	}

	/**
	 * Hides the draw area when deactivated; when activated, shows it and tells
	 * the parent sequence that this child has finished.
	 */
	public void setActive(boolean active) {
		if (!active) {
			setVisible(false);
		} else {
			// Event state is saved before the area becomes visible and the parent is told this
			// child has finished.
			getRootDrawArea().saveStateOfEvents();
			setVisible(true);
			if (getParentSequence() != null) {
				getParentSequence().childFinished(this);
			}
		}
	}
	
	/**
	 * Set the response text in the editor.
	 */
	public void setResponse(ItemResponse response) {
		// A null response leaves the editor text unchanged.
		if (response == null) {
			return;
		}
		String completeText = ((EssayItemResponse) response).getCompleteText();

		if (essayEditor != null) {
			essayEditor.setTextData(completeText);
		} else {
			getRootDrawArea().fatalError(
			    "Unable to set the response,Text Pane is null", null);
		}

	}

}
