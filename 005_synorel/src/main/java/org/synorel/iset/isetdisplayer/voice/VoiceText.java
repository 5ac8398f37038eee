/*
 * A voice item that carries a plain speech string and builds child items from the instruction
 * data.
 */
package org.synorel.iset.isetdisplayer.voice;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.voice.VoiceTextData;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawFactory;

public class VoiceText extends VoiceBase{

    private String text;

    public VoiceText()
    {}

    /**
     * Holds ready-made text; VoiceSayAsText uses this constructor to put its speech markup inline.
     */
    public VoiceText(String text)
    {
        super();
        this.text = text;
    }

    public VoiceText(int nAvailableWidth) throws DisplayException
    {
        super(nAvailableWidth);
    }

    public void resetDrawArea() {
    }

    public void executeInstruction(InstructionBase instruction) throws DisplayException {

        instruction.getInstructionTask();
        // Throws ClassCastException unless the instruction is a VoiceTextData.
        text = ((VoiceTextData)instruction).getText();

        Vector subItems = instruction.getInstructionData();
        // Each data element becomes a child with this item as parent; repeated calls append again.
        for(int i=0; i<subItems.size();i++){
            ItemDraw subItemDraw = ItemDrawFactory.createItemDraw((InstructionBase)subItems.elementAt(i),getnAvailableWidth(),this,getParentPane());
            getDrawObjects().add(subItemDraw);
        }

    }

    /**
     * Null until executeInstruction runs or the text constructor is used.
     */
    public String getVoiceText() {
        return text;
    }

}
