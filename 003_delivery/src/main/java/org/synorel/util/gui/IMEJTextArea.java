package org.synorel.util.gui;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Text area that takes its input through the platform input method editor (IME), so languages
 * such as Chinese or Japanese can be typed into it.
 */
public class IMEJTextArea extends JTextArea {

    public IMEJTextArea() {
        super();
        enableInputMethods(true);
    }

    public IMEJTextArea(Document document) {
        super(document);
        enableInputMethods(true);
    }
}
