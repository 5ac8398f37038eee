/*
 * Reads a reference-set unit whose opening tag must be 21. Each string entry under tag 210 becomes
 * one ReferenceSetData.Content in the component list; the unit reads no parameter tags.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse RCC Component - Reference Component
 */
public class ParseRCC extends ParseNodeBase
{
    private static final Logger Log             = LoggerFactory.getLogger( ParseRCC.class );
    private static final long   serialVersionUID = 8649294296735707702L;

    public ParseRCC( String pkgId, byte[] data )
    {
        super(pkgId);
        setRawData( data );
    }

    /**
     * Reads the tag, skips the two-byte unit length, and rejects any tag other than 21 with
     * InvalidDataException.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag;
        // Get RCC Tag
        tag = parseTag();
        setCurrentPosition( getCurrentPosition() + 2 ); // Skip the unit length

        // Ensure RCC Tag was parsed correctly
        if ( tag != 21 )
        {
            throw new InvalidDataException( "Invalid RCC Tag - " + tag );
        }
    }

    @Override
    protected void parseTagData()
    {
        int tag;

        // Each 210 entry's string becomes one Content object, kept in order. Other tags are logged
        // and skipped, and the list is stored even when it is empty.
        setRawDataSize( parseTagSize() );

        ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
        while ( getRawDataSize() > 0 )
        {
            tag = parseTag();
            switch ( tag )
            {
            case 210:
                compList.add(new ReferenceSetData.Content(parseStrDataSection().getData()));
                break;
            default:
                Log.info("Skipping unsupported RCC tag: {}",tag);
                skipUnknowSection();
            }
        }
        
        getCompData().setCompList(compList);
    }

    /**
     * Left empty on purpose: this unit takes no parameter tags, so nothing after the data section
     * is read.
     */
    @Override
    protected void parseTagParam()
    {        
    }
}
