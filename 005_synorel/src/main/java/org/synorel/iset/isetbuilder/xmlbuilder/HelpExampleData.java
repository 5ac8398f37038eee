/*
 * Builds a help example box whose pane number comes from a HelpExampleModel, with the template
 * tree moved to standalonegraphicmodel while the item node is parsed and then restored.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class HelpExampleData extends XmlInstructionBoxBase
{
    public HelpExampleData(XmlInstructionBase parent, ItemNode iTree, ItemNode tTree) throws Exception
    {
        setParent(parent);
        setInstructionTask(1076);
        tTree.pushState();
        setInstructModel(new HelpExampleModel(tTree, getItemDataManager()));
        if (tTree.setCurrentTag("standalonegraphicmodel",
            tTree.getCurrentNode()) == false)
            throw new Exception(" Node Not Found standalonegraphicmodel within itemstemmodel");
        setPaneNumber(((HelpExampleModel)getInstructModel()).getPaneNumber());
        updateData(iTree, tTree);
        tTree.popState();
    }

    public void updateData(ItemNode iTree, ItemNode tTree) throws Exception
    {
        // Only the item node itself is tested, not its children; tag type 2159 adds the standalone
        // image's graphic data, and any other type adds nothing.
        switch (iTree.getTagType())
        {
            case 2159:
                addItemData((new StandAloneImage(this, iTree, tTree)).getGraphicData());
                break;
        }
    }
}
