package org.synorel.ibt.delivery.server.model.result1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageSchedule;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Only its static file helpers are used; it does not implement the newer methods of the interface.
public abstract class Result1AccessRegistrationFileWriter implements Result1AccessRegistrationIF {

	/**
	 * Used by both the instance readers and the static file helpers.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Result1AccessRegistrationFileWriter.class);

	/** 
	 * Not implemented.
	 */
	@Override
	public boolean verifyRegistration(String adminCode,String candiateId) throws RegistrationException,DatabaseAccessException{
		return false;
	}
	/** 
	 * Not implemented.
	 */
	@Override
	public byte[] getPhoto(String sessionId,String candidateId) throws RegistrationException,DatabaseAccessException{
		return null;
	}
	/** 
	 * Not implemented.
	 */
	@Override
	public byte[] getPhotoLocal(String sessionId,String candiateId) throws RegistrationException{
		return null;
	}

	/** 
	 * Not implemented.
	 */
	@Override
	public String getResultSubDir(String sessionId,String candiateId) throws RegistrationException{
		return null;
	}
	/** 
	 * Not implemented.
	 */
	@Override
	public void savePhoto(String sessionId,String candiateId,byte[] b) throws RegistrationException,DatabaseAccessException{
	}

	/** 
	 * Not implemented.
	 */
	@Override
	public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException {
		return -1;
	}
	/** 
	 * Not implemented.
	 */
	@Override
	public TestAppointmentData createRegistration(RegData regData,ExtraRegData extraRegData) throws RegistrationException,DatabaseAccessException{
		return null;
	}
	/** 
	 * Not implemented.
	 */
	@Override
	public void updateRegistration(RegData regData,ExtraRegData extraRegData) throws RegistrationException,DatabaseAccessException{
	}

