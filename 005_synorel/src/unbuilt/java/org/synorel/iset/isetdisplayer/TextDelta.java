/*
 * A node in the doubly linked chain kept by a TextBuffer, holding an offset, a length, text and a
 * type (1 for insert, 0 for delete). applyDelta merges an edit into this node's text. When the
 * node's length changes, the offsets of all following nodes are shifted down the chain. A node
 * whose length reaches 0 removes itself from the chain, and it also moves the owner's head if it
 * was the head.
 */
package org.synorel.iset.isetdisplayer;

class TextDelta {
	private int offset;
	private int length;
	private String text;
	private int type;

	private TextDelta next;
	private TextDelta previous;
	private TextBuffer owner;



	TextDelta(int type,int offset, int length, String text, TextBuffer owner) {
		this.offset = offset;
		this.length = length;
		this.text = text;
		this.type = type;
		this.owner = owner;

	}

	TextDelta getNext() {
		return next;
	}


	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof TextDelta) {
			TextDelta another = (TextDelta) obj;
			// hashCode is built from toString, which uses only type, offset and length, so equal
			// deltas share a hash.
			return another.offset == offset
					&& another.length == length
					&& text.equals(another.text)
					&& another.type == type;
		}
		else
			return false;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return new String("type = " + type + "offset = " + offset
				+ " length = " + length);
	}


	void setNext(TextDelta d) {
		next = d;
	}

	void setPrevious(TextDelta d) {
		previous = d;
	}

	/**
	 * Inserts given TextDelta d before this.
	 */
	void insertBefore(TextDelta d) {
		// When there is no previous node, d's previous link is left unchanged and the owner's head
		// is not updated.
		if (previous != null) {
			previous.setNext(d);
			d.setPrevious(previous);
		}
		d.setNext(this);
		previous = d;

	}

	/**
	 * Inserts given TextDelta d after this.
	 */
	void insertAfter(TextDelta d) {
		if (next != null) {
			next.setPrevious(d);
			d.setNext(next);
		}
		d.setPrevious(this);
		next = d;

	}

	int getType() { return type;}
	int getOffset() { return offset;}
	int getLength() { return length;}
	String getText() { return text;}

	void setOffset(int offset) {
		this.offset = offset;
		if ( next != null) {
			// The change cascades: each following node starts right after this one. For example,
			// offset 0 with length 5 puts the next node at 5, and that node's own next node is
			// shifted in turn.
			next.setOffset(offset + length);
		}
	}

	void setLength(int length) {
		this.length = length;
		if ( next != null) {
			next.setOffset(offset + length);
		}
		// A zero-length node leaves the chain, but its own next and previous links are kept.
		if ( this.length ==0 ) {
			unlink();
		}
	}


	void setText(String text) {
		this.text = text;
	}

	void unlink() {

		if (next != null)
			next.setPrevious(previous);
		if (previous != null)
			previous.setNext(next);
		if ( this == owner.getHead())
			owner.setHead(next);

	}


	boolean isEmpty() {
		if (length == 0)
			return true;
		else
			return false;
	}

	int getStart() {return offset;}

	/**
	 * The end is inclusive, so offset 3 with length 4 ends at 6. An empty node ends at offset - 1.
	 */
	int getEnd() {return offset + length - 1;}


	boolean applyDelta(TextDelta delta) {

		int deltaLength = delta.getLength();
		String deltaText = delta.getText();
		int deltaStart = delta.getStart();
		int deltaEnd = delta.getEnd();

		// type 1: insert delta
		if (delta.getType() == 1) {

			// An insert at any position from the start through the end is split into this node's
			// text. For example, "abcd" at offset 10 with "XY" inserted at 12 becomes "abXYcd",
			// with length 6, and the following nodes shift by 2.
			if ((deltaStart >= this.getStart()) &&
					(deltaStart <= this.getEnd())) {

				// CASE 1: - insert delta inside this segment

				String leftText = text.substring(0, deltaStart - this.getStart());
				String centerText = leftText + deltaText;
				String rightText = centerText + text.substring(deltaStart - this.getStart());
				text = rightText;


				setLength(length + deltaLength);
				// Setting the delta's length to 0 marks it as absorbed, which makes this method
				// return true.
				delta.setLength(0);
			} else if (deltaStart ==  this.getEnd()+1) {
				// CASE 2: - concatenate delta at end

				String leftText = text;
				String centerText = leftText + deltaText;
				text = centerText;
				setLength(length + deltaLength);
				delta.setLength(0);
			} else if (deltaStart ==  this.getStart()-1)   {
				// CASE 3: - concatenate delta at start

				String rightText = text;
				String centerText = deltaText + rightText;
				text = centerText;
				setLength(length + deltaLength);
				delta.setLength(0);

			}

		}

		// type 0: delete delta
		if (delta.getType() == 0) {

			if ((deltaStart >= this.getStart()) &&
					(deltaStart <= this.getEnd())) {


				// Example: "abcdef" at offset 10 (end 15) with 2 characters deleted at 12 (end 13)
				// keeps "ab", then appends "ef" from relative index 4, giving "abef" with length
				// 4.
				String leftText = text.substring(0, deltaStart - this.getStart());
				int newLength = 0 + (deltaStart - this.getStart());
				String rightText;

				if (deltaEnd < this.getEnd()) {
					rightText = leftText + text.substring(deltaEnd - this.getStart() + 1);
					newLength = newLength + (this.getEnd() - deltaEnd);
				} else {
					rightText = leftText;
				}

				// A positive value is the part of the deletion past this node. For example,
				// deleting 5 characters at 14 from the same "abcdef" leaves 3.
				deltaLength = deltaEnd - (this.getEnd()) ;
				int deltaNewOffset = this.getEnd() + 1;

				text = rightText;
				// After shrinking, the following nodes have already shifted. A node left with
				// length 0 unlinks itself at this point.
				setLength(newLength);


				if(deltaLength <= 0)  {
					delta.setLength(0);
				} else {
					// The remaining deletion is moved to the position just after this shortened
					// node. In the example that is 14, which is where the next node now starts.
					delta.setOffset(this.getEnd() + 1);
					delta.setLength(deltaLength);
				}



			}


		}


		return (delta.isEmpty());
	}

	public TextBuffer getOwner() {
		return owner;
	}
}
