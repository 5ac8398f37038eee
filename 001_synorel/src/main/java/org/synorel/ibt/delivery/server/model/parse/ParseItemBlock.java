/*
 * Parses an item block node. isValidData checks that the opening tag is 11, and parseTagData
 * collects each tag-210 component unit into the node's component list, skipping other tags.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemBlock extends ParseNodeBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItemBlock.class);
    private static final long serialVersionUID = -3713659529466505410L;

    public ParseItemBlock(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * Reads the tag and moves two further bytes before checking, so the position has advanced even
     * when the tag is rejected with InvalidDataException.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 11)
        {
            throw new InvalidDataException("Invalid Item Block Tag: " + tag);
        }
    }

    @Override
    protected void parseTagParam()
    {
        // No Param for ItemBlock
    }

    /**
     * Any exception during the loop is logged and not rethrown. Because setCompList runs only
     * after the loop, a failed parse leaves the component list unset, while a section with no
     * units yields an empty list.
     */
    @Override
    protected void parseTagData()
    {
        int tag;
        try {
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
        } catch (Exception e) {
            Log.error("parseTagData()", e);
        }
    }
}
