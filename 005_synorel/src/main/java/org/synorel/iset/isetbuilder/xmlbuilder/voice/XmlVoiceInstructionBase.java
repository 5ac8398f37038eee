/*
 * Holds the voice settings of one instruction (gender, emphasis, bookmark, break time, tone and
 * time format) and parses them from an ItemNode, adding nested instructions and placeholders as
 * child data. updateData reads a bookmark attribute, then dispatches each child by tag type to the
 * update methods. Those methods are public, so subclasses and sibling classes call them on fresh
 * instances built with the two-argument constructor. Settings default to moderate emphasis and
 * time format 100. Each update method overwrites a field only when it meets a recognised value, so
 * unrecognised input keeps the earlier value.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemAttribute;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemDisplayModel;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.PlaceholderData;
import org.synorel.iset.isetbuilder.xmlbuilder.TextData;
import org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase;

public class XmlVoiceInstructionBase extends XmlInstructionBase {
    
    /**
     * Null until updateVoiceAttributes meets a recognised value. The 2698 handlers add a marker
     * only for the three known genders.
     */
    private VoiceInstructionBase.VoiceGenderEnum voiceGender;
    private VoiceInstructionBase.VoiceEmphasisEnum voiceEmphasis;
    private String bookMarkString;
    private String breakTime;
    private VoiceInstructionBase.VoiceToneEnum toneType;
    /**
     * Format code passed to the time placeholder. Values 2439, 2440 and 2441 set 100, 101 and 102,
     * and the code persists across calls.
     */
    private int timeFormat = 100;
    /**
     * Set only by the four-argument constructor, before parsing.
     */
    private boolean beginInstruction;

    /**
     * Builds an instruction without parsing. Callers either fill it afterwards through the public
     * update methods or use it as a marker, with tasks such as 1125 to 1127.
     */
    public XmlVoiceInstructionBase(XmlInstructionBase aParentBase, int aInstructionTask) {
        voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate; //default to moderate
        setInstructionTask(aInstructionTask);
        setParent(aParentBase);
    }
    /**
     * The parent is set before parsing, so a parent check made during parsing sees this parent.
     */
    public XmlVoiceInstructionBase(XmlInstructionBase aParentBase, int aInstructionTask, ItemNode aNode) throws Exception {
        voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate; //default to moderate
        setInstructionTask(aInstructionTask);
        setParent(aParentBase);
        updateData(aNode);
    }
    
    /**
     * Sets no parent, so parsing runs before any parent is assigned; subclasses that need one set
     * it after this returns.
     */
    public XmlVoiceInstructionBase(int aInstructionTask, ItemNode aNode) throws Exception {
        voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate; //default to moderate
        setInstructionTask(aInstructionTask);
        updateData(aNode);
    }

    public XmlVoiceInstructionBase(int aInstructionTask, ItemNode aNode, boolean aInstruction) throws Exception {
        voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate; //default to moderate
        setInstructionTask(aInstructionTask);
        this.beginInstruction = aInstruction;
        updateData(aNode);
    }    
    
    @Override
    public void updateData(ItemNode aNode) throws Exception {
        aNode.pushState();
        
        // Only attribute 2724 is kept, as the bookmark; when there are several, the last one wins.
        for(ItemAttribute lAttrib = aNode.getFirstAttribute(); lAttrib != null; lAttrib = aNode.getNextAttribute()) {
            switch(lAttrib.getTagType()) {
                case 2724:
                    bookMarkString = lAttrib.getStringValue();
                    break;
                default:
                    break;
            }
        }

        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2698:
                    // Gender accumulates on this object, so the marker added reflects the latest
                    // recognised value, even one from an earlier 2698 child.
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
                case 2706:
                    // Called on this object, so the emphasis level and any text or placeholder
                    // children become this instruction's own data. Sibling parsers instead wrap
                    // them in a new 1117 instruction.
                    updateVoiceEmphasisData(aNode);
                    break;
                case 2712:
                    updateBreakTimeAttributes(aNode);
                    break;
                case 2715:
                    updateToneAttributes(aNode);
                    break;
                default:
                    break;
            }
        }
        aNode.popState();
    }
    
    /**
     * Reads attribute 2716 only: value 2718 sets sentence tone and 2717 paragraph tone. Other
     * values leave toneType as it was, null by default.
     */
    public void updateToneAttributes(ItemNode aNode) {
        for (ItemAttribute lAttribute = aNode.getFirstAttribute(); lAttribute != null; lAttribute = aNode.getNextAttribute()) {
            switch (lAttribute.getTagType()) {
                case 2716:
                    switch (lAttribute.getValueTagType()) {
                        case 2718:
                            toneType = VoiceInstructionBase.VoiceToneEnum.sentence;
                            break;
                        case 2717:
                            toneType = VoiceInstructionBase.VoiceToneEnum.paragraph;
                            break;
                        default:
                    }
                default:
            }
        }
    }
    
    /**
     * Reads the 2708 attribute first: 2709 sets strong, 2710 moderate and 2711 low, and anything
     * else keeps the current level. It then walks the children and adds text, bookmarks and
     * placeholders to this instruction.
     */
    public void updateVoiceEmphasisData(ItemNode aNode) throws Exception {
        for(ItemAttribute lAttr = aNode.getFirstAttribute(); lAttr != null; lAttr = aNode.getNextAttribute()) {
            switch(lAttr.getTagType()) {
                case 2708:
                    switch (lAttr.getValueTagType()) {
                        case 2709:
                            voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.strong;
                            break;
                        case 2710:
                            voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.moderate;
                            break;
                        case 2711:
                            voiceEmphasis = VoiceInstructionBase.VoiceEmphasisEnum.low;
                            break;
                        default:                            
                    }
                default:                        
            }
        }
        aNode.pushState();
        for(boolean retflag = aNode.setToChild(); retflag; retflag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                // The parent's task decides the form. Under a 1119 or 1122 parent, the text
                // becomes an XmlVoiceTextData of this instruction; otherwise it becomes a TextData
                // constructed with getParent() as its first argument, yet still added to this
                // instruction.
                case 4003:
                    // When no parent is set yet, the text is added as plain TextData.
                    if(getParent() != null &&
                       (getParent().getInstructionTask() == 1119 ||
                        getParent().getInstructionTask() == 1122))
                        addItemData(new XmlVoiceTextData(1121,this,aNode));
                    else
                        addItemData(new TextData(getParent(), aNode.getNodeValue()));
                    break;
                // Mark placeholder with task 15008, carrying the node's first 2724 attribute, or
                // null when it has none.
                case 2377:
                    PlaceholderData toMarkPlaceHolderData = new PlaceholderData(this,15008);
                    toMarkPlaceHolderData.setBookMarkString(readBookMark(aNode));
                    addItemData(toMarkPlaceHolderData);
                    break;
                case 2093:
                    updateTimePlaceholder(aNode);
                    break;
                // Throws the tag-not-found exception when the info model or its display model is
                // null. Otherwise it adds a placeholder with task 15009, name
                // number_of_items_placeholder, argument 3 and the number-of-items model.
                case 2442:
                    TextData textData = new TextData(this, "XXX");
                    if(getItemDataManager().getInfoModel() == null)
                        throw new Exception("Tag not found: timeplaceholdermodel");
                    if(getItemDataManager().getInfoModel().getItemDisplayModel() == null)
                        throw new Exception("Tag not found: timeplaceholdermodel");
                    ItemDisplayModel lDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
                    textData.setInstructModel(lDisplayModel.getNumberOfItemsPlaceholderModel());
                    addItemData(new PlaceholderData(this, 15009, "number_of_items_placeholder", 3, lDisplayModel.getNumberOfItemsPlaceholderModel()));
                    break;
            }
        }
        aNode.popState();
        XmlVoiceInstructionBase lVoiceInstruction = new XmlVoiceInstructionBase(this, 1117);
        lVoiceInstruction.setParent(this);
        lVoiceInstruction.setVoiceEmphasis(voiceEmphasis);
    }
    
    /**
     * Stores the last 2064 attribute's string as the break time, unparsed; the field stays null if
     * there is no such attribute.
     */
    public void updateBreakTimeAttributes(ItemNode aNode) {
        for (ItemAttribute lAttribute = aNode.getFirstAttribute(); lAttribute != null; lAttribute = aNode.getNextAttribute()) {
            switch (lAttribute.getTagType()) {
                case 2064:
                    breakTime = lAttribute.getStringValue();
                    break;
                default:
            }
        }
    }
    
    /**
     * Maps the value of attribute 2699: 2700 gives TestingVoice, 2701 DirectionsVoice and 2702
     * AnswersChoiceVoice. Any other value or attribute leaves voiceGender unchanged, so repeated
     * calls keep the last recognised gender.
     */
    public void updateVoiceAttributes(ItemNode aNode) throws Exception {
            for (ItemAttribute lAttribute = aNode.getFirstAttribute(); lAttribute != null; lAttribute = aNode.getNextAttribute()) {
                switch (lAttribute.getTagType()) {
                    case 2699:
                        switch (lAttribute.getValueTagType()) {
                            case 2700: 
                                voiceGender = VoiceInstructionBase.VoiceGenderEnum.TestingVoice;
                                break;
                            case 2701: 
                                voiceGender = VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice;
                                break;
                            case 2702: 
                                voiceGender = VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice;
                                break;
                            default:
                        }
                    default:
                }
            }
    }
    
    public VoiceInstructionBase.VoiceGenderEnum getVoiceGender() {
        return voiceGender;
    }
    
    public VoiceInstructionBase.VoiceEmphasisEnum getVoiceEmphasis() {
        return voiceEmphasis;
    }
    
    public void setVoiceEmphasis(VoiceInstructionBase.VoiceEmphasisEnum aVoiceEmphasis) {
        this.voiceEmphasis = aVoiceEmphasis;
    }

    @Override
    public String getBookMarkString() {
        return bookMarkString;
    }

    public VoiceInstructionBase.VoiceToneEnum getToneType() {
        return toneType;
    }

    public String getBreakTime() {
        return breakTime;
    }        
   
    /**
     * Returns the first 2724 attribute's string and stops the scan there, or returns null when
     * none exists; in updateData, by contrast, the last 2724 wins.
     */
    private String readBookMark(ItemNode aNode) {
        for (ItemAttribute lAttribute = aNode.getFirstAttribute(); lAttribute != null; lAttribute = aNode.getNextAttribute()) {
            switch(lAttribute.getTagType()){
                case 2724:
                    return lAttribute.getStringValue();
                default:
            }
        }
        return null;
    }
    
    /**
     * This throws if the time placeholder model is missing. If no 2438 attribute has a known
     * value, textData stays null and the placeholder keeps the previous time format.
     */
    private void updateTimePlaceholder(ItemNode aNode) throws Exception {
        TextData textData = null;
        if(getItemDataManager().getInfoModel().getItemDisplayModel().getTimePlaceHolderModel() == null)
            throw new Exception("Tag not found: timeplaceholdermodel");
        aNode.setItemAttrib();
        // Example: a first 2093 child with value 2440 sets timeFormat to 101. A second child with
        // no 2438 attribute adds its placeholder with 101 too, and an instance that has met none
        // uses 100.
        for(ItemAttribute lAttr = aNode.getFirstAttribute(); lAttr != null; lAttr = aNode.getNextAttribute()) {
            switch(lAttr.getTagType()) {
                case 2438:
                    switch (lAttr.getValueTagType()) {
                        case 2439:
                            textData = new TextData (this, " XXX ");
                            timeFormat = 100;
                            break;
                        case 2440:
                            textData = new TextData (this, " XXX ");
                            timeFormat = 101;
                            break;                        
                        case 2441:
                            textData = new TextData (this, " XXX ");
                            timeFormat = 102;
                            break;
                        default:                            
                    }
                default:                        
            }
        }
        ItemDisplayModel lDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
        if(textData != null)
            textData.setInstructModel(lDisplayModel.getTimePlaceHolderModel());
        // One placeholder is added per call, whatever the attributes say: task 15009, name
        // time_placeholder, argument 5, the time model and the current timeFormat.
        addItemData(new PlaceholderData(this, 15009, "time_placeholder", 5, lDisplayModel.getTimePlaceHolderModel(), timeFormat));        
    }

    public boolean isBeginInstruction() {
        return beginInstruction;
    }
}
