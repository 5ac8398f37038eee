/*
 * Builds a dictionary instruction with task 1162 whose children are DictionaryEntryData objects
 * sharing one DictionaryModel. The constructor requires a dictionarymodel tag in the format node,
 * reads the model from it, then walks the children of the dictionary element.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class DictionaryData extends XmlInstructionBoxBase
{

    public DictionaryData(XmlInstructionBase parent, ItemNode itemNode, ItemNode fmtNode)
        throws IOException, Exception
    {
        setParent(parent);
        setInstructionTask(1162);
        itemNode.setCurrentTag("dictionary");
        fmtNode.pushState();
        // If the dictionarymodel tag is missing, construction fails, so no entry is ever built
        // without a model.
        if(!fmtNode.setCurrentTag("dictionarymodel"))
        {
            throw new Exception("Required tag <dictionarymodel> not found in fmt file.");
        } else
        {
            dictionaryModel = new DictionaryModel(fmtNode);
            setInstructModel(dictionaryModel);
            updateData(itemNode, fmtNode);
            fmtNode.popState();
            return;
        }
    }

    public void updateData(ItemNode itemNode, ItemNode fmtNode)
        throws IOException, Exception
    {
        itemNode.pushState();
        for(boolean pointedAtChild = itemNode.setToChild(); pointedAtChild; pointedAtChild = itemNode.setToNext())
        {
            // The format cursor is repositioned for every child and not restored here; the
            // constructor's popState restores it after the loop.
            fmtNode.setCurrentTag("dictionary_entry");
            switch(itemNode.getTagType())
            {
            // Only children with tag type 2816 become entries; all others are skipped.
            case 2816: 
                addItemData(new DictionaryEntryData(this, itemNode, fmtNode, dictionaryModel));
                break;
            }
        }

        itemNode.popState();
    }

    private DictionaryModel dictionaryModel;
}
