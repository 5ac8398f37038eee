package org.synorel.ibt.delivery.server.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object contains the information from the CJ side.
 *
 */
public class APCJRegistration implements Serializable {
    /** LOGGER object. */
    private static final Logger LOG = LoggerFactory.getLogger(APCJRegistration.class);

    /**
     * The serial version UID for this object.
     */
    private static final long serialVersionUID = 4271883460399423400L;

    /**
     * The directory name.
     */
    private transient String dirname;
    
    /**
     * The AP number of the candidate.
     */
    private String apNumber;
    
    /**
     * The first name of the Candidate.
     */
    private String firstName;
    
    /**
     * The last name of the Candidate.
     */
    private String lastName;
    
    /**
     * The package id for the test.
     */
    private String pkgId;
    
    /**
     * The tip flag.
     */
    private boolean tip;
    
    /**
     * The test status read from status.txt.
     */
    private String testStatus = "0";
    
    /**
     * The flag to see if the survey has been seen
     * already.
     */
    private boolean surveySeenAlready;

    /**
     * The reg data object.
     */
    private RegData regData;

    /**
     * The APExtraRegData object.
     */
    private APExtraRegData apExtraRegData;
    
    /**
     * The secret key used for decrypting the data.
     */
    private transient SecretKey sKey;
    
	/**
	 * KLUDGE Flag to indicate that we are running inside the uploader code.
	 */
	private static boolean uploaderMode = false;
	
	
    /**
     * Method to push the initialization of the encryption key.
     */
    public void initEncryption() {
    	// The key is derived from apNumber alone, so call this again after setApNumber. sKey is
    	// transient, so a deserialized instance has no key until this runs.
    	sKey = ServerUtility.generateSecretKey(this.apNumber);
    }

    /**
     * Sets the directory name.
     * 
     * @param newDirname The new directory name.
     */
    public void setDirname(String newDirname) {
	    this.dirname = newDirname;
    }

    /**
     * Gets the flag to see if the survey has already been seen.
     * 
     * @return Returns the flag indicating if the user has seen the
     *         survey already.
     */
    public boolean isSurveySeenAlready() {
	    return this.surveySeenAlready;
    }

    /** 
     * Sets the flag to see if the survey has already been seen.
     * 
     * @param newSurveySeenAlready The flag indicating if the user has seen the
     *                        survey already.
     */
    public void setSurveySeenAlready(boolean newSurveySeenAlready) {
	    this.surveySeenAlready = newSurveySeenAlready;
    }
    
    /**
     * @return Returns the apNumber.
     */
    public String getApNumber() {
        return this.apNumber;
    }

    /**
     * @param newApNumber The apNumber to set.
     */
    public void setApNumber(String newApNumber) {
        this.apNumber = newApNumber;
    }

    /**
     * @return Returns the firstName.
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @param newFirstName The firstName to set.
     */
    public void setFirstName(String newFirstName) {
        this.firstName = newFirstName;
    }

    /**
     * @return Returns the lastName.
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @param newLastName The lastName to set.
     */
    public void setLastName(String newLastName) {
        this.lastName = newLastName;
    }

    /**
     * @return Returns the pkgId.
     */
    public String getPkgId() {
        return this.pkgId;
    }

    /**
     * @param newPkgId The pkgId to set.
     */
    public void setPkgId(String newPkgId) {
        this.pkgId = newPkgId;
    }

    /**
     * Gets the reg data object.
     * 
     * @return The reg data object.
     */
    public RegData getRegData() {
        return this.regData;
    }

    /**
     * Sets the reg data object to the given object.
     * 
     * @param newRegData The reg data to use.
     */
    public void setRegData(RegData newRegData) {
        this.regData = newRegData;
    }

    /**
     * Gets the apExtraRegData object.
     * 
     * @return The ap extra reg data object.
     */
    public APExtraRegData getApExtraRegData() {
        return this.apExtraRegData;
    }

