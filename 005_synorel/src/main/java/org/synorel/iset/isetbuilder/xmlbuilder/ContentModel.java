/*
 * Reads a pane content model from a format node. PaneModel handles the shared part first. The
 * node's children then fill a BoxModel with margin, outer spacing, copied instruction settings and
 * horizontal alignment, or they set the in-pane sequence number. Children whose tag type is not
 * listed are skipped. Both constructors go through updateData, and the one-argument form passes a
 * null ItemDataManager.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ContentModel extends PaneModel
{

    public ContentModel(ItemNode itemNode)
        throws Exception
    {
        updateData(itemNode, null);
    }

    public ContentModel(ItemNode itemNode, ItemDataManager itemDataManager)
        throws Exception
    {
        updateData(itemNode, itemDataManager);
    }

    public void updateData(ItemNode itemNode, ItemDataManager itemDataManager) throws Exception
    {
        super.updateData(itemNode, itemDataManager);
        // Ensures a BoxModel exists before the child loop, because every case below writes into
        // it.
        if(getBoxModel() == null)
            setBoxModel(new BoxModel());
        itemNode.pushState();
        for(boolean pointedAtChild = itemNode.setToChild(); pointedAtChild; pointedAtChild = itemNode.setToNext())
            switch(itemNode.getTagType())
            {
            case 2297:
                getBoxModel().setMarginModel(new MarginModel(itemNode));
                break;

            case 3013:
                // A fresh OuterSpaceModel replaces any earlier one, so only the last such child's
                // left and right points survive.
                getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
                setOuterSpace(itemNode);
                break;

            case 3090:
                getBoxModel().copyModel(new InstructionModel(itemNode));
                break;

            case 3128:
                // An existing AlignmentModel is kept and only its horizontal type is overwritten,
                // so other alignment settings already in the box are preserved.
                AlignmentModel alignment = getBoxModel().getAlignmentModel();
                if(alignment == null)
                {
                    alignment = new AlignmentModel();
                    getBoxModel().setAlignmentModel(alignment);
                }
                alignment.setHorizontalAlignmentType(parseHorizontalAlignmentType(itemNode));
                break;

            case 3001: 
                parseInPaneSequenceNumber(itemNode, itemDataManager);
                break;
            }
        itemNode.popState();
    }

    /**
     * Reads attributes 3180 and 3181 into left and right points. The caller must have installed an
     * OuterSpaceModel first.
     */
    private void setOuterSpace(ItemNode itemNode)
    {
        itemNode.setItemAttrib();
        ItemAttribute itemAttribute = itemNode.getFirstAttribute();
        do
        {
            if(itemAttribute == null)
                break;
            switch(itemAttribute.getTagType())
            {
            case 3180:
                getBoxModel().getOuterSpaceModel().setLeftPoints(itemAttribute.getIntValue());
                break;

            case 3181:
                getBoxModel().getOuterSpaceModel().setRightPoints(itemAttribute.getIntValue());
                break;
            }
            itemAttribute = itemNode.getNextAttribute();
        } while(true);
    }

    /**
     * Returns at the first 3129 attribute whose string maps through getNodeType to 4009 (giving
     * 6002), 4010 (giving 6001) or 4011 (giving 6003). An unmapped value leaves -1 and the scan
     * goes on, so a later 3129 attribute can still match. With no match the result is -1.
     */
    public int parseHorizontalAlignmentType(ItemNode itemNode)
    {
        int actual_alignment = -1;
        itemNode.setItemAttrib();
        ItemAttribute itemAttribute = itemNode.getFirstAttribute();

        do
        {
            if(itemAttribute == null)
                break;
            switch(itemAttribute.getTagType())
            {
            case 3129:
                String alignment = itemAttribute.getStringValue();
                switch(getNodeType(alignment))
                {
                case 4009: 
                    return 6002;

                case 4010:
                    return 6001;

                case 4011: 
                    return 6003;

                default:
                    actual_alignment = -1;
                    break;
                }
                break;
            }
            itemAttribute = itemNode.getNextAttribute();
        } while(true);
        return actual_alignment;
    }
}
