/*
 * Parses an item set node from its parameter section into ItemSetData. isValidData requires tag
 * 15, and parseTagData is empty. Besides the paraphrase, stimulus and set leader ID fields, it
 * builds an optional direction (tag 338), whose settings apply only once it exists, and an
 * optional set leader button enabled by tag 865. Image tags 829 to 832 are routed by the last
 * state tag: 842 sends them to the set leader button, an accepted 836 sends them to the
 * direction's dismiss button, and anything else skips them.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemSet extends ParseNodeBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItemSet.class);
    private static final long serialVersionUID = -5729692164829480951L;

    public ParseItemSet(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * Two bytes are skipped after the tag before it is compared, so the position moves even on the
     * InvalidDataException path.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 15)
        {
            throw new InvalidDataException("Invalid Item Set Tag");
        }
    }

    @Override
    protected void parseTagData()
    {
        // No Data for ParseItemSet
    }

    @Override
    protected void parseTagParam()
    {
        IntTagData intData = null;
        // getCompData must hold an ItemSetData or the cast fails. The remaining size comes from
        // parseTagSize, and the loop ends only when the section helpers bring it to zero or below.
        ItemSetData itemSetData = (ItemSetData)getCompData();
        setRawDataSize(parseTagSize());
        int imageType =0;
        while (getRawDataSize() > 0)
        {
            int tag = parseTag();
            
            // Handle images
            if(tag>= 829 && tag<= 832)
            {
                // For example, tags 865 (value 1), 842 and 830 attach the image to the set leader
                // button, while 338, 836 and 831 attach it to the dismiss button.
                switch(imageType)
                {
                    case 842:
                        parseButtonImages(tag, itemSetData.getSetLeaderButton()); 
                        break;
                    case 836:
                        // Dismiss
                        parseButtonImages(tag, itemSetData.getDirection().getDismissButton());
                        break;
                    default:
                        skipUnknowSection();
                        break;
                }
            }
            else
            {
                switch (tag)
                {
                    case 336:
                        StrTagData strData = parseStrDataSection();
                        itemSetData.setParaphrase(strData.getData());
                        break;
                    case 454:
                        intData = parseIntDataSection();
                        // Only the value 1 sets these flags true; 0 or any other value sets them
                        // false.
                        itemSetData.setDisplayStimulus(intData.getData() == 1);	
                        break;
                    case 337:	
                        intData = parseIntDataSection();
                        itemSetData.setDisplayStimulusBar(intData.getData() == 1);
                        break;
                    case 457:
                        strData = parseStrDataSection();
                        itemSetData.setSetLeaderID(strData.getData());
                        break;
                    case 827:
                        intData = parseIntDataSection();
                        if (itemSetData.hasDirection())
                        {
                            itemSetData.getDirection().setAutoDismiss(intData.getData() == 1);
                        }
                        break;
                    case 828:
                        intData = parseIntDataSection();
                        if (itemSetData.hasDirection())
                        {
                            itemSetData.getDirection().setEarlyExit(intData.getData() == 1);
                        }
                        break;
                    case 338:
                        StrTagData direction = parseStrDataSection();
                        // A new DirectionData replaces any earlier one, so direction settings read
                        // before this tag are lost. Direction tags must follow 338 in the data.
                        DirectionData dData = new DirectionData(direction.getData(), "14");
                        itemSetData.setDirection(dData);
                        break;
                    case 868:
                        intData = parseIntDataSection();
                        if (itemSetData.hasDirection())
                        {
                            itemSetData.getDirection().setShowDismissButton(intData.getData() == 1);
                        }
                        break;
                    case 860:
                        // Time limit and float time are read as long sections, though they are
                        // still returned as IntTagData.
                        IntTagData longData = parseLongDataSection();
                        if (itemSetData.hasDirection())
                        {
                            itemSetData.getDirection().setTimeLimit(longData.getData());
                        }
                        break;
                    case 850:
                        longData = parseLongDataSection();
                        if (itemSetData.hasDirection())
                        {
                            itemSetData.getDirection().setFloatTime(longData.getData());
                        }
                        break;
                    case 836:
                        intData = parseIntDataSection();
                        // Dismiss; ignored when tag 338 has not set a direction yet
                        if (itemSetData.hasDirection())
                        {
                            // Mark the image state
                            imageType = tag;
                            ButtonAttributes button = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
                            itemSetData.getDirection().setDismissButton(button);
                        }
                        else
                        {
                            imageType = 0;
                        }
                        break;
                    case 842:
                        // Set leader images follow
                        intData = parseIntDataSection();
                        // 842 sets the image state regardless of its value and of whether tag 865
                        // has created the set leader button.
                        imageType = tag;
                        break;
                    case 865:
                        //Allow and Initialise the Button
                        intData = parseIntDataSection();
                        // The button is created only for the value 1; other values leave any
                        // existing set leader button unchanged.
                        if (intData.getData() == 1)
                        {	
                            ButtonAttributes setLeaderButton = new ButtonAttributes(ToolbarButton.SET_LEADER);
                            itemSetData.setSetLeaderButton(setLeaderButton);
                        }
                        break;
                    default:
                        Log.info("Skipping unsupported ISC tag: {}", tag);
                        skipUnknowSection();
                        break;
                } //end of switch
            } //end of else
        }
    }
}
