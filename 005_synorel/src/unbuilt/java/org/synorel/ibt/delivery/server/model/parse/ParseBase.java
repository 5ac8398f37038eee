/*
 * Base for parsers that walk a byte array of tagged sections with a single cursor. Subclasses load
 * the bytes with setRawData and then call the parse methods in the order the sections appear. Each
 * method reads its fields at currentPosition and moves the cursor past the bytes it used. The
 * section readers subtract each section's size from rawDataSize. Strings use the class-wide
 * encodingName, which all instances share; after the first unsupported-encoding error it drops to
 * the platform default for every parser.
 */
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
 * ParseBase - Base class for all parser methods.
 */
public abstract class ParseBase implements Serializable {

    private static final Logger log = LoggerFactory.getLogger( ParseBase.class );

    //encoding for string sections; null falls back to the platform default
    private static String encodingName = ServerProperties.getStringEncodingName();
    static {
        log.info("PARSER: using encoding = {}", encodingName);
    }

	private static final long serialVersionUID = -666384117091464204L;

	private String pkgId;
	private byte[] rawData;
	/**
	 * Byte offset of the next unread field. Each parse method starts here and leaves the cursor
	 * just past the bytes it consumed, so a misread section shifts every later read.
	 */
	private int currentPosition;
	private int rawDataSize;
	

	protected ParseBase(String pkgIdIn) {
        pkgId = pkgIdIn;
    }

    public String getPkgId() {
        return pkgId;
    }
    
    /**
     * parseInt
     * @return int
     */
    protected int parseInt() {
        
        // Reads at the cursor and moves it 2 bytes on. parseTag and parseTagSize both reuse this,
        // so each consumes 2 bytes.
        int intData = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
        setCurrentPosition(getCurrentPosition() + 2);
        return intData;
    }

    /**
     * parseTag
     *
     * @return int
     */
    protected int parseTag() {

        return parseInt();
    }

    /**
     * parseTagSize
     *
     * @return int
     */
    protected int parseTagSize() {

        return parseInt() - 4;
    }

    /**
     * parseIntDataSection
     *
     * @return IntTagData
     */
    protected IntTagData parseIntDataSection() {

        IntTagData intTagData = null;

        // The first field is the section size. It is taken off rawDataSize, and the cursor moves 4
        // bytes past the field's start.
        int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        this.setRawDataSize(this.getRawDataSize() - tagSize);
        this.setCurrentPosition(this.getCurrentPosition() + 4);		//0,1,2,3

        // The value read 4 bytes in becomes the tag id in the result and also sets the skip after
        // the data start: tagId - 4 bytes. Example: cursor at 100, value 8 read at 104, integer
        // read at 106, cursor ends at 110.
        int tagId = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        this.setCurrentPosition(this.getCurrentPosition() + 2);		//4,5

        int intData = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());

        this.setCurrentPosition(this.getCurrentPosition() + (tagId - 4));

        intTagData = new IntTagData(intData, tagSize, tagId);

