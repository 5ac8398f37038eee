/*
 * Parses a tutorial block from its raw bytes: the constructor keeps the bytes, their length and a
 * part suffix, and parseData fills a TutorialData, setting its component id from the suffix and,
 * when the second tag read is 4 or 99, its exec command from the text after a further 24 bytes.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;

/** Leaf  component - Parse a Tutorial block to its internal representation.
 *
 *
 */
public class ParseTutorial extends ParseLeafBase {
	private static final long serialVersionUID = -2968083859921493307L;
	
	static final int MOUSE = 0;
	static final int SCROLL = 1;
	static final int TESTING = 2;
	static final int ANSWER = 3;
	static final int TUTEXT = 4;
	static final int OTHER = 99;
	
	private String tutorialPart;
	
	/** Tutorial Constructor.
	  */
	public ParseTutorial (String compId, byte[] rawData, String tutorialPart) {
		super (compId);
		this.setRawData(rawData);
		this.tutorialPart = tutorialPart;
		this.setRawDataSize(this.getRawData().length);
	}
	
	public void parseData(TutorialData tutData) {
		tutData.setCompId("ETSTUTUNIT0000000"+ tutorialPart);
		
		int tag = OTHER;
		tag = this.parseTag();
		// A size of zero or less ends parsing with only the component id set.
		this.setRawDataSize(this.parseTagSize());
		if (this.getRawDataSize() > 0) {
			tag = this.parseTag();
		} else {
			return;
		}

		switch (tag) {
		case TUTEXT:
		case OTHER:
			this.setCurrentPosition(this.getCurrentPosition() + 24);
			String files = new String((byte[])this.getRawData(), this.getCurrentPosition(), this.getRawData().length - this.getCurrentPosition());
			tutData.setExeCommand(files.trim());
			break;
		default:
			break;
		}
	}
}
