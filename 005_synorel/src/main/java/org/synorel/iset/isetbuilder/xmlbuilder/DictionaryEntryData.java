/*
 * Builds one dictionary entry as a paragraph with task 1011. updateParagraphData fills the
 * paragraph, and the margin comes from the shared DictionaryModel. updateData puts the term text
 * first and numbers every definition after the first. firstEntry and entryNumber live on the
 * instance, so numbering continues across all updateData calls on the same entry.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class DictionaryEntryData extends ParagraphData
{

    public DictionaryEntryData(XmlInstructionBase parent, ItemNode itemNode, ItemNode fmtNode, InstructModel instructModel)
        throws IOException, Exception
    {
        // Font for the definition numbers; numberModel below uses it.
        itemFont = new ItemFont("Arial", 1, 10);
        firstEntry = true;
        setParent(parent);
        dictionaryModel = (DictionaryModel)instructModel;
        setInstructionTask(1011);
        setDictionaryIndent(true);
        itemNode.setCurrentTag("dictionary_entry");
        fmtNode.pushState();
        if(!fmtNode.setCurrentTag("dictionarymodel"))
            throw new Exception("Required tag <dictionarymodel> not found in fmt file.");
        setInstructModel(instructModel);
        numberModel = new TextModel();
        numberModel.setItemFont(itemFont);
        super.updateParagraphData(parent, itemNode, fmtNode);
        // Set both before and after updateParagraphData, so the flag is true when construction
        // ends whatever that call did.
        setDictionaryIndent(true);
        MarginModel pmm = null;
        if(dictionaryModel != null)
            pmm = dictionaryModel.getMarginModel();
        // The dictionary's margin replaces the paragraph box's margin. It is null when the
        // dictionary has no margin child or no model.
        BoxModel boxModel = ((ParagraphModel)getInstructModel()).getBoxModel();
        if(boxModel != null)
            boxModel.setMarginModel(pmm);
        fmtNode.popState();
    }

    public void updateData(ItemNode itemNode, ItemNode fmtNode)
        throws IOException, Exception
    {
        itemNode.pushState();
        for(boolean pointedAtChild = itemNode.setToChild(); pointedAtChild; pointedAtChild = itemNode.setToNext())
        {
            switch(itemNode.getTagType())
            {
            case 2817: 
                itemNode.pushState();
                // Each 4003 text grandchild is inserted at index 0 with the term model, ahead of
                // all other content. For example, text nodes A then B end up in the order B, A.
                for(boolean pointedAtGrandchild = itemNode.setToChild(); pointedAtGrandchild; pointedAtGrandchild = itemNode.setToNext())
                    switch(itemNode.getTagType())
                    {
                    case 4003: 
                        TextData textData = new TextData(this, itemNode, fmtNode);
                        textData.setInstructModel(dictionaryModel.getTermModel());
                        getInstructData().add(0, textData);
                        break;
                    }

                itemNode.popState();
                break;

            case 2818: 
                // The first definition gets no number. Later ones get " 1 : ", " 2 : " and so on,
                // because entryNumber starts at 0 and is incremented before use.
                if(!firstEntry)
                {
                    TextData textData = new TextData(this, new StringBuilder(String.valueOf(" ")).append(String.valueOf(++entryNumber)).append(String.valueOf(" : ")).toString());
                    textData.setInstructModel(numberModel);
                    getInstructData().add(textData);
                }
                firstEntry = false;
                super.updateData(itemNode, fmtNode);
                break;
            }
        }

        itemNode.popState();
    }

    /**
     * The alignment is fixed for every dictionary entry, whatever the format node says.
     */
    public int getHorizontalAlignmentType()
    {
        return 6001;
    }

    private ItemFont itemFont;
    private DictionaryModel dictionaryModel;
    private TextModel numberModel;
    private int entryNumber;
    private boolean firstEntry;
}
