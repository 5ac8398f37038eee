/*
 * Turns one candidate XML document into an STNCandidate by acting as its own SAX handler. parse
 * clears the per-parse fields and feeds the XML to a JDK SAX parser. startElement creates the
 * candidate, ADA options, score entries and recipient info from attributes. characters gathers
 * element text, and endElement writes the trimmed text into candidate fields. Scores and recipient
 * info are held in fields until their container element closes, and only then handed to the
 * candidate. All state lives in instance fields, so one instance can serve only one parse at a
 * time.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.synorel.ibt.delivery.admin.common.clep.CompleteScoreRecipientInfo;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class STNCandidateSaxParser extends DefaultHandler {
  private static final Logger logger =
      LoggerFactory.getLogger(AdminUtilities.class);

  /**
   * Holds the text read since the most recent start tag, because startElement clears it;
   * endElement for a leaf element therefore sees only that element's own text.
   */
  private StringBuffer textBuffer = new StringBuffer();
  private STNCandidate candidate;
  private SimpleDateFormat dateFormat =
      new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

  /**
   * Scores are keyed by scoreId, so a repeated scoreId replaces the earlier entry; the map reaches
   * the candidate only when skmScoreDataList closes.
   */
  private Map<String, SKMScoreData> testScores = new HashMap<String, SKMScoreData>();

  private CompleteScoreRecipientInfo scoreRecipientInfo;

  /**
   * Each parse gets new objects rather than cleared ones, so a candidate returned by an earlier
   * call does not share this parse's score map or recipient info.
   */
  private void reset() {
    textBuffer = new StringBuffer();
    candidate = null;
    testScores = new HashMap<String, SKMScoreData>();
    scoreRecipientInfo = null;
  }

  /**
   * Returns null when no STNCandidate element was opened; for example, a null argument fails at
   * getBytes after reset, is logged, and yields null. An error after the candidate exists returns
   * the partly filled candidate.
   */
  public STNCandidate parse(final String appointmentsXml) {
    reset();
    try {
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      // Keep external entities and DTDs out of the parse
      saxParserFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      saxParserFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      saxParserFactory.setFeature(
          "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = saxParserFactory.newSAXParser();
      saxParser.parse(
          new InputSource(new ByteArrayInputStream(appointmentsXml.getBytes())),
          this);
    } catch (Throwable t) {
      logger.error("Error while parsing the STNCandidate xml output:\n", t);
    }
    return candidate;
  }

  @Override
  public void characters(final char ch[], final int start, final int length) {
    // SAX may deliver one element's text in several chunks, so the chunks are appended rather than
    // assigned.
    textBuffer.append(ch, start, length);
  }

  /**
   * Begin processing of an element. Checks for the kind of element and accordingly processes it.
   */
  @Override
  public void startElement(final String uri, final String localName,
      final String qName, final Attributes attributes)
          throws SAXException {
    textBuffer.setLength(0);

    if (qName.equals("STNCandidate")) {
      candidate = new STNCandidate();

    } else if (qName.equals("adaOption")) {
      String adaCode = attributes.getValue("adaCode");
      String adaAltCode = attributes.getValue("adaAltCode");

      STNADAOption option = new STNADAOption(adaCode, adaAltCode);
      // The STNCandidate element must already have opened; otherwise candidate is null, and the
      // exception ends the parse through the catch in parse.
      candidate.addAdaOptions(option);

    } else if (qName.equals("skmScoreData")) {
      String printable = attributes.getValue("printable");
      String scoreType = attributes.getValue("scoreType");
      String scoreId = attributes.getValue("scoreId");
      String scoreName = attributes.getValue("scoreName");
      String scoreValue = attributes.getValue("value");
      String displayable = attributes.getValue("displayable");

      // Falls back to 1 when the attribute is missing or not an integer; for example, "abc" or
      // null makes parseInt throw, which is logged, and the type stays 1.
      int parsedScoreType = 1;
      try {
        parsedScoreType = Integer.parseInt(scoreType);
      } catch (Exception e) {
        logger.error("Could not parse score type [{}] in STNCandidate:\n",
            scoreType, e);
      }
      SKMScoreData data = new SKMScoreData(parsedScoreType);

      // Only "true", matched after trimming and ignoring case, turns the flag on; this code never
      // sets it to false.
      if (displayable != null && displayable.trim().equalsIgnoreCase("true")) {
        data.setScoreReportableToScreen(true);
      }
      if (printable != null && printable.trim().equalsIgnoreCase("true")) {
        data.setScoreReportableToPrinter(true);
      }

      data.setScoreId(scoreId);
      data.setScoreName(scoreName);
      data.setScoreValue(scoreValue);
      // A missing scoreId attribute is stored under the null key, which HashMap permits.
      testScores.put(scoreId, data);

    } else if (qName.equals("scoreRecipient")) {

      String doNotSend = attributes.getValue("doNotSend");
      if (doNotSend != null && doNotSend.trim().equalsIgnoreCase("true")) {
        scoreRecipientInfo = new CompleteScoreRecipientInfo(true);
      } else {
        scoreRecipientInfo = new CompleteScoreRecipientInfo(false);
      }

    } else if (qName.equals("recipient")) {

      String code = attributes.getValue("code");
      String name = attributes.getValue("name");
      String isCustom = attributes.getValue("isCustom");
      boolean custom = false;
      if (isCustom != null && isCustom.trim().equalsIgnoreCase("true")) {
        custom = true;
      }
      // Needs an enclosing scoreRecipient start tag to have created scoreRecipientInfo first.
      scoreRecipientInfo.addStandardRecipient(name, code, custom, null);
    }

  }

  /**
   * Ends the processing of the element.
   */
  @Override
  public void endElement(final String uri, final String localName,
      final String qName) throws SAXException {
    String text = textBuffer.toString();

    if (qName.equals("apptNum")) {
      candidate.setApptNum(text.trim());
    } else if (qName.equals("apptTime")) {
      try {
        // The text must match MM/dd/yyyy HH:mm:ss; a failure is logged and leaves the appointment
        // time unset.
        Date date = dateFormat.parse(text.trim());
        candidate.setApptTime(date);
      } catch (Exception e) {
        logger.error("Unable to parse the appointmenttime", e);
      }
    } else if (qName.equals("statusUpdateTimestamp")) {
      try {
        Date date = dateFormat.parse(text.trim());
        candidate.setStatusUpdateTimestamp(date);
      } catch (Exception e) {
        logger.error("Unable to parse the statusUpdateTimeStamp", e);
      }
    } else if (qName.equals("stnTestName")) {
      candidate.setStnTestName(text.trim());
    } else if (qName.equals("lastName")) {
      candidate.setLastName(text.trim());
    } else if (qName.equals("firstName")) {
      candidate.setFirstName(text.trim());
    } else if (qName.equals("address1")) {
      candidate.setAddress1(text.trim());
    } else if (qName.equals("address2")) {
      candidate.setAddress2(text.trim());
    } else if (qName.equals("address3")) {
      candidate.setAddress3(text.trim());
    } else if (qName.equals("city")) {
      candidate.setCity(text.trim());
    } else if (qName.equals("state")) {
      candidate.setState(text.trim());
    } else if (qName.equals("country")) {
      candidate.setCountry(text.trim());
    } else if (qName.equals("zipcode")) {
      candidate.setZipCode(text.trim());
    } else if (qName.equals("dateOfBirth")) {
      candidate.setDateOfBirth(text.trim());
    } else if (qName.equals("ssn")) {
      candidate.setSsn(text.trim());
    } else if (qName.equals("skmScoreDataList")) {

      candidate.setTestScore(testScores);
    } else if (qName.equals("status")) {
      String value = text.trim();
      // Looks up the exact trimmed display name; text that is not a key, such as a different case,
      // gives a null status.
      STNCandidateStatus status =
          STNCandidateStatus.CANDIDATE_STATUS_MAP.get(value);
      candidate.setStatus(status);
    } else if (qName.equals("danteIndicator")) {
      // Any text other than "true", ignoring case, including empty text, sets false.
      if (text.trim().equalsIgnoreCase("true")) {
        candidate.setDanteIndicator(true);
      } else {
        candidate.setDanteIndicator(false);
      }
    } else if (qName.equals("examName")) {
      // examName and stnTestName fill the same field, so whichever element closes later wins.
      candidate.setStnTestName(text.trim());
    } else if (qName.equals("scoreFlag")) {
      String value = text.trim();
      // Defaults to 2 when the text is not an integer; for example, empty text is logged and
      // yields 2.
      int flag = 2;
      try {
        flag = Integer.parseInt(value);
      } catch (Exception e) {
        logger.error("STNCandidateSaxParser:Unable to parse score flag", e);
      }
      candidate.setScoreFlag(flag);
    } else if (qName.equals("scoreSuppressCode")) {
      String value = text.trim();
      // Defaults to 1 when the text is not an integer.
      int code = 1;
      try {
        code = Integer.parseInt(value);
      } catch (Exception e) {
        logger.error("STNCandidateSaxParser:Unable to parse score suppress Code",
            e);
      }
      candidate.setScoreSuppressCode(code);
    } else if (qName.equals("scoreRecipient")) {
      // Attached at the closing tag, after the nested recipient elements have been added.
      candidate.setScoreRecipientInfo(scoreRecipientInfo);
    }
  }
}
