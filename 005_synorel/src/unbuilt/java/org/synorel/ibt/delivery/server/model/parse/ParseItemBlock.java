package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A extension of the {@link ParseNodeBase} class to parse Item Block data.
 * 
 */
public class ParseItemBlock extends ParseNodeBase {
    
    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseItemBlock.class);

    private static final long serialVersionUID = -3713659529466505410L;

    /**
     * Constructor accepting the packageID and rawData.
     * 
     * @param pkgId
     * @param data
     */
    public ParseItemBlock(String pkgId, byte[] data) {
        super(pkgId);

        this.setRawData(data);
    }

    @Override
    protected void parseTagParam() {
    }

    /**
     * Any tag other than 11 is rejected after the 2-byte size has been skipped.
     */
    @Override
    protected void isValidData() throws InvalidDataException {
        // parse tag ID
        int tag = parseTag();
        // skip the size of tag
        setCurrentPosition(getCurrentPosition() + 2);

        if (tag != 11) {
            throw new InvalidDataException("Invalid Item Block Tag: " + tag);
        }
    }

    @Override
    protected void parseTagData() {
        try {
            // Only tag 210 adds a component. Other tags are skipped as whole sections.
            setRawDataSize(parseTagSize());

            ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();

            while (getRawDataSize() > 0) {
                int tag = parseTag();

                switch (tag) {
                case 210:

                    // add a component into the item block list
                    list.add(parseCompUnit(this));

                    break;

                default:
                    skipUnknowSection();
                    break;
                }
            }

            // set the component list to current component data
            getCompData().setCompList(list);
        } catch (Exception e) {
            logger.error("parseTagData()", e);
        }
    }  
}
