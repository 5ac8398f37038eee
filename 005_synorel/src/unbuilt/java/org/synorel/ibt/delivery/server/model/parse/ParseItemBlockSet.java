package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseItemBlockSet extends ParseNodeBase {
    
    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseItemBlockSet.class);

    private static final long serialVersionUID = 2176992567357929345L;

    public ParseItemBlockSet(String pkgId, byte[] data) {
        super(pkgId);

        this.setRawData(data);
    }

    @Override
    protected void parseTagParam() {
    }

    @Override
    protected void isValidData() throws InvalidDataException {
        // parse tag ID
        int tag = parseTag();

        // skip the size of tag
        setCurrentPosition(getCurrentPosition() + 2);

        // Tag 12 marks an item block set; it is checked only after the tag and the 2-byte size
        // have been read.
        if (tag != 12) {
            throw new InvalidDataException("Invalid Item Block Set Tag: " + tag);
        }
    }

    @Override
    protected void parseTagData() {
        try {
            setRawDataSize(parseTagSize());

            ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();

            while (getRawDataSize() > 0) {
                int tag = parseTag();

                switch (tag) {
                // Tag 210 adds a component unit. Other tags are skipped as whole sections, as in
                // the item block parser.
                case 210:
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
