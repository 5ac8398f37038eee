/*
 * Parses a CAT item table section. isValidData moves past two bytes and checks that the tag is 18.
 * parseTagData walks the child sections, hands each item section (tag 221) to a ParseItem, and
 * collects the results into the table's ItemTableData. Other tags are logged and skipped.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseCatItemTable extends ParseNodeBase {
    
    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseCatItemTable.class);

    private static final long serialVersionUID = -8117071876106724488L;

    public ParseCatItemTable(String pkgId, byte[] data) {
        super(pkgId);

        setRawData(data);
    }

    @Override
    protected void parseTagParam() {
    }

    @Override
    protected void isValidData() throws InvalidDataException {
        // The two bytes are skipped before the tag is read, which is the reverse of the
        // tag-then-size order the other node parsers use.
        setCurrentPosition(getCurrentPosition() + 2);

        // parse tag ID
        int tag = parseTag();

        if (tag != 18) {
            throw new InvalidDataException("Invalid CAT Item Table Tag: " + tag);
        }
    }

    @Override
    protected void parseTagData() {
        try {
            setRawDataSize(parseTagSize());

            ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();

            // The component data must be an ItemTableData; any other type makes this cast throw,
            // and the catch below logs it.
            ItemTableData itemTableData = (ItemTableData)getCompData();
            
            CompDataBase compData;

            while (getRawDataSize() > 0) {
                int tag = parseTag();

                switch (tag) {
                case 221:
                    compData = new ItemData();
                    // Each item records the table's component ID as its parent.
                    compData.setParentCompId(super.getCompData().getCompId());

                    ItemData itemData = (ItemData)compData;

                    // The item parser gets the current sub-unit bytes, not the whole table array.
                    // The table's MST flag decides whether it builds view buttons.
                    ParseItem parseItem = new ParseItem(getPkgId(), getSubUnitData());

                    parseItem.parseData(itemData, itemTableData.isMST());

                    // add an item to the item table
                    list.add(itemData);
                    
                    break;

                default:
                    logger.info("Skipping Unsupported CAT Item Table Tag: {}", tag);
                    skipUnknowSection();
                }
            }

            // set the item list to current component data
            itemTableData.setCompList(list);
        } catch (Exception e) {
            // Any failure is logged and swallowed. setCompList is then never reached, so the items
            // parsed so far are dropped.
            logger.error("parseTagData()", e);
        }
    }

}
