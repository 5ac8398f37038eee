/*
 * Builds the response record for a fraction entry item. After the base Response parses its part,
 * updateData reads the same three entry attributes as FractionEntryData from "fraction_entry". It
 * then reads minimum and maximum times from "item_response_information". The response counts as
 * timed when either time attribute is present.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class FractionResponse extends Response
{
    // ATTRIBUTES
    // these are the same as FractionEntryData members
    private int numberOfDigits;
    
    private boolean signedFlag;
    
    private boolean commasInserted = true;

    private int minTime;

    private int maxTime;

    private boolean timed;


    public FractionResponse(ItemNode dataNode, int where, int itemNumber ) throws Exception
    {
        // The base class parses first, then this class's own updateData adds the fraction-specific
        // fields.
        super.updateData( dataNode, where, itemNumber );

        this.updateData( dataNode );

    }

    @Override
    public void updateData(ItemNode dataNode) throws Exception
    {
        // timed is reset on every parse, but minTime and maxTime are not, so a reparse without
        // time attributes clears only the flag.
        this.timed = false;
        dataNode.pushState();
        // Both tag moves happen inside one push/pop pair, so the caller's position on the data
        // node is restored; neither move's result is checked.
        dataNode.setCurrentTag("fraction_entry");
        this.updateEntryData(dataNode);

        // Get the Item Response Information Data
        dataNode.setCurrentTag("item_response_information");
        updateItemResponseData( dataNode );

        dataNode.popState();
    }

    public void updateEntryData(ItemNode dataNode) throws Exception
    {
        ItemAttribute itemAttrib;

        dataNode.pushState();

        dataNode.setItemAttrib();

        itemAttrib = dataNode.getFirstAttribute();
        while (itemAttrib != null)
        {
            switch (itemAttrib.getTagType())
            {
            case 2268:
                this.setNumberOfDigits(itemAttrib.getIntValue());
                break;
            case 2270:
                // set the sign flag for this fraction data
                this.setSignedFlag((itemAttrib.getStringValue().equalsIgnoreCase("yes")) ? true : false);
                break;
            case 2271:
                // Same rule as the signed flag: only a case-insensitive "yes" gives true.
                this.setCommasInserted((itemAttrib.getStringValue().equalsIgnoreCase("yes")) ? true : false);
                
                break;
            }

            itemAttrib = dataNode.getNextAttribute();
        }

        dataNode.popState();
    }



	private void updateItemResponseData( ItemNode inputTagNode )
    {
        ItemAttribute itemAttrib;
        inputTagNode.pushState();
        inputTagNode.setItemAttrib();

        itemAttrib = inputTagNode.getFirstAttribute();
        while (itemAttrib != null)
        {
            switch (itemAttrib.getTagType())
            {
            // Either bound alone marks the response as timed. Example: only a 4025 attribute with
            // value 60 gives maxTime 60, leaves minTime at 0 and sets timed to true.
            case 4024:
                this.minTime = itemAttrib.getIntValue();
                this.timed = true;
                break;
            case 4025:
                this.maxTime = itemAttrib.getIntValue();
                this.timed = true;
                break;
            }
            itemAttrib = inputTagNode.getNextAttribute();
        }
        inputTagNode.popState();
    }

    public int getNumberOfDigits()
    {
        return this.numberOfDigits;
    }
    
    public void setNumberOfDigits(int digits)
    {
        this.numberOfDigits = digits;
    }
    
    public boolean getSignedFlag()
    {
        return this.signedFlag;
    }
    
    public void setSignedFlag(boolean signed)
    {
        this.signedFlag = signed;
    }
    
    public boolean getCommasInserted()
    {
        return this.commasInserted;
    }
    
    public void setCommasInserted(boolean commas)
    {
        this.commasInserted = commas;
    }

    @Override
	public boolean isTimed()
    {
        return this.timed;
    }
};
