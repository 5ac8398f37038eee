package org.synorel.iset.isetdisplayer;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.StimulusData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for interactive items: detecting interactive-with-response nodes, loading status icons,
 * and reading or writing keyed values in a saved state string shaped like
 * "[key:value,key2:value2,]".
 */
public class InteractiveUtil {
	private static final Logger logger = LoggerFactory.getLogger(InteractiveUtil.class);

	/**
	 * The argument must be a StimulusData; any other InstructionBase throws ClassCastException
	 * here, which is not caught.
	 */
	public boolean isItemInteractiveWithResponse(InstructionBase maInst) {
		boolean isInteractive = false;
		if (((StimulusData) maInst).getInstructionData() != null)
			isInteractive = performCheckisTypeInteractiveWithResponse(((StimulusData) maInst)
					.getInstructionData());

		return isInteractive;
	}

	/**
	 * Only the first InteractiveMediaNodeData in the vector decides the result, and later nodes
	 * are never looked at. Returns false on null, empty, no such node, or any exception.
	 */
	public boolean performCheckisTypeInteractiveWithResponse(
			Vector instructSet) {

		Object objMediaData = null;
		int i;
		boolean isInteractiveType = false;
		java.util.Enumeration en;
		try {
			if (instructSet == null || instructSet.size() <= 0) {
				isInteractiveType = false;
			} else {
				en = instructSet.elements();
				i = 0;
				while (en.hasMoreElements()) {
					logger.info(" checkInteractiveNode loop i - " + i );
					objMediaData = en.nextElement();
					if (objMediaData instanceof InteractiveMediaNodeData) {						
						isInteractiveType = ((InteractiveMediaNodeData) objMediaData)
								.isTypeInteractiveWithResponse();
						return isInteractiveType;
					}					
					i++;
				}
			}
		} catch (Exception ex) {
			logger.info("performCheckInteractiveInTaskData exception error - " +  ex
				+ ", cannot determine if task is interactive - RespAreaData.");
		}
		return isInteractiveType;
	}

