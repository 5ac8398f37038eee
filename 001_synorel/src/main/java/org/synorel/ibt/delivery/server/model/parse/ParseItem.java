/*
 * Parses one item's tagged byte buffer into an ItemData, reading tags in a loop until the
 * remaining-size counter reaches zero. ParseItemTable creates it from the item's sub-unit bytes
 * and calls parseData, passing whether the owning table is MST. Tag 1 carries the component ID and
 * optional attributes, and other known tags set item fields. Image tags attach to the button made
 * by the most recent view-text or view-question tag, and unknown tags are skipped.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItem extends ParseLeafBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItem.class);
    private static final long serialVersionUID = -1875534509205571838L;

    public ParseItem(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * The remaining size starts at the whole buffer length. Only case 1 subtracts from it
     * directly, so every other branch relies on its section helper to shrink it, or the loop would
     * not end. With isMST true neither view button is created, so every image tag is skipped.
     */
    protected void parseData(ItemData itemData, boolean isMST) throws InvalidDataException
    {
        if (itemData == null)
        {
            throw new InvalidDataException("ParseItem.getData() - itemData is null");
        }

        setRawDataSize(getRawData().length);
        // button and imageType carry state between iterations, and an image tag goes to the last
        // button created. For example, tags 843 then 830 attach the image to the view-text button,
        // and a following 844 then 831 attach to the view-question button.
        ButtonAttributes button = null;
        int imageType = 0;
        while (getRawDataSize() > 0)
        {
            int tag = parseTag();
            // Handle images
            if (tag>= 829 && tag<= 832)
            {
                switch (imageType)
                {
                    case 843:
                    case 844:
                        parseButtonImages(tag, button);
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
                case 1:
                    // The section size is read as the value at the current position and the
                    // position moves 4 bytes. A further value is then read and dropped while the
                    // position moves 2 more bytes, before the component ID is parsed.
                    int tagSectionSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
                    setCurrentPosition(getCurrentPosition() + 4);
                    ParseUtility.byteToInt(getRawData(), getCurrentPosition());
                    setCurrentPosition(getCurrentPosition() + 2);
                    StrTagData strTagData = parseCompID();
                    itemData.setCompId(strTagData.getData());
                    // If the component ID ends before the section size, attributes follow, and the
                    // position first steps back 2 bytes. For example, a section size of 40 and
                    // position 30 after the ID means attributes are parsed from position 28.
                    if (getCurrentPosition() < tagSectionSize)
                    {
                        setCurrentPosition(getCurrentPosition() - 2);
                        String[] att = parseAttribute();
                        itemData.setAttribute(att);
                    }
                    // Update rawDataSize
                    setRawDataSize(getRawDataSize() - tagSectionSize);
                    break;
                case 29:
                    strTagData = parseStrDataSection();
                    itemData.setSetCompId(strTagData.getData());
                    break;
                case 28:
                    strTagData = parseStrDataSection();
                    ItemGroupData itemGroupData = new ItemGroupData();
                    itemGroupData.setCompId(strTagData.getData());
                    itemData.setItemGroupData(itemGroupData);
                    break;
                case 390:
                    IntTagData intData = parseIntDataSection();
                    itemData.setTimeLimit(intData.getData());
                    break;
                case 843:
                    // Increment the rawDataSize
                    intData = parseIntDataSection();
                    if (!isMST)
                    {
                        button = new ButtonAttributes(ToolbarButton.TOOL_VIEW_TEXT);
                        itemData.setViewText(button);
                        imageType = tag;
                    }
                    break;
                case 844:
                    // Increment the rawDataSize
                    intData = parseIntDataSection();
                    if (!isMST)
                    {
                        button = new ButtonAttributes(ToolbarButton.TOOL_VIEW_QUESTION);
                        itemData.setViewQuestion(button);
                        imageType = tag;
                    }
                    break;
                case 379:
                    // The calculator is turned on only for a value of 0; any other value turns it
                    // off.
                    itemData.setCalculatorOn(parseIntDataSection().getData() == 0);
                    break;
                default:
                    Log.info("Skipping Unsupported Item Tag: {}", tag);
                    skipUnknowSection();
                    break;
                }
            }
        }
    }
}
