package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class represents a list of associable choices.
 */
public class AssociableChoiceListData extends InstructionBoxBase
{
    /**
     * @param id The instruction ID.
     * @param instructionData Instructions for the AssociableChoiceListData
     * @param foreColor The foreground color.
     * @param backColor The background color.
     * @param font A font for the text in the AssociableChoiceListData.
     * @param bOrderDependent The order-dependency flag passed to the superclass.
     * @param x0 The x-coordinate of the AssociableChoiceListData.
     * @param y0 The y-coordinate of the AssociableChoiceListData.
     * @param borderColor The color of the border.
     * @param strInstruction Ignored; no instruction is passed to the superclass.
     */
    public AssociableChoiceListData(int id, Vector   instructionData,
                                    Color            foreColor,
                                    Color            backColor,
                                    ItemFont         font,
                                    boolean          bOrderDependent,
                                    int              x0,
                                    int              y0,
                                    Color            borderColor,
                                    String           strInstruction)
    {
        // The last superclass argument is always null, so strInstruction never reaches the
        // superclass; every other argument is passed through unchanged.
        super (id, instructionData, foreColor, backColor, font, bOrderDependent, x0, y0, borderColor, null);
    }

}