	/**
	 *  Display an error dialog with the specified message
	 *
	 *@param  message  Text of the error message to display
	 */
	public static void showDialogBox(String message) {

		JOptionPane.showMessageDialog(
			null,
			message,
			"Error on Video",
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * These fields are built when the class is loaded. A missing resource leaves the icon null
	 * instead of failing.
	 */
	public final static ImageIcon NOT_IN_PLAY_ICON =
	createImageIcon("/resources/images/not_in_play.png");
	public final static ImageIcon IN_PLAY_ICON =
	createImageIcon("/resources/images/in_play.gif");

	/**
	 * Returns null when the classpath resource is absent, so callers must check before use.
	 */
	public static ImageIcon createImageIcon(String path) {

		URL imgURL = InteractiveUtil.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			logger.error("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 *  Gives the start index of the value which will be based on key
	 *
	 *@param  sKey  Key to search in sTarget String
	 *@param  sTarget  String in which Passed string is searched
	 *@return  int Returns the valid index or -1
	 */
	private static int indexOfValueStart(String sKey, String sTarget) {
		// returns the index of the ':' just after the key word

		int siStartIndex = -1;
		int iKeys = 0;
		int iPointers = 0;

		try {
			// The colon is part of the search, and a match must start an entry (after '[' or ','),
			// so "ab" matches neither inside "abc:" nor inside "xab:". The first such entry is used.
			iKeys = sTarget.indexOf(sKey + ":");
			while (iKeys > 0 && sTarget.charAt(iKeys - 1) != '[' && sTarget.charAt(iKeys - 1) != ',')
				iKeys = sTarget.indexOf(sKey + ":", iKeys + 1);

			if (iKeys == -1) return -1;

			// search the string after sKey
			iPointers = sTarget.substring(iKeys).indexOf(":");

			if (iPointers == -1) return -1;

			// This is the absolute index of the colon. For "[a:1,b:2,]" and key "b" it is 6.
			siStartIndex = iKeys + iPointers;
		} catch (Exception exc) {
			logger.info("   Exception1 - ["
						+ exc.getMessage()
						+ "] return -1");
		}

		return (siStartIndex);
	}

	/**
	 *  Returns the index where value ends (stops)
	 *
	 *@param  sKey  Key passed to be searched in String sTarget
	 *@param  sTarget String in which key is searched
	 *@return  int Returns valid index from pointed string or -1
	 */
	private static int indexOfValueEnd(String sKey, String sTarget) {
		int iStartIndex = -1;
		int iEndIndex = -1;
		int iKeyIndex = 0;
		int iPointer = 0;

		try {
			// The key is located the same way as in indexOfValueStart, so both indexes refer to
			// the same entry.
			iKeyIndex = indexOfValueStart(sKey, sTarget);

			if (iKeyIndex == -1) return -1;

			// get the first : after the key
			iStartIndex = sTarget.substring(iKeyIndex).indexOf(":");

			if (iStartIndex == -1) return -1;

			// now find the next , or ] which ever comes first after the :
			iKeyIndex = iKeyIndex + iStartIndex;
			// The comma is searched for first, and the closing bracket only when no comma follows.
			// With the trailing ",]" format, a comma is normally found. For "[a:1,b:2,]" and key
			// "b", the colon is at 6, the comma is 2 further, and the method returns 8.
			iPointer = sTarget.substring(iKeyIndex).indexOf(",");

			if (iPointer != -1) {
				iEndIndex = iPointer;
			} else {
				iPointer = sTarget.substring(iKeyIndex).indexOf("]");
				if (iPointer == -1) return -1;
				iEndIndex = iPointer;
			}
		} catch (Exception exc) {
			logger.info("   Exception2 - ["
						+ exc.getMessage()						
						+ "] return -1 ");
			return -1;
		}

		return (iKeyIndex + iEndIndex);
	}


	/**
	 * Returns the text between the key's colon and the next comma or bracket, for example "2" for
	 * key "b" in "[a:1,b:2,]". Returns null when either index is not found or on any exception.
	 */
	public static String getValueForThisFile(String sFullState, String sBasicKeyName) {
		int iStartIndex = -1;
		int iEndIndex = -1;

		logger.info(" >> getValueForThisFile() - Find " + sBasicKeyName + " in " + sFullState +" and get the value or NULL");
		try {
			iStartIndex = indexOfValueStart(sBasicKeyName, sFullState);
			iEndIndex = indexOfValueEnd(sBasicKeyName, sFullState);
			logger.info(" iStartIndex - " + iStartIndex + ", iEndIndex " + iEndIndex);
			if (iStartIndex == -1 || iEndIndex == -1) {
				logger.info(" >> " + sBasicKeyName + " is not found");
				return null;
			}
		} catch (Exception exc) {
			logger.info("   Exception3 - ["
						+ exc.getMessage()						
						+ "] return null ");
			return null;
		}
		// The +1 skips the colon itself. A null sFullState throws outside the try block here only
		// if the indexes were valid, which cannot happen because a null state makes both indexes
		// -1.
		return (sFullState.substring(iStartIndex + 1, iEndIndex));
	}

	/**
	 * Returns the state with sBasicKeyName set to sValue, appending the key when it is absent, or
	 * null on any exception. The value is not escaped, so a value holding ',' ']' or ':' will
	 * break later parsing.
	 */
	public static String generateValueForThisFile(
			String sValue,
			String sBasicKeyName,
			String sFullState) {

		logger.info(" Find " + sBasicKeyName + " in " + sFullState + " and update the node with this value " + sValue  );
		int iStartIndex = -1;
		int iEndIndex = -1;

		StringBuffer sOriginalFullState = new StringBuffer("");
		String sFinalFullState = null;
		try {
			if (sFullState == null) { // the item has no saved state yet
				logger.info(" There is no state for the Item");
				sOriginalFullState.append("[");
				sOriginalFullState.append(sBasicKeyName);
				sOriginalFullState.append(":");
				sOriginalFullState.append(sValue);
				sOriginalFullState.append(",]");
			} else {
				iStartIndex = indexOfValueStart(sBasicKeyName, sFullState);
				iEndIndex = indexOfValueEnd(sBasicKeyName, sFullState);
				logger.info(" >> iStartIndex - " + iStartIndex + ", iEndIndex " + iEndIndex);

				if (iStartIndex == -1) { // the key is not in the saved state yet
					// The presence of any colon is taken to mean the state already holds entries.
					if (sFullState.indexOf(':') > -1) {
						// it had other saved values other than this sBasicKeyName
						logger.info("  1 indexOf ]    - " + sFullState.indexOf(']'));
						logger.info("  indexOf [    - " + sFullState.indexOf('['));
						// Everything before the character preceding the first ']' is kept, which
						// drops the trailing comma. Then ",key:value,]" is appended. For "[a:1,]"
						// this gives "[a:1,b:2,]".
						sOriginalFullState.append(sFullState.substring(
							0,
							(sFullState.indexOf(']') - 1))); //since we are removing the , which is one before ]
						sOriginalFullState.append(",");
						sOriginalFullState.append(sBasicKeyName);
						sOriginalFullState.append(":");
						sOriginalFullState.append(sValue);
						sOriginalFullState.append(",]");
					} else {// there are no other values
						logger.info("  2 else ]    - ");
						sOriginalFullState.append("[");
						sOriginalFullState.append(sBasicKeyName);
						sOriginalFullState.append(":");
						sOriginalFullState.append(sValue);
						sOriginalFullState.append(",]");
					}
				} else {
					logger.info("  3 FullState                         - " + sFullState);
					logger.info("  fullState.substring(0, iStartIndex) - " + sFullState.substring(0, iStartIndex));
					// An existing value is replaced in place. The prefix up to the colon is kept,
					// the new value goes in, and the text from the old end index onward (the comma
					// or bracket) follows.
					sOriginalFullState.append(sFullState.substring(0, iStartIndex));
					sOriginalFullState.append(":");
					sOriginalFullState.append(sValue);
					sOriginalFullState.append(sFullState.substring(iEndIndex));
				}
			}
			sFinalFullState = sOriginalFullState.toString();
			sOriginalFullState = null;
			logger.info("   OriginalFullState - " + sFullState + "");
			logger.info("   FinalFullState    - " + sFinalFullState + "");
		} catch (Exception exc) {
			logger.info("   Exception4 - ["
						+ exc.getMessage()						
						+ "] strFinalFullState " + sFinalFullState);
			sFinalFullState = null;
		}
		return (sFinalFullState);
	}
}
