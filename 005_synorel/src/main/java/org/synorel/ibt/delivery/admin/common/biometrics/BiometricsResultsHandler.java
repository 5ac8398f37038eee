/*
 * Turns the biometrics process's exit code and outcome file into a BiometricsProcessResult.
 * createResult checks, in a fixed order, the exit code, whether the file exists, error actions,
 * cancellation and a fingerprint override. After that it follows either the match path or the
 * enrollment path, depending on whether a GetFingerPrintToEnroll action is present. The
 * readiness-check flag turns fingerprint and identity mismatches into success and changes the
 * wording chosen by describeError. Every path that reaches no explicit return, and every
 * exception, ends as a GENERIC error.
 */
package org.synorel.ibt.delivery.admin.common.biometrics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class BiometricsResultsHandler.
 */
public class BiometricsResultsHandler {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(BiometricsResultsHandler.class);

    /** The result parser. */
    private BiometricsProcessResultSAXParser resultParser = new BiometricsProcessResultSAXParser();

    /** The outcome file path. */
    private String outcomeFilePath;

    /** The is readiness check. */
    private boolean isReadinessCheck;

    /**
     * Instantiates a new biometrics results handler.
     * 
     * @param outcomeFilePath
     *            the outcome file path
     * @param isReadinessCheck
     *            the is readiness check
     */
    public BiometricsResultsHandler(String outcomeFilePath, boolean isReadinessCheck) {
        this.outcomeFilePath = outcomeFilePath;
        this.isReadinessCheck = isReadinessCheck;
    }

