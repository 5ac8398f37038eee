package org.synorel.ibt.delivery.server.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.standalone.UploadStatus;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ap.APCJRegistrationInterface;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.synorel.util.xml.XMLSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to process the registration data files 
 * and to collect the upload status information of candidates and 
 * write the information into the database. 
 *      
 */
public class APCJUploadStatusCollector {
    /**
     * Static logger to use for logging.
     */
    private static final Logger LOG = LoggerFactory.getLogger(APCJUploadStatusCollector.class);

    /**
     * These are the values written to UploadSts.
     */
    public static final String UPLOAD_COMPLETED = "completed upload";
    public static final String UPLOAD_INCOMPLETE = "incomplete upload";
    public static final String UPLOAD_REG_ERR = "registration error";
    
    private static final String partsDivider = "~";
    
    /**
     * 
     * This method collects the upload status for the candidate in the given directory.
     * 
     * @param candidateDir  The candidate result directory. 
     * @param isUseSystemTimestamp If true, use the system current time stamp as the 
     *        LastUploadTs value. If false, use the latest modification time of
     *        the relevant result files.
     */
    public void getCandidateUploadStatus(String candidateDir, boolean isUseSystemTimestamp) {

        // Every failure ends in the outer catch, which only logs it. The method never throws, and
        // nothing is written to the database unless all steps succeed.
        try {
            if (candidateDir == null) {
                LOG.debug("Candidate directory is null");
                throw new Exception("Candidate directory is null");
            }
            
            File regDir = new File(candidateDir);
            
            if (!regDir.exists()) {
                throw new Exception("Cannot find candidate data directory : " + regDir);
            }
            
            // Expects the layout <package code>/<candidate dir>, with the package code taken from
            // the parent directory name.
            String pkgCode = regDir.getParentFile().getName();
            
            //extract the AP info from the folder name
            String[] regInfoParts = regDir.getName().split("\\.");
            
            // Needs at least three dot-separated parts, and any parts beyond the third are
            // ignored. For example, "CD~123.Ann.Lee~2" gives ["CD~123", "Ann", "Lee~2"].
            if (regInfoParts.length < 3) {
                LOG.debug("no of parts = {}", regInfoParts.length);
                throw new Exception("Candidate Result directory NOT 3-parts name : " + regDir.getAbsolutePath());
            }
            
            if (!regInfoParts[0].startsWith("CD"+partsDivider)) {
                throw new Exception("Candidate ID does not start with 'CD" + partsDivider + "' : " + regInfoParts[0]);
            }
            
            // Skips the three-character "CD~" prefix, so "CD~123" becomes "123". This offset must
            // change if partsDivider changes length.
            String apNo = regInfoParts[0].substring(3);
            String firstName = regInfoParts[1];
            String lastName = regInfoParts[2];
            // Drops a trailing "~<digit>..." suffix after the last divider, so "Lee~2" becomes
            // "Lee" while "Lee~x" is kept. A divider at the very end makes charAt throw, which
            // ends in the outer catch.
            if (lastName.indexOf(partsDivider)!=-1) {
                int pos = lastName.lastIndexOf(partsDivider);
                if (Character.isDigit(lastName.charAt(pos+1))) {
                    lastName = lastName.substring(0, pos);
                }
            }
            
            LOG.info("dir={}", regDir.getAbsolutePath());
            LOG.info("AP#={}", apNo);
            LOG.info("first={}", firstName);
            LOG.info("last={}", lastName);
            LOG.info("pkg={}", pkgCode);

            // get test status and timestamps from status.txt file
            LOG.info("Reading status file ...");
            // Remains "unknown" when the status file cannot be read. That value is then stored as
            // the test status code.
            String statusLine = "unknown";
            try {
                File testStatusFile = new File(regDir,"status.txt");
                FileInputStream statusFileIn = new FileInputStream(testStatusFile);
                statusLine = StringHelper.readLine(statusFileIn);
            } catch (IOException e) {
                LOG.error("Error reading the test status file : "  + e);
            }
            
            String testStatusCode = statusLine;
            
            String processDateTime = "";
            String apptNo = "";
            
            String[] testStatusFields = null;
            // Fields are pipe-separated: 0 is the status code, 2 is the appointment number and 5
            // is the process time. Without a pipe, the whole line is the status code and the other
            // two stay empty.
            if (statusLine.indexOf("|") >= 0) {
                testStatusFields = statusLine.split("\\|");
                testStatusCode = testStatusFields[0];
                                    
                if (testStatusFields.length >= 3) {
                    apptNo = testStatusFields[2];
                }
                
                if (testStatusFields.length >= 6) {
                    processDateTime = testStatusFields[5];
                }
            }
            // An empty or unparsable value gives a null timestamp.
            Timestamp processDateTimeTimestamp = convertStringToTimestamp(processDateTime);
            
            // read the registration file

            LOG.info("Reading registration file...");

            String uploadFinished = null;
            APCJRegistrationInterface reg = null;
            // This is the nested APCJRegistration declared below, which shadows the same-named
            // class in this package. Any failure marks a registration error and skips the upload
            // status check.
            try {
                reg = new APCJRegistration(apNo, firstName, lastName, pkgCode);
                reg.initEncryption();
                reg.setDirname(regDir.getAbsolutePath());
                reg.loadFromFile();
            } catch (Throwable e) {
                LOG.error("Error reading registration file:", e);
                reg = null;
                uploadFinished = "registration error";
            }
        
            // read the upload status file
            if (uploadFinished == null) {
                try {
                    File uploadStatusFile = new File(regDir, "upload_status.xml");
                    // The status is completed only when upload_status.xml exists and lists no
                    // pending files. A missing or unreadable file counts as incomplete.
                    if (uploadStatusFile.exists()) {
                        UploadStatus uploadStatus = readUploadStatus(uploadStatusFile);
                        uploadFinished = (uploadStatus.getPendingFiles().length == 0) ? UPLOAD_COMPLETED : UPLOAD_INCOMPLETE;
                    } else { // the upload status file has not been uploaded yet, which is OK...
                        uploadFinished = UPLOAD_INCOMPLETE;
                        LOG.debug("The upload status file does not exist, probably because it was not yet uploaded");
                    }
                } catch (Exception e) {
                    LOG.error("Error reading the upload status file:", e);
                    uploadFinished = UPLOAD_INCOMPLETE;
                }
            }
            
            // get the latest upload time stamp
            Timestamp latestUploadTSTimestamp;
            if (isUseSystemTimestamp) {
                latestUploadTSTimestamp = getCurrentTimeStamp();
            } else {
                long latestUploadTime = getLastUploadTimeStamp(regDir);
                // Zero means no matching file was found, which is stored as a null timestamp.
                if (latestUploadTime > 0) {
                    latestUploadTSTimestamp = new Timestamp(latestUploadTime);
                } else {
                    latestUploadTSTimestamp = null;
                }
            }

            APCJUploadStatusData apcjUploadStatusData = new APCJUploadStatusData();
            apcjUploadStatusData.setPkgCde(pkgCode);
            // Falls back to "unknown" when registration failed or StandaloneRegistration.xml was
            // absent.
            apcjUploadStatusData.setSiteCde(reg!=null&&reg.getApExtraRegData()!=null?reg.getApExtraRegData().getTestCenterNumber():"unknown");
            apcjUploadStatusData.setApNo(apNo);
            apcjUploadStatusData.setLastName(lastName);
            apcjUploadStatusData.setFirstName(firstName);
            apcjUploadStatusData.setTstStsCde(testStatusCode);
            apcjUploadStatusData.setUploadSts(uploadFinished);
            apcjUploadStatusData.setApntmtNo(apptNo);
            apcjUploadStatusData.setProcess_Ts(processDateTimeTimestamp);
            apcjUploadStatusData.setLastUploadTs(latestUploadTSTimestamp);
            apcjUploadStatusData.setResultsDir(pkgCode+"/"+regDir.getName());
            // Requires the system property ibt.version.number as one leading character followed by
            // an integer, for example "v12" giving 12. A missing or malformed value ends in the
            // outer catch with nothing written.
            apcjUploadStatusData.setAplctnVrsnCde(Integer.parseInt(System.getProperty("ibt.version.number").substring(1)));
            Result1AccessUtilitiesIF result1Utilities = Result1AccessFactory.getResult1AccessUtilities();
            // Last step, so a row is only inserted or updated when every field above was built.
            result1Utilities.insertOrUpdateAPCJUploadStatusData(apcjUploadStatusData);
        } catch (Throwable e) {
            LOG.error("Failed to read/write APCJ upload status information for {}:", candidateDir, e);
        }
    }

    
    private static UploadStatus readUploadStatus(File statusFile)
    throws IOException {
        String statusXml = FileUtil.readAllToString(statusFile);
        return (UploadStatus) XMLSerializer.fromXML(statusXml);
    }
    