    /**
     * Sets the ap extra reg data object.
     * 
     * @param newApExtraRegData Sets the extra reg data object to 
     *        the given object.
     */
    public void setApExtraRegData(APExtraRegData newApExtraRegData) {
        this.apExtraRegData = newApExtraRegData;
    }

    /**
     * Constructs the object from an id of the form "apNumber.first.last.pkgId".
     * 
     * @param apntmtId The dot-separated id.
     */
    public APCJRegistration(String apntmtId) {
        // Splits on dots and takes the first four tokens in order. For example, "123.Ann.Lee.P1"
        // gives apNumber "123", first "Ann", last "Lee" and pkgId "P1". Consecutive dots yield no
        // empty token, extra tokens are ignored, and fewer than four tokens throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(apntmtId, ".");
        this.apNumber = st.nextToken();
        this.firstName = st.nextToken();
        this.lastName = st.nextToken();
        this.pkgId = st.nextToken();
        
        // Runs last because the key depends on apNumber being set.
        initEncryption();
    }

    /**
     * Constructs the object using the information from the passed in variables.
     * 
     * @param apNum   The AP number of the candidate.
     * @param first   The first name of the candidate.
     * @param last    The last name of the candidate.
     * @param pkg     The package id this candidate is taking the test for.
     */
    public APCJRegistration(final String apNum, final String first, String last, String pkg) {
        this.apNumber = apNum;
        this.firstName = first;
        this.lastName = last;
        this.pkgId = pkg;

        initEncryption();
    }

    /**
     * Gets the tip flag.
     * 
     * @return Returns the tip flag.
     */
    public boolean isTip() {
        return this.tip;
    }

    /**
     * Sets the tip flag.
     * 
     * @param newTip The new tip to set.
     */
    public void setTip(boolean newTip) {
        this.tip = newTip;
    }

    /**
     * This performs the actual decryption.
     * @param data        The data to decrypt.
     * @param key         Unused; the key derived from the AP number is used.
     * @return            The decrypted data.
     * @throws Throwable  If there is a failure during the decryption.
     */
    public byte[] decrypt(final byte[] data, final SecretKey key)
            throws Throwable {
        return org.synorel.util.encryption.EncryptionHelper.decrypt(data, sKey);
    }

    /**
     * Loads this APCJRegistration from a file.
     * 
     * @throws Throwable If a fatal failure occurs, for example when
     *         StandaloneRegistration.xml cannot be found or opened.
     */
    public void loadFromFile() throws Throwable {
        // dirname is transient and is only set by setDirname, so it must be set before calling
        // this.
        String candidateDir = dirname;
        File f = new File(candidateDir + "/StandaloneRegistration.xml");
        // The stability check only logs, and the read goes ahead whatever it returns.
        if (!isFileStableToRead(f)) {
            LOG.debug("File ['{}'] is not stable to read, expect failures shortly ... (THIS SHOULD NOT HAPPEN)",
                f.getAbsolutePath());
        }
        FileInputStream fis = new FileInputStream(f);
        int fileSize = (int) f.length();
        byte[] data = new byte[fileSize];
        LOG.debug("Attempting to read [{}] bytes from StandaloneRegistration.xml ...", fileSize);
        fis.read(data);
        fis.close();
        APCJRegistration reg;
        // Tries decrypt-then-parse first and falls back to parsing the raw bytes as XML. Only when
        // both fail is a generic Throwable thrown, and the two causes are only logged.
        try {
            LOG.debug("Decrypting StandaloneRegistration.xml ...");
            String decrypted = new String(decrypt(data, sKey));
            LOG.debug("Deserializing decrypted StandaloneRegistration.xml ...");
            reg = (APCJRegistration) ServerUtility.fromXML(decrypted);
            LOG.debug("Successfully decrypted / deserialized StandaloneRegistration.xml.");
        } catch (Throwable maybeOk) {
            LOG.info("Error in loading decrypted StandaloneRegistration.xml : ['{}']", maybeOk.getMessage());
            LOG.info("Perhaps decryption is not needed ? Trying without decryption ...");
            try {
                LOG.debug("Deserializing StandaloneRegistration.xml WITHOUT decryption ...");
                reg = (APCJRegistration) ServerUtility.fromXML(new String(data));
                LOG.debug("Successfully deserialized StandaloneRegistration.xml WITHOUT decryption.");
            } catch (Throwable problem) {
                LOG.info("Error in loading StandaloneRegistration.xml : ['{}']", problem.getMessage());
                throw new Throwable("Could not read StandaloneRegistration.xml");
            }
        }

        // Only the extra reg data is taken from the loaded object. Names, pkgId, regData and flags
        // keep their constructed values.
        this.apExtraRegData = reg.getApExtraRegData();
        
        // status.txt is read after apExtraRegData is already replaced. A missing status file
        // therefore throws but leaves the new extra reg data in place.
        f = new File(candidateDir + "/status.txt");
        if (!isFileStableToRead(f)) {
            LOG.debug("File [{ }] is not stable to read, expect failures shortly ... (THIS SHOULD NOT HAPPEN) ", f.getAbsolutePath());
        }
        fis = new FileInputStream(f);
        data = new byte[(int) f.length()];
        fis.read(data);
        fis.close();
        // The whole file content becomes the status, including any line break. It stays "0" until
        // this runs.
        testStatus = new String(data);
    }

