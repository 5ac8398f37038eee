/*
 * Builds a content box (task 1065) for a pane. The constructor moves the input node to
 * "contentmodel" and throws if it is missing, then builds a ContentModel with the item data
 * manager and takes the parent's pane number. updateData then walks the data node's children and
 * adds one child instruction for each recognised tag type, skipping the rest. Paragraph children
 * get the input node positioned on "itemparagraphmodel", or on "itemdefaultparagraphmodel" when
 * that tag is not found.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class GISContent extends XmlInstructionBoxBase
{
    // ************************
    // Constructors
    // ************************

    public GISContent()
    {
    }


    public GISContent(XmlInstructionBase parent, ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        this.setParent(parent);

        this.setInstructionTask(1065);

        // Set the data values for this pane based on the pane specific information
        // i.e., Pane1, Pane2, Pane3 etc.
        inputTagNode.pushState();

        // The search starts from the input node's current node.
        boolean hasData = inputTagNode.setCurrentTag("contentmodel", inputTagNode.getCurrentNode());
        if (!hasData)
            throw new Exception("Tag not found: " + "contentmodel");

        // The model and pane number are set before updateData, so the children built there see
        // them.
        this.setInstructModel(new ContentModel(inputTagNode, this.getItemDataManager()));

        // Inherit the parent's pane number
        if (parent != null)
            this.setPaneNumber(parent.getPaneNumber());

        this.updateData(dataNode, inputTagNode);

        inputTagNode.popState();
    }
    
    public void updateData(ItemNode dataNode, ItemNode inputTagNode) throws Exception
    {
        StandAloneImage tempScene;

        // pushState and popState return the data node to this content node after the walk over its
        // children.
        dataNode.pushState();

        // dataNode cycles through all the item child nodes
        boolean hasChildren = dataNode.setToChild();
        while (hasChildren)
        {
            switch (dataNode.getTagType())
            {
                case 2159:
                    // Images are wrapped in a StandAloneImage, and only its graphic data is added
                    // to this box.
                    tempScene = new StandAloneImage(this, dataNode, inputTagNode);
                    this.addItemData(tempScene.getGraphicData());
                    break;
                case 2334:
                    this.addItemData(new TableData(this, dataNode, inputTagNode));
                    break;
                case 2291:
                    // Each paragraph's tag move is bracketed by push/pop so the next child starts
                    // from the same input position; the result of the fallback move is not
                    // checked.
                    inputTagNode.pushState();
                    boolean hasData = inputTagNode.setCurrentTag("itemparagraphmodel", inputTagNode.getCurrentNode());
                    if (!hasData)
                    {
                        inputTagNode.setCurrentTag("itemdefaultparagraphmodel");
                    }
                    this.addItemData(new ParagraphData(this, dataNode, inputTagNode));
                    inputTagNode.popState();
                    break;
                case 2105:
                    // Tag types 2105 and 2104 both produce ListData and differ only in the boolean
                    // passed, false and true respectively.
                    this.addItemData(new ListData(this, dataNode, inputTagNode, false));
                    break;
                case 2104:
                    this.addItemData(new ListData(this, dataNode, inputTagNode, true));
                    break;
                // Explanatory voice text is added to this content box itself, whereas GISData
                // sends it to the item info data.
                case 2714:
                    this.addItemData(new XmlVoiceExplanatoryTextData(this, 1119,
                        dataNode));
                    break;
            }
            hasChildren = dataNode.setToNext();
        }
        dataNode.popState();
    }
}
