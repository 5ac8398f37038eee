/*
 * Collects files for a microphone-check upload and sends them out in one AUDIO_PROBLEM_MIC_CAL
 * payload through the Dumper: the current log files come first, then the files handed in by the
 * plugin. A system property can turn the upload off. Any CollectorException is logged and
 * swallowed, so the plugin never sees it. The payload's candidate key prefers the verification
 * tool's key; otherwise it is built from AppCentral properties, with placeholder parts filled from
 * the caller's arguments.
 */
package org.synorel.ibt.delivery.client.collector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.verification.VerificationTool;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.Progress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the DumperServices interface, as required by the
 * Microphone Check Plugin. The <code>dumpFiles()</code> method will
 * be called by the plugin to collect log files and (potentially) upload them with
 * the mic-check files.
 *
 */
public class DumperServicesImpl implements DumperServices {

	/**
	 * logger for DumperServicesImpl
	 */
	private static final Logger logger = LoggerFactory.getLogger(DumperServicesImpl.class);

  /* Optional property that determine if Upload of collected test files should be skipped */
  public static final String PROP_SKIP_UPLOAD_MC_FAIL = "org.synorel.ibt.delivery.client.collector.DumperServicesImpl.skipUploadOnMicCheckFail";

	// Reference to client's Progress interface
	private Progress progress;

	@SuppressWarnings({"PMD.NPathComplexity", "PMD.CyclomaticComplexity"})
	@Override
	public void dumpFiles(final String candidateId, final String siteCode, final File[] files)
			throws ControllerException {

		// Boolean.getBoolean is true only when the system property's value equals "true", ignoring
		// case; an absent property keeps uploads on.
		if (Boolean.getBoolean(PROP_SKIP_UPLOAD_MC_FAIL)) {
			logger.debug("Bypassing upload on MicCheck failure.");
			return;
		}

		// get Testlet logs and add to the List of files to upload
		final List<File> filesToUpload = new ArrayList<File>(2);
		try {
			// If the logs cannot be gathered, the whole dump is abandoned, so the plugin's files
			// are not sent either.
			final File[] logFiles = Dumper.getLogFiles();
			if (logFiles != null) {
				filesToUpload.addAll(Arrays.asList(logFiles));
			}
		} catch (final CollectorException e) {
			logger.warn("MicCheck Dump Failed", e);
			return;
		}

		// check that files are not set to null and add to the files to upload List
		if (files != null) {
			filesToUpload.addAll(Arrays.asList(files));
			// Only the plugin's files are marked for deletion at JVM exit; the log files are left
			// in place.
			for (final File uploadFile : files) {
				uploadFile.deleteOnExit();
				logger.info("Marked deleteOnExit: '{}'", uploadFile.getAbsolutePath());
			}
		}

		// converting the List to an array of files to dump
		final File[] filesToDump = filesToUpload.toArray(new File[0]);

		final CandidateKey candidateKey = resolveCandidateKey(candidateId, siteCode);

		final Payload.Type payloadType = Payload.Type.AUDIO_PROBLEM_MIC_CAL;
		try {
			Dumper.flush(Payload.create(payloadType, filesToDump, candidateKey), progress);
		} catch (final CollectorException e) {
			logger.warn("MicCheck Dump Failed", e);
			return;
		}


	}

	/**
	 * Chooses the key in three tiers: the verification tool's current key if there is one, else
	 * the key built from properties, and that key is rebuilt when it still holds a placeholder
	 * part. For example, take a key reporting regSysId "ukn" and candidate id "unknownCandidtID",
	 * with arguments "C42" and a null site code. It is rebuilt as "C42", "SYS" and the key's own
	 * site code, keeping its standalone type.
	 */
	static CandidateKey resolveCandidateKey(final String candidateId, final String siteCode) {
		final CandidateKey candidateKey;
		final CandidateKey vToolKey = VerificationTool.getCurrentCandidateKey();
		if (vToolKey != null) {
			candidateKey = vToolKey;
			logger.debug("DumpFiles using VTool CandidateKey: {}", candidateKey);
			return candidateKey; // this is an early return
		}
		final CandidateKey tmpCandidateKey = buildDefaultCandidateKey();

		logger.debug("DumpFiles tmpCandidateKey: {} ; defaultCandidateId: {} ; defaultSiteCode: {}",
				tmpCandidateKey, candidateId, siteCode);
		if ("ukn".equals(tmpCandidateKey.getRegSysId()) || "unknownCandidtID".equals(tmpCandidateKey.getCandidateId())
				|| "uknsitecde".equals(tmpCandidateKey.getSiteCode())) {

			final String regSysId;
			// An unknown registration system always becomes SYS, since the caller supplies no
			// value for it.
			if ("ukn".equals(tmpCandidateKey.getRegSysId())) {
				regSysId = "SYS";
			} else {
				regSysId = tmpCandidateKey.getRegSysId();
			}

			final String candidateIdToUse;
			if ("unknownCandidtID".equals(tmpCandidateKey.getCandidateId())) {
				// A null argument keeps the placeholder rather than leaving the id null.
				if (candidateId != null) {
					candidateIdToUse = candidateId;
				} else {
					candidateIdToUse = "unknownCandidtID";
				}
			} else {
				candidateIdToUse = tmpCandidateKey.getCandidateId();
			}

			final String siteCodeToUse;
			// Unlike the candidate id, a placeholder site code with a null argument falls to the
			// else branch and keeps the key's own value, which is the same placeholder.
			if ("uknsitecde".equals(tmpCandidateKey.getSiteCode()) && (siteCode != null)) {
				siteCodeToUse = siteCode;
			} else {
				siteCodeToUse = tmpCandidateKey.getSiteCode();
			}

			candidateKey = CandidateKeyFactory.buildKey(candidateIdToUse, siteCodeToUse, regSysId,
					CandidateKeyFactory.Type.getDefault(tmpCandidateKey.isStandalone()));
		} else {
			candidateKey = tmpCandidateKey;
		}

		logger.debug("DumpFiles candidateKey: {}", candidateKey);
		return candidateKey;
	}

	/**
	 * Reads the candidate id, site code and registration system id from properties, substituting
	 * the unknownCandidtID and ukn placeholders for null ids. The site code is passed on
	 * unchanged, even when null.
	 */
	private static CandidateKey buildDefaultCandidateKey() {
		final String candidateId;
		if (AppCentral.getProperties().getCandidateId() != null) {
			candidateId = AppCentral.getProperties().getCandidateId();
		} else {
			candidateId = "unknownCandidtID";
		}

		final String siteCode;
		siteCode = AppCentral.getProperties().getPrometricSitecode();

		final String regSysId;
		if (AppCentral.getProperties().getRegistrationSystemId() != null) {
			regSysId = AppCentral.getProperties().getRegistrationSystemId();
		} else {
			regSysId = "ukn";
		}
		return CandidateKeyFactory.buildKey(candidateId, siteCode, regSysId,
				CandidateKeyFactory.Type.getDefault(AppCentral.getProperties().isStandalone()));

	}

	public Object getDumperListener(final int byteLength) throws ControllerException {
		throw new IllegalStateException("Fix Me! getDumperListener method not implemented.");
	}

}
