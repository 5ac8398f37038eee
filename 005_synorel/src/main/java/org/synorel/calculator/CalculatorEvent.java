package org.synorel.calculator;

import org.synorel.util.classutil.ConstantObject;

/**
 * What happened to the calculator, as told to a CalculatorListener.
 */
public final class CalculatorEvent extends ConstantObject {

    /** The candidate asked to transfer the displayed value into the item. */
    public static final CalculatorEvent TRANSFER = new CalculatorEvent("TRANSFER");
    public static final CalculatorEvent SHOWN = new CalculatorEvent("SHOWN");
    public static final CalculatorEvent HIDDEN = new CalculatorEvent("HIDDEN");
    /** The candidate closed the calculator. */
    public static final CalculatorEvent DISMISSED = new CalculatorEvent("DISMISSED");

    private CalculatorEvent(String name) {
        super(name);
    }
}
