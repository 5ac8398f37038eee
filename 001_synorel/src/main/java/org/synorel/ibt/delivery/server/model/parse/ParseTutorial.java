/*
 * Reads one tutorial section and sets the comp id and, for some kinds, the execute command on a
 * TutorialData. The comp id is a fixed prefix followed by the part id given by the caller. The
 * kind tag decides whether a text payload is read.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;

/**
 * This class is to handle Tutorial tag.
 * 
 */
public class ParseTutorial extends ParseLeafBase {

	/******************************************************************************
	 * Member Variables of class
	 *******************************************************************************/

	private static final long serialVersionUID = -2968083859921493307L;

	/**
	 * Kind codes for the tag inside a tutorial section. Only TUTEXT and OTHER are used here, and
	 * the other codes leave the command unset.
	 */
	static final int MOUSE = 0;
	static final int SCROLL = 1;
	static final int TESTING = 2;
	static final int ANSWER = 3;
	static final int TUTEXT = 4;
	static final int OTHER = 99;

	private String tutorialPart;

	/******************************************************************************
	 * Member Functions of class
	 *******************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 *            String
	 * @param data
	 *            byte[]
	 * @param tutorialPart
	 *            String
	 */
	public ParseTutorial(String pkgId, byte[] data, String tutorialPart) {
		super(pkgId);
		setRawData(data);
		this.tutorialPart = tutorialPart;
		// This size covers the whole buffer, and parseData replaces it with the size read from the
		// section.
		setRawDataSize(getRawData().length);
	}

	/**
	 * Method to parse / populate tutorial data.
	 * 
	 * @param tutData
	 */
	public void parseData(TutorialData tutData) {
		// With part "TST001" the id becomes "ETSTUTUNIT0000000TST001".
		StringBuilder compIdBuilder = new StringBuilder("ETSTUTUNIT0000000"); 
		compIdBuilder.append(tutorialPart);
		tutData.setCompId(compIdBuilder.toString());		
		// The outer tag value is read and not used.
		parseTag();
		setRawDataSize(parseTagSize());
		if (getRawDataSize() > 0) {
			int tag = parseTag();
			switch (tag) {
			case TUTEXT:
			case OTHER:
				// Skips 24 bytes after the kind tag. Everything from there to the end of the
				// buffer is decoded with the platform default charset and trimmed to give the
				// command.
				setCurrentPosition(getCurrentPosition() + 24);
				// update TutorialData
				String strData = new String(getRawData(),
						getCurrentPosition(), getRawData().length
								- getCurrentPosition());
				tutData.setExeCommand(strData.trim());
				break;
			default:
				break;
			}
		}
	}
}
