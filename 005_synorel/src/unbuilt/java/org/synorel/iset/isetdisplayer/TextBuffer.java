/*
 * Holds an original string plus a doubly linked chain of TextDelta segments that describe the
 * current text. Each insert or delete becomes a TextDelta that is offered to the segments in turn,
 * starting at the head; each segment merges as much of it as it covers. getText rebuilds the
 * current text by walking the chain. Segments of type OffsetTextSegment read a slice of the
 * original string, and any other segment uses its own text.
 */
package org.synorel.iset.isetdisplayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TextBuffer {


	private TextDelta head;
	private String text;


    private  static final Logger logger =   LoggerFactory.getLogger(TextBuffer.class);
	public TextBuffer(String initText) {
		text = initText;
		// A null initial text leaves the chain empty. An empty non-null text still creates a head
		// segment of length 0.
		if (text != null) {
			head = new OffsetTextSegment(0,0,text,text.length(), this);
		}
	}

	public void setText(String text) {
		this.text = text;
		head = null;
		// Unlike the constructor, this method leaves the head null for an empty string.
		if (text != null && text.length() > 0) {
			head = new OffsetTextSegment(0,0,text,text.length(), this);
		}
	}

	public void insertText(int offset, int len, String text) {

		// type 1: insert
		TextDelta td = new TextDelta(1,offset,len,text,this);
		applyDelta(td);
	}

	public void deleteText(int offset, int len) {
		// type 0: delete
		TextDelta td = new TextDelta(0,offset,len,null,this);
		applyDelta(td);
	}

	private boolean applyDelta(TextDelta delta) {

		boolean applied = false;

		// With no segments, the edit itself becomes the head, and the method returns false even
		// though it was stored.
		if ( head != null) {
		TextDelta d = head;

    		while (d != null) {
    			// A segment returns true once the delta is fully absorbed. A delete that runs past
    			// a segment is shortened and moved, and it is then offered to the following
    			// segments.
    			applied = d.applyDelta(delta);
    			if (applied) break;
    			d = d.getNext();
    		}

    		if (!applied)
    			throw new RuntimeException("Internal error in crteating deltas.") ;

		} else {
			head =  delta;
		}

		return applied;
	}


	public void setHead(TextDelta d) {head = d;}

	public TextDelta getHead() {return head;}

	public String getText() {
		TextDelta d = head;
		String newText = "";

		   while (d != null) {
			   if (d instanceof OffsetTextSegment) {
				   OffsetTextSegment ot = (OffsetTextSegment)d;
				   int offset = ot.getOldOffset();
				   int length = ot.getLength();
				   // Original-text segments are sliced from the stored original string at their
				   // old offset, so that string must still be the one the segment was built from.
				   String segText = text.substring(offset, offset + length);
				   newText = newText + segText;
			   } else {
				   newText = newText + d.getText();
			   }

			   d = d.getNext();
		   }

		   return newText;
	}

}
