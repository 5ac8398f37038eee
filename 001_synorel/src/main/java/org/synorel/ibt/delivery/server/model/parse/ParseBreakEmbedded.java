package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.BreakEmbeddedData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

/**
 * This class parses embedded break data. This will parse the embedded break data
 * list. Each individual Break Embedded data will be extracted out from this
 * class and returned as a list by parseData().
 * 
 */
public class ParseBreakEmbedded extends ParseLeafBase {

    /** Size of an Embedded break data object */
    private static final int EBD_SIZE = 10;

    /**
     * Serial Version ID. 
     */
    private static final long serialVersionUID = 3850579105163484676L;

    /** The parent component ID */
    private String parentID;

    /** The component ID */
    private String compID;

    /**
     * Constructs Embedded Break Parse object.
     *
     * @param pkgId the Test Package ID.
     * @param data the raw data
     * @param parentID the parent component ID
     * @param compID the component ID
     */
    public ParseBreakEmbedded(final String pkgId, 
                              final byte[] data, 
                              final String parentID, 
                              final String compID) {
        super(pkgId);
        setRawData(data);
        this.parentID = parentID;
        this.compID = compID;
    }

    /**
     * Parse Embedded Break Section.
     * 
     * @return a list of break embedded objects
     * 
     * @throws InvalidDataException
     *             if the data not formatted correctly
     */
    public ArrayList<BreakEmbeddedData> parseData() throws InvalidDataException {
        
        /* Parse out the tag */
        setCurrentPosition(getCurrentPosition() + 2);

        /* Parse out the full length of this structure */
        setRawDataSize(ParseUtility.byteToInt(getRawData(), getCurrentPosition()));
        setCurrentPosition(getCurrentPosition() + 2);

        /* Get the number of Embedded breaks in this data set */
        int nEntries = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);

        /* Compute the total data size of the embedded break section */
        int size = (EBD_SIZE * nEntries) + 4 + 2;
        if (size != getRawDataSize()) {
            throw new InvalidDataException("ParseEmbeddedBreak.getData() - EmbeddedBreak data is "
                                         + getRawDataSize() + ", but should be " + size + ".");
        }
        
        /* temporary varibles */
        ArrayList<BreakEmbeddedData> bedList = new ArrayList<BreakEmbeddedData>();
        int length;
        int temp;
        boolean opt;
        int start;
        boolean stopClk;
        boolean overtime;
            
        /* Loop thru all the break data to populate */
        for (int nX = 0; nX < nEntries; nX++) {
            
            /* Read the entry data */
            length = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
            setCurrentPosition(getCurrentPosition() + 2);
            
            temp = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
            setCurrentPosition(getCurrentPosition() + 2);
            // Any positive value counts as true. Zero or a value that decodes as negative counts
            // as false.
            opt = temp > 0 ? true : false;

            /* stopped clock start is in minutes, so we need seconds */
            start = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
            setCurrentPosition(getCurrentPosition() + 2);
            // The value is converted from minutes to seconds. For example, 5 minutes becomes 300.
            start *= 60;
            
            temp = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
            setCurrentPosition(getCurrentPosition() + 2);
            stopClk = temp > 0 ? true : false;
        
            temp = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
            setCurrentPosition(getCurrentPosition() + 2);
            overtime = temp > 0 ? true : false;
            
            BreakEmbeddedData bed = new BreakEmbeddedData(length, start, opt, stopClk, overtime);
            // Every entry shares the same component ID and parent ID.
            bed.setCompId(compID);
            bed.setParentCompId(parentID);
            bedList.add(bed);
        }
        
        return bedList;
    }
}
