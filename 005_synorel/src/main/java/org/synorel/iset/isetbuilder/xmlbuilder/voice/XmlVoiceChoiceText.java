/*
 * Parses a choice node by walking its 2721 and 2722 children, which are handled alike, and turning
 * each of their children into a child instruction added in document order. Text, break-time,
 * emphasis and say-as children become separate instruction objects. A 2698 child updates this
 * object's voice gender and, for a recognised gender, adds a marker instruction; a 2723 child adds
 * a placeholder. The whole walk runs inside the superclass constructor, and this class sets no
 * parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.PlaceholderData;
import org.synorel.iset.isetbuilder.xmlbuilder.TextModel;

public class XmlVoiceChoiceText extends XmlVoiceInstructionBase {

    public XmlVoiceChoiceText(int aTagId, ItemNode itemNode) throws Exception {
        super(aTagId, itemNode);
    }

    @Override
    public void updateData(ItemNode aNode) throws Exception {
        aNode.pushState();
        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2721:
                    updateChoiceContent(aNode);
                    break;
                case 2722:
                    updateChoiceContent(aNode);
                    break;
            }
        }
        aNode.popState();
    }

    private void updateChoiceContent(ItemNode aNode) throws Exception{
        aNode.pushState();       
        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 4003:
                    addItemData(new XmlVoiceTextData(1121,this,aNode));
                    break;
                case 2712:
                    XmlVoiceInstructionBase toBreakTime = new XmlVoiceInstructionBase(this, 1118);
                    toBreakTime.updateBreakTimeAttributes(aNode);
                    addItemData(toBreakTime);
                    break;
                case 2706:
                    // The new emphasis instruction's parent is this object, whose task is aTagId.
                    // Its text children therefore become XmlVoiceTextData only when aTagId is 1119
                    // or 1122, and plain TextData otherwise.
                    XmlVoiceInstructionBase toVoiceEmphasis = new XmlVoiceInstructionBase(this, 1117);
                    toVoiceEmphasis.updateVoiceEmphasisData(aNode);
                    addItemData(toVoiceEmphasis);
                    break;
                case 2704:
                    addItemData(new SayAsElement(1116, this, aNode));
                    break;
                case 2698:
                    // voiceGender lives on this object, so it carries over between 2698 children.
                    // A child without a recognised 2699 value repeats the previous child's marker,
                    // and no marker is added while the gender is still null.
                    updateVoiceAttributes(aNode);
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    if(getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    break;
                case 2723:
                    // Placeholder with task 1124, given a fresh TextModel that uses the default
                    // item font; the task is set on it again after construction.
                    PlaceholderData currentdata = new PlaceholderData(this, 1124);
                    TextModel aTextModel = new TextModel();
                    aTextModel.setItemFont(DEFAULT_ITEM_FONT);
                    currentdata.setInstructModel(aTextModel);
                    currentdata.setInstructionTask(1124);
                    addItemData(currentdata);
                    break;
                default:
                    break;
            }
        }
        aNode.popState();
    }    
}
