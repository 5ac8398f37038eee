/*
 * Parses an MST node. isValidData requires tag 23, parseTagParam reads past every parameter
 * without keeping any, and parseTagData collects tag-210 component units into the component list,
 * skipping other tags.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This node handles MST tag
 */
public class ParseMST extends ParseNodeBase
{
    private final static Logger Log =LoggerFactory.getLogger(ParseMST.class);
    private static final long serialVersionUID = -5092061520415506522L;

    public ParseMST(String pkgId, byte[] data)
    {
        super(pkgId);
        setRawData(data);
    }

    /**
     * Two bytes after the tag are passed before the check, so the position advances even when
     * InvalidDataException is thrown.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        tag = parseTag();
        setCurrentPosition(getCurrentPosition() + 2);
        if (tag != 23)
        {
            throw new InvalidDataException("Invalid MST Tag: " + tag);
        }
    }

    @Override
    protected void parseTagParam()
    {
        // Tags 639 to 641 differ from other parameters only in being logged. Both paths call
        // skipUnknowSection, so nothing from this section reaches the component data.
        setRawDataSize(parseTagSize());
        while (getRawDataSize() > 0)
        {
            int tag = parseTag();
            switch (tag)
            {
                case 639:
                case 640:
                case 641:
                    // MST item meta data is not supported
                    Log.info("    Skip MST item meta data");
                    skipUnknowSection();
                    break;
                default:
                    // Skip Unknown param
                    skipUnknowSection();
                    break;
            }
        }
    }

    /**
     * Exceptions in the loop are logged and swallowed. setCompList is reached only when the loop
     * completes, so a failure leaves the list unset, while no units gives an empty list.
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
