/*
 * Fills an ItemGroupData from an item group section. isValidData checks for tag 14 and moves past
 * two size bytes. parseTagParam does all the parsing, and parseTagData is empty. parseTagParam
 * reads the section size, loops over tagged sections, sets the paraphrase and display flag, and
 * builds a DirectionData from tag 338. Most other direction settings take effect only once a
 * direction exists; without one, their data is read and dropped.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses data associated with an ItemGroup component.
 */
public class ParseItemGroup extends ParseNodeBase {
    
    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseItemGroup.class);

    private static final long serialVersionUID = 2666654421384358867L;

    public ParseItemGroup(String pkgId, byte[] data) {
        super(pkgId);

        setRawData(data);
    }

    @Override
    protected void parseTagData() throws InvalidDataException {

    }

    @Override
    protected void parseTagParam() {
        // The component data must be an ItemGroupData; any other type makes this cast throw.
        ItemGroupData itemGroupData = (ItemGroupData)getCompData();

        setRawDataSize(parseTagSize());
        
        // Set to 836 only when a dismiss button was attached, and never reset, so every later
        // image tag goes to that dismiss button.
        int buttonType = 0;

        while (getRawDataSize() > 0) {
            // parse tag ID
            int tagId = parseTag();

            // button image tags
            if (tagId >= 829
                    && tagId <= 832) {
                // Image tags are used only after the dismiss tag 836. Otherwise their data is
                // skipped.
                switch(buttonType){
                case 836:
                    parseButtonImages(tagId, itemGroupData.getDirection().getDismissButton());
                    break;
                default:
                    skipUnknowSection();
                    break;
                }
                continue;
            }

            switch (tagId) {
            case 336:
                // string data
                itemGroupData.setParaphrase(parseStrDataSection().getData());
                break;
            case 338:
                // string data

                StrTagData strData = parseStrDataSection();
                // A repeated tag 338 replaces the direction, which drops every setting made on the
                // previous one, including its dismiss button.
                DirectionData directionData = new DirectionData(strData.getData(), "15");

                itemGroupData.setDirection(directionData);
                break;
            case 869:
                // int data
                IntTagData intData = parseIntDataSection();

                // Inverted: a stored 0 shows the direction, and any other value hides it.
                itemGroupData.setDisplayDirection((intData.getData() == 0));
                break;
            case 836:
                // int data
                // THIS TAG REPRESENTS DISMISS BUTTON ELEMENT

                parseIntDataSection();
                
                // The stored int is ignored; each tag 836 builds a fresh button that replaces any
                // earlier one.
                ButtonAttributes dismissButton =
                        new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);

                // This needs direction tag 338 to come first; it is ignored when no direction
                // has been set yet.
                if (itemGroupData.hasDirection()) {
                    buttonType = 836;
                    itemGroupData.getDirection().setDismissButton(dismissButton);
                }
                break;
            case 828:
                // int data
                IntTagData intDataAdfail = parseIntDataSection();

                if (itemGroupData.hasDirection()) {
                    // Only a stored 1 counts as true; for example, 2 gives false. Tags 827 and 868
                    // follow the same rule.
                    itemGroupData.getDirection().setEarlyExit((intDataAdfail.getData() == 1));
                }
                break;
            case 827:
                // int data
                IntTagData intDataPass = parseIntDataSection();

                if (itemGroupData.hasDirection()) {
                    itemGroupData.getDirection().setAutoDismiss((intDataPass.getData() == 1));
                }
                break;
            case 860:
                // long data
                IntTagData longData = parseLongDataSection();

                // Long sections are read through parseLongDataSection but still come back as
                // IntTagData.
                if (itemGroupData.hasDirection()) {
                    itemGroupData.getDirection().setTimeLimit(longData.getData());
                }
                break;

            case 850:
                // long data
                IntTagData floatTimeData = parseLongDataSection();

                if (itemGroupData.hasDirection()) {
                    itemGroupData.getDirection().setFloatTime(floatTimeData.getData());
                }
                break;
            case 868:
                // int data
                IntTagData floatDismissButton = parseIntDataSection();

                if (itemGroupData.hasDirection()) {
                    itemGroupData.getDirection().setShowDismissButton(floatDismissButton.getData() == 1);
                }
                break;

            default:
                logger.info("Skipping Unsupported Item Group Tag: {}", tagId);
                skipUnknowSection();
                break;
            }
        }

    }

    @Override
    protected void isValidData() throws InvalidDataException {
        // parse tag ID
        int tag = parseTag();

        // skip the size of the ItemGroup
        setCurrentPosition(getCurrentPosition() + 2);

        // The header is already consumed when this check fails, so the cursor has moved even
        // though the parse is rejected.
        if (tag != 14) {
            throw new InvalidDataException("Invalid Item Group Tag");
        }

    }
}
