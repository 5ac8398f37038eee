/*
 * Reads an essay response's settings from the item_response_information tag of an item node:
 * whether a response is required, a size value and an optional time value. The constructors first
 * run the base Response parse with the previous situation and attempt count, clear timed, then
 * parse these attributes. They build an EssayModel from the instruction node only when one is
 * given. EssayData later reads that model through getEssayModel.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class EssayResponse extends Response
{
    private int sizeValue;
    private int timeValue;
    private boolean timed;
    private String tagName;

    public EssayResponse(EssayResponse response) throws Exception
    {
        super(response);
        sizeValue = response.sizeValue;
        timeValue = response.timeValue;
        timed = response.timed;
        tagName = response.tagName;
    }

    public EssayResponse(ItemNode itemNode, ItemNode itemInstructionNode,
                         int previousSituation, int previousAttemptCount) 
        throws Exception
    {
        super.updateData(itemNode, previousSituation, previousAttemptCount);
        timed = false;
        updateData(itemNode);
        if (itemInstructionNode!=null)
        {
        	setInstructModel(new EssayModel(itemInstructionNode));
        }
        
    }

    public EssayResponse(ItemNode itemNode, ItemNode itemInstructionNode, 
                         int previousSituation,
                         int previousAttemptCount, String tagName) throws Exception
    {
        super.updateData(itemNode, previousSituation, previousAttemptCount);
        timed = false;
        // tagName must be set before updateData, which uses it to select the named
        // item_response_information tag.
        this.tagName = tagName;
        updateData(itemNode);
        if (itemInstructionNode!=null)
        	setInstructModel(new EssayModel(itemInstructionNode));
    }

    public void updateData(ItemNode itemNode) throws Exception
    {
        ItemAttribute attrib;

        itemNode.pushState();

        if (tagName == null)
            itemNode.setCurrentTag("item_response_information");
        else
            itemNode.setCurrentTag("item_response_information", tagName);

        itemNode.setItemAttrib();
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
        	switch (attrib.getTagType())
            {
            case 2224: // response obligation
                // Only value tag 4004 makes a response required; every other value clears the
                // flag.
                switch (attrib.getValueTagType())
                {
                case 4004:
                    setResponseRequired(true);
                    break;
                default:
                    setResponseRequired(false);
                    break;
                }
                break;
            case 2314:
                sizeValue = attrib.getIntValue();
                break;
            // Either attribute marks the response timed and stores its integer value. If both
            // appear, the one read last supplies timeValue.
            case 2315:
            case 4025:
                timed = true;
                timeValue = attrib.getIntValue();
                break;
            }
        }

        itemNode.popState();
    }

    /**
     * Returns null when no instruction model was set, as happens when the constructor got a null
     * instruction node.
     */
    public EssayModel getEssayModel()
    {
        if (getInstructModel() != null)
            return (EssayModel) getInstructModel();
        else
            return null;
    }

    public boolean isTimed()
    {
        return timed;
    }

}
