/*
 * Extends a text area to track whether the input method is still composing text and to end
 * composition around edits that could clash with it. The input method listener pushes each event's
 * committed character count into a two-slot history. isInputMethodStillCommitting() reads that
 * history, and the click listener uses it to reset the caret or swallow clicks. Drags and cut()
 * end any composition in progress first. Static helpers read a document's full text and the system
 * clipboard. Most steps print their state to stdout for tracing.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.synorel.util.gui.GUIUtil;

public class MyTextArea extends JTextArea {

    /** Committed character count reported by the previous input method event. */
    int lastCommittedCharCount = 1;
    /** Committed character count reported by the latest input method event. */
    int currentCommittedCharCount = 0;

    /**
     * The starting values (last 1, current 0) make isInputMethodStillCommitting() false at
     * construction. A single later event that commits 0 characters turns it true, because last
     * then takes the earlier 0.
     */
    public MyTextArea() {
        super();
        addInputMethodListener(new ImeInputMethodListener(this));
        addMouseListener(new ImeMouseListener());
        addMouseMotionListener(new MyMouseMotionListener(this));
        System.out
                .println("MyTextArea constructor: isInputMethodStillCommitting() = "
                        + isInputMethodStillCommitting());
    }

    /**
     * While the input method is still committing, resets the caret on a double
     * click and consumes clicks with a higher click count.
     * 
     */
    class ImeMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            System.out.println("IMEMouseListener: Click count is "
                    + e.getClickCount());
            // Clicks have no effect unless the last two input method events both committed
            // nothing.
            if (MyTextArea.this.isInputMethodStillCommitting()) {
                System.out
                        .println("IMEMouseListener - input method still committing so take action!");
                // A double click calls resetCaret, which collapses any selection to the caret.
                // Three or more clicks are consumed, so they are marked as handled.
                if (e.getClickCount() == 2) {
                    System.out
                            .println("IMEMouseListener - click count is 2, so resetCaret()");
                    MyTextArea.this.resetCaret();
                } else if (e.getClickCount() > 2) {
                    System.out
                            .println("IMEMouseListener - click count is > 2, consume");
                    e.consume();
                }
            }
        }
    }

    /**
     * Ends composition on every drag, whether or not the input method is committing. The stored
     * textArea field is not used by the handler, which works on the enclosing instance.
     */
    class MyMouseMotionListener extends MouseMotionAdapter {
        /** handle to the text area. */
        JTextArea textArea;

        /**
         * @param textArea
         *            handle to text area
         * 
         */
        public MyMouseMotionListener(JTextArea textArea) {
            super();
            this.textArea = textArea;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            System.out
                    .println("MyMouseMotionListener: we are dragging, force end composition!");
            MyTextArea.this.forceEndComposition();
        }
    }

    /**
     * Inner class to listen to user input using input method framework, used to
     * track the committed character counts of the input method.
     */
    class ImeInputMethodListener implements InputMethodListener {

        /** handle to the text area. */
        JTextArea textArea;

        /**
         * @param textArea
         *            handle to text area
         * 
         */
        public ImeInputMethodListener(JTextArea textArea) {
            super();

            this.textArea = textArea;
        }

        /**
         * Each event shifts the history by one slot. For example, events committing 2 and then 0
         * characters leave last = 2 and current = 0.
         */
        @Override
        public void inputMethodTextChanged(InputMethodEvent event) {

            // get currently committed number of characters
            int currenCommittedCharCount = event.getCommittedCharacterCount();

            MyTextArea.this.updatedCommittedCharState(currenCommittedCharCount);

            System.out
                    .println("MyInputMethodListener: inputMethodTextChanged().  committed characters count = "
                            + currenCommittedCharCount
                            + ", isInputMethodStillCommitting = "
                            + MyTextArea.this.isInputMethodStillCommitting());
        }

        @Override
        public void caretPositionChanged(InputMethodEvent event) {
            System.out.println("MyInputMethodListener: caretPositionChanged()");
        }
    }

    /**
     * The order matters: the old current value must move into last before it is overwritten.
     */
    void updatedCommittedCharState(int currenCommittedCharCount) {
        this.lastCommittedCharCount = this.currentCommittedCharCount;
        this.currentCommittedCharCount = currenCommittedCharCount;
    }

    /**
     * Returns a boolean indicating whether the keyboard input method is still
     * committing characters to text buffer.
     * 
     * Note: these states are kept up to date by the ImeInputMethodListener.
     * 
     * @return true if the last two input method events committed no characters
     * 
     */
    boolean isInputMethodStillCommitting() {

        // Returns true only when both stored counts are zero. For example, the history 3 then 0
        // gives false, and 0 then 0 gives true.
        boolean hasCommittedChar = false;
        if (this.lastCommittedCharCount == 0
                && this.currentCommittedCharCount == 0) {
            hasCommittedChar = true;
        } else {
            hasCommittedChar = false;
        }

        return hasCommittedChar;
    }

    void forceEndComposition() {
        // InputContext.endComposition ends any composition in progress. Depending on the platform,
        // the uncommitted text may be committed or deleted.
        this.getInputContext().endComposition();
    }

    void resetCaret() {
        try {
            // The caret is read and changed on the event dispatch thread while the caller waits.
            // An interruption or an exception thrown inside the runnable is only printed.
            GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    final int currentCaretPosition = MyTextArea.this
                            .getCaretPosition();
                    System.out.println("resetCaret forcing caret positions to "
                            + currentCaretPosition);
                    // Setting and then moving the caret to the same offset leaves the dot and the
                    // mark equal, which clears any selection.
                    MyTextArea.this.setCaretPosition(currentCaretPosition);
                    MyTextArea.this.moveCaretPosition(currentCaretPosition);
                }
            });
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Returns a copy of this document's text.
     * 
     * @return String text copy of document passed in
     */
    public static String getDocumentText(Document doc) {
        // This sentinel is returned only if getText throws. An empty document yields an empty
        // string, because the range is 0 to 0.
        String documentText = "DOCUMENT TEXT NOT READ!";

        try {
            documentText = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        return documentText;
    }


    /**
     * Wraps another action so that composition always ends before the wrapped action runs with the
     * same event.
     */
    private final class MyCutAction extends AbstractAction {
        private Action wrappedAction;

        public MyCutAction(Action wrappedAction) {
            super();
            this.wrappedAction = wrappedAction;

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            System.out
                    .println("MyCutAction: forcing end composition before cut action");
            forceEndComposition();
            wrappedAction.actionPerformed(e);
        }
    }

    @Override
    public void cut() {
        System.out.println("Clipboard contents before cut: '" + getClipboard()
                + "'");
        // Composition is ended before super.cut() so the uncommitted input method text is settled
        // before the selection goes to the clipboard. The clipboard is printed before and after
        // for comparison.
        forceEndComposition();
        super.cut();
        System.out.println("Clipboard contents after cut: '" + getClipboard()
                + "'");
    }

    /**
     * Has three outcomes: the text when the contents offer a string flavor; null when they don't
     * or reading fails; and "Clipboard is empty!!!" when the clipboard has no contents at all.
     */
    public static String getClipboard() {
        Transferable transferable = Toolkit.getDefaultToolkit()
                .getSystemClipboard().getContents(null);

        if (transferable != null) {
            try {
                if (transferable
                        .isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    return (String) transferable
                            .getTransferData(DataFlavor.stringFlavor);
                }
                return null;
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return "Clipboard is empty!!!";
    }
}
