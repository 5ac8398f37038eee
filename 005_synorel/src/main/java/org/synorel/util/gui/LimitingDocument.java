package org.synorel.util.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that holds at most a given number of characters; an insert that would go
 * past it is cut to what still fits.
 */
public class LimitingDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public LimitingDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        int room = maxLength - getLength();
        if (room > 0) {
            super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
        }
    }
}