    /**
     * Creates the result from the biometrics process exit code and the
     * decisions and actions found in the outcome file.
     * 
     * @param exitCode the exit code
     * @return the biometrics process result
     */
    public BiometricsProcessResult createResult(int exitCode) {
        BiometricProcessOutcome outcome = null;
        try {
            // A nonzero exit code gives a generic error without reading the file at all.
            if (exitCode != 0) {
                return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
                    describeError(BiometricError.GENERIC));
            }
            if (!(new File(this.outcomeFilePath).exists())) {
                return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
                    describeError(BiometricError.GENERIC));
            }
            // parse the result
            outcome = resultParser.parse(new File(this.outcomeFilePath));
            // check for error
            BiometricAction errorAction = outcome.findErrorAction();
            // The first action that carries an error code wins. Its description becomes the
            // attachment text when it is not blank; otherwise the generic help text is used.
            if (errorAction != null) {
                String error = errorAction.getDescription();
                if (error != null && !error.trim().equals("")) {
                    return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC, error);
                } else {
                    return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
                        describeError(BiometricError.GENERIC));
                }
            }
            // finding transaction cancelled
            if (outcome.isCancelled()) {
                // Cancellation comes from the parsed EDM message, whose flag stays true unless
                // that message contains a FingerPrint element. Attachments keep their default
                // empty string here.
                return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.CANCELLED);
            }

            // finding override
            BiometricDecision override = outcome.findOverrideDecision();
            // Only an override decision with outcome Yes counts, and it is reported as CANCELLED
            // with the override reason.
            if (override != null && override.isOutcome()) {
                String comment = "";
                Map attachments = override.getAttachments();
                // A missing reason leaves the comment empty, so the text is just "Reason: ".
                if (attachments.get("FingerprintOverrideReason") != null) {
                    comment = (String) attachments.get("FingerprintOverrideReason");
                }
                List tmp = new ArrayList();
                tmp.add("Reason: " + comment);
                BiometricsProcessResult result = new BiometricsProcessResult(
                    BiometricsProcessResult.ERROR, BiometricError.CANCELLED, "Reason: " + comment);

                // With a reason such as "Damaged finger", getErrorText returns "Biometric process
                // cancelled-Damaged finger".
                result.setOverrideReason(comment);
                return result;
            }
            // we found fingerprints
            if (!outcome.hasGetFingerprintAction()) {
                // On the match path, a matched fingerprint is only a success when the transaction
                // was also accepted; otherwise control falls through to the generic error at the
                // end.
                if (outcome.fingerprintMatched()) {
                    if (outcome.transactionAccepted()) {
                        return new BiometricsProcessResult(BiometricsProcessResult.SUCCESS);
                    }
                } else {
                    // match failed; in readiness check,
                    // mismatch fingerprints should not cause an issue so is
                    // considered as successful.
                    if (isReadinessCheck) {
                        // A mismatch is treated as success during a readiness check.
                        return new BiometricsProcessResult(BiometricsProcessResult.SUCCESS);
                    } else {
                        return new BiometricsProcessResult(BiometricsProcessResult.ERROR,
                            BiometricError.FINGER_PRINT_NOT_MATCH,
                            describeError(BiometricError.FINGER_PRINT_NOT_MATCH));
                    }
                }
            } else {
                // The enrollment path needs an EnrollFingerprint action, otherwise a generic error
                // is returned.
                if (!outcome.hasEnrollFingerprint()) {
                    return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
                        describeError(BiometricError.GENERIC));
                } else {
                    // don't have the scanned fingerprint
                    if (!outcome.fingerprintFound()) {
                        // When FingerprintFound is No or absent, an accepted transaction is a
                        // success.
                        if (outcome.transactionAccepted()) {
                            return new BiometricsProcessResult(BiometricsProcessResult.SUCCESS);
                        }
                    } else {
                        // have the scanned fingerprint
                        if (!outcome.getTCAMatch()) {
                            // not match candidate info

                            if (outcome.transactionAccepted()) {
                                // in readiness check,this should also be
                                // regarded as
                                // successful.
                                if (isReadinessCheck) {
                                    return new BiometricsProcessResult(BiometricsProcessResult.SUCCESS);
                                } else {
                                    // An identity mismatch with an accepted transaction is a
                                    // WARNING, not an ERROR, so callers checking isError do not
                                    // treat it as a failure.
                                    return new BiometricsProcessResult(BiometricsProcessResult.WARNING,
                                        BiometricError.IDENTITY_NOT_MATCH,
                                        describeError(BiometricError.IDENTITY_NOT_MATCH));
                                }
                            } else {
                                return new BiometricsProcessResult(BiometricsProcessResult.ERROR,
                                    BiometricError.GENERIC,
                                    describeError(BiometricError.GENERIC));
                            }
                        } else {
                            if (outcome.transactionAccepted()) {
                                return new BiometricsProcessResult(BiometricsProcessResult.SUCCESS);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // This also catches a null outcome from a failed parse, since the outcome is used
            // before any null check.
            LOGGER.error("Error occurred while processing the biometrics outcome:\n", ex);
            return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
                describeError(BiometricError.GENERIC));
        }

        // This is reached when a matched, not-found or identity-matched fingerprint comes with a
        // transaction that was not accepted.
        return new BiometricsProcessResult(BiometricsProcessResult.ERROR, BiometricError.GENERIC,
            describeError(BiometricError.GENERIC));
    }

    /**
     * Describe error.
     * 
     * @param error
     *            the error
     * 
     * @return the string
     */
    private String describeError(BiometricError error) {
        StringBuffer buffer = new StringBuffer();
        // Each error gets its own help text. Any other error, such as CANCELLED or NO_INSTALL,
        // yields an empty string.
        if (error.equals(BiometricError.GENERIC)) {
            buffer.append(" - Check if biometrics software is installed correctly.\n");
            buffer.append(" - Check if biometrics is configured properly.\n");
            buffer.append(" - Verify if the fingerprint device is connected properly.\n");
        } else if (error.equals(BiometricError.FINGER_PRINT_NOT_MATCH)) {
            String executionMode = "this appointment";
            if (isReadinessCheck) {
                executionMode = "the TestSetup/Readyness check";
            }
            buffer.append(" Fingerprints for ").append(executionMode).append(
                " were enrolled previously and the \n");
            buffer.append(" current fingerprints do not match with the existing fingerprints.");
            if (!isReadinessCheck) {
                buffer.append("\nPlease verify if this is the right candidate and try again.");
            }
        } else if (error.equals(BiometricError.IDENTITY_NOT_MATCH)) {
            buffer.append(" Fingerprints are found in the database but the \n");
            buffer
                .append(" identity of the candidate does not match with the existing enrollment.\n");
            buffer.append(" Please verify if this is the right candidate.\n");
        }
        return buffer.toString();
    }

}