    /**
     * Returns the latest upload time from the time stamps of all relevant
     * cdr files. 
     * If time stamps cannot be found, return 0.
     * @param resultDir  The result directory where the cdr files are located.
     * @return the time stamp
     */
    private static long getLastUploadTimeStamp(File resultDir) throws IOException {
        
        // listFiles returns null when the path is not a readable directory. The loop then throws,
        // and the collector's outer catch handles it.
        File[] allFiles = resultDir.listFiles();
        long latestTime = 0;
        for (File file : allFiles) {
            String name = file.getName();
            // Only a subdirectory named "media" is searched, and recursively. Other subdirectories
            // are ignored.
            if (file.isDirectory() && name.equals("media")) {
                long mediaTS = getLastUploadTimeStamp(file);
                latestTime = Math.max(latestTime, mediaTS);
            }
            else {
                // Only these extensions count toward the latest modification time.
                if (name.endsWith(".bin") || name.endsWith(".xml") || 
                        name.endsWith(".zip") || name.endsWith(".spx.enc")) {

                    latestTime = Math.max(latestTime, file.lastModified());
                }
            }
        }

        return latestTime;

    }
    
    private Timestamp convertStringToTimestamp(String dateString) {
        // The format is "yyyy-MM-dd HH:mm:ss.SSS". A new formatter is made per call, and null or
        // blank input returns null without parsing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = null;
        try {

            date = (dateString != null && dateString.trim().length() > 0)?dateFormat.parse(dateString):null;

        } catch (ParseException e) {

            // A parse failure is only logged, and the result is null.
            LOG.error("Failed to parse data string", e);
        }
        return date!=null?new Timestamp(date.getTime()):null;
    }
    
