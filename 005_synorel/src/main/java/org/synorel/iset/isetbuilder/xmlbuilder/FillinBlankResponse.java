/*
 * Reads a fill-in-the-blank response. The base Response parse runs first. updateData then takes a
 * numeric identifier from the numeric_entry tag under term_response, and term and time values from
 * item_response_information. The whole walk sits between pushState and popState, and each helper
 * saves and restores state again around its own attribute loop.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class FillinBlankResponse extends Response
{
    /**
     * -1 means no identifier attribute (2304) was read.
     */
    private int numericId = -1;
    private int termValue;
    private int timeValue;
    private boolean timed;

    public FillinBlankResponse(Response response) throws Exception
    {
        super(response);
    }

    public FillinBlankResponse()
    {
    }
    
    public FillinBlankResponse(ItemNode itemNode, int previousSituation,
                               int previousAttemptCount) throws Exception
    {
        super.updateData(itemNode, previousSituation, previousAttemptCount);
        // Cleared before parsing, so timed ends true only when an attribute 4025 is read.
        timed=false;
        updateData(itemNode);
    }

    public void updateData(ItemNode itemNode) throws Exception
    {
        itemNode.pushState();
    	
        // The tags are selected in this order, and each helper reads the attributes of whichever
        // tag is current when it runs.
        itemNode.setCurrentTag("term_response");
        itemNode.setCurrentTag("numeric_entry");
        updateEntryData(itemNode);
        
        itemNode.setCurrentTag("item_response_information");
        updateTermData(itemNode);

        itemNode.popState();
    }
    
    private void updateTermData(ItemNode itemNode)
    {
        ItemAttribute attrib;

        itemNode.pushState();
        itemNode.setItemAttrib();
        
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            // Tag 4024 fills termValue and 4025 fills timeValue. A repeated attribute overwrites
            // the earlier value.
            case 4024:
                termValue = attrib.getIntValue();
                break;
                
            case 4025:
                timeValue=attrib.getIntValue();
                timed=true;
                break;
            }
        }
        itemNode.popState();
    }
    
    public void updateEntryData(ItemNode itemNode) throws Exception
    {
        ItemAttribute attrib;

        itemNode.pushState();
        itemNode.setItemAttrib();
        
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 2304: // identifier
                numericId = attrib.getIntValue();
                break;
            }
        }

        itemNode.popState();
    }

    public int getNumericID()
    {
        return numericId;
    }
    
    public void setNumericID(int i)
    {
        numericId = i;
    }

    public boolean isTimed()
    {
       return timed;
    }
}
