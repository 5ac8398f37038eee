/*
 * Reads an appointment's registration XML, extra registration data, photo and voice from the
 * APNTMT table through connections taken from the result1 data source of XMLGenServerLessRegistry.
 * Those four readers follow the same pattern: open a connection, bind the appointment number and
 * registering system id as parameters 1 and 2, read the result, then close the result set,
 * statement and connection in finally. The table name is prefixed with getSchemaName(). Most other
 * interface methods return null, 0 or false, or do nothing, and findRPRegistrations throws.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.XMLGenServerLessRegistry;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The database access related to the registration.
 */
public class Result1AccessRegistrationLambda extends DataBaseAccessBase implements Result1AccessRegistrationIF {

    /**
     * Shared logger for SQL failures and for the fallback that reads extra data from NAS.
     */
    private static final Logger Log                    = LoggerFactory.getLogger(Result1AccessRegistrationLambda.class);


	private static final long serialVersionUID = 8892348270025713031L;

    /**
     * Gets the connection; if more than a simple jdbc connection is required, override this method
     */
	public Connection getConnection() {
        Connection conn = null;
        try {
        	// When the data source cannot supply a connection, the error is rethrown as
        	// DatabaseAccessException with its cause.
        	conn = XMLGenServerLessRegistry.getInstance().getResult1DataSource().getConnection();
        } catch (SQLException e) {
        	throw new DatabaseAccessException("getConnection()", e);
        }
        // The caller owns the returned connection, and each query method here passes it to
        // closeSqlObject in its finally block. Because getConnection declares no checked
        // exception, DatabaseAccessException must be unchecked.
        return conn;
    }

