/*
 * Parses an item table node. isValidData requires tag 9, there are no parameters, and parseTagData
 * turns each tag-221 section into an ItemData by running a ParseItem over that section's sub-unit
 * bytes. The table's MST flag is passed down to each item, and the finished items become the
 * table's component list.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemTable extends ParseNodeBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItemTable.class);

    private static final long serialVersionUID = 1822689946500700372L;

    public ParseItemTable(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 9)
        {
            throw new InvalidDataException("Invalid Item Table Tag: " + tag);
        }
    }

    @Override
    protected void parseTagParam()
    {
        // No Parameter for ParseItemTable
    }

    /**
     * Unlike the block parsers, nothing here catches exceptions. An InvalidDataException from
     * ParseItem, or any other failure, reaches the caller, and the list is then not stored.
     */
    @Override
    protected void parseTagData() throws InvalidDataException
    {
        int tag;
        setRawDataSize(parseTagSize());
        ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
        ItemTableData ibtData = (ItemTableData)getCompData();
        while(getRawDataSize() > 0)
        {
            tag = parseTag();
            switch (tag)
            {
            case 221:
                CompDataBase compDataUnit = new ItemData();
                // Each item records the table's component ID as its parent.
                compDataUnit.setParentCompId(getCompData().getCompId());
                ParseItem parser = new ParseItem(getPkgId(), getSubUnitData());
                parser.parseData((ItemData)compDataUnit, ibtData.isMST());
                compList.add(compDataUnit);
                break;
            default:
                Log.info("Skipping Unsupported ITB Tag: {}", tag);
                skipUnknowSection();
                break;
            }
        }
        ibtData.setCompList(compList);
    }
}
