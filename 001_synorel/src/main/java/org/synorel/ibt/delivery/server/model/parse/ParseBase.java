package org.synorel.ibt.delivery.server.model.parse;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class is a base class for more specific parsing class. This class can
 * still be used for simple parsing of primitive types. The parsing is done
 * sequentially from the start of the raw data and parsing continues until all
 * its raw data is consumed. The derived classes will advance the current index
 * to the next tag.
 * 
 * The class also has routines to parse out specific data, such as 32 bits & 64
 * bit data of let’s say time stamps.
 */
public abstract class ParseBase implements Serializable {

    /** Initialize logger instance */
    private static final Logger Log = LoggerFactory.getLogger(ParseBase.class);

    /*
     * The character encoding name to use for String parsing.
     */
    private static String encodingName = ServerProperties.getStringEncodingName();

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = -666384117091464204L;

    /** The Test Package ID of the data */
    private String pkgId;

    /** The Data to be parsed. */
    private byte[] rawData;

    /** The index into the raw data to start parsing. */
    private int currentPosition;

    /** The size of the raw data to parse. */
    private int rawDataSize;

    static {
        // The static block runs once per class load. It records which encoding parseStrDataSection
        // will use for every parser instance.
        Log.info("PARSER: using encoding = {}", encodingName);
    }

    /**
     * Constructor.
     *
     * @param pkgId the Test Package ID of the data to be parsed.
     */
    protected ParseBase(final String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }

