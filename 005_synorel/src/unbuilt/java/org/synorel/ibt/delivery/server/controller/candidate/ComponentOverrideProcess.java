package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks, per override kind, the IDs of the open components that carry that override, so the
 * innermost one sits on top. Each kind has its own stack because a component may override one
 * property but not another. Push when a component with the override opens and pop when it closes;
 * the pushes and pops must pair up or an outer component's override will be reported for a
 * sibling.
 */
public class ComponentOverrideProcess implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(ComponentOverrideProcess.class);

	private static final long serialVersionUID = -218908548666147053L;

	/**
	 * Variable length ID stack. The stack top should represent the module ID as the override property applies.
	 */
	private Stack<String> messageLevel = new Stack<String>();

	private Stack<String> directionLevel = new Stack<String>();

	private Stack<String> helpLevel = new Stack<String>();

	private Stack<String> buttonLevel = new Stack<String>();

	private Stack<String> attributeLevel = new Stack<String>();

	private Stack<String> helpSuppressLevel = new Stack<String>();

	private Stack<String> reviewLevel = new Stack<String>();

	/**
	 * Resets every override stack except the help stack, which keeps its entries across a clear; a
	 * caller that relies on a full reset must also pop helpLevel.
	 */
	public void clear() {
		messageLevel.clear();
		directionLevel.clear();
		buttonLevel.clear();
		attributeLevel.clear();
		helpSuppressLevel.clear();
		reviewLevel.clear();
	}

	/**
	 * Log the content of component override context.
	 * 
	 * @return always true.
	 */
	public boolean logOverride() {
		logger.debug("Message override stack:");
		for (String level : messageLevel) {
			logger.debug("  {}", level);
		}
		logger.debug("Direction override stack:");
		for (String level : directionLevel) {
			logger.debug("  {}", level);
		}
		logger.debug("Button override stack:");
		for (String level : buttonLevel) {
			logger.debug("  {}", level);
		}
		logger.debug("Attributes override stack:");
		for (String level : attributeLevel) {
			logger.debug("  {}", level);
		}
		logger.debug("Help suppress override stack:");
		for (String level : helpSuppressLevel) {
			logger.debug("  {}", level);
		}
		logger.debug("Review override stack:");
		for (String level : reviewLevel) {
			logger.debug("  {}", level);
		}
		return true;
	}

	// /////////////////////////////////////////////////////////////
	//
	// Message override level
	//
	// /////////////////////////////////////////////////////////////

	/**
	 * Obtain the most recent message override component ID. The ID should be the ID of section, test or test package
	 * that has message override.
	 * 
	 * @return the most recent component ID that has message override.
	 */
	public String getMessageLevelId() {
		// An empty stack means no open component overrides this property; null is returned rather
		// than letting peek throw.
		if (!messageLevel.isEmpty())
			return messageLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the message override stack.
	 * 
	 * @param levelId
	 *            the component ID that has the message override.
	 */
	public void pushMessageLevel(String levelId) {
		messageLevel.push(levelId);
	}

	/**
	 * Pop message override component ID. This method should be called when a component is closed.
	 */
	public void popMessageLevel() {
		// Popping an empty stack is ignored, so an unmatched close does not throw but silently
		// hides the mismatch.
		if (!messageLevel.isEmpty())
			messageLevel.pop();
	}

	// /////////////////////////////////////////////////////////////
	//
	// Direction override level
	//
	// /////////////////////////////////////////////////////////////

	/**
	 * Obtain the most recent direction override ID. The ID should be the ID of section, test, test package or item that
	 * has direction override.
	 * 
	 * @return the most recent component ID that has direction override.
	 */
	public String getDirectionLevelId() {
		if (!directionLevel.isEmpty())
			return directionLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the direction override stack.
	 * 
	 * @param levelId
	 *            the component ID that has the direction override.
	 */
	public void pushDirectionLevel(String levelId) {
		directionLevel.push(levelId);
	}

	/**
	 * Pop direction override component ID. This method should be called when a component is closed.
	 */
	public void popDirectionLevel() {
		if (!directionLevel.isEmpty())
			directionLevel.pop();
	}

	// /////////////////////////////////////////////////////////////
	//
	// Help override level
	//
	// /////////////////////////////////////////////////////////////

	/**
	 * Obtain the most recent help override ID. The ID should be the ID of test, test package that has the help override.
	 * 
	 * @return the most recent component ID that has help override ID.
	 */
	public String getHelpLevelId() {
		if (!helpLevel.isEmpty())
			return helpLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the help override stack.
	 * 
	 * @param levelId
	 *            the ID of the component that has help override.
	 */
	public void pushHelpLevel(String levelId) {
		helpLevel.push(levelId);
	}

	/**
	 * Pop help override component ID. This method should be called when a component is closed.
	 */
	public void popHelpLevel() {
		if (!helpLevel.isEmpty())
			helpLevel.pop();
	}

	// /////////////////////////////////////////////////////////////
	//
	// Button override level
	//
	// /////////////////////////////////////////////////////////////

	/**
	 * Get the most recent button override level component ID. The component ID should be the ID of section, test and
	 * test package that has the button override ID.
	 * 
	 * @return The most recent component ID that has button override.
	 */
	public String getButtonLevelId() {
		if (!buttonLevel.isEmpty())
			return buttonLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the button override stack.
	 * 
	 * @param levelId
	 *            The ID of the component that has button override.
	 */
	public void pushButtonLevel(String levelId) {
		buttonLevel.push(levelId);
	}

	/**
	 * Pop button override component ID. This method should be called when a component is closed.
	 */
	public void popButtonLevel() {
		if (!buttonLevel.isEmpty())
			buttonLevel.pop();
	}

	// ////////////////////////////////////////////////////////////////
	//
	// Attribute override level
	//
	// ////////////////////////////////////////////////////////////////

	/**
	 * Get the most recent attribute override level component ID. The component ID should be the ID of section, test and
	 * test package that has the attribute override ID.
	 * 
	 * @return The most recent component ID that has attribute override.
	 */
	public String getAttributeLevelId() {
		if (!attributeLevel.isEmpty())
			return attributeLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the attribute override stack.
	 * 
	 * @param levelId
	 *            The component ID that has the attribute override.
	 */
	public void pushAttributeLevel(String levelId) {
		attributeLevel.push(levelId);
	}

	/**
	 * Pop attribute override component ID. This method should be called when a certain component is closed.
	 */
	public void popAttributeLevel() {
		if (!attributeLevel.isEmpty())
			attributeLevel.pop();
	}

	// //////////////////////////////////////////////////////////////
	//
	// Help suppression override level
	//
	// //////////////////////////////////////////////////////////////

	/**
	 * Get the most recent help suppression level component ID. The component ID should be the ID of the section, test and
	 * test package that has the help suppression override ID.
	 * 
	 * @return the most recent component ID that has help suppression override.
	 */
	public String getHelpSuppressLevelId() {
		if (!helpSuppressLevel.isEmpty())
			return helpSuppressLevel.peek();
		else
			return null;
	}

	/**
	 * Push the component ID to the help suppression override stack.
	 * 
	 * @param levelId
	 *            The component ID that has the help suppression override.
	 */
	public void pushHelpSuppressLevel(String levelId) {
		helpSuppressLevel.push(levelId);
	}

	/**
	 * Pop the help suppression override component ID. This method should be called when a component is closed.
	 */
	public void popHelpSuppressLevel() {
		if (!helpSuppressLevel.isEmpty())
			helpSuppressLevel.pop();
	}

	// ////////////////////////////////////////////////////////////
	//
	// Review override level
	//
	// ////////////////////////////////////////////////////////////

	/**
	 * Get the most recent review suppression level component ID. The component ID should be the ID of the section or test
	 * that has the review screen override or suppress IDs.
	 * 
	 * @return the most recent component ID that has review screen override.
	 */
	public String getReviewLevelId() {
		if (!reviewLevel.isEmpty())
			return reviewLevel.peek();
		else
			return null;
	}

	/**
	 * Get the component ID just below the top of the review override stack.
	 * 
	 * @return the parent review component ID, or null if there is none.
	 */
	public String getReviewParentId() {
		// Looks one entry below the top without changing the stack: the top is popped, the one
		// beneath is peeked, then the top is pushed back. With stack [S1, T2] this returns S1 and
		// leaves [S1, T2]; with a single entry it returns null.
		if (!reviewLevel.isEmpty()) {
			String topStack = reviewLevel.pop();
			String parentId = reviewLevel.isEmpty() ? null : reviewLevel.peek();
			// The top must be restored before returning, or the current review level would be lost
			// for later get and pop calls.
			reviewLevel.push(topStack);
			return parentId;
		} else {
			return null;
		}
	}

	/**
	 * Push the component ID to the review override stack.
	 * 
	 * @param levelId
	 *            the component id that has the review screen override.
	 */
	public void pushReviewLevel(String levelId) {
		reviewLevel.push(levelId);
	}

	/**
	 * Pop the review override component ID. This method should be called when a component is closed.
	 */
	public void popReviewLevel() {
		if (!reviewLevel.isEmpty())
			reviewLevel.pop();
	}

}
