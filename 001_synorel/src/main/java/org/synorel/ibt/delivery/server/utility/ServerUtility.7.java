package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.server.common.ADADataInitializer;
import org.synorel.ibt.delivery.server.common.JarVersionDataInitializer;
import org.synorel.ibt.delivery.server.common.ProgramDataInitializer;
import org.synorel.ibt.delivery.server.common.StringMapDataInitializer;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt2.common.enums.OAuthEnums;
import org.synorel.ibt2.common.util.Serializer;
import org.synorel.ibt2.common.util.oauth.OauthServiceUtils;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

	public static void sendEmailAlertForScoreMismatch(String candidateId, String RegSysId, String pkgId,
			String tssId, String programCode, String testCode, String adminCode, String msg, Set<String> cpList) {
		EmailAlertData emailData = new EmailAlertData();
		List<String> emailList = ServerProperties.getScoreMismatchEmailList(programCode);
		if (emailList.isEmpty()) {
			Log.info("sendEmailAlertForScoreMismatch(): email list is empty!");
			return;
		}
		String[] emails = new String[emailList.size()];
		emailList.toArray(emails);

		emailData.setToMailAddress(emails);
		emailData.setFromMailAddress(ServerProperties.getEmailSender());
		emailData.setSubject("Score mismatch for " + candidateId + "-" + RegSysId);

		String text = "Score mismatch is detected for " + candidateId + "-" + RegSysId + ":" + "\nPackage Id = "
				+ pkgId + "\nTSS Id = " + tssId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode
				+ "\nAdmin Code = " + adminCode + "\n\n" + msg;

		if (!cpList.isEmpty()) {
			text += "\n\nThe request to download the oasys and CP logs is placed for " + cpList;
		}

		emailData.setEmailText(text);
		emailData.setHost(ServerProperties.getEmailHost());

		if (!ServerProperties.isServerlessContainer())
			ServerUtility.sendEmailAlert(emailData);
		else
			ServerUtility.sendEmailAlertFromLambda(emailData);
	}

	// check local eSKM cache
	public static boolean isScoreConfigAvailable(PackageAdminData pkgAdminData, List<String> testSetList, AdminData adminData,
			int checkScoreConfig) {
		// Walks each test set and makes sure its ScoreConfig for this admin is in the eSKM cache
		// or the DB. Returns false on the first test set whose load fails; eSKM errors are caught,
		// logged, emailed and recorded on pkgAdminData. A test set that only fails the format
		// check while an older DB copy exists is skipped, not failed.
		String pkgId = pkgAdminData.getPkgId();
		String adminCode = adminData.getAdminCode();
		long pkgPollingInterval = ServerProperties.getPackagePollingInterval();
		long currTime = System.currentTimeMillis();
		// The admin counts as newly loaded only inside one polling window after its load date; a
		// load date in the future does not count. With a 300000 ms interval and a load 120000 ms
		// ago, this is true.
		boolean isAdminLoadFirstTime = (currTime >= adminData.getAdminLoadDate()
				&& currTime - adminData.getAdminLoadDate() <= pkgPollingInterval);

		// flag 2 forces a call to eSKM even when a ScoreConfig already exists in the DB; otherwise
		// the caller's checkScoreConfig decides.
		int flag = isAdminLoadFirstTime ? 2 : checkScoreConfig;
		Log.info(
				"isScoreConfigAvailable(): package = {}, admin = {}, "
						+ "isAdminLoadFirstTime = {}",
				pkgId, adminCode, isAdminLoadFirstTime);
		for (String testSetId : testSetList) {
			TestSetAdminData tssAdminData = pkgAdminData.getTestSetAdminData(testSetId);
			long tcTime = tssAdminData.getTestConfigUpdateTime(adminCode);
			// A recent test config update also forces the eSKM call, but only when the admin is
			// not an update; a tcTime of 0 or less is treated as never updated.
			if (tcTime > 0 && !adminData.isUpdate()) {
				boolean isTCLoadFirstTime = currTime - tcTime <= pkgPollingInterval;
				// flag is never reset to non-2 inside the loop, so once one test set forces a
				// reload, every later test set is reloaded too.
				flag = isTCLoadFirstTime ? 2 : flag;
				Log.info(
						"isScoreConfigAvailable(): testSetId = {}, admin = "
								+ "{}, isTCLoadFirstTime = {}",
						testSetId, adminCode, isTCLoadFirstTime);
			} else {
				Log.info(
						"isScoreConfigAvailable(): testSetId = {}, admin = "
								+ "{}, tcTime = {}, isUpdate = {}",
						testSetId, adminCode, tcTime, adminData.isUpdate());
			}

			ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
			if (eSKMCache != null && eSKMCache.getScoreConfigMap().get(adminCode) != null) {
				// in cache
				Log.info("eSKM: ScoreConfig is loaded, package = {}, admin = {}", pkgId, adminCode);
			} else {
				// need to check DB and load
				boolean isScoreExist = getResult1AccessUtilities().isScoreConfigExist(pkgId, testSetId, adminCode,
						null);
				// eSKM is called when a reload is forced or nothing is in the DB yet; with a DB
				// copy and no force, the DB copy is relied on.
				if (flag == 2 || !isScoreExist) {
					String url = ServerProperties.geteSKMWebServiceURL();
					try {
						// Composite packages keep ScoreConfig per test set, so the test set id is
						// sent as the eSKM package id.
						String eSKMPkgId = pkgAdminData.isCompositePackage() ? testSetId : pkgId;
						// Test code is characters 3 to 5 of the id; an id shorter than 6
						// characters throws here and ends in the catch below, returning false.
						String testCode = eSKMPkgId.substring(3, 6);
						Log.info(
								"eSKM: loading ScoreConfig from URL = {}, "
										+ "package = {}, admin = {}",
								url, eSKMPkgId, adminCode);
						Log.info("eSKM: loading ScoreConfig : Generating IDAAS TOKEN");
						ScoreConfig scoreConfig = null;
						// The flag selects OAuth bearer-token auth; otherwise LDAP user and
						// password are passed.
						if (ServerProperties.isEskmScoreConfigFlag()) {
							String token = OAuthEnums.BEARER.getValue() + OauthServiceUtils.getInstance()
									.getCachedOAuthTokenByUrl(
											OAuthEnums.UNIFY_EXTERNAL_OAUTH_CACHE_ESKM.getValue(),
											ServerProperties.getOauthTokenURL(), ConfigParamCache.getInstance()
													.getAwsSecretsManagerParamValue(
															OAuthEnums.UNIFY_EXTERNAL_CLIENT_ID_ESKM.getValue()),
										ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(
												OAuthEnums.UNIFY_EXTERNAL_CLIENT_SECRET_ESKM.getValue()),
										ServerProperties.getEskmScoreConfigAudience());
								scoreConfig = ScoreConfigDataService.getScoreConfig(url,
										pkgAdminData.getProgramSystemCode(), testCode, adminCode, eSKMPkgId,
										token);
							} else {

							scoreConfig = ScoreConfigDataService.getScoreConfig(url,
									pkgAdminData.getProgramSystemCode(), testCode, adminData.getAdminCode(), eSKMPkgId,
									ServerProperties.getiBTLDAPUserNameForESKM(),
									ServerProperties.getiBTLDAPPasswordForESKM());

						}

						// A null ScoreConfig is tolerated only when the DB already holds one.
						if (scoreConfig != null || isScoreExist) {
							// nothing from eSKM, the ScoreConfig already in the DB is kept
							if (scoreConfig == null) {
								continue;
							}
							// An incompatible format fails the check only when the DB has nothing
							// to fall back on; the thrown exception reaches the catch and triggers
							// the alert email.
							if (!isFormatVersionCompatible(scoreConfig.getTestInfo().getFormatVersion())) {
								if (isScoreExist) {
									Log.info(
											"eSKM ScoreConfig format is not compatible: eSKM jar = {}, "
													+ "ScoreConfig = {}",
											getESKMJarFormatVersion(), scoreConfig.getTestInfo().getFormatVersion());
									continue;
								}
								throw new Exception("eSKM ScoreConfig is not compatible: eSKM jar = "
										+ getESKMJarFormatVersion() + ", ScoreConfig = "
										+ scoreConfig.getTestInfo().getFormatVersion());
							}

							ScoreConfigData scoreConfigData = new ScoreConfigData();
							scoreConfigData.setScoreConfig(scoreConfig);
							scoreConfigData.setCreateTimestamp(new Timestamp(System.currentTimeMillis()));
							scoreConfigData.setAdminCode(adminData.getAdminCode());
							scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
							scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
							scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
							scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
							scoreConfigData.setAdminCreateTime(adminData.getCreateTime());

							String scVersion = scoreConfigData.getScoringVersion();
							// Checked against the specific scoring version so the same version is
							// not inserted twice.
							boolean isNewScoreExist = getResult1AccessUtilities().isScoreConfigExist(pkgId, testSetId,
									adminCode, scVersion);
							if (isNewScoreExist) {
								Log.info(
										"ScoreConfig [{}] exists in DB. Ignore the ScoreConfig from "
												+ "eSKM - {}",
										scVersion, scoreConfigData.getScoreConfigDataLog());
								continue;
							}

							getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminData.getAdminCode(),
									scVersion, scoreConfigData);
							Log.info("eSKM: ScoreConfig is inserted into " + "database. {}",
									scoreConfigData.getScoreConfigDataLog());
						} else {
							Log.info("eSKM: ScoreConfig = null");
							pkgAdminData
									.addMessage("eSKM ScoreConfig = null; testSetId = " + testSetId + ", adminCode = "
											+ adminCode);
							return false;
						}
					} catch (Exception e) {
						Log.info("isScoreConfigAvailable(): eSKM ScoreConfig error, "
								+ "package = {}, TSS = {}, admin = {}," + " eSKM jar = {}", pkgId, testSetId,
								adminCode, getESKMJarFormatVersion(), e);
						ServerUtility.sendEmailAlertScoreConfig(url, pkgId, pkgAdminData.getProgramSystemCode(),
								pkgAdminData.getTestCode(), adminCode, getESKMJarFormatVersion(), e);
						pkgAdminData.addMessage("eSKM ScoreConfig error; testSetId = " + testSetId + ", adminCode = "
								+ adminCode + " eSKM jar = " + getESKMJarFormatVersion());
						return false;
					}
				} else {
					Log.info(
							"eSKM: no need to call eSKM for ScoreConfig, "
									+ "package = {}, admin = {}, isScoreExist = {}, " + "checkScoreConfig = {}",
							pkgId, adminCode, isScoreExist, checkScoreConfig);
				}
			}
		}
		Log.info("eSKM: ScoreConfig is valid, package = {}, TSS = {}, admin = {}", pkgId, testSetList, adminCode);

		return true;
	}

	public static String getFileNameWithVersion(String pkgId, String postFix) {
		// Example: pkgId "ABC123" with system version 7 and postFix ".ser" gives "ABC123_7.ser".
		String outName = pkgId + "_" + ServerUtility.getSystemVersionId() + postFix;
		return outName;
	}

	/**
	 * Inverse of getFileNameWithVersion: "ABC123_7.ser" gives 7, a name with no underscore gives
	 * 0. A non-numeric part after the first underscore throws NumberFormatException.
	 */
	public static int getVersionFromFileName(String pkgIdwithVersion) {
		String pkgName1 = pkgIdwithVersion.split("\\.")[0];
		String[] pkgName2 = pkgName1.split("_");
		if (pkgName2.length == 1) {
			return 0;
		}
		return Integer.valueOf(pkgName2[1]);
	}

	public static String getPkgNameWithoutVersion(String pkgIdwithVersion) {
		// Everything before the first underscore, so a package id containing an underscore would
		// be cut short.
		return pkgIdwithVersion.split("_")[0];
	}

	// Class variables for Program Code
	public static Map<String, Program> getProgramCodeMap() {
		return ProgramDataProvider.getInstance().getData().getPROGRAM_CODE_MAP();
	}

	// Class variables for iBT Program Code
	public static Map<String, Program> getIbtProgramCodeMap() {
		return ProgramDataProvider.getInstance().getData().getIBT_PROGRAM_CODE_MAP();
	}

	// Map <SubProgram Code, SubProgram description>
	// Praxis - Just Add, if you need for other programs!!!
	public static Map<String, Map<String, String>> getIbtSubProgramCodeMap() {
		// Built fresh on every call, so callers may change the result without affecting others.
		HashMap<String, String> ibtSubProgramCodeMap = new HashMap<String, String>();
		HashMap<String, Map<String, String>> pgmSubProgramCodeMap = new HashMap<String, Map<String, String>>();

		// Praxis
		ibtSubProgramCodeMap.put("SA", "SA");
		ibtSubProgramCodeMap.put("SB", "SB");
		pgmSubProgramCodeMap.put(Program.ProgramId.PRAXIS.getIbtProgramCode(), ibtSubProgramCodeMap);

		return pgmSubProgramCodeMap;
	}

	public static Map<String, String> getIbtSubProgramCodeMap(String pgmCode) {
		// Returns null for a program code not in the map.
		return (Map<String, String>) getIbtSubProgramCodeMap().get(pgmCode);
	}

	// Class variables for Register System Code
	public static Map<String, String> getRegSysCodeMap() {
		return ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP();
	}

	public static Program getProgramFromId(Program.ProgramId programId) {
		return getIbtProgramCodeMap().get(programId.getIbtProgramCode());
	}

	/**
	 * Synchronized so concurrent initialization does not interleave additions to the shared list;
	 * any failure, including Errors, is rethrown as RuntimeException.
	 */
	public static synchronized void initializeGlobalServerData(GlobalServerDataSingleton gsd) {
		try {
			gsd.getListServerData().add((new ProgramDataInitializer()).loadData());
			gsd.getListServerData().add((new StringMapDataInitializer()).loadData());
			gsd.getListServerData().add((new JarVersionDataInitializer()).loadData());
			gsd.getListServerData().add((new ADADataInitializer()).loadData());
		} catch (Throwable t) {
			throw new RuntimeException("Server data initialization error.  Error : ", t);

		}
	}

	public static void processTLC(RegData regData, ExtraRegData extraRegData, String oldPkgId) throws Exception {
		// oldPkgId must hold a comma, as in "PKG1,T1,T2": the master id is "PKG1" and the rest
		// "T1,T2" is stored as "TestCode,T1|T2". Without a comma the substring call throws.
		String masterId = oldPkgId.split(",")[0];
		String extraId = oldPkgId.substring(masterId.length() + 1).trim();
		oldPkgId = masterId;
		regData.setTestPackageCode(oldPkgId);

		if (!(extraRegData instanceof ATSExtraRegData)) {
			throw new Exception("TLC pkg format appears in non ATS RegData");
		}

		String oldExtraParameter = ((ATSExtraRegData) extraRegData).getExtraParameters();
		// Existing extra parameters are kept, separated from the new entry by a semicolon.
		if (oldExtraParameter == null || oldExtraParameter.trim().equals("")) {
			oldExtraParameter = "";
		} else {
			oldExtraParameter += ";";
		}
		((ATSExtraRegData) extraRegData).setExtraParameters(oldExtraParameter + "TestCode," + extraId.replaceAll(",", "|"));
		Result1AccessFactory.getResult1AccessRegistration().updateRegistration(regData, extraRegData);
	}

	public static String[] getPackageAndTestSetId(String id, String adminCode) {
		String pkgId = null;
		String tssId = null;
		// Type 101 marks a test set id, whose parent package is looked up; anything else is taken
		// as a package id and its first test set is returned. Either element may be null.
		if (getCompType(id) == 101) {
			// tssId
			tssId = id;
			pkgId = getResult1AccessUtilities().getParentPkgId(tssId, adminCode);
		} else {
			// packageId
			pkgId = id;
			PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
			List<String> tssList = null;
			if (pkgAdminData != null) {
				tssList = pkgAdminData.getTestSetIdList(false);
			} else {
				// Falls back to reading the package when it is not in the loaded cache.
				tssList = getPackageReader().getTestSetIdList(pkgId, false);
			}
			if (tssList != null && tssList.size() > 0) {
				tssId = tssList.get(0);
			}
		}
		return new String[] { pkgId, tssId };
	}

	public static synchronized void sendSecurityAlertEmail(String subject, String message) {
		if (!ServerProperties.isSecurityEmailAlertEnabled())
			return;

		StringBuilder emailText = new StringBuilder(
				"From iBT Server:" + ServerProperties.getServerId()).append("\n\n");
		emailText.append(message);

		String[] toList = ServerProperties.getSecurityAlertEmailList();
		// An empty recipient list sends nothing, with no log.
		if (toList.length != 0) {
			EmailAlertData ead = new EmailAlertData();
			ead.setToMailAddress(toList);
			ead.setFromMailAddress(ServerProperties.getEmailSender());
			ead.setSubject(subject);
			ead.setEmailText(emailText.toString());
			ead.setHost(ServerProperties.getEmailHost());
			ServerUtility.sendEmailAlert(ead);
		}
	}

	public static Object readObjectFile(String dir, String fileName) {
		byte[] bytes = readByteFile(dir, fileName);
		if (bytes != null) {
			return convertByteToObject(bytes);
		}

		return null;
	}

	public static InputStream readS3ObjectByBucketAndKeyKey(String bucketName, String key) {
		AmazonS3 s3Client = new AmazonS3Client();
		return readS3InputStream(bucketName, key, s3Client);
	}

	public static byte[] readByteFile(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			// A single read is assumed to fill the buffer; an empty file returns null, not an
			// empty array.
			int l = fileIn.read(data);
			if (l > 0) {
				return data;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.error("readByteFile(): {}", file.getName(), e);
			throw new FileWriteException(e.getMessage(), e);
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ioe) {
					Log.info("readByteFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static void writeByteFile(String dir, String fileName, byte[] data) {
		File directory = new File(dir);

		if (!directory.exists()) //dir does not exist
		{
			// Container type 4 gets one delayed mkdirs retry after 2 seconds; other types fail at
			// once if the directory is missing.
			if (ServerProperties.getContainerType() == 4) {
				try {
					Log.info("Server not detecting results dir {}. Delaying and "
							+ "attempting to create dirs again", directory.getAbsolutePath());
					Thread.sleep(2000);
					if (!directory.mkdirs()) {
						Log.info("mkdirs() failed");
					}
				} catch (InterruptedException ie) {
					// The interrupt is logged and the interrupt flag is not restored.
					Log.error("{}", ie.toString());
				}
			}

			if (!directory.exists()) {
				Log.error("Failed to write candidate data to file: Unable to create dir {}",
						directory.getAbsolutePath());
				throw new FileWriteException("Failed to write candidate data to file: Unable to create dir "
						+ directory.getAbsolutePath());

			} else {
				Log.info("{} exists", directory.getAbsolutePath());
			}
		}

		File file = new File(directory, fileName);
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			fileOut.write(data);
		} catch (Exception e) {
			Log.error("writeByteFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ioe) {
					Log.error("writeByteFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static String readTextFile(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		RandomAccessFile textFile = null;
		try {
			textFile = new RandomAccessFile(file, "r");
			// Only the first line is returned.
			return textFile.readLine();
		} catch (Exception e) {
			Log.error("readTextFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (textFile != null) {
				try {
					textFile.close();
				} catch (IOException ioe) {
					Log.info("readTextFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static String readTextFile(String bucketName, String s3Location, String fileName) throws Exception {
		if (!s3Location.endsWith("/"))
			s3Location += "/";

		AmazonS3 s3Client = new AmazonS3Client();
		String key = s3Location + fileName;
		InputStream is = null;
		byte[] bytes = null;

		try {
			is = readS3InputStream(bucketName, key, s3Client);
			// A missing object or empty content returns null before deserialization.
			if (is == null)
				return null;

			bytes = IOUtils.toByteArray(is);
			if (bytes == null)
				return null;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				// ignore
			}
		}

		Serializer serializer = new Serializer();
		Object obj = serializer.deserialize(bytes);
		if (obj instanceof String) {
			return (String) obj;
		}
		// The stored object is either a String or a byte array decoded with the platform charset;
		// any other type throws ClassCastException.
		return new String((byte[]) obj);
	}

	public static void writeTextFile(String dir, String fileName, String data) {
		File file = new File(dir, fileName);
		if (file.exists()) {
			// Deleted first because "rw" mode does not truncate, and a shorter write would leave
			// old bytes at the end.
			file.delete();
		}
		RandomAccessFile textFile = null;
		try {
			textFile = new RandomAccessFile(file, "rw");
			// writeBytes keeps only the low byte of each char, so non-Latin-1 text is altered.
			textFile.writeBytes(data);
		} catch (Exception e) {
			Log.error("writeTextFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (textFile != null) {
				try {
					textFile.close();
				} catch (IOException ioe) {
					Log.error("writeTextFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static Object readEncryptedFile(String dir, String fileName, SecretKey secretKey) {
		try {
			// A missing file yields null, which reaches decryptObject; any failure is wrapped in
			// FileWriteException.
			SealedObject sealedObject = (SealedObject) readObjectFile(dir, fileName);
			return EncryptionHelper.decryptObject(sealedObject, secretKey);
		} catch (Exception e) {
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}

	}

	public static List<String> getFileNameWithFilter(File dir, final String nameFilter) {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Plain substring match, case-sensitive.
				return name.indexOf(nameFilter) != -1;
			}
		};

		File[] fileList = dir.listFiles(filter);
		List<String> fileNameList = new ArrayList<String>();
		// listFiles returns null when dir is not a readable directory; this gives an empty list.
		if (fileList != null) {
			for (File file : fileList) {
				fileNameList.add(file.getName());
			}
		}

		return fileNameList;
	}

}
