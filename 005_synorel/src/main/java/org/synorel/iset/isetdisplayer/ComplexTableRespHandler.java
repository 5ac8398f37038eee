/*
 * Handles a complex-table item's responses through the inherited drag-drop response handling
 * alone.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

public class ComplexTableRespHandler extends DragDropRespHandler
{
    public ComplexTableRespHandler(ItemInfoData infoData)
    {
        super(infoData);
    }
}
