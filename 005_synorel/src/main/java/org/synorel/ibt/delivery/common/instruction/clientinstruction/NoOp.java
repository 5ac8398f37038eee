package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * An instruction that does nothing; it holds a place in an item's instruction list. An optional
 * quote is logged when the client executes it.
 */
public class NoOp extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private String quote;

    public NoOp() {
    }

    public NoOp(String quote) {
        this.quote = quote;
    }

    public String getQuote() {
        return quote;
    }

    public int getType() {
        return 1001;
    }

    public String myToString() {
        return "\tquote = " + quote + "\n";
    }
}