    private static Timestamp getCurrentTimeStamp() {
        java.util.Date today = new java.util.Date();
        return new java.sql.Timestamp(today.getTime());
    }
    
    /**
     * This nested class, not the top-level APCJUploadStatusData, is what the collector fills and
     * passes to insertOrUpdateAPCJUploadStatusData.
     */
    public static class APCJUploadStatusData{
        private String PkgCde;
        private String SiteCde;
        private String ApNo;
        private String LastName;
        private String FirstName;
        private String TstStsCde;
        private String UploadSts;
        private String ApntmtNo;
        private Timestamp Process_Ts;
        private Timestamp LastUploadTs;
        private String ResultsDir;
        private int AplctnVrsnCde;
        
        public String getPkgCde() {
            return PkgCde;
        }
        
        public void setPkgCde(String pkgCde) {
            PkgCde = pkgCde;
        }
        
        public String getSiteCde() {
            return SiteCde;
        }
        
        public void setSiteCde(String siteCde) {
            SiteCde = siteCde;
        }
        
        public String getApNo() {
            return ApNo;
        }
        
        public void setApNo(String apNo) {
            ApNo = apNo;
        }
        
        public String getLastName() {
            return LastName;
        }
        
        public void setLastName(String lastName) {
            LastName = lastName;
        }
        
        public String getFirstName() {
            return FirstName;
        }
        
        public void setFirstName(String firstName) {
            FirstName = firstName;
        }
        
        public String getTstStsCde() {
            return TstStsCde;
        }
        
        public void setTstStsCde(String tstStsCde) {
            TstStsCde = tstStsCde;
        }
        
        public String getUploadSts() {
            return UploadSts;
        }
        
        public void setUploadSts(String uploadSts) {
            UploadSts = uploadSts;
        }
        
        public String getApntmtNo() {
            return ApntmtNo;
        }
        
        public void setApntmtNo(String apntmtNo) {
            ApntmtNo = apntmtNo;
        }
        
        public Timestamp getProcess_Ts() {
            return Process_Ts;
        }
        
        public void setProcess_Ts(Timestamp process_Ts) {
            Process_Ts = process_Ts;
        }
        
        public Timestamp getLastUploadTs() {
            return LastUploadTs;
        }
        
        public void setLastUploadTs(Timestamp lastUploadTs) {
            LastUploadTs = lastUploadTs;
        }
        
        public String getResultsDir() {
            return ResultsDir;
        }
        
        public void setResultsDir(String resultsDir) {
            ResultsDir = resultsDir;
        }
        
        public int getAplctnVrsnCde() {
            return AplctnVrsnCde;
        }
        
        public void setAplctnVrsnCde(int aplctnVrsnCde) {
            AplctnVrsnCde = aplctnVrsnCde;
        }
    }

    
    /**
     * Unlike the top-level APCJRegistration, this class treats a missing
     * StandaloneRegistration.xml as no extra data, reads no status.txt and always sleeps between
     * stability checks.
     */
    public static class APCJRegistration implements APCJRegistrationInterface {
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
         * Method to push the initialization of the encryption key.
         */
        @Override
        public void initEncryption() {
            sKey = ServerUtility.generateSecretKey(this.apNumber);
        }

