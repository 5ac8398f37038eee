package org.synorel.ibt.delivery.admin.common.biometrics;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class BiometricsEDMMessageSAXParser.
 */
public class BiometricsEDMMessageSAXParser extends DefaultHandler {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BiometricsEDMMessageSAXParser.class);

	/** The message. */
	private EDMMessage message = new EDMMessage();

	/** The text buffer. */
	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * Parses the edm message.
	 * 
	 * @param xmlText
	 *            the xml text
	 * 
	 * @return the edM message
	 * 
	 * @throws Exception
	 *             the exception
	 */
	EDMMessage parseEdmMessage(String xmlText) throws Exception {
		// A fresh message per call keeps flags from an earlier parse from leaking, since this
		// handler instance is reused.
		message = new EDMMessage();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External entities and DTD loading are off, so parsing never fetches outside resources.
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = parserFactory.newSAXParser();
		try {
			// Parse errors are logged and the partly filled message is still returned, so the
			// flags keep whatever was set before the error.
			parser.parse(new ByteArrayInputStream(xmlText.getBytes()), this);

		} catch (Throwable th) {
			LOGGER.error("Error parsing the edm message:\n", th);
			th.printStackTrace();
		}
		return message;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The text buffer is cleared at each element start, but no element text is read in this
		// handler.
		textBuffer.setLength(0);
		if (qName.equals("TCAPersonFoundAction")) {
			String foundAction = attributes.getValue("FoundAction");
			// Only an explicit NoMatch, in any case, clears the match flag; a missing attribute
			// leaves it true.
			if (foundAction != null && foundAction.equalsIgnoreCase("NoMatch")) {
				message.setTCAMatch(false);
			}
		} else if (qName.equals("FingerPrint")) {
			// Any FingerPrint element at all marks the message as not cancelled.
			message.setCancelled(false);
		}
	}
}
