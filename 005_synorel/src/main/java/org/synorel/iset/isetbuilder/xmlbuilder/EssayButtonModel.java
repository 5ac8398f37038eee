/*
 * Holds one essay toolbar button's settings: sequence number, justification, action type and
 * label. They are read from an ItemNode's attributes and from that node's child elements.
 * updateData reads the node's own attributes first. It then walks the children between pushState
 * and popState, sending image reference tags to parseImageReference and button tags to
 * parseButton. The copy constructor copies every field after the base BoxModel copy.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Image;

public class EssayButtonModel extends BoxModel
{
    /**
     * -1 means no sequence number attribute was read. getPosition and getSequenceNumber both
     * return this field.
     */
    private int sequenceNumber = -1;
    /**
     * Matches the value that tag 4010 maps to below, so a button with no justification attribute
     * acts like one with 4010.
     */
    private int justification = 9006;
    /**
     * Stays -1 unless a button child carries an action value tag from 3208 to 3211.
     */
    private int buttonActionType = -1;
    private String buttonLabel;
    private Image buttonImage;

    public EssayButtonModel(EssayButtonModel buttonModel) throws Exception
    {
        super(buttonModel);
        sequenceNumber = buttonModel.sequenceNumber;
        justification = buttonModel.justification;
        buttonActionType = buttonModel.buttonActionType;
        buttonLabel = buttonModel.buttonLabel;
        buttonImage = buttonModel.buttonImage;
    }

    public EssayButtonModel()
    {
    }

    public EssayButtonModel(ItemNode itemNode) throws Exception
    {
        updateData(itemNode);
    }

    public void updateData(ItemNode itemNode) throws Exception
    {
        ItemAttribute attrib;
        
        // The base class parses its box settings from the same node before this class reads its
        // own attributes.
        super.updateData(itemNode);
        itemNode.setItemAttrib();

        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 4032: // sequence number
                sequenceNumber = attrib.getIntValue();
                break;
            case 3216: // justification
                // Value tags map 4009 to 9007, 4010 to 9006 and 4011 to 9008. Any other value
                // leaves justification unchanged.
                switch (attrib.getValueTagType())
                {
                case 4009:
                    justification = 9007;
                    break;
                case 4010:
                    justification = 9006;
                    break;
                case 4011:
                    justification = 9008;
                    break;
                }
                break;
            }
        }
        
        itemNode.pushState();
        
        // The loop runs while setToChild, and then setToNext, return true.
        for (boolean childAcquired = itemNode.setToChild(); 
            childAcquired; childAcquired = itemNode.setToNext())
        {
            switch (itemNode.getTagType())
            {
            case 3202: // image reference
                parseImageReference(itemNode);
                break;
            // All four tags share one parser, so a later child overwrites a label or action set by
            // an earlier one.
            case 3193: // button kinds
            case 3194:
            case 3195:
            case 3197:
                parseButton(itemNode);
                break;
            }
        }

        itemNode.popState();
    }

    private void parseImageReference(ItemNode itemNode) throws Exception
    {
        ItemAttribute attrib;

        itemNode.setItemAttrib();
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 4013: // file name
                attrib.getFileName();
                break;
            }
        }
    }
    
    private void parseButton(ItemNode itemNode)
    {
        ItemAttribute attrib;

        itemNode.setItemAttrib();
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 3206: // button label
                buttonLabel = attrib.getStringValue();
                break;
            case 3207: // button action
                // Action values map 3208 to 9003, 3209 to 9001, 3210 to 9002 and 3211 to 9004.
                // Unknown values keep the previous action type.
                switch (attrib.getValueTagType())
                {
                case 3208:
                    buttonActionType = 9003;
                    break;
                case 3209:
                    buttonActionType = 9001;
                    break;
                case 3210:
                    buttonActionType = 9002;
                    break;
                case 3211:
                    buttonActionType = 9004;
                    break;
                }
                break;
            } // switch (attrib.getTagType())
        }   
    }       
    
    public int getButtonActionType()
    {
        return buttonActionType;
    }
    
    public String getButtonLabel()
    {
        return buttonLabel;
    }
    
    /**
     * Returns the same value as getSequenceNumber. EssayWordCountModel overrides it to call that
     * getter.
     */
    public int getPosition()
    {
        return sequenceNumber;
    }

    public int getJustification()
    {
        return justification;
    }
    
    public Image getButtonImage()
    {
        return buttonImage;
    }
    
    public int getSequenceNumber()
    {
        return sequenceNumber;
    }
    /**
     * EssayWordCountModel cannot reach the private fields, so its updateData sets sequence number
     * and justification through these setters.
     */
    public void setSequenceNumber(int number)
    {
    	this.sequenceNumber=number;
    }
    
    public void setJustification(int i)
    {
    	this.justification = i;
    }


} // End of class
