/*
 * Fills an ItemSetData from an item set section. isValidData checks for tag 15, and parseTagParam
 * does all the parsing while parseTagData is empty. The loop sets the stimulus flags, paraphrase,
 * set leader ID and set leader button, and builds a DirectionData from tag 338. Direction settings
 * apply only once a direction exists. Image tags 829 to 832 go to the dismiss button or the set
 * leader button, depending on which button tag came last.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses Data for an ItemSet Component.
 * 
 */
public class ParseItemSet extends ParseNodeBase {
    
    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseItemSet.class);

    private static final long serialVersionUID = -5729692164829480951L;

    public ParseItemSet(String pkgId, byte[] data) {
        super(pkgId);

        setRawData(data);
    }

    @Override
    protected void parseTagData() {

    }

    @Override
    protected void parseTagParam() {
        // The component data must be an ItemSetData; any other type makes this cast throw.
        ItemSetData itemSetData = (ItemSetData)getCompData();

        setRawDataSize(parseTagSize());

        // Starts at 0, so image tags that arrive before any button tag are skipped.
        int buttonType = 0;
        
        while (getRawDataSize() > 0) {
            // parse tag ID
            int tag = parseTag();

            // button image tags
            if (tag >= 829
                    && tag <= 832) {
                // buttonType holds the last button tag seen, so image tags attach to the dismiss
                // button (836) or the set leader button (842). With any other value, their data
                // is skipped.
                switch(buttonType){
                case 836:
                    parseButtonImages(tag, itemSetData.getDirection().getDismissButton());
                    break;
                case 842:
                    parseButtonImages(tag, itemSetData.getSetLeaderButton());
                    break;                    
                default:
                    skipUnknowSection();
                    break;
                }
                continue;
            }

            switch (tag) {
            case 337:
                // int data
                IntTagData intStimBarData = parseIntDataSection();
                
                // Only a stored 1 shows the stimulus bar; the same rule applies to the display
                // stimulus flag below.
                itemSetData.setDisplayStimulusBar(intStimBarData.getData() == 1);
                break;

            case 336:
                // string data
                StrTagData paraphraseData = parseStrDataSection();

                itemSetData.setParaphrase(paraphraseData.getData());
                break;

            case 454:
                // int data
                IntTagData displayStimulusData = parseIntDataSection();
                
                itemSetData.setDisplayStimulus(displayStimulusData.getData() == 1);
                break;

            case 338:
                // string data

                StrTagData directionData = parseStrDataSection();

                // The direction is created with "14" as its second argument, where the item group
                // parser passes "15". A repeated tag 338 replaces the direction and its settings.
                itemSetData.setDirection(new DirectionData(directionData.getData(), "14"));
                break;

            case 836:
                // int data
                // THIS TAG REPRESENTS DISMISS BUTTON ELEMENT
                parseIntDataSection();
                
                // Resets buttonType to 0 when there is no direction, which also stops images from
                // reaching a set leader button chosen earlier. For example, tag 842 followed by
                // 836 without any 338 leaves 0.
                buttonType = itemSetData.hasDirection() ? 836 : 0;

                ButtonAttributes dismissButton =
                        new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);

                // The dismiss button is attached only once tag 338 has set a direction.
                if (itemSetData.hasDirection()) {
                    itemSetData.getDirection().setDismissButton(dismissButton);
                }
                break;

            case 868:
                // int data
                IntTagData dismissButtonData = parseIntDataSection();


                // Ignored without a direction; only a stored 1 shows the dismiss button.
                if (itemSetData.hasDirection()) {
                    itemSetData.getDirection().setShowDismissButton(
                            dismissButtonData.getData() == 1);
                }
                break;

            case 828:
                // int data
                IntTagData autodismissFailData = parseIntDataSection();

                if (itemSetData.hasDirection()) {
                    // Only a stored 1 enables early exit; the auto-dismiss tag below uses the same
                    // rule.
                    itemSetData.getDirection().setEarlyExit(autodismissFailData.getData() == 1);
                }
                break;

            case 827:
                // int data
                IntTagData autodismissPassData = parseIntDataSection();

                if (itemSetData.hasDirection()) {
                    itemSetData.getDirection().setAutoDismiss(autodismissPassData.getData() == 1);
                }
                break;

            case 860:
                // long data
                IntTagData longData = parseLongDataSection();

                // Time limit and float time come from long sections and apply only when a
                // direction exists.
                if (itemSetData.hasDirection()) {
                    itemSetData.getDirection().setTimeLimit(longData.getData());
                }
                break;

            case 850:
                // long data
                IntTagData floatTimeData = parseLongDataSection();

                if (itemSetData.hasDirection()) {
                    itemSetData.getDirection().setFloatTime(floatTimeData.getData());
                }
                break;

            case 842:
                // int data
                // THIS TAG REPRESENTS SET LEADER BUTTON ELEMENT

                parseIntDataSection();
                
                // Set without checking that a set leader button exists, so the following images
                // reach a button only if tag 865 with value 1 came first.
                buttonType = 842;

                break;

            case 457:
                // string data
                StrTagData strDataLeaderData = parseStrDataSection();

                // The leader ID string is stored as read, with no check against other components.
                itemSetData.setSetLeaderID(strDataLeaderData.getData());
                break;

            case 865:
                // A value other than 1 leaves any earlier set leader button unchanged.
                if (parseIntDataSection().getData() == 1) {

                    ButtonAttributes setLeaderButton =
                            new ButtonAttributes(ToolbarButton.SET_LEADER);

                    itemSetData.setSetLeaderButton(setLeaderButton);
                }
                break;
            default:
                // Unknown tags are logged and their whole section is skipped, so parsing continues
                // with the next tag.
                logger.info("Skipping unsupported ISC tag: {}", tag);
                skipUnknowSection();
                break;
            }
        }
    }

    @Override
    protected void isValidData() throws InvalidDataException {
        // parse tag ID
        int tag = parseTag();

        // skip the size of the ItemSet
        setCurrentPosition(getCurrentPosition() + 2);

        // The header is already consumed when this check fails.
        if (tag != 15) {
            throw new InvalidDataException("Invalid Item Set Tag");
        }
    }
}
