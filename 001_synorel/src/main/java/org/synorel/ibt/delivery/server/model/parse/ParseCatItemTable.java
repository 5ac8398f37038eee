/*
 * Parses a CAT item table: isValidData skips two bytes and checks the table tag, then parseTagData
 * reads the size and walks the tagged sub-sections. Each CAT item unit becomes an ItemData filled
 * by ParseItem and collected into the table's component list, and any other tag is skipped by its
 * own size. parseTagData relies on the read position left by isValidData, so validation must run
 * first on the same object.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This parsing class handles the CAT Item Table structure.
 * 
 */
public class ParseCatItemTable extends ParseNodeBase {
   
    /** Initialize logger instance */
    private static final Logger Log = 
        LoggerFactory.getLogger(ParseCatItemTable.class);  

    /**
     * Serial Version ID. 
    */
    private static final long serialVersionUID = -8117071876106724488L;

    /**
     * Constructor.
     * 
     * @param pkgId the Test Package ID
     * @param data the raw data to be parsed.
     */
    public ParseCatItemTable(final String pkgId, final byte[] data) {
        super(pkgId);
        // The position is not set here, so parsing starts at offset 0 of data.
        setRawData(data);
    }

    /**
     * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#isValidData()
     * 
     */
    @Override
    protected void isValidData() throws InvalidDataException {

        /* Tag Size */
        setCurrentPosition(getCurrentPosition() + 2);

        /* Get the tag */
        int tag = parseTag();
        // 0x0012 is the only accepted table tag; any other value stops parsing with
        // InvalidDataException.
        if (tag != 0x0012) {
            throw new InvalidDataException("Invalid CAT Item Table Tag: " + tag);
        }
    }

    /**
     * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#parseTagParam()
     * 
     */
    @Override
    protected void parseTagParam() {
    }

    /**
     * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#parseTagData()
     * 
     */
    @Override
    protected void parseTagData() {
        // Every exception is caught and logged here, so a malformed table leaves the component
        // list unset instead of failing the caller.
        try {
           // parseTagSize reads a 16-bit size and subtracts 4; for example, a size of 104 leaves
           // 100 bytes of sub-sections to walk.
           setRawDataSize(parseTagSize());
           CompDataBase compDataUnit = null;
           ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
           // The node's data must be an ItemTableData; any other type throws ClassCastException,
           // which the catch below logs.
           ItemTableData ibtData = (ItemTableData) super.getCompData();
           // The loop ends only when the sub-section handling brings the remaining size to zero or
           // below; skipUnknowSection subtracts the skipped section's size.
           while (getRawDataSize() > 0) {
              int tag = parseTag();
              switch (tag) {
                    
                    /* Parse the CAT Item Tag Section - it's 221 in decimal, so 0x00dd in hex */
                    case 0x00dd: // TTTag_CATItem_Unit
                       compDataUnit = new ItemData();
                       // Each item is linked to the table by the table's component ID and parsed
                       // with the table's MST flag.
                       compDataUnit.setParentCompId(super.getCompData().getCompId());
                       new ParseItem(getPkgId(), getSubUnitData()).parseData((ItemData) compDataUnit, 
                                                                             ibtData.isMST());
                       compList.add(compDataUnit);
                       break;
                    default:
                       // An unknown tag is skipped using its own section size, so later sections
                       // are still parsed.
                       Log.info("Skipping Unsupported CAT Item Table Tag: {}", tag);
                       skipUnknowSection();
                       break;
              }
           }
           // The list is stored only after the loop completes and keeps the items in the order
           // they were read.
           ibtData.setCompList(compList);
        } catch (Exception ex) {
           Log.error("parseTagData()", ex);
        }
    }
}