        @Override
        public void setDirname(String newDirname) {
            this.dirname = newDirname;
        }

        /**
         * Gets the reg data object.
         * 
         * @return The reg data object.
         */
        @Override
        public RegData getRegData() {
            return this.regData;
        }

        /**
         * Sets the reg data object to the given object.
         * 
         * @param newRegData The reg data to use.
         */
        @Override
        public void setRegData(RegData newRegData) {
            this.regData = newRegData;
        }

        /**
         * Gets the apExtraRegData object.
         * 
         * @return The ap extra reg data object.
         */
        @Override
        public APExtraRegData getApExtraRegData() {
            return this.apExtraRegData;
        }

        /**
         * Sets the ap extra reg data object.
         * 
         * @param newApExtraRegData Sets the extra reg data object to 
         *        the given object.
         */
        @Override
        public void setApExtraRegData(APExtraRegData newApExtraRegData) {
            this.apExtraRegData = newApExtraRegData;
        }

        /**
         * This performs the actual decryption.
         * @param data        The data to decrypt.
         * @param key         Unused; the key derived from the AP number is used.
         * @return            The decrypted data.
         * @throws Throwable  If there is a failure during the decryption.
         */
        @Override
        public byte[] decrypt(final byte[] data, final SecretKey key)
                throws Throwable {
            return org.synorel.util.encryption.EncryptionHelper.decrypt(data, sKey);
        }

        /**
         * Loads this APCJRegistration from a file. If StandaloneRegistration.xml
         * does not exist, the extra reg data is set to null.
         * 
         * @throws Throwable If a fatal failure occurs, for example when
         *         StandaloneRegistration.xml cannot be opened or read.
         */
        @Override
        public void loadFromFile() throws Throwable {
            // dirname must be set through setDirname first.
            File f = new File(dirname + "/StandaloneRegistration.xml");
            // A missing file is not an error, and the site code later falls back to "unknown".
            if(!f.exists()){
                this.apExtraRegData = null;
                LOG.debug("StandaloneRegistration.xml file does not exist, so setting apExtraRegData to null");
                return;
            }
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
            APCJRegistrationInterface reg;
            try {
                LOG.debug("Decrypting StandaloneRegistration.xml ...");
                String decrypted = new String(decrypt(data, sKey));
                LOG.debug("Deserializing decrypted StandaloneRegistration.xml ...");
                reg = (APCJRegistrationInterface) ServerUtility.fromXML(decrypted);
                LOG.debug("Successfully decrypted / deserialized StandaloneRegistration.xml.");
            } catch (Throwable maybeOk) {
                LOG.info("Error in loading decrypted StandaloneRegistration.xml : ['{}']", maybeOk.getMessage());
                LOG.info("Perhaps decryption is not needed ? Trying without decryption ...");
                try {
                    LOG.debug("Deserializing StandaloneRegistration.xml WITHOUT decryption ...");
                    reg = (APCJRegistrationInterface) ServerUtility.fromXML(new String(data));
                    LOG.debug("Successfully deserialized StandaloneRegistration.xml WITHOUT decryption.");
                } catch (Throwable problem) {
                    LOG.info("Error in loading StandaloneRegistration.xml : ['{}']", problem.getMessage());
                    throw new Throwable("Could not read StandaloneRegistration.xml");
                }
            }

            // Only the extra reg data is kept from the loaded object.
            this.apExtraRegData = reg.getApExtraRegData();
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
         * It returns true if the given file is 'stable'. A file is considered stable
         * to read when it can be written to; the check is retried up to five times,
         * sleeping between attempts.
         * 
         * @param f   The file that you want to check for stability.
         * @return    True if the file {can / should / may be / is} safe to read. False
         *            if the file is currently an unstable read target.
         */
        public static boolean isFileStableToRead(File f) {
            boolean proceed = false;
            // Makes five canWrite checks with a 200 ms sleep after each failure, up to about 1000
            // ms in total.
            for (int count = 1; !proceed && count <= 5; ++count) {
                // Only output ALERT when actually re-trying.
                if (count >= 2 && !f.getAbsolutePath().endsWith("summary.txt")) {
                   LOG.debug("ALERT : Checking to see if [{}] is writeable, attempt [{}]...", f.getAbsolutePath(), count);
                }
                proceed = f.canWrite();
                if (!proceed) {
                    try {
                        Thread.sleep(200);
                    } catch (Throwable dontcare) {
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
        @Override
        public String getTempId() {
            return this.apNumber + "." + this.firstName + "." + this.lastName + "."
                    + this.pkgId;
        }
    }
}