	/**
	 * Answers false for every appointment without querying the database.
	 */
	public boolean verifyRegistration(String apntmtId, String systemId)
			throws RegistrationException, DatabaseAccessException {
		return false;
	}

	
    /**
     * <code>getRegistrationData</code> Returns registration data.
     * 
     * @param apntmtId
     *            the apntmt id
     * @param regSysId
     *            the registering system
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public RegData getRegistrationData(String apntmtId, String regSysId)
            throws RegistrationException {
        // Stays null when the stored XML column is null, so callers must handle a null result as
        // well as an exception.
        RegData regData = null;
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement preparedStmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            // The schema prefix is concatenated into the SQL, while both keys are bound as
            // parameters. For example, a schema property value RES gives the table RES.APNTMT.
            preparedStmt = conn.prepareStatement(
            		"    SELECT REG_DTA_REQD_TXT FROM " + getSchemaName() + "APNTMT " +
            		"  WHERE APNTMT_NO=? AND REG_SYS_ID=?");
            setValue(preparedStmt, 1, apntmtId);
            setValue(preparedStmt, 2, regSysId);
            resultSet = preparedStmt.executeQuery();
            
            // Only the first matching row is read. When no row matches, the RegistrationException
            // thrown here is rethrown unchanged by the Exception branch below.
            if (!resultSet.next()) {
                throw new RegistrationException("Registration not found.");
            }
            String xml = resultSet.getString(1);
            // Before deserializing, every occurrence of "RegData-ADAParameter" in the XML is
            // rewritten to "RegData_-ADAParameter". If fromXML yields something other than
            // RegData, the cast throws ClassCastException, which is then wrapped as
            // RegistrationException.
            regData = xml == null?null:(RegData) ServerUtility.fromXML(xml.replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
            // These objects are also passed to closeSqlObject in finally, so each is handed over
            // for closing a second time on the success path.
            resultSet.close();
            preparedStmt.close();
        } catch (SQLException e) {
            Log.error("getRegistrationData()", e);
            throw new DatabaseAccessException("getRegistrationData()", e);
        } catch (Exception e) {
            if (e instanceof RegistrationException) {
                throw (RegistrationException) e;
            }
            throw new RegistrationException("Exception getting reg data from IBT server:", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(preparedStmt);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return regData;
    }

    /**
     * <code>getExtraRegData</code> Returns extra registration data.
     * 
     * @param apntmtId
     *            the apntmt id
     * @param regSysId
     *            the registering system
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
    public ExtraRegData getExtraRegData(String apntmtId, String regSysId)
            throws RegistrationException {
        ExtraRegData extraData = null;
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement preparedStmt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            String sql = "SELECT REG_DTA_MISC_TXT FROM " + getSchemaName() + "APNTMT " +
            		"  WHERE APNTMT_NO=? AND REG_SYS_ID=?";
            
            preparedStmt = conn.prepareStatement(sql);
            setValue(preparedStmt, 1, apntmtId);
            setValue(preparedStmt, 2, regSysId);
            resultSet = preparedStmt.executeQuery();
            // As in getRegistrationData, no matching row is an error. Here, though, the Exception
            // branch wraps it in a new RegistrationException whose message is about extra data and
            // whose cause is the "Registration not found." exception.
            if (!resultSet.next()) {
                throw new RegistrationException("Registration not found.");
            }
            String xml = resultSet.getString(1);
            // A null column does not produce null. Instead, the extra data is taken from the
            // complete registration data that ServerUtility loads from the NAS directory for the
            // same appointment and system, and any exception from that lookup ends up as
            // RegistrationException.
            if (xml != null) {
                extraData = (ExtraRegData) ServerUtility.fromXML(xml);
            } else {
                extraData = ServerUtility.getCompleteRegDataFromNasDir(apntmtId, regSysId).getExtraRegData();
                Log.debug("FindRegistrations :Obtained extra reg data from NAS for appointmentId [{}]", apntmtId);
            }
            resultSet.close();
            preparedStmt.close();
        } catch (SQLException e) {
            Log.error("getExtraRegData()", e);
            throw new DatabaseAccessException("getExtraRegData()", e);
        } catch (Exception e) {
            // Unlike getRegistrationData, this branch does not pass RegistrationException through,
            // so callers always see the extra-data message at the top of the chain.
            throw new RegistrationException(
                    "Exception getting extra reg data from IBT server:", e);
        } finally {
            closeSqlObject(resultSet);
            closeSqlObject(preparedStmt);
            closeSqlObject(stmt);
            closeSqlObject(conn);
        }
        return extraData;
    }

    /**
     * <code>getPhoto</code> Retrieves the photo from the database.
     * 
     * @param candidateId
     *            the apntmtId
     * @param systemId
     *            the registering system
     * @throws RegistrationException
     * @throws DatabaseAccessException
     */
	@Override
	public byte[] getPhoto(String candidateId, String systemId)
			throws RegistrationException, DatabaseAccessException {
	    // Unlike the two XML readers, a missing appointment here is not an error: the method
	    // returns null.
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet resultSet = null;
	    String sqlString = null;
	    byte[] photoBytes = null;
	    try {
	        conn = getConnection();
	      
	        sqlString ="SELECT PHOTO_CPTR_MTADTA_CLB FROM " + getSchemaName() + "APNTMT WHERE APNTMT_NO = ? " +
	    							"AND REG_SYS_ID=? ";
	        
	        stmt = conn.prepareStatement(sqlString);
	        setValue(stmt, 1, candidateId);
	        setValue(stmt, 2, systemId);
	        resultSet = stmt.executeQuery();
	        
	        // Every matching row is visited, and each one overwrites photoBytes, so the last row
	        // read wins. With no rows, or with a null column, the method returns null.
	        while(resultSet.next()){
	        	photoBytes = resultSet.getBytes("PHOTO_CPTR_MTADTA_CLB");
	        }
	    } catch (SQLException e) {
	        // The SQL text and the exception are logged at info level. A DatabaseAccessException
	        // from getConnection is not caught and propagates unchanged.
	        Log.info("getPhoto\nSQL = {}", sqlString, e);
	        throw new DatabaseAccessException("getPhoto()", e);
	    } finally {
	        closeSqlObject(resultSet);
	        closeSqlObject(stmt);
	        closeSqlObject(conn);
	    }
	    return photoBytes;
	}

