/*
 * Fills a GisData from a GIS section held in a byte array. It first reads the component ID, whose
 * return value becomes the remaining size. It then loops over tagged sections until that size
 * reaches zero. Button image tags feed the dismiss button; other known tags set the time limit,
 * the dismiss type or the display attributes; unknown tags are logged and skipped. The collected
 * attribute strings are stored as an array at the end.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseGis extends ParseLeafBase {

    /**
     * Logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ParseGis.class);

    private static final long serialVersionUID = -3301993884229821342L;

    public ParseGis(String pkgId, byte[] data) {
        super(pkgId);

        setRawData(data);
    }

    public void parseData(GisData gisData) throws InvalidDataException{
        if(gisData == null){
            throw new InvalidDataException("ParseGis.getData() - gisData is null");
        }
        
        // Collects each tag 378 string in the order it appears. When there are none, an empty
        // array is stored.
        ArrayList<String> displayAttributes = new ArrayList<String>();
        
        setRawDataSize(parseCompID(gisData));
        
        while (getRawDataSize() > 0) {
            int tag = parseTag();
            
            // button image tags
            if((tag >= 829) && (tag <= 832)){
                parseButtonImages(tag, gisData.getDismissButton());
                continue;
            }

            switch (tag) {

            case 323:
                // int data - time limit
                gisData.setTimeLimit(parseIntDataSection().getData());
                break;

            case 378:
                // string data - attribute of the gis screen

                String attribute = parseStrDataSection().getData();

                displayAttributes.add(attribute);
                break;

            case 837:
                // int data
                // THIS TAG REPRESENTS DISMISS BUTTON ELEMENT
                ButtonAttributes dismissButton = new ButtonAttributes(ToolbarButton.GIS_DISMISS);

                // The stored int is read and thrown away; a new button is created whatever its
                // value is.
                parseIntDataSection();

                gisData.setDismissButton(dismissButton);

                break;

            case 339:
                // int data - dismiss type
                gisData.setDismissType(parseIntDataSection().getData());
                break;

            default:
                // An unhandled tag is logged and its section skipped, as in the other parsers.
                logger.info("WARNING: ParseGis.getData() unhandled tag - {}", tag);
                skipUnknowSection();
            }
        }

        // attributes for the GIS
        String[] attributes = new String[displayAttributes.size()];
        displayAttributes.toArray(attributes);

        // Replaces the attributes with everything collected in this pass.
        gisData.setAttribute(attributes);

    }

}
