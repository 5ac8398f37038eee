/*
 * Parses a graphic node's voice content into child instructions in document order: voice markers,
 * emphasis, break-time, text and say-as elements. The superclass constructor sets task 1122 and
 * the parent before calling this override. As a result, emphasis children see a parent with task
 * 1122 and wrap their text as XmlVoiceTextData rather than plain TextData.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase;

public class XmlVoiceGraphicData  extends XmlVoiceTextData {
    public XmlVoiceGraphicData(XmlInstructionBase aInstructionBase, ItemNode aNode) throws Exception {
        super(1122,aInstructionBase,aNode);
        setParent(aInstructionBase);
    }    
    @Override
    public void updateData(ItemNode aNode) throws Exception {
        aNode.pushState();
        
        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2698:
                    // Each 2698 child gets a fresh instruction to hold its gender, so each child
                    // is judged on its own. A child without a recognised 2699 value adds no marker
                    // instead of repeating an earlier one.
                    XmlVoiceInstructionBase toVoiceData = new XmlVoiceInstructionBase(this, 1115);
                    toVoiceData.updateVoiceAttributes(aNode);
                    if(toVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    if(toVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    if(toVoiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    break;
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
                case 2704:
                    addItemData(new SayAsElement(1116, this, aNode));
                    break;
            }
        }
        aNode.popState();
    }
}