    /**
     * It returns true if the given file is 'stable'. A file is considered stable
     * to read when it can be written to; the check is retried up to five times.
     * 
     * @param filename The name of the file that you want to check for stability.
     * @return True if the file {can / should / may be / is} safe to read. False
     *         if the file is currently an unstable read target.
     */
    public static boolean isFileStableToRead(String filename) {
        return isFileStableToRead(new File(filename));
    }

	/**
	 * Indicates whether we are running inside the uploader code, in which case
	 * stability checks retry without sleeping.
	 * 
	 * @return	true if running in uploader mode.
	 */
	public static boolean isUploaderMode() {
		return uploaderMode;
	}

	/**
	 * Sets the flag that indicates that we are running in the uploader code and
	 * that stability checks should not sleep between retries.
	 * 
	 * @param newUploaderMode	true if this module is running in the standalone file
	 * 							uploader.
	 */
	public static void setUploaderMode(boolean newUploaderMode) {
		// This flag is static, so it affects every caller in the JVM.
		uploaderMode = newUploaderMode;
	}

	/**
     * It returns true if the given file is 'stable'. A file is considered stable
     * to read when it can be written to; the check is retried up to five times,
     * sleeping between attempts unless in uploader mode.
     * 
     * @param f   The file that you want to check for stability.
     * @return    True if the file {can / should / may be / is} safe to read. False
     *            if the file is currently an unstable read target.
     */
    public static boolean isFileStableToRead(File f) {
	    boolean proceed = false;
	    // Makes at most five canWrite checks. A failed check sleeps 200 ms unless in uploader
	    // mode, so five failures take about 1000 ms before returning false.
	    for (int count = 1; !proceed && count <= 5; ++count) {
	        // Only output ALERT when actually re-trying.
	        if (count >= 2 && !f.getAbsolutePath().endsWith("summary.txt")) {
	           LOG.debug("ALERT : Checking to see if [{}] is writeable, attempt [{}]...", f.getAbsolutePath(), count);
	        }
	        proceed = f.canWrite();
	        if (!proceed) {
				if (!APCJRegistration.isUploaderMode()) {
		            try {
		                Thread.sleep(200);
		            } catch (Throwable dontcare) {
		            }
				}
	        }
	    }
	    return proceed;
    }

    /**
     * Method to return the temp id.
     * 
     * @return The temp id.
     */
    public String getTempId() {
        // This is the inverse of the single-string constructor, as long as no part contains a dot
        // or is empty.
        return this.apNumber + "." + this.firstName + "." + this.lastName + "."
                + this.pkgId;
    }
}
