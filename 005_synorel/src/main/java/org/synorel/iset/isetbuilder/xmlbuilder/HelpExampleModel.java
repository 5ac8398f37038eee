/*
 * Reads a pane model from the current template node: the pane number from attribute tag 3093, then
 * each child of tag type 3001 through parseInPaneSequenceNumber.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class HelpExampleModel extends PaneModel
{
    public HelpExampleModel(ItemNode tTree, ItemDataManager itemDataManager) throws Exception
    {
        updateData(tTree, itemDataManager);
    }

    @Override
    public void updateData(ItemNode tTree, ItemDataManager timdm) throws Exception
    {
        tTree.setItemAttrib();
        ItemAttribute attrib = tTree.getFirstAttribute();
        for (; attrib != null; attrib = tTree.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
                case 3093:
                    this.setPaneNumber(attrib
                        .getIntValue());
                    break;
            }
        }
        // Saving and restoring the state leaves the template tree on the same node after the child
        // walk, so callers such as HelpExampleData can search below it next.
        tTree.pushState();
        boolean result = tTree.setToChild();
        for (; result; result = tTree.setToNext())
        {
            switch (tTree.getTagType())
            {
                case 3001:
                    this.parseInPaneSequenceNumber(tTree, timdm);
                    break;
            }
        }
        tTree.popState();
    }
}
