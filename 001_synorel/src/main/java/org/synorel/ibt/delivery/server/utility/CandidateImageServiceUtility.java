/*
 * Checks and stores a candidate's photo for an appointment, and reports the outcome as a result
 * code. submitImage first maps the registration system id through the program's code map. It then
 * confirms the appointment, either against the launch data it was given or by a lookup in
 * verifyAppointmentId. Next it checks the image's type, header and size, and saves it through a
 * REST client in cloud mode or through local registration access otherwise. Image problems are
 * also posted to the local server message queue as station log events.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.regex.Pattern;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateImageServiceUtility {
	private static final Logger LOG = LoggerFactory.getLogger(CandidateImageServiceUtility.class);

	/**
	 * Gives the site code used in status messages. Any failure to read it is logged and turns into
	 * "UNKNOWN", so the status message can still be built.
	 */
	private static String getSiteCode() {
		try {
			return CacheProxy.getInstance().getSiteCode();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return "UNKNOWN";
		}
	}

	/**
	 * Wraps the text in a station log event and puts it on the local server message queue, so
	 * image rejections are reported beyond this class's own log.
	 */
	private static void logStatus(String message) {
		LSStationLogEvent event = new LSStationLogEvent(message);
		LSMessageQueue.getInstance().postMessage(event);
	}

	/**
	 * Validates and saves a candidate's image for the given appointment.
	 * 
	 * @param appointmentId
	 * @param passedRegSysId
	 * @param imageData
	 * @param regData
	 * @return 0 on success, 1 for an invalid appointment, 2 for invalid image data
	 * @throws Exception
	 *             if the appointment id is empty or saving the image fails
	 */
	public static int submitImage(String appointmentId, String passedRegSysId, Object imageData, RegData regData)
			throws Exception {
		// A null or blank id is the only case that ends in an exception before any lookup. Every
		// other rejection comes back as code 1 or 2. The untrimmed id is what is used from here
		// on.
		if (appointmentId == null || appointmentId.trim().equals("")) {
			LOG.error("CandidateImageService.submitImage, invalid appointmentId!");
			throw (new Exception("invalid appointmentId! "));
		} else {
			String regSysId = RegistrationSubsystem.determineRegistrationSystemId(appointmentId, passedRegSysId);
			// Maps the determined id through the program's code map. An id without an entry is
			// answered as an invalid appointment (code 1).
			regSysId = ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP_ALL().get(regSysId);
			// Checked before the appointment is verified, so an id missing from the map returns 1
			// without contacting the registration subsystem.
			if (regSysId == null) {
				LOG.info("CandidateImageService : Unknown regSysId [{}]", passedRegSysId);
				return 1;
			}
			if (!regSysId.equals(passedRegSysId)) {
				LOG.info("CandidateImageService : regSysId was translated from [{}] to [{}]", passedRegSysId,
						regSysId);
			}

			LOG.info("CandidateImageService : submitImage for [{},{}]", appointmentId, regSysId);

			byte[] img = null;
			int responseCode = 0;

			// When launch data is supplied, the only check is that its appointment id matches.
			// When it is not, the registration subsystem is asked, and it answers only for
			// 16-digit ids.
			if (regData != null) {
				if (!appointmentId.equals(regData.getAppointmentId())) {
					LOG.info(
							"CandidateImageService : Mismatched appointmentId's : called with [{}], launchdata has [{}]",
							appointmentId, regData.getAppointmentId());
					responseCode = 1;
				}
			} else {
				regData = verifyAppointmentId(appointmentId, regSysId);
				if (regData == null) {
					LOG.info("CandidateImageService : Invalid appointmentId [{},{}]", appointmentId, regSysId);
					responseCode = 1;
				}
			}

			if (responseCode == 0) {

				// Null image data is accepted. It passes every later check and is saved as null.
				if (imageData == null) {
					LOG.info("CandidateImageService : Missing image data ...");
					LOG.info("CandidateImageService : (but this is valid for Prometric to do)");
				} else {
					try {
						// Data that is not a byte array throws ClassCastException here, which is
						// caught and answered with code 2.
						img = (byte[]) imageData;
					} catch (Throwable t) {
						LOG.error("CandidateImageService : Invalid image data for appointmentId [{}];error: [{}]",
								appointmentId, t.getMessage());
						logStatus("CandidateImageService : Invalid image data. siteCode=" + getSiteCode() + ", apptNum="
								+ appointmentId + ", regSysId=" + passedRegSysId + ", errorDetail=\"not binary data\"");
						responseCode = 2;
					}
				}

				// An empty array skips this header check and is rejected by the length check
				// below.
				if (img != null && img.length != 0) {// If you want JPEG
					DataInputStream ins = new DataInputStream(new ByteArrayInputStream(img));
					// Reads the first four bytes as one big-endian int. Arrays of 1 to 3 bytes
					// make readInt throw EOFException, which nothing here catches, so it leaves
					// submitImage.
					if (ins.readInt() != 0xFFD8FFE0) {
						LOG.error("CandidateImageService : Invalid image format (not jpg) for appointmentId [{}]",
								appointmentId);
						logStatus("CandidateImageService : Invalid image data. siteCode=" + getSiteCode() + ", apptNum="
								+ appointmentId + ", regSysId=" + passedRegSysId
								+ ", errorDetail=\"Invalid image format (not jpg)\"");
						responseCode = 2;
					}
				}
				if (responseCode == 0) {
					// Runs only when the header check passed. For example, 150000 bytes is
					// accepted, while 150001 bytes or 0 bytes gives code 2.
					if (img != null && (img.length == 0 || img.length > 150000)) {// Max size for image.
						if (img.length == 0) {
							LOG.error("CandidateImageService : Invalid image data. Image length is 0 ");
							logStatus("CandidateImageService : Invalid image data. siteCode=" + getSiteCode()
									+ ", apptNum=" + appointmentId + ", regSysId=" + passedRegSysId
									+ ", errorDetail=\"Image length is 0\"");
						} else {
							LOG.error("CandidateImageService : Invalid image data. Image is larger  than 150000");
							logStatus("CandidateImageService : Invalid image data. siteCode=" + getSiteCode()
									+ ", apptNum=" + appointmentId + ", regSysId=" + passedRegSysId
									+ ", errorDetail=\"Image is larger  than 150000\"");
						}
						responseCode = 2;
					}
				}
			}
			if (responseCode == 0) {
				try {
					// Save the Image with candidate.
					if (img != null) {
						LOG.debug("CandidateImageService : Saving [{}] bytes of image data for [{}]", img.length,
								appointmentId);
					} else {
						LOG.debug("CandidateImageService : Saving null image data for [{}]", appointmentId);
					}

					// In both branches the id passed on is the one held in regData, not the mapped
					// regSysId.
					if (ServerProperties.isServerCloudMode()) {
						// rest call
						NDCRestServiceLookUp.getRegistrationRestClientServiceImpl().savePhoto(appointmentId,
								regData.getRegistrationSystemId(), img);
					} else {
						ServerUtility.getResult1AccessRegistration().savePhoto(appointmentId,
								regData.getRegistrationSystemId(), img);
					}

					LOG.debug("CandidateImageService : Done writing image for [{}]", appointmentId);
				} catch (Exception thrown) {
					// Log the failure and rethrow it.
					LOG.error("CandidateImageService : Error : '{}'  while accepting image for [{}]",
							new Object[] { thrown.getMessage(), appointmentId });
					// Rethrown so that a failed save reaches the caller as an exception and not as
					// a result code.
					throw (thrown);
				}
			}
			return responseCode;
		}
	}

	/**
	 * Fetches registration data only for ids of exactly sixteen digits. Any other id, and any
	 * exception during the fetch, yields null, which submitImage reports as code 1.
	 */
	public static RegData verifyAppointmentId(String appointmentId, String regSysId) {
		RegData regData = null;
		if (appointmentId != null && !"".equals(appointmentId)) {
			if (checkRegEx(appointmentId, "^\\d{16}$")) {
				try {
					LOG.error("CandidateImageService : Fetching data from Registration Subsystem for [{},{}]",
							appointmentId, regSysId);
					RegistrationSubsystem rs = new RegistrationSubsystem();
					regData = rs.getRegistrationData(appointmentId, regSysId);
					LOG.debug("CandidateImageService : Successfully fetched data for [{},{}]", appointmentId, regSysId);
				} catch (Exception e) {
					regData = null;
					LOG.error("CandidateImageService : Error while verifying appointmentId : " + e.getMessage());
				}
			} // closing if check regex
		}
		return regData;
	}

	/**
	 * Returns false rather than throwing when the pattern is invalid or the value is null.
	 */
	private static boolean checkRegEx(String value, String pattern) {
		boolean result;
		try {
			result = Pattern.matches(pattern, value);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

}
