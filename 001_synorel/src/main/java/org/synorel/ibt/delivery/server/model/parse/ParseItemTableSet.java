/*
 * Parses an item table set node. isValidData requires tag 10, there are no parameters, and
 * parseTagData gathers each tag-210 component unit, parsed through parseCompUnit with this node,
 * into the node's component list, skipping other tags.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

/**
 * This node handles ITEM-TABLE-SET tag
 */
public class ParseItemTableSet extends ParseNodeBase
{
    private static final long serialVersionUID = 2258705241911581377L;

    public ParseItemTableSet(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * The tag is read and two more bytes are passed before the comparison, so the position changes
     * even if the tag is rejected.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 10)
        {
            throw new InvalidDataException("Invalid Item Table Set Tag: " + tag);
        }
    }

    @Override
    protected void parseTagParam()
    {
        // No Param for ItemTableSet
    }

    /**
     * There is no try/catch here, so a runtime exception in the loop leaves the method before
     * setCompList and no list is stored.
     */
    @Override
    protected void parseTagData()
    {
        int tag;
        setRawDataSize(parseTagSize());
        ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
        while (getRawDataSize() > 0)
        {
            tag = parseTag();
            switch (tag)
            {
            case 210:
                CompDataBase compDataUnit = parseCompUnit(this);
                compList.add(compDataUnit);
                break;
            default:
                // Skip parsing of Unknown Node
                skipUnknowSection();
                break;
            }
        }
        // Update it compList
        getCompData().setCompList(compList);
    }
}
