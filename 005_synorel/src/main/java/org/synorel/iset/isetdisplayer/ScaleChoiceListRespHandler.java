/*
 * Multiple-choice response handler whose response pane is a scale choice list. Each getRespPane
 * call builds a new ScaleChoiceListRespDraw, optionally tagged with a part ID, registers it
 * through setRespAreaDraw and returns it.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

public class ScaleChoiceListRespHandler extends MultiChoiceRespHandler {

    public ScaleChoiceListRespHandler(ItemInfoData itemInfoData) {
        super(itemInfoData);
    }
    
    public ItemDrawPanel getRespPane() {
        ScaleChoiceListRespDraw response = new ScaleChoiceListRespDraw(this);
        setRespAreaDraw(response);
        return response;
    }
    
    public ItemDrawPanel getRespPane(String partID) {
        ScaleChoiceListRespDraw response = new ScaleChoiceListRespDraw(this, partID);
        setRespAreaDraw(response);
        return response;
    }            
}
