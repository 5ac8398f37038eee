/*
 * Parses an item group node whose content lies entirely in its parameter section. isValidData
 * requires tag 14, parseTagData does nothing, and parseTagParam fills the ItemGroupData returned
 * by getCompData. Tag 338 creates the direction, and the tags that tune it (auto dismiss, early
 * exit, float time, time limit, show dismiss button, dismiss button) take effect only after it;
 * otherwise their values are read and dropped. Image tags 829 to 832 go to the dismiss button.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemGroup extends ParseNodeBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItemGroup.class);
    private static final long serialVersionUID = 2666654421384358867L;

    public ParseItemGroup(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * The position moves two bytes past the tag before the check, so it has advanced even when
     * InvalidDataException is thrown.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 14)
        {
            throw new InvalidDataException("Invalid Item Group Tag");
        }
    }

    @Override
    protected void parseTagData() throws InvalidDataException
    {
        // No Data for ParseItemGroup
    }

    /**
     * The cast assumes getCompData holds an ItemGroupData; any other type throws
     * ClassCastException. The loop runs until the helpers have brought the remaining size, started
     * from parseTagSize, to zero or below.
     */
    @Override
    protected void parseTagParam()
    {
        IntTagData intData = null;
        ItemGroupData itemGroupData = (ItemGroupData)getCompData();

        setRawDataSize(parseTagSize());
        // imageType remembers the last accepted state tag. It is only ever 0 or 836, and a
        // rejected 836 leaves it unchanged.
        int imageType = 0;
        while (getRawDataSize() > 0)
        {
            int tag = parseTag();

            // Handle images
            if (tag>= 829 && tag<= 832)
            {
                // Images count only after a dismiss button tag (836) has been seen. Image sections
                // in any other state are skipped.
                switch (imageType)
                {
                    case 836:
                        // Dismiss
                        parseButtonImages(tag, itemGroupData.getDirection().getDismissButton());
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
                        itemGroupData.setParaphrase(strData.getData());
                        break;
                    case 827:
                        intData = parseIntDataSection();
                        // These flags are true only for the exact value 1. For example, 827 with
                        // value 2 sets auto dismiss to false.
                        if (itemGroupData.hasDirection())
                        {
                            itemGroupData.getDirection().setAutoDismiss(intData.getData() == 1);
                        }
                        break;
                    case 828:
                        intData = parseIntDataSection();
                        if (itemGroupData.hasDirection())
                        {
                            itemGroupData.getDirection().setEarlyExit(intData.getData() == 1);
                        }
                        break;
                    case 869:
                        intData = parseIntDataSection();
                        // Zero means yes, one means no:
                        itemGroupData.setDisplayDirection(intData.getData() == 0);
                        break;
                    case 338:
                        StrTagData direction = parseStrDataSection();
                        // Each 338 builds a fresh DirectionData, so settings and a dismiss button
                        // from direction tags earlier in the section are dropped. The order of
                        // tags in the data therefore matters.
                        DirectionData dData = new DirectionData(direction.getData(), "15");
                        itemGroupData.setDirection(dData);
                        break;
                    case 850:
                        // Float time and time limit are read with parseLongDataSection rather than
                        // parseIntDataSection, though the result is still an IntTagData.
                        IntTagData longData = parseLongDataSection();
                        if (itemGroupData.hasDirection())
                        {
                            itemGroupData.getDirection().setFloatTime(longData.getData());
                        }
                        break;
                    case 860:
                        longData = parseLongDataSection();
                        if (itemGroupData.hasDirection())
                        {
                            itemGroupData.getDirection().setTimeLimit(longData.getData());
                        }
                        break;
                    case 868:
                        intData = parseIntDataSection();
                        if (itemGroupData.hasDirection())
                        {
                            itemGroupData.getDirection().setShowDismissButton(intData.getData() == 1);
                        }
                        break;
                    case 836:
                        intData = parseIntDataSection();
                        // Dismiss; ignored when tag 338 has not set a direction yet
                        if (itemGroupData.hasDirection())
                        {
                            // Mark the image state
                            imageType = tag;
                            ButtonAttributes button = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
                            itemGroupData.getDirection().setDismissButton(button);
                        }
                        break;
                    default:
                        Log.info("Skipping Unsupported Item Group Tag: {}", tag);
                        skipUnknowSection();
                        break;
                }
            }
        }
    }
}
