/*
 * Supplies zone-choice response panes: each getRespPane call builds a new ZoneResponseDraw bound
 * to this handler, optionally with a part ID, records it through setRespAreaDraw and returns it.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

public class ZoneChoiceRespHandler extends MultiChoiceRespHandler {

    public ZoneChoiceRespHandler(ItemInfoData a_objInstFrame) {
        super(a_objInstFrame);
    }

    @Override
    public ItemDrawPanel getRespPane() {
        ZoneResponseDraw respPane = new ZoneResponseDraw(this);
        setRespAreaDraw(respPane);
        return respPane;
    }

    @Override
    public ItemDrawPanel getRespPane(String a_partID) {

        // A non-null part ID reaches the ZoneChoiceDraw, which then registers for responses and
        // reports clicked zones with that ID.
        ZoneResponseDraw itemDraw = new ZoneResponseDraw(this, a_partID);
        setRespAreaDraw(itemDraw);
        return itemDraw;

    }

}
