/*
 * Holds one spoken text string with its emphasis level, taken from a text node or from its 4003
 * children, and turns any 2704 children into SayAsElement children. Subclasses override
 * updateData. Because this constructor sets the task and parent before calling it, their parsing
 * already sees both.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase;

public class XmlVoiceTextData extends XmlInstructionBase {
    private String text;
    private VoiceInstructionBase.VoiceEmphasisEnum voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate; //default to moderate

    public XmlVoiceTextData(int aInstructionTask, XmlInstructionBase aParentBase, ItemNode aNode) throws Exception {
        setInstructionTask(aInstructionTask);
        setParent(aParentBase);
        updateData(aNode);
    }
    
    public XmlVoiceTextData(int aInstructionTask, XmlInstructionBase aParentBase, ItemNode aNode, VoiceInstructionBase.VoiceEmphasisEnum aVoiceEmphasis) throws Exception {
        this(aInstructionTask, aParentBase, aNode);
        // Applied after parsing and replaces the moderate default. Parsing never reads emphasis,
        // so this order does not change the result.
        this.voiceEmphasis = aVoiceEmphasis;
    }
    
    @Override
    public void updateData(ItemNode aNode) throws Exception {
        aNode.pushState();
        // A node that is itself text sets text first, and a 4003 child then replaces it. With
        // several such children the last wins: children 'a' then 'b' leave 'b'.
        if(aNode.getTagType() == 4003)
            text = aNode.getNodeValue();
        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2704:
                    addItemData(new SayAsElement(1116, this, aNode));
                    break;
                case 4003:
                    text = aNode.getNodeValue();
                    break;
            }
        }
        aNode.popState();
    }

    public VoiceInstructionBase.VoiceEmphasisEnum getVoiceEmphasis() {
        return voiceEmphasis;
    }

    public void setVoiceEmphasis(VoiceInstructionBase.VoiceEmphasisEnum aVoiceEmphasis) {
        this.voiceEmphasis = aVoiceEmphasis;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }    
}
