package org.synorel.calculator;

/**
 * Control of the on-screen calculator window by the test client. Dialogs that cover the calculator
 * hide it with hideDueToDialog() and give it back with showDueToDialog(); the calls are counted so
 * nested dialogs restore it only after the last one closes.
 */
public interface CalcWindowController {

    void showCalc();

    void hideCalc();

    boolean isShowing();

    /** Clears the calculator's display and memory. */
    void reset();

    void hideDueToDialog();

    void showDueToDialog();

    /** Number of hideDueToDialog() calls not yet matched by showDueToDialog(). */
    int getCountHideDueToDialogCalls();

    /** Called before a new item is displayed. */
    void preDisplayingItem();

    /** Enables the button that transfers the calculator's value into the item's answer. */
    void setTranfserEnabled(boolean enabled);

    /** Disposes of the calculator window. */
    void destroyCalc();
}
