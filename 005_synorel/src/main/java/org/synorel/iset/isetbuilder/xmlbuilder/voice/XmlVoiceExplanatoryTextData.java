/*
 * Builds an instruction from a node whose children are emphasis, break-time, text, voice and
 * say-as elements, each turned into a child instruction in document order. Parsing happens inside
 * the superclass constructor, so task 1119 and the parent are applied only after the children are
 * built.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase;

public class XmlVoiceExplanatoryTextData extends XmlVoiceInstructionBase {

    public XmlVoiceExplanatoryTextData(XmlInstructionBase aInstructionBase, int aInstructionTask, ItemNode aNode) throws Exception {
        // During this super call, getInstructionTask returns aInstructionTask, not 1119, and no
        // parent has been set here yet. Emphasis children check this object's task, so they take
        // the XmlVoiceTextData path only if aInstructionTask itself is 1119 or 1122.
        super(aInstructionTask, aNode);
        setInstructionTask(1119);
        setParent(aInstructionBase);
    }

    public XmlVoiceExplanatoryTextData(XmlInstructionBase aInstructionBase, int aInstructionTask, ItemNode aNode, boolean b) throws Exception {
        // Works like the first constructor, but b reaches the base class as its begin-instruction
        // flag before parsing starts.
        super(aInstructionTask, aNode,b);
        setInstructionTask(1119);
        setParent(aInstructionBase);            
    }

    @Override
    public void updateData(ItemNode aNode) throws Exception {
         aNode.pushState();
         for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2706:
                    XmlVoiceInstructionBase toVoiceEmphasis = new XmlVoiceInstructionBase(this, 1117);
                    toVoiceEmphasis.updateVoiceEmphasisData(aNode);
                    addItemData(toVoiceEmphasis);
                    break;
                case 2712:
                    XmlVoiceInstructionBase toBreakTime = new XmlVoiceInstructionBase(this, 1118);
                    toBreakTime.updateBreakTimeAttributes(aNode);
                    addItemData(toBreakTime);
                    break;
                case 4003:
                    addItemData(new XmlVoiceTextData(1121,this,aNode));
                    break;
                case 2698:
                    // Unlike XmlVoiceGraphicData, the gender is read into this object itself, so
                    // it persists across 2698 children.
                    updateVoiceAttributes(aNode);
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    break;
                case 2704:
                    addItemData(new SayAsElement(1116, this, aNode));
                    break;
            }
         }
         aNode.popState();
    }    
}
