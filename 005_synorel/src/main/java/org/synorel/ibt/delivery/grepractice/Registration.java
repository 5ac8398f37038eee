/*
 * Holds one practice-test registration for a package id and keeps its files in a results
 * directory. The constructor takes the first 16 characters of the id as the appointment number,
 * derives the normal and review result directories from it, and builds an encryption key from the
 * last segment of the normal directory. saveToFile writes StandaloneRegistration.xml (encrypted
 * when Launcher.isEncryptFiles() is true), the server registration files and a plain status.txt.
 * loadFromFile reads the first two back. The test status string drives the restart, completion and
 * description checks, and regData drives the ADA options. The constructor reads Launcher's
 * platform flags, which Launcher's static initializer sets.
 */
package org.synorel.ibt.delivery.grepractice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

import javax.crypto.SecretKey;
import javax.swing.JOptionPane;

import org.synorel.ibt.delivery.grepractice.view.ADAOptions;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFileWriter;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Registration implements Serializable {
	private static final Logger logger = LoggerFactory
			.getLogger(Registration.class);
	public static final String REG_SYS_ID = "CD"; //prefix the results directory
    /**
     * Passing this to getResultDirectory gives the review directory the prefix "CD_RV" instead of
     * "CD", so the review results sit apart from the normal ones.
     */
    public static final String REVIEW_REG_SYS_ID = REG_SYS_ID + "_RV";
	private static final long serialVersionUID = 4271883460399423400L;
    private String appointmentNumber;
    private String pkgId; //just a convenience, not usually used
    /**
     * The default "0" counts as restartable in isRestartable and reads "Registered, Restartable"
     * in getStatusDescription, so a new registration can be started at once.
     */
    private String testStatus= "0";

    private RegData regData;
    private ATSExtraRegData greExtraRegData;
    /**
     * These transient fields are rebuilt by the constructor and are not restored from the XML;
     * loadFromFile copies only three non-transient fields from the parsed copy.
     */
    private transient SecretKey secretKey;
    private transient String dirname;
    private transient String reviewDirName;

    public Registration(String pkgId) {
        this.pkgId = pkgId;
        // pkgId must have at least 16 characters, or substring throws; a null id throws
        // NullPointerException. A 23-character id keeps only its first 16.
        this.appointmentNumber = pkgId.substring(0, 16);
        dirname = Result1AccessTestSessionFileWriter.getResultDirectory(
                appointmentNumber, REG_SYS_ID);
        reviewDirName = Result1AccessTestSessionFileWriter
                .getResultDirectory(appointmentNumber, REVIEW_REG_SYS_ID);

        logger.info("DIRNAME: '{}'", dirname);
        logger.info("Review DIRNAME: '{}'", reviewDirName);
        
        // On Windows every '/' becomes '\', so initEncryption's lastIndexOf("\\") finds the final
        // path segment. Without this, a path with forward slashes would feed more of the path into
        // the key string.
        if (Launcher.isWindows()) {
            dirname = dirname.replace('/', '\\');
            reviewDirName = reviewDirName.replace('/', '\\');
        }
        logger.info("*** {}", ServerProperties.getContainerType());
        logger.info("*** {}", ServerProperties.getStandaloneResultDirectory());
        logger.info("*** {}", ServerProperties.getTestLaunchDataRootDirectory());
        logger.info("*** {}",
                ServerProperties.getTestLaunchDataRootDirectory() + File.separator + REG_SYS_ID+ "-"
                        + appointmentNumber);

        // This must run after the separator change above, since the key depends on the final form
        // of dirname.
        initEncryption();
    }

    /**
     * The key string is "sec" + segment + segment + "ret", where segment is the text after the
     * last separator. For example "a/b/XYZ" gives "secXYZXYZret". With no separator, lastIndexOf
     * returns -1 and the whole dirname is used. If key generation fails, the error is only logged
     * and secretKey stays null for the later encrypt and decrypt calls.
     */
    public void initEncryption()
    {
        int status = 0;

        if(Launcher.isMac())
        {
            status = dirname.lastIndexOf("/");
        }
        else
        {
            status = dirname.lastIndexOf("\\");
        }

        final String apptNum = dirname.substring(status+1);
        final String str = "sec" + apptNum + apptNum + "ret";
        try
        {
            secretKey = EncryptionHelper.generateSecretKey(str);
        }
        catch (Throwable t)
        {
            logger.error("Error while initializing encryption for [{}]", str);
            t.printStackTrace();
        }
    }

    /**
     * @return the regDirName
     */
    public String getDirname()
    {
        return this.dirname;
    }
    /**
     * @return the review regDirName
     */
    public String getReviewDirName()
    {
        return this.reviewDirName;
    }
	/**
	 * @return the appointmentNumber
	 */
	public String getAppointmentNumber() {
		return appointmentNumber;
	}
	/**
	 * @param appointmentNumber the appointmentNumber to set
	 */
	public void setAppointmentNumber(String appointmentNumber) {
		this.appointmentNumber = appointmentNumber;
	}
	/**
	 * @return the pkgId
	 */
	public String getPkgId() {
		return pkgId;
	}
	/**
	 * @param pkgId the pkgId to set
	 */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	/**
	 * @return the regData
	 */
	public RegData getRegData() {
		return regData;
	}
	/**
	 * @param regData the regData to set
	 */
	public void setRegData(RegData regData) {
		this.regData = regData;
	}
	/**
	 * @return the greExtraRegData
	 */
	public ATSExtraRegData getGreExtraRegData() {
		return greExtraRegData;
	}
	/**
	 * @param greExtraRegData the greExtraRegData to set
	 */
	public void setGreExtraRegData(ATSExtraRegData greExtraRegData) {
		this.greExtraRegData = greExtraRegData;
	}
	
	/**
	 * @return the testStatus
	 */
	public String getTestStatus() {
		return testStatus;
	}
	/**
	 * @param testStatus the testStatus to set
	 */
	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

    /**
     * Creates the results directory when it is missing. If the directory still does not exist, it
     * shows an error and ends the JVM with status -1. It then writes three things in this order:
     * the registration XML, the server's registration files and status.txt. regData and
     * greExtraRegData are passed to the server as they stand, so set them first, for example with
     * createEmptyDataObjects.
     */
    public void saveToFile() throws Throwable
    {
        logger.info("Creating results directory '{}'", this.dirname);

        File noDistDir = new File(this.dirname);
        if (!noDistDir.exists())
        {
        	noDistDir.mkdirs();
        }

        if (!noDistDir.exists())
        {
            JOptionPane.showMessageDialog(null,
                    "Failed to create results directory. The application must exit.", "GRE Free Practice Test", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        logger.info("Created results directory '{}' ", this.dirname);

        File regFile = new File(this.dirname + File.separator + "StandaloneRegistration.xml");
        FileOutputStream fos = new FileOutputStream(regFile);
        // The XML bytes are encrypted only when encryption is on (it is off when the noencrypt
        // system property is "true"). loadFromFile handles both forms.
        fos.write(encryptIfNeeded(ServerUtility.toXML(this).getBytes()));
        fos.flush();
        fos.close();

        // RegData.xml and ExtraRegData.xml: the registration handed to the server's registration files
        ServerUtility.getResult1AccessRegistration().createRegistration(this.regData, this.greExtraRegData);

        File statusFile = new File(this.dirname + File.separator + "status.txt");
        fos = new FileOutputStream(statusFile);
        // status.txt is always written without encryption, and loadFromFile reads it back as raw
        // bytes.
        fos.write(testStatus.getBytes());
        fos.flush();
        fos.close();
    }

    public byte[] encryptIfNeeded(final byte[] btBuffer) throws Throwable
    {
        return Launcher.isEncryptFiles() ? encrypt(btBuffer) : btBuffer;
    }

    public byte[] encrypt(final byte[] btBuffer) throws Throwable
    {
        return EncryptionHelper.encrypt(btBuffer, secretKey);
    }

    public byte[] decrypt(final byte[] btBuffer) throws Throwable
    {
        return EncryptionHelper.decrypt(btBuffer, secretKey);
    }

    /**
     * Reads the whole registration file in one read call. It first tries to decrypt and parse it,
     * then falls back to parsing the raw bytes, so files written with encryption off also load.
     * Both attempts replace every "RegData-ADAParameter" with "RegData_-ADAParameter" before
     * parsing. If both fail, a generic Throwable is thrown. A missing file throws before any
     * parsing.
     */
    public void loadFromFile() throws Throwable
    {
        File dataFile = new File(this.dirname + File.separator + "StandaloneRegistration.xml");
        FileInputStream fis = new FileInputStream(dataFile);
        byte[] tmpdata = new byte[(int)dataFile.length()];
        fis.read(tmpdata);
        fis.close();
        Registration tmpReg;
        try
        {
            tmpReg = (Registration) ServerUtility.fromXML(new String(decrypt(tmpdata)).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
        }
        catch (Throwable e)
        {
            logger.warn("Error in loading decrypted StandaloneRegistration.xml '{}'", e.getMessage());
            try
            {
                tmpReg = (Registration) ServerUtility.fromXML(new String(tmpdata).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
            }
            catch (Throwable e1)
            {
                logger.error("Error in loading StandaloneRegistration.xml '{}'", e1.getMessage());
                throw new Throwable("Could not read StandaloneRegistration.xml");
            }
        }

        // Only these three values are taken from the file. pkgId, dirname, reviewDirName and
        // secretKey stay as this instance built them.
        this.appointmentNumber = tmpReg.getAppointmentNumber();
        this.regData = tmpReg.getRegData();
        this.greExtraRegData = tmpReg.getGreExtraRegData();

        File testDataFile = new File(this.dirname + File.separator + "status.txt");
        FileInputStream tfis = new FileInputStream(testDataFile);
        byte[] testStatus = new byte[(int)testDataFile.length()];
        tfis.read(testStatus);
        tfis.close();

        // The bytes are kept untrimmed, so a trailing newline in status.txt would make every exact
        // status match below fail.
        this.testStatus = new String(testStatus);
    }

    /**
     * Joins the two ids with a dot: pkgId "P1" and appointment "A1" give "P1.A1".
     */
    public String getTempId()
    {
        return this.pkgId + "." + this.appointmentNumber;
    }

    /**
     * Looks only for StandaloneRegistration.xml. A directory that holds only status.txt still
     * reports false.
     */
    public boolean checkForExistence()
    {
        boolean found = false;

        logger.warn("Checking for file: {}{}{}", this.dirname, File.separator, "StandaloneRegistration.xml");
        File dataFile = new File(this.dirname + File.separator + "StandaloneRegistration.xml");
        if (dataFile.exists())
        {
            logger.warn("Reg file exists.");
            found = true;
        }
        else
        {
            logger.warn("Reg file does NOT exist.");
        }
        return found;
    }

    /**
     * Any failure to remove the directory shows an error and ends the JVM with -1, so a caller
     * only continues once the directory is gone.
     */
    public void deleteResultsDir()
    {
        File resultsDir = new File(this.dirname);
        logger.warn("Removing results directory '{}'", this.dirname);
        deleteFilesAndDir(resultsDir);

        //did we successfully delete our results directory?
        if (resultsDir.exists())
        {
            String errorString = "Failed to delete the results directory for " + this.dirname;
            errorString += ". Remove this directory manually and re-launch the test.";
            logger.warn(errorString);
            JOptionPane.showMessageDialog(null, errorString + "", "GRE Free Practice Test", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        logger.warn("Results directory '{}' deleted", this.dirname);
    }

    /**
     * Removes the review directory through ServerUtility when it exists. The final delete() covers
     * the case where it is already empty or already gone.
     */
    public void deleteReviewResultsDir()
    {
        File reviewResultsDir = new File(this.reviewDirName);
        if(reviewResultsDir.exists())
        {
            ServerUtility.deleteDirectory(this.reviewDirName);
        }
        reviewResultsDir.delete();
    }

    /**
     * Deletes only the directory's direct entries and then the directory. A non-empty subdirectory
     * cannot be removed by File.delete, so the parent stays and deleteResultsDir then reports
     * failure. A null listing (no directory yet) returns early.
     */
    private void deleteFilesAndDir(File dirname)
    {
        String[] files = dirname.list();
        if ( files == null )
        {
            // no results folder yet (before the first test)
            return;
        }
        for ( String file : files )
        {
            File tmpFile = new File( dirname.getAbsolutePath() + File.separatorChar + file );
            if ( tmpFile.exists() )
            {
                tmpFile.delete();
            }
        }
        dirname.delete();
    }

    /**
     * Gives saveToFile and getAdaOptionsFromRegData non-null objects: an empty test-taker name,
     * administration id "ADMCODE", delivery group "NA" and an empty extra-data object.
     */
    public void createEmptyDataObjects()
    {
        this.regData = new RegData();
        RegData.PersonName temp = new RegData.PersonName();
        this.regData.setTestTakerName(temp);
        this.regData.setAdministrationId("ADMCODE");
        this.regData.setDeliveryGroupId("NA");

        this.greExtraRegData = new ATSExtraRegData();
    }

    /**
     * Shows the appointment number wherever a Registration is turned into text.
     */
    public String toString() {
        return getAppointmentNumber();
    }

    /**
     * Uses exact string equality, so "00", " 0" or "0\n" are not restartable.
     */
    public boolean isRestartable()
    {
       //restartables are 0, 20, 31, 32, 33
        return ("0".equals(testStatus)
            || "20".equals(testStatus)
            || "31".equals(testStatus)
            || "32".equals(testStatus)
            || "33".equals(testStatus) ) ;
    }

    
    /**
     * Parses the status as an integer and treats any value of 500 or more as complete: "51" gives
     * false, "500" and "600" give true. Non-numeric text prints a stack trace and gives false.
     */
    public boolean isComplete()
    {
        boolean complete = false;	
    	
    	try
        {
            int tmpStatus =Integer.parseInt(testStatus);
    		if (tmpStatus>=500){ 
                complete = true;
    		}
    		
        }
        catch (Throwable t)
        {
            t.printStackTrace(); 
        }
    	
        return complete;
    }
    
    
    
    /**
     * The checks are separate ifs on exact strings. Any other code returns an empty string,
     * including values such as "600" that isComplete counts as complete.
     */
    public String getStatusDescription(){
    	
    	String status=testStatus;
    	String statusStr="";
    	
    	if ("0".equals(status)){
    		statusStr="Registered, Restartable";
    	} 
    	if ("20".equals(status)){
    		statusStr="Failed, Restartable";
    	}
    	if ("31".equals(status)){
    		statusStr="Stopped, Restartable";
    	}
    	if ("32".equals(status)){
    		statusStr="Restartable";
    	}    	
    	if ("33".equals(status)){
    		statusStr="Error, Restartable";
    	}        	
    	if ("51".equals(status)){
    		statusStr="Not Restartable";
    	} 
    	if ("500".equals(status)){
    		statusStr="Completed";
    	}     	
      return statusStr;     
    }

    /**
     * regData must be set, or getAdaParameters throws. Codes "20" and "21" count only when
     * ZoomText is installed. Codes "32" and "84" take the parameter's time multiplier, and a later
     * duplicate overwrites an earlier one. When a code is absent, its value stays 0 or false.
     */
    public ADAOptions getAdaOptionsFromRegData(boolean zoomTextInstalled)
    {
        double additionalBreakTime = 0;
        boolean isMagnified = false, isHighContrast = false;
        double extendedTimeMult = 0;

        RegData.ADAParameter[] adaParams = regData.getAdaParameters();
        if (adaParams != null)
        {
            for (RegData.ADAParameter param : adaParams)
            {
                String code = param.getCode();
                if (code.equals("20") && zoomTextInstalled)
                {
                    // high contrast mode
                    isHighContrast = true;
                }
                else if (code.equals("21") && zoomTextInstalled)
                {
                    // magnification
                    isMagnified = true;
                }
                else if (code.equals("32"))
                {
                    additionalBreakTime = param.getTimeMultiplier().doubleValue();
                }
                else if (code.equals("84"))
                {
                    extendedTimeMult = param.getTimeMultiplier().doubleValue();
                }
            }
        }
        // The argument order is extended-time multiplier, extra break time, magnification, high
        // contrast.
        return (new ADAOptions(extendedTimeMult, additionalBreakTime, isMagnified, isHighContrast));
    }
}
