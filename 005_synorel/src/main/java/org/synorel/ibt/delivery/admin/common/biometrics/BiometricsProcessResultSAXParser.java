/*
 * Reads a biometrics outcome XML file with SAX and builds a BiometricProcessOutcome from it.
 * Decision and Action elements become steps, Attachment elements fill a name/value map that is
 * handed to the enclosing Decision, and Error attributes are copied onto the current Action. The
 * text of the EDMMessage element is kept as well. The outcome is only created when a Transaction
 * element closes, from the collected step list and EDM text. All parse state lives in instance
 * fields, so one instance handles one file at a time, and reset clears that state at the start of
 * each parse.
 */
package org.synorel.ibt.delivery.admin.common.biometrics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class BiometricsProcessResultSAXParser.
 */
public class BiometricsProcessResultSAXParser extends DefaultHandler {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BiometricsProcessResultSAXParser.class);

	/** The steps. */
	private List<BiometricStep> steps = new ArrayList<BiometricStep>();

	/** The attachments. */
	private Map<String, String> attachments = new HashMap<String, String>();

	/** The text buffer. */
	private StringBuffer textBuffer = new StringBuffer();

	/** The outcome. */
	private BiometricProcessOutcome outcome;

	/** The edm message. */
	private String edmMessage = "";

	/** The current step. */
	private BiometricStep currentStep;

	/**
	 * Reset.
	 */
	private void reset() {
		// Fresh collections are assigned instead of clearing the old ones, so a step list already
		// handed to an earlier outcome is not changed by a later parse.
		steps = new ArrayList<BiometricStep>();
		attachments = new HashMap<String, String>();
		textBuffer = new StringBuffer();
		outcome = null;
		edmMessage = "";
		currentStep = null;
	}

	/**
	 * Parses the.
	 * 
	 * @param f
	 *            the f
	 * 
	 * @return the biometric process outcome
	 */
	public BiometricProcessOutcome parse(File f) {
		// Resetting first keeps steps and any outcome from a previous file from leaking into this
		// result.
		reset();
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			// Any exception, whether from setting a feature, building the parser or malformed XML,
			// is caught and logged, and parse then returns whatever outcome exists at that point.
			parser.parse(f, this);
		} catch (Throwable th) {
			LOGGER.error("Error while parsing the biometrics process output:\n",
					th);
		}

		// This is null when no Transaction element was closed before the document ended or parsing
		// failed.
		return outcome;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one element's text in several chunks, so the chunks are appended until
		// the next start tag clears the buffer.
		textBuffer.append(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		textBuffer.setLength(0);

		if (qName.equals("Decision")) {
			String type = attributes.getValue("Type");
			String outcome = attributes.getValue("Outcome");
			boolean isOk = false;
			// Outcome is true for "Yes" in any letter case and with surrounding spaces, such as "
			// yes ". It is false when the attribute is missing or has any other value.
			if (outcome != null && outcome.trim().equalsIgnoreCase("Yes")) {
				isOk = true;
			}
			BiometricDecision decision = new BiometricDecision(type, isOk);
			currentStep = decision;
			// Each Decision starts with an empty map, so attachments from an earlier decision do
			// not carry over.
			attachments = new HashMap<String, String>();
		} else if (qName.equals("Action")) {
			String type = attributes.getValue("Type");
			BiometricAction action = new BiometricAction(type);
			currentStep = action;
		} else if (qName.equals("Attachments")) {
			attachments = new HashMap<String, String>();
		} else if (qName.equals("Attachment")) {
			String name = attributes.getValue("Name");
			String value = attributes.getValue("Value");
			// A repeated Name overwrites the earlier value in the map.
			attachments.put(name, value);
		} else if (qName.equals("Error")) {
			String code = attributes.getValue("Code");
			String description = attributes.getValue("Description");
			// An Error inside a Decision is ignored; only an Action can carry a code and
			// description.
			if (currentStep instanceof BiometricAction) {
				((BiometricAction) currentStep).setCode(code);
				((BiometricAction) currentStep).setDescription(description);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("Attachments")) {
			// The map is only attached when the step being built is a Decision.
			if (currentStep instanceof BiometricDecision) {
				((BiometricDecision) currentStep).setAttachments(attachments);
			}
		} else if (qName.equals("Decision") || qName.equals("Action")) {
			// remove similar action
			if (!steps.isEmpty()) {
				// The scan runs from the newest step and removes only the latest step with the
				// same class and name, so a repeated step keeps just its last occurrence, moved to
				// the end. For example, [Action A, Decision B] followed by a closing Action A
				// becomes [Decision B, Action A].
				for (int i = steps.size() - 1; i >= 0; i--) {
					BiometricStep thiz = steps.get(i);
					if (thiz.getClass().equals(currentStep.getClass())
							&& thiz.getName().equals(currentStep.getName())) {
						steps.remove(thiz);
						break;
					}
				}
			}
			steps.add(currentStep);
			currentStep = null;
			attachments = null;
		} else if (qName.equals("EDMMessage")) {
			// The buffer holds the text read since the last start tag, which is the EDM payload
			// when EDMMessage has no child elements.
			edmMessage = textBuffer.toString();
		} else if (qName.equals("Transaction")) {
			outcome = new BiometricProcessOutcome(steps, edmMessage);
		}

	}

}
