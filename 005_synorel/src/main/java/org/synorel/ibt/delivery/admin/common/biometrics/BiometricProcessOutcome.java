package org.synorel.ibt.delivery.admin.common.biometrics;

import java.util.Iterator;
import java.util.List;

import org.synorel.util.str.StringHelper;
import org.synorel.util.stream.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class BiometricProcessOutcome.
 */
public class BiometricProcessOutcome {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(BiometricProcessOutcome.class);

	/** The steps. */
	private List<BiometricStep> steps;

	/** The edm message. */
	private String rawEdmMessage;

	/** The decoded edm message. */
	private String decodedEdmMessage;

	/** The parsed edm message. */
	private EDMMessage parsedEdmMessage;

	/** The edm parser. */
	private BiometricsEDMMessageSAXParser edmParser = new BiometricsEDMMessageSAXParser();

	/**
	 * Instantiates a new biometric process outcome.
	 * 
	 * @param steps
	 *            the steps
	 * @param edmMessage
	 *            the edm message
	 */
	public BiometricProcessOutcome(List<BiometricStep> steps,
			String edmMessage) {
		(this).steps = steps;
		(this).rawEdmMessage = edmMessage;
		// Decode and parse failures are logged and swallowed, so parsedEdmMessage can stay null
		// and isCancelled and getTCAMatch would then throw.
		try {
			LOGGER.info("EDM Message from the biometrics outcome file: {}", edmMessage);
			// With no EDMMessage element the parser passes an empty string, not null, so decoding
			// is still attempted.
			if (edmMessage != null) {
				(this).decodedEdmMessage = getDecodedEDMMessage();
				LOGGER.info("Decoded EDM Message from the biometrics outcome file: {}", decodedEdmMessage);
				(this).parsedEdmMessage = edmParser
						.parseEdmMessage(decodedEdmMessage);
			}
		} catch (Exception ex) {
			LOGGER.error("Unable to decode the  biometrics EDM message", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Gets the decoded edm message.
	 * 
	 * @return the decoded edm message
	 */
	public String getDecodedEDMMessage() {
		try {
			// trim drops whitespace around the element text before Base64 decoding, and the bytes
			// are read in the platform default charset.
			byte[] bytes = Base64.decode(rawEdmMessage.trim().getBytes());
			String decodedMessage = new String(bytes);
			// Bytes after the last closing bracket of an XML payload are cut off so the SAX parser
			// sees well-formed trailing content.
			if (decodedMessage.contains("xml")) {
				if (!decodedMessage.endsWith(">")) {
					decodedMessage = decodedMessage.substring(0,
							decodedMessage.lastIndexOf(">") + 1);
				}
			}
			return decodedMessage;
		} catch (Exception ex) {
			LOGGER.error("Error decoding the biometrics EDM message:\n", ex);
			ex.printStackTrace();
			// An empty result makes the SAX parse fail, and that failure is logged, leaving the
			// default EDMMessage values.
			return "";
		}
	}

	/**
	 * Find error action.
	 * 
	 * @return the biometric action
	 */
	BiometricAction findErrorAction() {
		// Only the first action that carries an error code is returned; later ones are ignored.
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricAction) {
				BiometricAction action = (BiometricAction) step;
				if (action.getCode() != null) {
					return action;
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks if is cancelled.
	 * 
	 * @return true, if is cancelled
	 */
	boolean isCancelled() {
		// Throws if the EDM message was never parsed; the default cancelled is true unless a
		// FingerPrint element was seen.
		return parsedEdmMessage.isCancelled();
	}

	/**
	 * Find override decision.
	 * 
	 * @return the biometric decision
	 */
	BiometricDecision findOverrideDecision() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricDecision) {
				BiometricDecision decision = (BiometricDecision) step;
				// Names are matched exactly and case-sensitively; a decision with a null name
				// would throw here.
				if (decision.getName().equals("FingerprintOverride")) {
					return decision;
				}
			}
		}
		return null;
	}

	/**
	 * Checks for get fingerprint action.
	 * 
	 * @return true, if successful
	 */
	boolean hasGetFingerprintAction() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricAction) {
				// The getter flags the enrollment path; hasEnrollFingerprint checks a separate
				// action name.
				if (step.getName().equals("GetFingerPrintToEnroll")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fingerprint matched.
	 * 
	 * @return true, if successful
	 */
	boolean fingerprintMatched() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricDecision) {
				BiometricDecision decision = (BiometricDecision) step;
				if (decision.getName().equals("FingerprintMatch")) {
					// The first matching decision wins, but the result parser already keeps only
					// the last one of each name.
					return decision.isOutcome();
				}
			}
		}

		// A missing decision counts as no match.
		return false;
	}

	/**
	 * Fingerprint found.
	 * 
	 * @return true, if successful
	 */
	boolean fingerprintFound() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricDecision) {
				BiometricDecision decision = (BiometricDecision) step;
				if (decision.getName().equals("FingerprintFound")) {
					return decision.isOutcome();
				}
			}
		}
		return false;
	}

	/**
	 * Transaction accepted.
	 * 
	 * @return true, if successful
	 */
	boolean transactionAccepted() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricDecision) {
				BiometricDecision decision = (BiometricDecision) step;
				if (decision.getName().equals("TransactionAccepted")) {
					return decision.isOutcome();
				}
			}
		}
		return false;
	}

	/**
	 * Checks for enroll fingerprint.
	 * 
	 * @return true, if successful
	 */
	boolean hasEnrollFingerprint() {
		Iterator itr = (this).steps.iterator();
		while (itr.hasNext()) {
			BiometricStep step = (BiometricStep) itr.next();
			if (step instanceof BiometricAction) {
				BiometricAction action = (BiometricAction) step;
				if (action.getName().equals("EnrollFingerprint")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets the TCA match.
	 * 
	 * @return the tCA match
	 */
	boolean getTCAMatch() {
		// Defaults to true unless the EDM message held a NoMatch found action; throws if nothing
		// was parsed.
		return parsedEdmMessage.getTCAMatch();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Neither steps nor the edm fields are null-checked here; null values are appended as the
		// text "null".
		StringBuffer buffer = new StringBuffer("\tBiometricProcessOutcome:");
		buffer.append("\t").append(
				StringHelper.listToString("Step List", steps) + "\n");
		buffer.append("\tedmMessage = ").append(rawEdmMessage).append("\n");
		buffer.append("\tDecoded edmMessage = ").append(decodedEdmMessage)
				.append("\n");
		return buffer.toString();
	}

}
