/*
 * Builds a fraction entry instruction (task 1112). The constructor moves the data node to
 * "fraction_entry" inside a push/pop pair and reads the digit count, the signed flag and the comma
 * flag from that node's attributes. getItemFont derives a bold version of the inherited font on
 * its first call and caches it.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;

public class FractionEntryData extends XmlInstructionBase
{
    // ATTRIBUTES
    private int numberOfDigits;
    
    private boolean signedFlag;
    
    /**
     * Defaults to true when no 2271 attribute is present.
     */
    private boolean commasInserted = true;
    
    private ItemFont itemFont;
    

    // **********************************************
    // Constructors
    // **********************************************

    public FractionEntryData(XmlInstructionBase parent, ItemNode dataNode, ItemNode inputTagNode)
    throws Exception
    {
        this.setParent(parent);

        this.setInstructionTask(1112);

        dataNode.pushState();
        // The result of setCurrentTag is not checked, so the attributes are read from whichever
        // node is current after the call.
        dataNode.setCurrentTag("fraction_entry");
        this.updateData(dataNode, inputTagNode);
        dataNode.popState();
    }

    public void updateData(ItemNode dataNode, ItemNode inputTagNode) throws Exception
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
                    // If tag type 2268 is absent, the digit count stays at 0.
                    this.setNumberOfDigits(itemAttrib.getIntValue());
                    break;
                case 2270:
                    // set the sign flag for this fraction data
                    this.setSignedFlag((itemAttrib.getStringValue().equalsIgnoreCase("yes")) ? true : false);
                    break;
                case 2271:
                    // set the commasInserted flag for this fraction data
                    // possible values are yes or no
                    this.setCommasInserted((itemAttrib.getStringValue().equalsIgnoreCase("yes")) ? true : false);                    
                    break;
            }

            itemAttrib = dataNode.getNextAttribute();
        }

        dataNode.popState();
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
    
    public void setCommasInserted(boolean commasInserted)
    {
        this.commasInserted = commasInserted;
    }
    
    /**
     * This method overrides the XmlInstructionBase.getItemFont() method.
     * For fraction entry, we need to have bold face font.
     */
    @Override
    public ItemFont getItemFont() 
    {
        // The font is computed once and cached, so later changes to the inherited font are not
        // seen. Example: an inherited plain 12-point font yields a bold 12-point font with the
        // same name, while an already bold font is reused as it is.
        if(itemFont == null)
        {
            if(!super.getItemFont().isBold())
                itemFont = new ItemFont(super.getItemFont().getFontName(), Font.BOLD, super.getItemFont().getSize());
            else
                itemFont = super.getItemFont();
        }
        return itemFont;
    }
};
