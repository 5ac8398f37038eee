package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a block of text (tag blocktextmodel) that may be shown blanked out, for
 * instance when the text has a character error.
 */
public class BlockTextModel extends BoxInstructModel {

    private final boolean blank;
    private final int charErrorCode;

    public BlockTextModel(ItemNode node, boolean blank, int charErrorCode) throws Exception {
        super(node);
        this.blank = blank;
        this.charErrorCode = charErrorCode;
    }

    public boolean isBlank() {
        return blank;
    }

    public int getCharErrorCode() {
        return charErrorCode;
    }
}
