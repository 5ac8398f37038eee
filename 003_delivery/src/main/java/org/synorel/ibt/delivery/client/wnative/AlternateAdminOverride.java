/*
 * Detects a chord made only of key releases: n releases of Ctrl, then n of Shift, n of Ctrl and n
 * of Shift, for any n of one or more. When registered as an AWT key event dispatcher,
 * dispatchKeyEvent sees each key event first and passes releases to handleRelease. handleRelease
 * counts the leading Ctrl releases and then matches the rest against a stack of expected key
 * codes. A completed chord sets a flag that checkForAdminOverride reports once and then clears.
 */
package org.synorel.ibt.delivery.client.wnative;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an attempt to provide an alternate method to issued an admin override on
 * MS Windows machines where the windows os version prevents access to the JavaHook.
 *
 *  Here is the basic key binding : CTRL-SHIFT-CTRL-SHIFT, each key released the same number of times.
 */
public class AlternateAdminOverride  implements KeyEventDispatcher {

    private static final Logger logger = LoggerFactory.getLogger(AlternateAdminOverride.class);
    
    /**
     * Set by handleRelease when the chord completes and cleared only by checkForAdminOverride, so
     * a match waits until polled, and several matches before one poll still count as one.
     */
    private boolean adminOverrideIssued;
    private boolean loggingEnabled;
    /**
     * True once the Ctrl count is fixed and later releases are being matched against expectedKeys;
     * false while Ctrl releases are still being counted.
     */
    private boolean csiccsActive;
    /**
     * Number of Ctrl releases seen before the first other key; it becomes the repeat count n for
     * the rest of the chord.
     */
    private int ctrlCount;
    /**
     * Key codes stored as decimal strings; the top of the stack is the next key that must be
     * released.
     */
    private Stack<String> expectedKeys;
    private boolean ctrl;

    /**
     * Pushes Shift n times, Ctrl n times, then Shift n times, so pops yield Shift first: for n = 2
     * the expected order is S, S, C, C, S, S. Each call replaces the previous stack.
     */
    private void buildSequence(int repeatCount) {
        final String shift = String.valueOf(KeyEvent.VK_SHIFT);
        final String ctrl = String.valueOf(KeyEvent.VK_CONTROL);

        expectedKeys = new Stack<>();

        for (int i = 0; i < repeatCount; i++) {
            expectedKeys.push(shift);
        }

        for (int i = 0; i < repeatCount; i++) {
            expectedKeys.push(ctrl);
        }

        for (int i = 0; i < repeatCount; i++) {
            expectedKeys.push(shift);
        }
    }

    public AlternateAdminOverride() {
        final String todaysDate = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());

        // Per-key logging is on only when today's date, formatted as year/month/day, equals one of
        // the fixed days listed below; log itself is unconditional, so the status line and match
        // messages are written either way.
        this.loggingEnabled = false;
        this.loggingEnabled = ("2013/02/07".equals(todaysDate)) ? true : this.loggingEnabled;
        this.loggingEnabled = ("2013/02/08".equals(todaysDate)) ? true : this.loggingEnabled;
        this.loggingEnabled = ("2013/02/09".equals(todaysDate)) ? true : this.loggingEnabled;
        this.loggingEnabled = ("2013/02/10".equals(todaysDate)) ? true : this.loggingEnabled;
        this.loggingEnabled = ("2013/02/11".equals(todaysDate)) ? true : this.loggingEnabled;
        this.loggingEnabled = ("2013/02/12".equals(todaysDate)) ? true : this.loggingEnabled;
        
        this.log("logging " + this.loggingEnabled);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        // Only releases are examined; presses and typed events are ignored. Returning false lets
        // AWT continue normal dispatch of every event, so the chord never swallows keys.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            this.handleRelease(e);
        } else if (e.getID() == KeyEvent.KEY_TYPED) {
        }

        return false;
    }

    private void handleRelease(KeyEvent e) {
        this.log("--------------------------------");
        
        int keyCode = e.getKeyCode();

        if (this.loggingEnabled) {
            this.log("AlternateAO: Released [" + KeyEvent.getKeyText(e.getKeyCode()) + "], keycode ["
                            + e.getKeyCode() + "]");
        }

        // Counting phase: each Ctrl release adds one, and the first non-Ctrl release after at
        // least one Ctrl starts matching with that count. A non-Ctrl release while the count is
        // zero does nothing.
        if (false == this.csiccsActive) {
            if (keyCode == KeyEvent.VK_CONTROL) {
                this.ctrlCount += 1;
                this.ctrl = true;
            } else {
                this.ctrl = false;
                if (this.ctrlCount > 0) {
                    this.csiccsActive = true;

                    this.buildSequence(this.ctrlCount);
                }
            }
        }

        // Matching also runs on the same release that started it, so that key must be the first
        // Shift. Trace for n = 2: Ctrl, Ctrl give count 2; Shift builds six entries and pops one;
        // Shift, Ctrl, Ctrl, Shift pop four; the last Shift empties the stack and sets the flag.
        if (this.csiccsActive) {
            String peekKey = expectedKeys.peek();
            boolean valid = peekKey.equals("" + keyCode);
            if (valid) {
                expectedKeys.pop();
                if (expectedKeys.empty()) {
                    this.adminOverrideIssued = true;
                    this.log("\nAlternateAO: Issued Alternate AO since we matched CSCS with repeat count of ["
                                    + this.ctrlCount + "]");
                    // Reset so the next chord starts counting from zero; the issued flag stays set
                    // until it is polled.
                    this.csiccsActive = false;
                    this.ctrlCount = 0;
                }
            } else {
                // A wrong key abandons the attempt and resets the count. That key is not re-read
                // as a new start, so a Ctrl released here does not begin a new count.
                this.csiccsActive = false;
                this.ctrlCount = 0;
            }
        }

    }

    /**
     * Returns 1 and clears the flag if a chord completed since the last call, otherwise 0; reading
     * the result consumes it.
     */
    public int checkForAdminOverride() {
        int returnStatus = 0;
        boolean ao = this.adminOverrideIssued;
        if (ao == true) {
            returnStatus = 1;
            this.adminOverrideIssued = false;
        }
        return returnStatus;
    }

    private void log(String message) {
        logger.info(message);
    }
 
}