        return intTagData;
    }

    /**
     * parseLongDataSection
     *
     * @return IntTagData
     */
    protected IntTagData parseLongDataSection() {

        IntTagData intTagData = null;

        int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        this.setRawDataSize(this.getRawDataSize() - tagSize);
        this.setCurrentPosition(this.getCurrentPosition() + 4);		//0,1,2,3

        int tagId = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition()); 
        this.setCurrentPosition(this.getCurrentPosition() + 2);		//4,5

        // Same layout as parseIntDataSection, except the value is read as a long; the cast to int
        // keeps only its low 32 bits.
        int longData = (int)ParseUtility.byteToLong(this.getRawData(), this.getCurrentPosition());	

        this.setCurrentPosition(this.getCurrentPosition() + (tagId - 4));

        intTagData = new IntTagData(longData, tagSize, tagId);

        return intTagData;
    }

    /**
     * parseStrDataSection
     *
     * @return StrTagData
     */
    protected StrTagData parseStrDataSection() {

        StrTagData strTagData = null;
    
        int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        this.setRawDataSize(this.getRawDataSize() - tagSize);
        this.setCurrentPosition(this.getCurrentPosition() + 4);		//0,1,2,3

        int tagId = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        this.setCurrentPosition(this.getCurrentPosition() + 2);		//4,5

        String strData;

        try {

            // When encodingName is null the platform default charset is used; otherwise the named
            // charset decodes tagId - 4 bytes, starting after the two header fields.
            if (encodingName != null){
                strData = new String( this.getRawData(), this.getCurrentPosition(), tagId - 4, encodingName ); 
            }
            else {
                strData = new String( this.getRawData(), this.getCurrentPosition(), tagId - 4);
            }
            
        } catch (UnsupportedEncodingException e) {
           log.error("UnsupportedEncodingException: {}", encodingName + " - " + e.getMessage() );
           // Clearing this static field affects every parser instance from here on, so later calls
           // do not repeat the failed lookup or its log line.
           encodingName = null;
           strData = new String( this.getRawData(), this.getCurrentPosition(), tagId - 4);
        }        

        this.setCurrentPosition(this.getCurrentPosition() + tagId - 4);

        strTagData = new StrTagData(strData, tagSize, tagId);

        return strTagData;
    }

    /**
     * parseAttribute
     *
     * @return String[]
     */
    public String[] parseAttribute() {

        String[] attValues = null;

        // The first 2 bytes are skipped before the end check. A cursor at or past the buffer end
        // gives null, and a wrong tag also gives null, but only after the tag has been consumed.
        setCurrentPosition(getCurrentPosition() + 2);

        if(getCurrentPosition() >= getRawData().length){

            return null;
        }
        else{

            int tagId = parseTag();
        
            // attribute tag
            if(tagId == 378){

                int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
                this.setRawDataSize(this.getRawDataSize() - tagSize);
                this.setCurrentPosition(this.getCurrentPosition() + 4);

                // The attribute text that follows is attrSize - 6 bytes long and is decoded with
                // the platform default charset, not with encodingName.
                int attrSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
                this.setCurrentPosition(this.getCurrentPosition() + 2);

                int attrNum = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
                this.setCurrentPosition(this.getCurrentPosition() + 2);

                attValues = new String[attrNum];

                String rawAttr = new String(this.getRawData(), this.getCurrentPosition(), attrSize - 6);
                this.setCurrentPosition(this.getCurrentPosition() + (attrSize - 6));

                // the last character of the data is the delimiter
                String delim = rawAttr.substring(rawAttr.length()-1);

                // Every occurrence of the text's final character splits it, and a run of that
                // character yields no empty tokens. Example: "red|blue|" gives delimiter "|" and
                // the tokens red and blue. If attrSize is 6 the text is empty and the substring
                // above throws.
                StringTokenizer st = new StringTokenizer(rawAttr, delim);

                int count =0;

                // attrNum must be at least the token count or the store overruns the array; fewer
                // tokens leave null entries at the end.
                while(st.hasMoreElements()){

                    attValues[count]= (String)st.nextElement();
                    count ++;
                }
            }
            else{

                log.info("Can not parse attribute - invalid attribute tag: {}", tagId);
            }
        }

        return attValues;
    }

    /**
     * parseCompID
     *
     * @return StrTagData
     */
    protected StrTagData parseCompID(){

        //TAG ID
        this.setCurrentPosition(this.getCurrentPosition()+2);	
        //Data size
        int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
        // Here the size follows the tag id and takes 2 bytes of cursor movement. The string that
        // follows is tagSize - 4 bytes in the platform default charset.
        this.setCurrentPosition(this.getCurrentPosition() + 2);

        //the data
        String sValue = new String(this.getRawData(),this.getCurrentPosition(),tagSize - 4);
        this.setCurrentPosition(this.getCurrentPosition() + (tagSize - 4));

        return new StrTagData(sValue, getRawData().length, tagSize);
    }

    /**
     * setCurrentPosition
     *
     * @param currentPosIn
     */
    protected void setCurrentPosition(int currentPosIn) {

        currentPosition = currentPosIn;
    }

    /**
     * getCurrentPosition
     *
     * @return int
     */
    protected int getCurrentPosition() {

        return currentPosition;
    }

    /**
     * setRawData
     *
     * @param rawDataIn
     */
    protected void setRawData(byte[] rawDataIn) {

        rawData = rawDataIn;
    }

    /**
     * getRawData
     *
     * @return byte[]
     */
    protected byte[] getRawData() {

        return rawData;
    }

    /**
     * setRawDataSize
     *
     * @param rawDataSize
     */
    protected void setRawDataSize(int rawDataSize) {
        this.rawDataSize = rawDataSize;
    }

    /**
     * getRawDataSize
     *
     * @return int
     */
    protected int getRawDataSize() {

        return rawDataSize;
    }

    /**
     * skipUnknowSection
     *
     */
    protected void skipUnknowSection() {

            // Reads the section size, deducts it from rawDataSize, and moves the cursor tagSize -
            // 2 bytes from where the size began. Example: a size of 10 read at offset 50 leaves
            // the cursor at 58.
            int tagSize = ParseUtility.byteToInt(this.getRawData(), this.getCurrentPosition());
            this.setRawDataSize(this.getRawDataSize() - tagSize);
            this.setCurrentPosition(this.getCurrentPosition() + tagSize - 2);
    }

	protected void parseButtonImages(int tagId, ButtonAttributes buttonAttr) {

		StrTagData strData;
    	
		switch(tagId)
		{
			case 829: // button icon
				// The string section is parsed even when buttonAttr is null, so the cursor still
				// moves past it.
				strData = parseStrDataSection();

				if(buttonAttr!=null)
				{    	
					buttonAttr.setIconID(strData.getData());        				

					// Looked up by this parser's package id. When that package has a button text
					// cache, the updated attributes are pushed to it; only the icon tag does this,
					// not the over, pressed or gray tags.
					if(CacheLoader.getInstance().getButtonTextCache(pkgId)!=null)
					{
						CacheLoader.getInstance().getButtonTextCache(pkgId).setButtonText(buttonAttr);
					}
				}	
				break;
			case 830: // mouse-over icon
				strData  = parseStrDataSection();

				if(buttonAttr!=null)
					buttonAttr.setIconIDOver(strData.getData());
				break;
			case 831: // pressed icon
				strData  = parseStrDataSection();

				if(buttonAttr!=null)
					buttonAttr.setIconIDPressed(strData.getData());
				break;
			case 832: // disabled (gray) icon
				strData  = parseStrDataSection();

				if(buttonAttr!=null)
					buttonAttr.setIconIDGray(strData.getData());
				break;
			// Other tags consume no bytes, so the caller must handle or skip them itself.
			default:
				break;

		}
	}
	
}