    /**
     * Parses the data into an Int varible.
     * 
     * @return a 16 bits int data.
     */
    protected int parseInt() {
        // The value is read as two bytes, so the cursor advances by 2.
        int i = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);
        return i;
    }

    /**
     * Parses the data into an Int varible.
     * 
     * @return a 16 bits int data.
     */
    protected int parseTag() {
        return parseInt();
    }

    /**
     * Parses the data into an Int varible.
     * 
     * @return a 16 bits int data.
     */
    protected int parseTagSize() {
        // The stored size includes the 2-byte tag and the 2-byte size field. Subtracting 4 gives
        // the bytes that follow. For example, a stored size of 20 gives 16.
        return parseInt() - 4;
    }

    /**
     * Parse out data with the Tag structure definition order in mind.
     * This will return the IntTagData object with the data populated.
     * The IntTagData object returned will have the size details
     * for the calling function to deserialize further.
     * 
     * @return the IntDataSection data with section size details
     */
    protected IntTagData parseIntDataSection() {

        /* Parse out the length of the data section */
        int tagSectionSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        // The remaining size is reduced by the whole section before the rest of the section is
        // read. Callers loop while the remaining size is greater than 0, so this subtraction is
        // what ends their loop.
        setRawDataSize(getRawDataSize() - tagSectionSize);
        
        /* Advance by 4 bytes, and then parse length */
        setCurrentPosition(getCurrentPosition() + 4);
        // The base size counts its own 2-byte field plus the 2 bytes already consumed by the tag.
        // The payload is therefore structBaseSize minus 4 bytes.
        int structBaseSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        
        /* Advance & parse out the data */
        setCurrentPosition(getCurrentPosition() + 2);
        // Only 2 bytes are read as the value. If structBaseSize is larger than 6, the remaining
        // bytes are skipped by the advance below.
        int intData = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        
        /*
         * Advance the sub-section size ( struct Base Size - 4].
         */
        setCurrentPosition(getCurrentPosition() + (structBaseSize - 4));

        /*
         * Return the IntTagData object with data populated, and created off of
         * Structure definition order.
         */
        return new IntTagData(intData, tagSectionSize, structBaseSize);
    }

    /**
     * Parse out data with the Tag structure definition order in mind.
     * This will return the IntTagData object with the data populated.
     * The IntTagData object returned will have the size details
     * for the calling function to deserialize further.
     * 
     * @return the IntTagData object with data populated and size details.
     */
    protected IntTagData parseLongDataSection() {

        /* Parse out the length of the data section */
        int tagSectionSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        setRawDataSize(getRawDataSize() - tagSectionSize);
        
        /* Advance by 4 bytes, and then parse length */
        setCurrentPosition(getCurrentPosition() + 4);
        int structBaseSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        
        /* Advance & parse out the data */
        setCurrentPosition(getCurrentPosition() + 2);
        // The long value is cast to int, so anything outside the int range wraps around.
        int intData = (int) ParseUtility.byteToLong(getRawData(),
                getCurrentPosition());
        
        /*
         * Advance the sub-section size ( struct Base Size - 4).
         */
        setCurrentPosition(getCurrentPosition() + (structBaseSize - 4));

        /* 
         * Return an IntTagData object with data populated, translated from 
         * a long value and created off of Structure definition order. 
         */
        return new IntTagData(intData, tagSectionSize, structBaseSize);
    }

    /**
     * Parse out data with the Tag structure definition order in mind.
     * This will return the StrTagData object with the data populated.
     * The StrTagData object returned will have the size details
     * for the calling function to deserialize further.
     *
     * @return the StrTagData object with data populated and size details
     */
    protected StrTagData parseStrDataSection() {

        /* Parse out the length of the data section */
        int tagSectionSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        // The section layout is: section size (2 bytes), then 2 more bytes, then the base size (2
        // bytes), then the string bytes.
        setRawDataSize(getRawDataSize() - tagSectionSize);
        setCurrentPosition(getCurrentPosition() + 4);
        int structBaseSize = ParseUtility.byteToInt(getRawData(),
                getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);
        String strData = null;

        /*
         * Check for a null encoding name and pull the String data out using the
         * appropriate encoding.
         */
        try {
           if (encodingName != null) {
              // The string is built from structBaseSize minus 4 bytes using the configured
              // encoding. For example, a base size of 14 decodes 10 bytes.
              strData = new String(getRawData(), getCurrentPosition(), 
                  (structBaseSize - 4), encodingName);
           } else {
              strData = new String(getRawData(), getCurrentPosition(), 
                 (structBaseSize - 4));
           }
        } catch (UnsupportedEncodingException e) {
           Log.error("UnsupportedEncodingException: {}", encodingName + " - " + e.getMessage());
           // The encoding is cleared for the whole class, because the field is static. All later
           // strings decode with the platform default charset and the error is not logged again.
           encodingName = null;
           strData = new String(getRawData(), getCurrentPosition(), (structBaseSize - 4));
        }

        /*
         * Advance the sub-section size ( struct Base Size - 4].
         */
        setCurrentPosition(getCurrentPosition() + (structBaseSize - 4));

        /*
         * Return the StrTagData object with data populated, and
         * created off of Structure definition order.
         */
        return new StrTagData(strData, tagSectionSize, structBaseSize);
    }

    /**
     * Parses Attribute.
     * 
     * @return an attribute array
     */
    public String[] parseAttribute() {
        /* struct Base Size */
        setCurrentPosition(getCurrentPosition() + 2);
        // At the end of the data this returns null instead of reading past the array.
        if (getCurrentPosition() >= getRawData().length) {
            return null;
        }
        
        /* Attribute Tag {uHexTagAttributes} */
        int tag = parseTag();
        // Tag 378 is the attributes tag. Any other tag logs a message and returns null, leaving
        // the cursor just after that tag.
        if (tag != 378) {
            Log.info("Can not parse attribute - invalid attribute tag: {}", tag);
            return null;
        }
        
        /* Section Size */
        int tagSectionSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setRawDataSize(getRawDataSize() - tagSectionSize);
        
        /* struct Base Size Offset */
        setCurrentPosition(getCurrentPosition() + 4);
        int structBaseSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        
        /* wNumofAttributes */
        setCurrentPosition(getCurrentPosition() + 2);
        int numOfAttribute = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        
        /* szList */
        setCurrentPosition(getCurrentPosition() + 2);
        // The payload is the base size minus 6: 4 bytes of header plus the 2-byte count field. The
        // string is decoded with the platform default charset, not encodingName.
        String strData = new String(getRawData(), getCurrentPosition(), (structBaseSize - 6));
        setCurrentPosition(getCurrentPosition() + (structBaseSize - 6));

        /* The last character of the list is used as the token delimiter */
        String data[] = new String[numOfAttribute];
        // An empty list string makes substring throw, so the list must contain at least one
        // character.
        String delimit = strData.substring(strData.length() - 1);
        int i = 0;
        StringTokenizer tokenizer = new StringTokenizer(strData, delimit);
        while (tokenizer.hasMoreElements()) {
            // The array size comes from the count field. More tokens than that count throw
            // ArrayIndexOutOfBoundsException, and fewer tokens leave null entries at the end.
            data[i++] = (String) tokenizer.nextElement();
        }
        return data;
    }

    /**
     * Parse out the component ID with the Tag structure definition order in mind.
     * This will return the StrTagData object with the data populated.
     *
     * @return the StrTagData object with data populated and size details
     */
    protected StrTagData parseCompID() {
       
        /* Advance to the section size, and then figure out the data size */
        setCurrentPosition(getCurrentPosition() + 2);
        // Unlike the data-section readers, this method does not change rawDataSize. The size it
        // reports is the full length of the array.
        int structBaseSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        
        /* Advance to the string Data section and pull out the data correctly */
        setCurrentPosition(getCurrentPosition() + 2);
        String strData = new String(getRawData(), getCurrentPosition(), (structBaseSize - 4));

        /*
         * Advance the sub-section size ( struct Base Size - 4].
         */
        setCurrentPosition(getCurrentPosition() + (structBaseSize - 4));

        /*
         * Return the StrTagData object with data populated, and
         * created off of Structure definition order.
         */
        return new StrTagData(strData, getRawData().length, structBaseSize);
    }

    /**
     * Sets the current position into the data.
     * 
     * @param cPos the current position
     */
    protected void setCurrentPosition(int cPos) {
        currentPosition = cPos;
    }

    /**
     * Gets the current position into the data.
     * 
     * @return the currentPosition
     */
    protected int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Sets the raw data to be parsed by this class.
     * 
     * @param data
     *            the rawData to set
     */
    protected void setRawData(byte[] data) {
        rawData = data;
    }

    /**
     * Gets the raw data to be parsed.
     * 
     * @return the rawData
     */
    protected byte[] getRawData() {
        return rawData;
    }

    /**
     * Sets the size of the raw data.
     * 
     * @param dataSize
     *            the rawDataSize to set
     */
    protected void setRawDataSize(int dataSize) {
        rawDataSize = dataSize;
    }

    /**
     * Gets the size of the raw data to be parsed.
     * 
     * @return the rawDataSize
     */
    protected int getRawDataSize() {
        return rawDataSize;
    }

    /**
     * Skip unknow section.
     */
    protected void skipUnknowSection() {
        // The section size counts from the size field, so the cursor moves by that size minus 2 to
        // skip what remains.
        int tagSectionSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setRawDataSize(getRawDataSize() - tagSectionSize);
        setCurrentPosition(getCurrentPosition() + (tagSectionSize - 2));
    }

    /**
     * Parses the button images.
     * 
     * @param tag the tag for the resource
     * @param button the button
     */
    protected void parseButtonImages(int tag, ButtonAttributes button) {
        String compId = null;
        
        switch (tag) {
        
        /* Icon ID */
        case 0x033d: // TTTag_wIconID
           // The section is consumed even when button is null, so the cursor stays aligned with
           // the following tags.
           compId = parseStrDataSection().getData();
           if (button != null) {
              button.setIconID(compId);
              // Only the plain icon ID refreshes the cached button text for this package. The
              // over, pressed and gray variants do not.
              if (CacheLoader.getInstance().getButtonTextCache(pkgId) != null) {
                 CacheLoader.getInstance().getButtonTextCache(pkgId).setButtonText(button);
              }
           }
           break;
        
        /* Icon ID Over */
        case 0x033e: // TTTag_wIconIDOver
           compId = parseStrDataSection().getData();
           if (button != null) {
              button.setIconIDOver(compId);
           }
           break;
        
        /* Icon ID Pressed */
        case 0x033f: // TTTag_wIconIDPressed
           compId = parseStrDataSection().getData();
           if (button != null) {
              button.setIconIDPressed(compId);
           }
           break;

        /* Icon ID Gray */
        case 0x0340: // TTTag_wIconIDGray
           compId = parseStrDataSection().getData();
           if (button != null) {
              button.setIconIDGray(compId);
           }
           break;
              
        // Tags outside this range consume no bytes here. Callers pass only tags 0x033d through
        // 0x0340.
        default:
           break;
        }
    }
}
