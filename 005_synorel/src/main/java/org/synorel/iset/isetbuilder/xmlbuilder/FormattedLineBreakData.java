/*
 * Builds a formatted line break instruction (task 1159) whose only parsed setting is
 * deliveryModeValid. The flag starts true and becomes false when an attribute with tag type 2205
 * has the value tag type 2391. Other tag types are logged as warnings. Exceptions during parsing
 * are logged and swallowed, so construction does not fail because of parsing, and the flag keeps
 * whatever value it had reached.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormattedLineBreakData extends XmlInstructionBoxBase
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FormattedLineBreakData.class);

    private boolean deliveryModeValid = true;

    public FormattedLineBreakData(XmlInstructionBase parent, ItemNode dataNode, ItemNode overrideNode) throws Exception
    {
        this.setParent(parent);
        this.setInstructionTask(1159);
        this.updateData(dataNode, overrideNode);
    }

    public void updateData(ItemNode dataNode, ItemNode overrideNode)
    {
        try
        {
            ItemAttribute itemAttrib = dataNode.getFirstAttribute();
            while (itemAttrib != null)
            {
                int tagType = itemAttrib.getTagType();
                switch (tagType)
                {
                    case 2205:
                    {
                        switch (itemAttrib.getValueTagType())
                        {
                            // Other values of tag type 2205 leave the flag unchanged, so once set
                            // to false it stays false for the rest of the parse.
                            case 2391:
                            {
                                deliveryModeValid = false;
                                break;
                            }
                        }
                        break;
                    }
                    default:
                    {
                        // The warning names the data node's name and tag type rather than the
                        // attribute's, so each unhandled attribute on the same node logs the same
                        // text.
                        LOGGER.warn(this.getClass().getName() + " Unable to handle TagType  " + dataNode.getNodeName() + " " + dataNode.getTagType());
                    }
                }
                itemAttrib = dataNode.getNextAttribute();
            }
        }
        catch (Exception e)
        {
            LOGGER.warn(e.getMessage());
        }
    }

    public boolean isDeliveryModeValid()
    {
        return deliveryModeValid;
    }

    /**
     * Lets callers set the flag directly after parsing.
     */
    public void setDeliveryModeValid(boolean deliveryMode)
    {
        this.deliveryModeValid = deliveryMode;
    }



}