	@Override
	public byte[] getPhotoLocal(String candidateId, String systemId)
			throws RegistrationException, DatabaseAccessException {
		// Returns null for every input, without any lookup.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF#getResultSubDir(java.lang.String, java.lang.String)
	 */
	@Override
	public String getResultSubDir(String candidateId, String systemId)
			throws RegistrationException {
		// Returns null, so no result subdirectory is ever resolved through this class.
		return null;
	}

	/**
	 * Does nothing, so a photo passed here is not stored and getPhoto will not return it.
	 */
	@Override
	public void savePhoto(String candidateId, String systemId, byte[] photo)
			throws RegistrationException, DatabaseAccessException {
	}

	/**
	 * Does nothing, and the biometric data is discarded.
	 */
	@Override
	public void saveBiometricData(String candidateId, String systemId, BiometricData biometricData) throws RegistrationException, DatabaseAccessException {
	}
	
	/**
	 * Does nothing, and the voice bytes are not stored.
	 */
	@Override
	public void saveVoice(String candidateId, String systemId, byte[] voice)
			throws RegistrationException, DatabaseAccessException {
	}
	
	/**
	 * <code>getVoice</code> Retrieves the voice from the database.
	 * 
	 * @param candidateId
	 *            the apntmtId
	 * @param systemId
	 *            the registering system
	 * @throws RegistrationException
	 * @throws DatabaseAccessException
	 * 
	 */
	@Override
	public byte[] getVoice(String candidateId, String systemId)
			throws RegistrationException, DatabaseAccessException {
	    // Follows the same steps as getPhoto, only with the voice column.
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet resultSet = null;
	    String sqlString = null;
	    byte[] voiceBytes = null;
	    try {
	        conn = getConnection();
	      
	        sqlString ="SELECT VOICE_CPTR_MTADTA_CLB FROM " + getSchemaName() + "APNTMT WHERE APNTMT_NO = ? " +
	    							"AND REG_SYS_ID=? ";
	        
	        stmt = conn.prepareStatement(sqlString);
	        setValue(stmt, 1, candidateId);
	        setValue(stmt, 2, systemId);
	        resultSet = stmt.executeQuery();
	        
	        // When several rows match, the last row's bytes are returned. When none match, the
	        // result is null.
	        while(resultSet.next()){
	        	voiceBytes = resultSet.getBytes("VOICE_CPTR_MTADTA_CLB");
	        }
	    } catch (SQLException e) {
	        // Logged at info level together with the SQL text, as in getPhoto.
	        Log.info("getVoice\nSQL = {}", sqlString, e);
	        throw new DatabaseAccessException("getVoice()", e);
	    } finally {
	        closeSqlObject(resultSet);
	        closeSqlObject(stmt);
	        closeSqlObject(conn);
	    }
	    return voiceBytes;

	}

	/**
	 * This and the next two sequence methods return 0 each time, so repeated calls never advance.
	 */
	@Override
	public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException {
	   return 0;
	}

	@Override
	public long getParaProLaunchNextSeqNumber() throws DatabaseAccessException {
	   return 0;
	}
	
	@Override
	public int getRoundTripNextSeqNumber() throws DatabaseAccessException {
		return 0;
	}
	
	/**
	 * No registration is created, and the result is null.
	 */
	@Override
	public TestAppointmentData createRegistration(RegData regData,
			ExtraRegData extraData) throws RegistrationException,
			DatabaseAccessException {
		return null;
	}
	
	/**
	 * Same as the two-argument form: no record is written, and the result is null.
	 */
	@Override
	public TestAppointmentData createRegistration(RegData regData,
			ExtraRegData extraData, RegMiscProperties regMiscProperties, boolean fromATS)
					throws RegistrationException, DatabaseAccessException {
		return null;
	}

	/**
	 * Does nothing, so the stored XML read by getRegistrationData does not change.
	 */
	@Override
	public void updateRegistration(RegData regData, ExtraRegData regMisc)
			throws RegistrationException, DatabaseAccessException {
	}

	/**
	 * Does nothing, whatever value isRegSystem has.
	 */
	@Override
	public void updateRegistration(RegData regData, ExtraRegData regMisc,
			boolean isRegSystem) throws RegistrationException,
			DatabaseAccessException {
	}


	/**
	 * Search methods here return null rather than an empty array, so callers must check for null.
	 */
	@Override
	public CompleteRegistrationData[] findRegistrations(String searchFilter)
			throws RegistrationException, DatabaseAccessException {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public CompleteRegistrationData[] findRegistrationsForToday(String regSysIdIn,
			String apptIdIn) throws RegistrationException,
			DatabaseAccessException {
		return null;
	}

	/**
	 * Returns null, whatever the day range is.
	 */
	@Override
	public CompleteRegistrationData[] findRegistrations(String siteCode,
			int rosterDaysBackIn, int rosterDaysForwardIn)
			throws RegistrationException, DatabaseAccessException {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public CompleteRegistrationData[] findRegistrations(String regSysIdIn,
			 String apptIdIn)
			throws RegistrationException, DatabaseAccessException {
		return null;
	}
	
    /**
     * Does nothing, so the appointment row stays readable by the getters above.
     */
    @Override
    public void deleteRegistration(String candidateId, String systemId)
            throws RegistrationException, DatabaseAccessException {
    }
	
	/**
	 * This and the next two count methods return 0 and leave no count changed.
	 */
	@Override
	public int incrementPkgRegCountForSite(String sitecode, String pkgId,
			Calendar date) throws RegistrationException, DatabaseAccessException {
		return 0;
	}

	@Override
	public int decrementPkgRegCountForSite(String sitecode, String pkgId,
			Calendar date) throws RegistrationException, DatabaseAccessException {
		return 0;
	}

	@Override
	public int setPkgRegCountForSite(String sitecode, String pkgId,
			Calendar date, int count) throws RegistrationException,
			DatabaseAccessException {
		return 0;
	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public List<PackageMapping> loadTestCodeMap() throws DatabaseAccessException {
		return null;
	}
	
	/**
	 * Returns 0 as the timestamp.
	 */
	@Override
	public long getTestCodeMapUpdateTimestamp()
			throws DatabaseAccessException {
		return 0;
	}
	
    /**
     * Returns null rather than an empty map.
     */
    @Override
	public Map<String, List<Integer>> getSiteTypeMapByPrefixFromPgmDetails() {
		return null;
	}

	/**
	 * Returns null rather than an empty set.
	 */
	@Override
	public Set<String> getAllSiteCodesForAppointments(int rosterDaysBack, int rosterDaysForward,
			boolean includeIbt1Sites) {
		return null;
	}

	/**
	 * This feature is not supported and will throw an exception.
	 */
	@Override
	public CompleteRegistrationData[] findRPRegistrations(
			String rpTestCenters, int daysBackToRPLoadAppts,
			int daysInAdvanceToRPLoadAppts) {
			// Throws on every call, so callers reaching this implementation must not rely on it.
			throw new RuntimeException("Not supported");
	}

	/**
	 * Returns null without reading the stored required-data text.
	 */
	@Override
	public String getReqdTextData(String candidateId, String systemId)
			throws RegistrationException, DatabaseAccessException {
		return null;
	}

	/**
	 * Does nothing. Note that it is not the text read by getRegistrationData that this would
	 * change.
	 */
	@Override
	public void updateRegDataReqdTxt(String candidateId, String systemId,
			String newReqData) throws RegistrationException {

	}

	/**
	 * Does nothing.
	 */
	@Override
	public void updateRegistrationExtraRegData(String apntmId, String sysRegId,
			String center_number, ExtraRegData extraData)
			throws RegistrationException {

	}

  /**
   * Does nothing for every entry in the list.
   */
  @Override
  public void updateRegistrationExtraRegData(
      List<NoteAppointmentData> noteAppointmentDataList)
      throws RegistrationException {

  }

  /**
   * Returns null.
   */
  @Override
  public String getExternalApptNum(String appntmtId, String regSys) {
      return null;
  }

  /**
   * The property is read on every call and a dot is appended, so table names become schema.APNTMT.
   * If the property is unset, concatenation yields the text "null.".
   */
  public String getSchemaName() {
     return System.getProperty("ibt.delivery.server.result1SchemaName") + ".";
  }
}
