/*
 * Implements ToolbarController by turning show, hide, enable and text requests into calls on a
 * ToolbarView, and by routing toolbar clicks to ActionListeners kept per ToolbarButton. Static
 * ToolbarElementImpl constants identify elements by their button ids. Paired controls
 * (text/question and simplified/traditional Chinese) are set so that at most one of each pair is
 * visible. actionPerformed matches the clicked element's id against the buttons that have
 * listeners and runs the matching listener on the Swing dispatch thread.
 */
package org.synorel.isetviewer.ibt;

import static org.synorel.ibt.delivery.common.view.ToolbarButton.ELEMENT_TIME;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.GROUP_TIME;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_NEXT;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_PLAY;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_PREVIOUS;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_VIEW_CH_TRADITIONAL;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_VIEW_QUESTION;
import static org.synorel.ibt.delivery.common.view.ToolbarButton.TOOL_VIEW_TEXT;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.statistics.TimeElapsed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToolbarControlImpl implements ToolbarController {

	private final ToolbarView toolbarView;

	private static final ToolbarButton playButton = TOOL_PLAY;

	private static final ToolbarButton viewTextButton = TOOL_VIEW_TEXT;

	private static final ToolbarButton viewQuestionButton = TOOL_VIEW_QUESTION;

	private static final ToolbarButton chSimplifiedButton = TOOL_VIEW_CH_SIMPLIFIED;

	private static final ToolbarButton chTraditionalButton = TOOL_VIEW_CH_TRADITIONAL;

	/**
	 * The elements carry only the button id. The private constructor means only this class creates
	 * them, so these constants are the complete set of elements it hands to the view.
	 */
	public static final ToolbarElement VIEW_TEXT_ELEMENT = new ToolbarElementImpl(
			viewTextButton.getId());

	public static final ToolbarElement VIEW_QUESTION_ELEMENT = new ToolbarElementImpl(
			viewQuestionButton.getId());

	public static final ToolbarElement PLAY_ELEMENT = new ToolbarElementImpl(
			playButton.getId());

	public static final ToolbarElement GROUP_TIMER_ELEMENT = new ToolbarElementImpl(
			GROUP_TIME.getId());

	public static final ToolbarElement TIME_ELEMENT = new ToolbarElementImpl(
			ELEMENT_TIME.getId());

	public static final ToolbarElement CH_SIMPLIFIED_ELEMENT = new ToolbarElementImpl(
			TOOL_VIEW_CH_SIMPLIFIED.getId());

	public static final ToolbarElement CH_TRADITIONAL_ELEMENT = new ToolbarElementImpl(
			TOOL_VIEW_CH_TRADITIONAL.getId());

	/**
	 * Holds one listener per button; registering another listener for the same button replaces the
	 * earlier one.
	 */
	private final HashMap<ToolbarButton, ActionListener> actionListeners = new HashMap<ToolbarButton, ActionListener>();

	private static final Logger logger = LoggerFactory.getLogger(ToolbarControlImpl.class);


	public ToolbarControlImpl(ToolbarView toolbarView) {
		this.toolbarView = toolbarView;
	}


	/**
	 * setText and setRemainingTime write the same displayText field, so an element shows whichever
	 * value was set last through either method.
	 */
	public static final class ToolbarElementImpl implements ToolbarElement {

		private final int elementId;

		private String displayText;


		private ToolbarElementImpl(int id) {
			this.elementId = id;
		}


		public int getId() {
			return this.elementId;
		}


		public String getRemainingTime() {
			return displayText;
		}


		public void setRemainingTime(String time) {
			displayText = time;
		}


		public String getText() {
			return displayText;
		}


		public void setText(String text) {
			displayText = text;
		}


		/**
		 * Gives the id as a decimal string, for example 12 becomes "12".
		 */
		public String toString() {
			return elementId + "";
		}
	}


	public void setPlayVisible(boolean visible) throws ToolbarException {
		toolbarView.setVisible(PLAY_ELEMENT, visible);
	}


	public void setSetleaderNavigationVisible(boolean visible) throws ToolbarException {
		// Next and previous are always shown or hidden together, while their enabled state is set
		// separately by the two methods below.
		toolbarView.setVisible(TOOL_NEXT, visible);
		toolbarView.setVisible(TOOL_PREVIOUS, visible);
	}


	public void setSetleaderNavigationPrevEnable(boolean enable) throws ToolbarException {
		toolbarView.setEnabled(TOOL_PREVIOUS, enable);
	}


	public void setSetleaderNavigationNextEnable(boolean enable) throws ToolbarException {
		toolbarView.setEnabled(TOOL_NEXT, enable);
	}


	public void setChSimplifiedVisible() throws ToolbarException {
		// Showing one script button hides the other, so the toolbar never shows both at once.
		toolbarView.setVisible(TOOL_VIEW_CH_SIMPLIFIED, true);
		toolbarView.setVisible(TOOL_VIEW_CH_TRADITIONAL, false);
	}


	public void setChTraditionalVisible() throws ToolbarException {
		toolbarView.setVisible(TOOL_VIEW_CH_SIMPLIFIED, false);
		toolbarView.setVisible(TOOL_VIEW_CH_TRADITIONAL, true);
	}


	public void hideChLanguageTools() throws ToolbarException {
		toolbarView.setVisible(TOOL_VIEW_CH_SIMPLIFIED, false);
		toolbarView.setVisible(TOOL_VIEW_CH_TRADITIONAL, false);
	}


	public void setViewTextVisible() throws ToolbarException {
		// The same one-of-two rule as the script buttons: show text and hide question.
		toolbarView.setVisible(VIEW_TEXT_ELEMENT, true);
		toolbarView.setVisible(VIEW_QUESTION_ELEMENT, false);
	}


	public void setViewQuestionVisible() throws ToolbarException {
		toolbarView.setVisible(VIEW_TEXT_ELEMENT, false);
		toolbarView.setVisible(VIEW_QUESTION_ELEMENT, true);
	}


	public void hideTextQuestionToggle() throws ToolbarException {
		toolbarView.setVisible(VIEW_TEXT_ELEMENT, false);
		toolbarView.setVisible(VIEW_QUESTION_ELEMENT, false);
	}


	public void setTimerVisible(boolean visible) throws ToolbarException {
		logger.debug("ToolbarControlImpl setting timer visible = " + visible);
		// The group timer and the time readout are shown or hidden together.
		toolbarView.setVisible(GROUP_TIMER_ELEMENT, visible);
		toolbarView.setVisible(TIME_ELEMENT, visible);
	}


	public void setPlayEnabled(boolean enable) throws ToolbarException {
		toolbarView.setEnabled(PLAY_ELEMENT, enable);
	}


	public void setSwithLanguageButtonEnabled(boolean enable) throws ToolbarException {
		toolbarView.setEnabled(CH_SIMPLIFIED_ELEMENT, enable);
		toolbarView.setEnabled(CH_TRADITIONAL_ELEMENT, enable);
	}


	public void setTimerValue(long time, boolean timerValue) throws ToolbarException {
		// Formatting of the raw time, including the effect of the flag, is left to
		// TimeElapsed.getTimeForDisplay.
		toolbarView.setText(TIME_ELEMENT, TimeElapsed.getTimeForDisplay(time, timerValue));
	}


	public void setPlayText(String text) throws ToolbarException {
		toolbarView.setText(PLAY_ELEMENT, text);
	}


	public void addActionListenerTextQuestionToggle(final ActionListener actionListener) throws ToolbarException {
		// One listener is stored for both toggle buttons, so it must handle a click on either one.
		putActionListener(viewTextButton, actionListener);
		putActionListener(viewQuestionButton, actionListener);
	}


	public void addActionListenerSLN(ActionListener nextActionListener, ActionListener prevActionListener)
			throws ToolbarException {
		putActionListener(TOOL_NEXT, nextActionListener);
		putActionListener(TOOL_PREVIOUS, prevActionListener);
	}


	public void removeActionListenerSLN(ActionListener nextActionListener, ActionListener prevActionListener)
			throws ToolbarException {
		// Removal is keyed by button, so whatever listeners are stored for next and previous are
		// removed, whichever listeners are passed in.
		removeActionListener(TOOL_NEXT);
		removeActionListener(TOOL_PREVIOUS);
	}


	public void addActionListenerToChSimplified(final ActionListener actionListener) throws ToolbarException {
		putActionListener(TOOL_VIEW_CH_SIMPLIFIED, actionListener);
	}


	public void addActionListenerToChTraditional(final ActionListener actionListener) throws ToolbarException {
		putActionListener(TOOL_VIEW_CH_TRADITIONAL, actionListener);
	}


	public void removeActionListenerToChSimplified(final ActionListener actionListener) throws ToolbarException {
		removeActionListener(TOOL_VIEW_CH_SIMPLIFIED);
	}


	public void removeActionListenerToChTraditional(final ActionListener actionListener) throws ToolbarException {
		removeActionListener(TOOL_VIEW_CH_TRADITIONAL);
	}


	public void removeActionListenerTextQuestionToggle(final ActionListener actionListener) {
		removeActionListener(viewTextButton);
		removeActionListener(viewQuestionButton);
	}


	/**
	 * True once a listener has been put for the button, until it is removed.
	 */
	public boolean hasActionListener(ToolbarButton toolbarButton) {
		return actionListeners.containsKey(toolbarButton);
	}


	private void putActionListener(ToolbarButton toolbarButton, ActionListener actionListener) {
		actionListeners.put(toolbarButton, actionListener);
	}


	private void removeActionListener(ToolbarButton toolbarButton) {
		actionListeners.remove(toolbarButton);
	}


	public boolean actionPerformed(final ToolbarElement element) throws ControllerException {
		// Compares ids, not objects, because the view reports ToolbarElement instances, not
		// ToolbarButtons. Only the first match is used. It returns true as soon as the listener is
		// handed to GUIUtil.runOnDispatchThread, without waiting for the result. The ActionEvent
		// carries the button as source, its id and its text as the command. An element whose id
		// has no listener returns false.
		for (final ToolbarButton button : actionListeners.keySet()) {
			if (button.getId() == element.getId()) {
				final ActionListener listener = actionListeners.get(button);
				logger.info("Invoking Id " + element.getId());
				GUIUtil.runOnDispatchThread(new Runnable() {

					public void run() {
						listener.actionPerformed(new ActionEvent(button,
								button.getId(), button.getText()));
					}
				});
				return true;
			}
		}
		return false;
	}


	/**
	 * Every toolbar action is allowed.
	 *
	 * @param element
	 * @return always true
	 */
	public boolean actionAllowed(final ToolbarElement element) {
		return true;
	}
}
