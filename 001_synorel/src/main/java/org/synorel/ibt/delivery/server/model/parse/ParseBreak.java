package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

/**
 * This class parses break data.
 * 
 */
public class ParseBreak extends ParseLeafBase {

    /**
     * Serial Version ID. 
     */
    private static final long serialVersionUID = -1588687703658548352L;

    /** The part of the break. */
    private String breakPart;

    /**
     * Constructs a Break Parse object.
     * 
     * @param pkgId the Test Package ID.
     * @param data the Raw data to be parsed by this class
     * @param breakPart the part of the break.
     */
    public ParseBreak(final String pkgId, final byte[] data, final String breakPart) {
        super(pkgId);
        setRawData(data);
        this.breakPart = breakPart;
    }

    /**
     * Parses the data.
     * 
     * @param breakData the BreakUnitData object
     * 
     * @throws InvalidDataException
     *             if the data can not be parsed
     */
    public void parseData(BreakUnitData breakData) 
        throws InvalidDataException {
        
        if (breakData == null) {
            throw new InvalidDataException("ParseBreak.getData() - BreakUnitData is null");
        }
             
        /* Create a unique Break Component ID from the part that we are */
        breakData.setCompId("ETSBRK" + breakPart);
        // This skips the 2-byte tag without checking it.
        setCurrentPosition(getCurrentPosition() + 2);

        /* Section Size - this should be 8 */
        setRawDataSize(ParseUtility.byteToInt(getRawData(), getCurrentPosition()));
        setCurrentPosition(getCurrentPosition() + 2);
        // A break section is exactly 8 bytes: the tag, the size, the time limit and the mandatory
        // flag, 2 bytes each.
        if (getRawDataSize() != 8) {
            throw new InvalidDataException("ParseBreak.getData() - Break data is " 
                + getRawDataSize() + ", but should be 8.");
        }
        
        /* Read in the time limit and mandatory setting */
        int temp = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);
        // A time limit of zero or below is rejected rather than stored.
        if (temp > 0) {
            breakData.setTimeLimit(temp);
        } else {
            throw new InvalidDataException("ParseBreak.getData() - break time limit is " 
                + temp + " but should be an integer value greater than 0");
        }
        
        temp = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);
        // Only the value 1 means mandatory. Any other value, including 2, means not mandatory.
        breakData.setMandatory((temp == 1));
        
        /* Increment data pointer */
        setCurrentPosition(getCurrentPosition() + (getRawDataSize() - 8));
    }

}
