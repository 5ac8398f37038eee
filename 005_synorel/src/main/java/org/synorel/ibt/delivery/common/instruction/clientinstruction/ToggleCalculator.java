package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the calculator of the given type if it is hidden, or to hide it.
 */
public class ToggleCalculator extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private int calculatorType;

    public ToggleCalculator() {
    }

    public ToggleCalculator(int calculatorType) {
        this.calculatorType = calculatorType;
    }

    public int getCalculatorType() {
        return calculatorType;
    }

    public int getType() {
        return 1063;
    }

    public String myToString() {
        return "\tcalculatorType = " + calculatorType + "\n";
    }
}
