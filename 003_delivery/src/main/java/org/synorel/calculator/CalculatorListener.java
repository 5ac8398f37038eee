package org.synorel.calculator;

/**
 * Receives the calculator's events.
 */
public interface CalculatorListener {

    /**
     * @param event what happened
     * @param calculatorComponent the calculator component the event comes from (for TRANSFER, the
     *        one whose display is transferred)
     */
    void eventOccurred(CalculatorEvent event, Object calculatorComponent);
}
