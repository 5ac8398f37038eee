package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This parsing class handles the GIS structure.
 * 
 */
public class ParseGis extends ParseLeafBase {    
    
    /** Initialize logger instance */
    private static final Logger Log = 
        LoggerFactory.getLogger(ParseGis.class);     
    
    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = -3301993884229821342L;

    /**
     * Constructor.
     * 
     * @param pkgId the Test Package ID
     * @param data
     *            The raw GIS data to parse.
     */
    public ParseGis(final String pkgId, final byte[] data) {
        super(pkgId);
        setRawData(data);
    }

    /**
     * Parse the section data.
     * @param gisData the GIS unit data
     * @throws InvalidDataException on parse error
     */                              
    public void parseData(GisData gisData)  throws InvalidDataException  {
        if (gisData == null) {
            throw new InvalidDataException("ParseGis.getData() - gisData is null");       
        }
        
        int tag;
        ArrayList<String> attributeList = new ArrayList<String>();
        // The remaining size comes from the component ID header, and the loop below consumes it
        // one tag section at a time.
        setRawDataSize(parseCompID(gisData));
        
        while (getRawDataSize() > 0) {
            tag = parseTag();
            
            if (tag >= 0x033d && tag <= 0x0340) {

               // The button images are parsed into whatever dismiss button exists at that moment.
               // If tag 0x0345 has not been seen yet, the button is null and the image IDs are
               // read but dropped.
               parseButtonImages(tag, gisData.getDismissButton());

            } else {
              
              switch (tag) {
                 case 323 : // time limit
                    gisData.setTimeLimit(parseIntDataSection().getData());
                    break;
                 case 339 : // dismiss type
                    gisData.setDismissType(parseIntDataSection().getData());
                    break;
                 case 378 : // attributes
                    attributeList.add(parseStrDataSection().getData()); 
                    break;
                 case 0x0345 : //TTTag_GizmoDismissStruct
                    ButtonAttributes button = new ButtonAttributes(ToolbarButton.GIS_DISMISS);
                    // The dismiss struct's value is read only to move the cursor forward, and a
                    // new default button is set in its place.
                    parseIntDataSection();
                    gisData.setDismissButton(button);
                    break;
                 default:
                    // An unhandled tag is logged and its section skipped.
                    Log.info("WARNING: ParseGis.getData() unhandled tag - {}", tag);
                    skipUnknowSection();
              }
            } 
        }
        String [] attrib = new String[attributeList.size()];
        attributeList.toArray(attrib);
        gisData.setAttribute(attrib);
    }
}
