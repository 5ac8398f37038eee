/*
 * Parses an item block set node. isValidData requires opening tag 12, there are no parameters, and
 * parseTagData gathers each tag-210 unit, parsed by parseCompUnit with this node, into the
 * component list.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemBlockSet extends ParseNodeBase
{
    private static final Logger Log = LoggerFactory.getLogger(ParseItemBlockSet.class);
    private static final long serialVersionUID = 2176992567357929345L;

    public ParseItemBlockSet(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * Two bytes past the tag are skipped before the comparison, so the read position moves even on
     * the InvalidDataException path.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 12)
        {
            throw new InvalidDataException("Invalid Item Block Set Tag: " + tag);
        }
    }

    @Override
    protected void parseTagParam()
    {
        // No Param for ItemBlock Set
    }

    /**
     * Exceptions thrown in the loop are logged and swallowed. setCompList is only reached when the
     * loop finishes, so a failure stores no list, and a section without units stores an empty one.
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
