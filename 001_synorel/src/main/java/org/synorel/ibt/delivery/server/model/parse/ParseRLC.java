/*
 * Reads a reference-list unit whose opening tag must be 22. It has no child data. Its parameter
 * section fills the ReferenceSetData.Content already set as this parser's component data with a
 * content component id (tag 376) and a description (tag 377).
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseRLC extends ParseNodeBase
{
    private static final Logger Log             = LoggerFactory.getLogger( ParseRLC.class );

    private static final long   serialVersionUID = -8114603724112811289L;

    public ParseRLC( String pkgId, byte[] data )
    {
        super(pkgId);
        setRawData( data );
    }

    /**
     * Reads the tag, skips the two-byte unit length, and rejects any tag other than 22.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag = parseTag();
        setCurrentPosition( getCurrentPosition() + 2 ); // Skip the unit length

        if ( tag != 22 )
        {
            throw new InvalidDataException( "Invalid RLC Tag - " + tag );
        }
    }

    /**
     * Nothing is read here, so all of the unit's content comes from the parameter section.
     */
    @Override
    protected void parseTagData() throws InvalidDataException
    {
        // nothing to parse here
    }

    @Override
    protected void parseTagParam()
    {
        int tag;
        
        // The cast requires the component data to be a ReferenceSetData.Content; any other type
        // throws ClassCastException.
        ReferenceSetData.Content rlcData = ( ReferenceSetData.Content ) getCompData();
        setRawDataSize( parseTagSize() );
        while ( getRawDataSize() > 0 )
        {
            tag = parseTag();

            switch ( tag )
            {
            case 376:
                rlcData.setContentCompId( parseStrDataSection().getData() );
                break;
            case 377:
                rlcData.setDesc( parseStrDataSection().getData() );
                break;
            // Unknown tags are logged and skipped whole, so the loop still reaches the end of the
            // section.
            default:
                Log.info("Skipping unsupported RLC tag: {}",tag);
                skipUnknowSection();
            }
        }

    }
}
