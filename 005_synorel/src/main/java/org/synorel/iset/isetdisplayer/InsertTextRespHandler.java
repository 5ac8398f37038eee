package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

/**
 * Response handler for insert text items. It has no response panel.
 *
 */
public class InsertTextRespHandler extends MultiChoiceRespHandler {

    /**
     * Public constructor.
     *
     * @param data : Item Data
     */
    public InsertTextRespHandler(final ItemInfoData data) {
        super(data);
    }

    /**
     *  This gets the response panel.
     *  @return null.
     */
    public ItemDrawPanel getRespPane() {
            // Insert text items have no separate panel, so callers must handle a null panel.
            return null;
        }

}
