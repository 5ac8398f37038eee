/*
 * Builds a session-information box from an info node and a model node. The constructor sets the
 * task code and a ContentModel, settles the pane number, and then updateItems walks the info
 * node's children. It adds paragraph, voice, explanatory-text and list data as child items in
 * document order. A list found there afterwards has its ListModel refreshed from the session
 * information model tags. Each pushState is matched by a popState, so both nodes end where the
 * caller left them.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class SessionInformationData extends XmlInstructionBoxBase{

    public SessionInformationData(XmlInstructionBase parent, ItemNode itemNodeInfo, ItemNode itemNodeModel) throws Exception {
        setParent(parent);
        setInstructionTask(1071);
        setInstructModel(new ContentModel(itemNodeModel, getItemDataManager()));
        int panelNumber = ((ContentModel) getInstructModel()).getPaneNumber();
        // A pane number of 0 from the model counts as unset: a model giving 3 keeps pane 3, and
        // one giving 0 gets pane 1.
        if (panelNumber != 0) {
            setPaneNumber(panelNumber);
        } else {
            setPaneNumber(1);
        }
        updateItems(itemNodeInfo, itemNodeModel);
    }

    private void updateItems(ItemNode itemNodeInfo, ItemNode itemNodeModel) throws Exception {
        ListData listData = null;
        itemNodeInfo.pushState();
        boolean hasNode = itemNodeInfo.setToChild();
        while (hasNode) {
            switch (itemNodeInfo.getTagType()) {
                case 2291:
                    itemNodeModel.pushState();
                    // A paragraph uses an itemparagraphmodel under the current model node when
                    // there is one, and otherwise itemdefaultparagraphmodel.
                    if (!itemNodeModel.setCurrentTag("itemparagraphmodel", itemNodeModel.getCurrentNode())) {
                        itemNodeModel.setCurrentTag("itemdefaultparagraphmodel");
                    }
                    addItemData(new ParagraphData(this, itemNodeInfo, itemNodeModel));
                    itemNodeModel.popState();
                    break;
                case 2698:
                    // This object only reads the voice attributes and is never added. Its gender
                    // chooses which of three voice items is added, and any other gender adds none.
                    XmlVoiceInstructionBase voiceData = new XmlVoiceInstructionBase(this, 1115);
                    voiceData.updateVoiceAttributes(itemNodeInfo);
                    if(voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice){
                        addItemData(new XmlVoiceInstructionBase(this, 1125));
                    } else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice){
                        addItemData(new XmlVoiceInstructionBase(this, 1126));
                    } else if (voiceData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice){
                        addItemData(new XmlVoiceInstructionBase(this, 1127));
                    }
                    break;
                case 2714:
                    addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemNodeInfo));
                    break;
                case 2069:
                    // Only the last list child is kept in listData, so only that list gets the
                    // model update below.
                    listData = new ListData(this, itemNodeInfo, itemNodeModel, false);
                    addItemData(listData);
                    break;
            }
            hasNode = itemNodeInfo.setToNext();
        }
        itemNodeInfo.popState();
        if (listData != null && listData.getInstructModel() != null) {
            itemNodeModel.pushState();
            itemNodeModel.setCurrentTag("sessioninformationmodel");
            // The list model is updated twice: first from the content model nested in
            // sessioninformationmodel, then from sessioninformationmodel itself.
            itemNodeModel.setCurrentTag("sessioninformationcontentmodel", itemNodeModel.getCurrentNode());
            ((ListModel) listData.getInstructModel()).updateData(itemNodeModel, getItemDataManager());
            itemNodeModel.setCurrentTag("sessioninformationmodel");
            ((ListModel) listData.getInstructModel()).updateData(itemNodeModel, getItemDataManager());
            itemNodeModel.popState();
        }
    }
}
