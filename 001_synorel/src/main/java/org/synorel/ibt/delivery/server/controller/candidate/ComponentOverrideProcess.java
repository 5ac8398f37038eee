package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds component override stack information
 * 
 *
 */
public class ComponentOverrideProcess implements Serializable{
	private static final Logger Log = LoggerFactory.getLogger(ComponentOverrideProcess.class);
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -218908548666147053L;

	// Component override map
	private Stack<String> messageLevel = new Stack<String>();
	private Stack<String> directionLevel = new Stack<String>();
	private Stack<String> helpLevel = new Stack<String>();
	private Stack<String> buttonLevel = new Stack<String>();
	private Stack<String> attributeLevel = new Stack<String>();
	private Stack<String> helpSuppressLevel = new Stack<String>();
	private Stack<String> reviewLevel = new Stack<String>();
	
	/**
	 * This method is used to clear all attribute stack
	 * 
	 */
	public void clear() {
		// helpLevel is cleared here along with the other stacks.
		messageLevel.clear();
		directionLevel.clear();
		helpLevel.clear();
		buttonLevel.clear();
		attributeLevel.clear();
		helpSuppressLevel.clear();
		reviewLevel.clear();
	}
	
	/**
	 * This method is called to log all override levels
	 * 
	 * @return boolean
	 */
	public boolean logOverride() {
		// Message
		Log.debug("Message override stack:");
		// Stack iteration runs from bottom to top, so the current override is logged last.
		for (String level : messageLevel) {
			Log.debug("  {}", level);
		}
		
		// Direction
		Log.debug("Direction override stack:");
		for (String level : directionLevel) {
			Log.debug("  {}", level);
		}
		
		// Button
		Log.debug("Button override stack:");
		for (String level : buttonLevel) {
			Log.debug("  {}", level);
		}
		
		// Attribute
		Log.debug("Attributes override stack:");
		for (String level : attributeLevel) {
			Log.debug("  {}", level);
		}
		
		// Suppress
		Log.debug("Help suppress override stack:");
		for (String level : helpSuppressLevel) {
			Log.debug("  {}", level);
		}
		
		// Review
		Log.debug("Review override stack:");
		for (String level : reviewLevel) {
			Log.debug("  {}", level);
		}
		// This always returns true, so the method can be used inside an assert or a condition.
		return true;
	}
	
	/**
	 * This method is called to get current message unit id override
	 * 
	 * @return String
	 */
	public String getMessageLevelId() {
		if (!messageLevel.isEmpty()) {
			// peek leaves the current id on the stack.
			return messageLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push message unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushMessageLevel(String compId) {
		messageLevel.push(compId);
	}
	
	/**
	 * This method is pop up message unit id
	 */
	public void popMessageLevel() {
		if (!messageLevel.isEmpty()) {
			// Popping an empty stack does nothing instead of throwing EmptyStackException.
			messageLevel.pop();
		}
	}
	
	/**
	 * This method is called to get current direction unit id override
	 * 
	 * @return String
	 */
	public String getDirectionLevelId() {
		if (!directionLevel.isEmpty()) {
			return directionLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push direction unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushDirectionLevel(String compId) {
		directionLevel.push(compId);
	}
	
	/**
	 * This method is pop up direction unit id
	 */
	public void popDirectionLevel() {
		if (!directionLevel.isEmpty()) {
			directionLevel.pop();
		}
	}
	
	/**
	 * This method is called to get current help unit id override
	 * 
	 * @return String
	 */
	public String getHelpLevelId() {
		if (!helpLevel.isEmpty()) {
			return helpLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push help unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushHelpLevel(String compId) {
		helpLevel.push(compId);
	}
	
	/**
	 * This method is pop up help unit id
	 */
	public void popHelpLevel() {
		if (!helpLevel.isEmpty()) {
			helpLevel.pop();
		}
	}
	
	/**
	 * This method is called to get current button unit id override
	 * 
	 * @return String
	 */
	public String getButtonLevelId() {
		if (!buttonLevel.isEmpty()) {
			return buttonLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push button unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushButtonLevel(String compId) {
		buttonLevel.push(compId);
	}
	
	/**
	 * This method is pop up button unit id
	 */
	public void popButtonLevel() {
		if (!buttonLevel.isEmpty()) {
			buttonLevel.pop();
		}
	}
	
	/**
	 * This method is called to get current attribute unit id override
	 * 
	 * @return String
	 */
	public String getAttributeLevelId() {
		if (!attributeLevel.isEmpty()) {
			return attributeLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push attribute unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushAttributeLevel(String compId) {
		attributeLevel.push(compId);
	}
	
	/**
	 * This method is pop up attribute unit id
	 */
	public void popAttributeLevel() {
		if (!attributeLevel.isEmpty()) {
			attributeLevel.pop();
		}
	}
	
	/**
	 * This method is called to get current suppress help unit id override
	 * 
	 * @return String
	 */
	public String getHelpSuppressLevelId() {
		if (!helpSuppressLevel.isEmpty()) {
			return helpSuppressLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push suppress help unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushHelpSuppressLevel(String compId) {
		helpSuppressLevel.push(compId);
	}
	
	/**
	 * This method is pop up suppress help unit id
	 */
	public void popHelpSuppressLevel() {
		if (!helpSuppressLevel.isEmpty()) {
			helpSuppressLevel.pop();
		}
	}
		
	/**
	 * This method is called to get current review unit id override
	 * 
	 * @return String
	 */
	public String getReviewLevelId() {
		if (!reviewLevel.isEmpty()) {
			return reviewLevel.peek();
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to return the parent id of override item
	 * in the reviewLevel stack
	 * 
	 * @return String
	 */
	public String getReviewParentId() {
		// Returns the id just below the top without changing the stack. It returns null when the
		// stack has fewer than two entries.
		if (!reviewLevel.isEmpty()) {
			String id = reviewLevel.pop();
			
			String parentId = null;
			
			if (!reviewLevel.isEmpty()) {
				parentId = reviewLevel.peek();
			}
			
			// The top id is pushed back, so the stack ends exactly as it started.
			reviewLevel.push(id);
			return parentId;
		} else {
			return null;
		}
	}
	
	/**
	 * This method is called to push review unit id to the stack
	 * 
	 * @param compId String
	 */
	public void pushReviewLevel(String compId) {
		reviewLevel.push(compId);
	}
	
	/**
	 * This method is pop up review unit id
	 */
	public void popReviewLevel() {
		if (!reviewLevel.isEmpty()) {
			reviewLevel.pop();
		}
	}
}
