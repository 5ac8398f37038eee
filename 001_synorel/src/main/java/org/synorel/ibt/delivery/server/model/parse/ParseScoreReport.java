/*
 * Reads a score report leaf unit straight into a ScoreReportData supplied by the caller. A fixed
 * header of three 2-byte fields (display flag, allow-cancel flag, cancel option) is read by
 * position. A tagged section follows with the timeout and the score message texts; several other
 * tags in it are only logged.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse Score Report
 */
public class ParseScoreReport extends ParseLeafBase
{
    private static final Logger     Log             = LoggerFactory.getLogger( ParseScoreReport.class );
    private static final long serialVersionUID = -4525284452640711482L;
    
    public ParseScoreReport( String pkgId, byte[] data )
    {
        super(pkgId);
        setRawData( data );
    }

    /**
     * Throws InvalidDataException on a null target; otherwise fills the target in place and
     * returns nothing.
     */
    public void parseData(ScoreReportData scoreData) throws InvalidDataException
    {
        if ( scoreData == null )
            throw new InvalidDataException( "ParseScoreReport.getData() - scoreData is null" );

        // The component id is a fixed string, the same for every score report parsed here.
        scoreData.setCompId( "ETSSCOREUNIT00000SES001" );

        // Move the current position beyond the leaf component's tag & size
        // values
        setCurrentPosition( getCurrentPosition() + 4 );

        // Parsing display scores flag
        scoreData.setDisplay( ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) != 0 ? true : false );
        // Each header field takes two bytes, so the position moves by 2 after each one is read.
        setCurrentPosition( getCurrentPosition() + 2 );

        // Parsing allow cancel flag
        scoreData.setAllowCancel( ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) != 0 ? true : false );
        // As with the display flag, any nonzero value sets allow cancel, not only 1; for example,
        // 2 gives true.
        setCurrentPosition( getCurrentPosition() + 2 );

        // Parsing cancel option
        scoreData.setCancelOption( ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) );
        setCurrentPosition( getCurrentPosition() + 2 );

        // The 10 bytes subtracted are the 4 for tag and size plus the three 2-byte fields above.
        // For example, a 30-byte unit leaves 20 bytes of tagged sections.
        setRawDataSize( getRawData().length - 10);

        ArrayList<String> scoreMsgList = new ArrayList<String>();
        while ( getRawDataSize() > 0 )
        {
            int tag = parseTag();
            switch ( tag )
            {
            case 410:
                // Seat time is read and logged but not stored.
                int time = parseIntDataSection().getData();
                Log.debug("Score report TAG_SEATTIME tag = {}", tag + ": " + time);
                break;
            case 373:
                scoreData.setTimeout(parseIntDataSection().getData());
                break;

            case 372:
                // TODO: not sure what to do with this value yet
                String tagText = parseStrDataSection().getData();
                Log.debug("Score report TAG_DICMP tag = {}", tag + ": " + tagText);
                break;

            // The odd tags 411 to 417 carry message numbers, which are only logged.
            case 411:
            case 413:
            case 415:
            case 417:                
                tagText = parseStrDataSection().getData();
                Log.debug("Score report TAG_SCRMSGNUM tag = {}", tag + ": " + tagText);
                break;
                
            case 412:
            case 414:
            case 416:
            case 418:
                StrTagData strData = parseStrDataSection();
                // Blank or whitespace-only texts such as "  " are dropped. Texts that are kept are
                // stored untrimmed.
                if (!strData.getData().trim().equals("")) 
                {
                    scoreMsgList.add(strData.getData());
                }
                
                tagText = strData.getData();
                Log.debug("Score report TAG_SCRMSGTEXT tag = {}", tag + ": " + tagText);
                break;

            default:
                Log.debug("WARNING: getData() unhandled tag - {}", tag);                
                skipUnknowSection();
                break;
            }
        }

        // The message id array is set only when at least one text was kept; when none were, the
        // target keeps whatever it already held.
        if ( scoreMsgList.size() > 0 )
        {
            String[] data = new String[scoreMsgList.size()];
            scoreMsgList.toArray( data );
            scoreData.setScoreMsgId( data );
        }
    }
}
