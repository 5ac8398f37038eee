/*
 * Fills a ScoreReportData from a fixed 10-byte header followed by tagged sections. The header
 * holds 4 skipped bytes and then three 2-byte values. Non-blank message text tags are collected
 * into the report's message id array. Tag 373 sets the timeout, and tags 410, 411, 413, 415, 417
 * and 372 are read and logged only.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseScoreReport extends ParseLeafBase {

  private static final Logger logger = LoggerFactory.getLogger(ParseScoreReport.class);
  private static final long serialVersionUID = -4525284452640711482L;

  public ParseScoreReport(String id, byte[] rawData) {
    super(id);
    setRawData( rawData);
  }

  /* Reads the score report header flags and tagged sections into scoreData */
  public void parseData( ScoreReportData scoreData ) throws InvalidDataException {
    // A null target is rejected before anything is read.
    if (scoreData == null) {
      throw new InvalidDataException( "ParseScoreReport.getData() - scoreData is null");
    }
    scoreData.setCompId( "ETSSCOREUNIT00000SES001");
    setCurrentPosition( getCurrentPosition() + 4);
    // Any non-zero value sets the flag; only 0 clears it.
    scoreData.setDisplay(   ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) != 0 );
    setCurrentPosition( getCurrentPosition() + 2);
    scoreData.setAllowCancel(  ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) != 0 );
    setCurrentPosition( getCurrentPosition() + 2);
    scoreData.setCancelOption( ParseUtility.byteToInt( getRawData(), getCurrentPosition() ) );
    setCurrentPosition( getCurrentPosition() + 2);

    // The 10 subtracted equals the 4 + 2 + 2 + 2 header bytes skipped above; for example, a
    // 30-byte buffer leaves 20 bytes of tagged sections.
    setRawDataSize(getRawData().length - 10);
    List<String> messages = new ArrayList<>();
    while (getRawDataSize() > 0) {
      int tag = parseTag();
      switch( tag ) {
        case 410:
          String comment = "Score report TAG_SEATTIME tag = {}";
          int seatTime =  parseIntDataSection().getData();
          logger.debug(comment, tag + ": " + seatTime);
          break;
        case 411:
        case 413:
        case 415:
        case 417:
          comment = "Score report TAG_SCRMSGNUM tag = {}";
          String scoreMsg =  parseStrDataSection().getData();
          logger.debug(comment, tag + ": " + scoreMsg);
          break;
        case 412:
        case 414:
        case 416:
        case 418:
          StrTagData scoreMsgText = parseStrDataSection();
          // A message made only of whitespace is left out, but it is still logged.
          if (!scoreMsgText.getData().trim().equals("")) {
            messages.add(scoreMsgText.getData());
          }
          comment = "Score report TAG_SCRMSGTEXT tag = {}";
          logger.debug(comment, tag + ": " + scoreMsgText.getData());
          break;
        case 372:
          String scoreReportId = parseStrDataSection().getData();
          comment = "Score report TAG_DICMP tag = {}";
          logger.debug(comment, tag + ": " + scoreReportId);
          break;
        case 373:
          scoreData.setTimeout( parseIntDataSection().getData());
          break;
        default:
          logger.debug("WARNING: getData() unhandled tag - {}", tag);
          skipUnknowSection();
          break;
      }
    }
    // When no message is kept, setScoreMsgId is not called, and the target keeps whatever value it
    // already had.
    if( messages.size() >0 ) {
      // The array keeps the order in which the text tags appeared.
      String[] criMsgid = new String[messages.size()];
      messages.toArray( criMsgid);
      scoreData.setScoreMsgId(criMsgid);
    }
  }
}
