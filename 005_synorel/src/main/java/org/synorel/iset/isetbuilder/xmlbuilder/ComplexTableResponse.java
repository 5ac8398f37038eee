/*
 * Extends Response with the response-information attributes of a complex table: an edit value and
 * optional minimum and maximum bounds. The constructor sets defaults and then runs updateData.
 * updateData first lets Response read the node, then scans the attributes of
 * item_response_information.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ComplexTableResponse extends Response
{

    public ComplexTableResponse(ItemNode itemNode, ItemNode fmtNode, int paneNumber, int scoringGroupSize)
        throws Exception
    {
        // -1 means no edit attribute was recognised. timed stays false unless a 4024 or 4025
        // attribute appears.
        editValue = -1;
        timed = false;
        updateData(itemNode, paneNumber, scoringGroupSize);
    }

    public void updateData(ItemNode itemNode, int paneNumber, int scoringGroupSize)
        throws Exception
    {
        super.updateData(itemNode, paneNumber, scoringGroupSize);
        itemNode.pushState();
        itemNode.setCurrentTag("item_response_information");
        
        itemNode.setItemAttrib();
        ItemAttribute itemAttribute = itemNode.getFirstAttribute();
        do
        {
            if(itemAttribute == null)
                break;
            switch(itemAttribute.getTagType())
            {
            // Value tag 2357 maps to 8001 and 2358 to 8002. Any other value leaves editValue
            // unchanged.
            case 2356:
                switch(itemAttribute.getValueTagType())
                {
                case 2357:
                    editValue = 8001;
                    break;

                case 2358:
                    editValue = 8002;
                    break;
                }
                break;

            // Either bound alone marks the response as timed.
            case 4024:
                minimum = itemAttribute.getIntValue();
                timed = true;
                break;

            case 4025:
                maximum = itemAttribute.getIntValue();
                timed = true;
                break;
            }
            itemAttribute = itemNode.getNextAttribute();
        } while(true);
        itemNode.popState();
    }

    public int getEditValue()
    {
        return editValue;
    }

    public boolean isTimed()
    {
        return timed;
    }

    private int editValue;
    private int minimum;
    private int maximum;
    private boolean timed;
}
