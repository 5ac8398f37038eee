/*
 * Carries client instruction type 1071, which holds a major type, an optional list of major fields
 * and a position index. The list may be given up front or attached later with setMajors.
 * myToString prints the three fields and leaves out the Displayable base fields.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.plugin.client.MajorFieldList;
import org.synorel.ibt.plugin.client.MajorTypeConstant;

@SuppressWarnings("serial")
public class DisplayMajorFieldSelect extends Displayable implements Indexical {
    private MajorTypeConstant majorType;
    private MajorFieldList majors;
    private int index;

public DisplayMajorFieldSelect(MajorTypeConstant majorType, MajorFieldList majors, int index) {
    this.majorType=majorType;
    this.majors=majors;
    this.index=index;
}
/**
 * Leaves majors null, so getMajors returns null until setMajors is called.
 */
public DisplayMajorFieldSelect(MajorTypeConstant majorType, int index) {
    this.majorType=majorType;
    this.index=index;
}
	public DisplayMajorFieldSelect() {
	}
	public MajorTypeConstant getMajorType() {
	    return this.majorType;
	}
	public MajorFieldList getMajors() {
	    return this.majors;
	}
	/**
	 * Replaces the list reference held by the instruction; it is not copied.
	 */
	public void setMajors(MajorFieldList majors) {
	    this.majors=majors;
	}
	public int getType() {
	    return 1071;
	}
	public int getIndex() {
	    return this.index;
	}
	/**
	 * A null majorType or majors prints as the word "null".
	 */
	public String myToString() {
	    StringBuffer xmlBuffer=new StringBuffer();
	    xmlBuffer.append("\t").append("majorType = ");
	    if (majorType==null) {
	        xmlBuffer.append("null");
	    } else {
	        xmlBuffer.append(majorType.toString()).append("\n");
	    }
	    xmlBuffer.append("\t").append("majors = ");
	    if (majors==null) {
	        xmlBuffer.append("null");
	    } else {
	        xmlBuffer.append(majors.toString()).append("\n");
	    }
	    xmlBuffer.append("\t").append("index = "+index).append("\n");
	    return xmlBuffer.toString();
	}
}