	/**
	 * Reads RegData.xml from the candidate's result directory and decrypts it with a key derived
	 * from that directory's name.
	 */
	@Override
	public RegData getRegistrationData(String sessionId, String candidateId) throws RegistrationException, DatabaseAccessException
	{
		String regDataDir = null;
		File f = null;
		try {
			// Container type 2 takes the directory from the "ibt.standalone.candidateDir" system
			// property. If the property is unset, regDataDir is null, the File constructor throws,
			// and the outer catch turns that into a RegistrationException.
			if (ServerProperties.getContainerType() == 2) 
				regDataDir = System.getProperties().getProperty("ibt.standalone.candidateDir");
			else
				regDataDir = Result1AccessTestSessionFileWriter.getResultDirectory(sessionId, candidateId);

			f = new File(regDataDir);
			SecretKey key;
			try {
				// The key depends only on the last path component. A file moved into a directory
				// with a different name no longer decrypts, and is then read only through the
				// clear-text fallback.
				String tName = f.getName();
				key = EncryptionHelper.generateSecretKey("sec"+tName+tName+"ret");
			} catch(Throwable t) {
				logger.error("Error while initializing encryption for ["+f.getName()+"]");
				// Rethrown so that the outer catch wraps it with the session and candidate ids.
				throw t;
			}
			// Null when RegData.xml does not exist, because the helper returns null rather than
			// throwing.
			return (RegData)readRegistrationFileAsObject(regDataDir,"RegData.xml",key);
		} catch(Throwable t) {
			logger.error("Could not read RegData.xml, message = [{}]",t.getMessage());
			// Every failure reaches the caller as this exception, without the original cause
			// attached; only the log keeps the message.
			throw new RegistrationException("Could not read RegData.xml file for ["+sessionId+","+candidateId+"]");
		}
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public CompleteRegistrationData[] findRegistrations(String candidateId) throws RegistrationException, DatabaseAccessException
	{
		return null;
	}

	/**
	 * Uses the same directory choice and key derivation as getRegistrationData, so both files of
	 * one candidate share a key.
	 */
	@Override
	public ExtraRegData getExtraRegData(String pAdminCode,String pCandidateId) throws RegistrationException,DatabaseAccessException{
		String regDataDir = null;
		try {
			if (ServerProperties.getContainerType() == 2) 
				regDataDir = System.getProperties().getProperty("ibt.standalone.candidateDir");
			else
				regDataDir = Result1AccessTestSessionFileWriter.getResultDirectory(pAdminCode, pCandidateId);

			File f = new File(regDataDir);
			String tName = f.getName();
			SecretKey key = EncryptionHelper.generateSecretKey("sec"+tName+tName+"ret");
			return (ExtraRegData)readRegistrationFileAsObject(regDataDir,"ExtraRegData.xml",key);
		} catch(Throwable t) {
			// Logged at info with the full stack trace, unlike the RegData reader, which logs only
			// the message at error.
			logger.info("Could not read ExtraRegData.xml",t);
			throw new RegistrationException("Could not read ExtraRegData.xml file for ["+pAdminCode+","+pCandidateId+"]");
		}
	}

	/**
	 * Not implemented.
	 */
	@Override
	public void deleteRegistration(String sessionId, String candidateId) throws RegistrationException,DatabaseAccessException
	{
	}

	/**
	 * Not implemented.
	 */
	@Override
	public int incrementPkgRegCountForSite(String packageCode, String siteCode, Calendar apptDate) throws RegistrationException, DatabaseAccessException {
		return -1;
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public int decrementPkgRegCountForSite(String packageCode, String siteCode, Calendar apptDate) throws RegistrationException, DatabaseAccessException {
		return -1;
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public int setPkgRegCountForSite(String packageCode, String siteCode, Calendar apptDate, int count) throws RegistrationException, DatabaseAccessException {
		return -1;
	}
	
	/**
	 * Not implemented.
	 */
	public Vector<PackageSchedule> getPackageSchedule(String qlPrefix, Date apptDate) throws DatabaseAccessException{
		return null;
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public ArrayList<PackageMapping> loadTestCodeMap() throws DatabaseAccessException{
		return null;
	}
	
	/**
	 * Not implemented.
	 */
	public HashMap<String, String> getSiteTypeMapByPrefix() throws DatabaseAccessException{
		return null;	
	}
	
	/**
	 * The registration file has been encrypted before saving it as file.
	 * This method decrypts the contents with the given secret key to
	 * an xml which is then read as a java object. If decryption fails,
	 * the file is read as clear xml.
	 * @param regDataDir the directory where the file resides
	 * @param fname name of the ".xml" file
	 * @param key the secretKey used to encrypt this file
	 * @return the object fully instantiated, or null if the file does not exist.
	 */
	public static Object readRegistrationFileAsObject(String regDataDir, String fname, SecretKey key) throws RegistrationException
	{
		Object retVal = null;
		try {
			File f = new File(regDataDir+File.separator+fname);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				// The whole file is read into one buffer sized from its length.
				byte[] bytes = new byte[(int)f.length()];
				fis.read(bytes);
				fis.close();
				try {
				// The element name is rewritten before parsing, on both the encrypted and the
				// clear path, so either form maps to the same class field.
				retVal = ServerUtility.fromXML(new String(EncryptionHelper.decrypt(bytes,key)).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
				}catch(Throwable throwable) {
					logger.error("Could not read ["+fname+"] as encrypted, message = ["+throwable.getMessage()+"]");
					// try reading as clear data
					logger.error("Trying to read as clear data ...");
					try {
						// Fallback for files stored as plain XML; the same raw bytes are parsed
						// without decryption.
						retVal = ServerUtility.fromXML(new String(bytes).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
					}catch(Throwable throwable2 ) {
						logger.error("Could not read ["+fname+"] as clear data either!");
						throw throwable2;
					}
				}
			}

		} catch(Throwable t) {
			logger.info("Could not read ["+fname+"], message = ["+t.getMessage()+"]");
			throw new RegistrationException("Could not read ["+fname+"] from ["+regDataDir+"]");
		}
		// Stays null only when the file is absent. A present but unreadable file always throws.
		return retVal;
	}

	/**
	 * Writes an object as encrypted xml into the specified file. The file name 
	 * is to be supplied by calling program. An existing file is left untouched.
	 * @param obj the object to be xmlLized
	 * @param f the File object to write to
	 * @param key the secret key to use for encryption
	 * @throws RegistrationException
	 */
	public static void writeRegistrationFile(Object obj, File f, SecretKey key) throws RegistrationException {

        //
        // DO NOT RE-WRITE EXISTING FILE!
        //
	    if ( f.exists() ) {
	        // An existing file returns here without being read back or verified.
	        return;
	    }
	    
		try {
		    int i = 0;
		    FileOutputStream fos;
		    FileInputStream fis;
		    
		    // Up to 10 writes, each followed by up to 10 read-back checks, so at most 100 reads.
		    for ( i = 0; i < 10; i ++ ) {
		        fos = null;
		        fis = null;
		        byte[] edata = null;
		        byte[] ddata = null;

                if ( i > 0 )
                    logger.info("writeRegistrationFile() : Could not write [{}]; attempt [{}]", f.getAbsolutePath(), i);
		        // The XML is rebuilt on every attempt. obj must be Serializable, otherwise the
		        // cast fails and the failure is reported as a RegistrationException.
		        String xmlString = ServerUtility.toXML((java.io.Serializable) obj);
		        edata = EncryptionHelper.encrypt(xmlString.getBytes(),key);
		        // Opening truncates the file, so each retry replaces what the previous attempt
		        // wrote; the exists check only guards entry.
		        fos = new FileOutputStream(f);
		        fos.write(edata);
		        fos.flush();
		        fos.close();

		        // read the file back and verify it decrypts to the written xml
		        for ( int j = 0; j < 10; j ++ ) {
		            if ( j > 0 )
		                logger.info("writeRegistrationFile() : Could not read [{}]; attempt [{}]", f.getAbsolutePath(), j);
		            fis = new FileInputStream(f);
		            ddata = new byte[(int)f.length()];
		            fis.read(ddata);
		            fis.close();
		            // Both the encoding on write and the decoding here use the platform default
		            // charset, so the comparison depends on it matching.
		            if ( xmlString.equals(new String(EncryptionHelper.decrypt(ddata,key)))) {
                        // Counts are 1-based: success on the first write and first read logs 1 and
                        // 1.
                        logger.info("writeRegistrationFile() : Successfully wrote [{}] in [{}] write attempts and [{}] read attempts", f.getAbsolutePath(), i + 1, j + 1);
                        return;
		            }
		        }
		    }
		    // Reached only after every read-back mismatches. An I/O or encryption exception inside
		    // the loops skips the remaining attempts and goes straight to the catch.
		    throw new Exception("writeRegistrationFile() : Could not write/read in 10 attempts.");
		} catch(Exception t) {
			// Only Exception is caught, so an Error propagates unwrapped.
			logger.info("Could not write [{}], {}", f, StringHelper.getStackTrace(t));
		    throw new RegistrationException("Could not write ["+f+"], message = ["+t.getMessage()+"]");
		}
	}
}
