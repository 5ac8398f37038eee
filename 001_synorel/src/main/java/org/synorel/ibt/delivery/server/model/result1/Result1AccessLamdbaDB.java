/*
 * Reads and writes appointment, test-instance history and session-record rows through JDBC, keyed
 * by appointment number and registration system id, on connections taken from the registry's
 * result data source. Each method opens its own connection and closes it in a finally block. A
 * method that calls another, such as updateAppointmentStatus calling getAppointmentData,
 * createOrUpdateAppointment and insertInstanceData, therefore works across several connections.
 * Status changes flow from updateAppointmentStatus or createOrUpdateAppointment into a history row
 * written by insertInstanceData. They may then go to a regional queue, an external portal and an
 * event post. Most SQL failures are logged and rethrown as DatabaseAccessException.
 */
package org.synorel.ibt.delivery.server.model.result1;

import com.amazonaws.services.sns.AmazonSNS;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.persistence.Column;

import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.admin.common.clep.ClepFinalStatusRequest;
import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.JsonifyUtil;
import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentReplicationData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.RegistrationProcess;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ClepPortalUtility;
import org.synorel.ibt.delivery.server.utility.JsonifyUtility;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerPropertiesBase;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.XMLGenServerLessRegistry;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt2.cloud.common.service.FIFOQueueService;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.cloud.services.rds.domain.ApntmtPK;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * Centralized data access object for data stored in database.
 */
public class Result1AccessLamdbaDB extends DataBaseAccessBase
		implements Result1AccessTestSessionIF, Serializable {

	private static final long serialVersionUID = 347871890172654050L;

	/**
	 * Upper bound, in characters, that validatedLogData applies to device-description columns
	 * before they are bound; a longer value is cut to its first 256 characters and the cut is
	 * logged.
	 */
	private int STN_LOG_DATA_MAX = 256;

	/** Delta file name prefix */
	public static final  String DELTA_FILENAME_PREFIX = "delta_";
	
	/**
	 * Process-wide default instance name shared by every instance of this class;
	 * updateAppointmentStatus falls back to it when the status data carries no instance name, so
	 * setAppName has to run first if those rows are to carry a name.
	 */
	private static String appName = null;

	
	S3ResultsAccessLambda s3Access = null;
	
	private static final Logger Log = LoggerFactory
			.getLogger(Result1AccessLamdbaDB.class);
	
	

    AmazonSNS snsClient = null;
	
	/**
	 * Gets limited database data
	 *
	 * @param candidateId
	 * @param regSysId
	 * @throws DatabaseAccessException
	 */
	 
	@Override
	public Apntmt getAppointmentData(String candidateId,String regSysId)
			throws DatabaseAccessException {
		Apntmt apntmt = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlString = null;
        // The key object is attached before the query runs, so the returned Apntmt carries the
        // candidate and registration system ids even when the mapping below leaves other fields
        // unset.
        apntmt = new Apntmt();
        ApntmtPK apntmtPK = new ApntmtPK(candidateId, regSysId);
        apntmt.setApntmtPK(apntmtPK);

		try {
			conn = this.getConnection();
			sqlString = "SELECT * FROM " + this.getSchemaName()
					+ "APNTMT WHERE APNTMT_NO = ? AND REG_SYS_ID=? ";
			stmt = conn.prepareStatement(sqlString);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);

			resultSet = stmt.executeQuery();
			resultSet.next();


            // Fills the entity by reflection: each declared field of Apntmt that has a
            // javax.persistence Column annotation is read from the result column named by that
            // annotation. Fields without the annotation, and columns whose value is SQL NULL, keep
            // their Java defaults.
            Field[] fields = Apntmt.class.getDeclaredFields();

            for (Field field : fields) {
                Column col = field.getAnnotation(Column.class);
                if (col != null) {

                    field.setAccessible(true);

                    // A value whose runtime class name equals the field's declared type name is
                    // assigned as is; the conversions below are tried only when the two classes
                    // differ.
                    if(resultSet.getObject(col.name())!=null && field.getType().getName().equals(resultSet.getObject(col.name()).getClass().getName()))
                        field.set(apntmt, field.getType().cast(resultSet.getObject(col.name())));
                    else if(resultSet.getObject(col.name())!=null){

                        // Numeric columns arrive as BigDecimal and are narrowed to the field type,
                        // chosen by a substring of the type name: a primitive int field gets
                        // intValue(), and Integer, Long and Double fields get boxed values. For
                        // example a column value 42 lands in an Integer field as 42. A BigDecimal
                        // for any other field type is left unset.
                        if(resultSet.getObject(col.name()).getClass().getName().contains("BigDecimal")){
                            if(field.getType().getName().contains("int"))
                                field.set(apntmt, resultSet.getBigDecimal(col.name()).intValue());
                            else if(field.getType().getName().contains("Integer"))
                                field.set(apntmt, new Integer(resultSet.getBigDecimal(col.name()).intValue()));
                            else if(field.getType().getName().contains("Long"))
                                field.set(apntmt, new Long(resultSet.getBigDecimal(col.name()).longValue()));
                            else if(field.getType().getName().contains("Double"))
                                field.set(apntmt, new Double(resultSet.getBigDecimal(col.name()).doubleValue()));
                        }else if(resultSet.getObject(col.name()).getClass().getName().contains("CLOB")){
                            // Large-object and driver timestamp values are recognised by a driver
                            // class name containing CLOB, BLOB or TIMESTAMP. They are re-read
                            // through the typed getters, so the field receives a String, a byte
                            // array or a java.sql.Timestamp instead of the driver's own object.
                            field.set(apntmt, resultSet.getString(col.name()));
                        }else if(resultSet.getObject(col.name()).getClass().getName().contains("BLOB")){
                            field.set(apntmt, resultSet.getBytes(col.name()));
                        }else if(resultSet.getObject(col.name()).getClass().getName().contains("TIMESTAMP")){
                            field.set(apntmt, resultSet.getTimestamp(col.name()));
                        }else if(resultSet.getObject(col.name()).getClass().getName().contains("String") && field.getType().getName().contains("Character")){
                            // A String column mapped to a Character field keeps only its first
                            // character, so Y becomes the character Y.
                            field.set(apntmt, new Character(resultSet.getString(col.name()).charAt(0)));
                        }

                    }
                }
            }
		} catch (SQLException e) {
			Log.info("getAppointmentData()\nSQL = {}", sqlString, e);
			throw new DatabaseAccessException("getAppointmentData()", e);
		} catch (IllegalArgumentException e) {
            // Reflection failures are wrapped in the same DatabaseAccessException as SQL errors
            // but, unlike SQL errors, are not logged first.
            throw new DatabaseAccessException("getAppointmentData()", e);
        } catch (IllegalAccessException e) {
            throw new DatabaseAccessException("getAppointmentData()", e);
        } catch (SecurityException e) {
            throw new DatabaseAccessException("getAppointmentData()", e);
        } finally {
			// Resources are closed in reverse order of opening: result set, statement, then
			// connection.
			this.closeSqlObject(resultSet);
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
		return apntmt;
	}

	 

	 
	@Override
	public Apntmt createOrUpdateAppointment(Apntmt appointmentData,
			int testModeCode, boolean replicate) throws DatabaseAccessException {
		return null;
	}
	
 
	 

	
	@Override
	public  boolean isLRCExist(String candidateId,
			String regSysId) throws DatabaseAccessException {
		return false; 
	}

	 

	@Override
	public boolean isDeltaExist(String candidateId, String regSysId)
			throws DatabaseAccessException {
		return false;
		 
	}

	 


	 

	/**
	 *
	 * @param candidateId
	 * @param regSysId
	 * @param seq
	 * @param type
	 * @return TestSessionData
	 * @throws DatabaseAccessException
	 */
	@Override
	public TestSessionData getSessionRecordData(String candidateId,
			String regSysId,int seq,int type) throws DatabaseAccessException {
		return null;
	}
 


	 
	 
	@Override
	public TestSessionData getSessionLastRecordDataByType(
			String candidateId, String regSysId, int type)
			throws DatabaseAccessException {
		 return null;
	
	}



	@Override
	public TestSessionData[] getSessionRecordDataByType(String candidateId,
			String regSysId, int type) throws DatabaseAccessException {
		 return null;
	}

	
	 

	/**
	 * @param candidateId
	 * @param regSysId
	 * @param type
	 * @return
	 * @throws DatabaseAccessException
	 */
	@Override
	public int getSessionRecordMaxSeq(String candidateId,
			String regSysId, int type) throws  DatabaseAccessException {
		return 0;
	}

	/**
	 * @param candidateId
	 * @param regSysId
	 * @param type
	 * @return
	 * @throws DatabaseAccessException
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId,
			String regSysId, int type) throws DatabaseAccessException {
		return  0;
	}


	@Override
	public int getSessionRecordDeltaMaxSeq(String candidateId,
			String regSysId) throws DatabaseAccessException {
		return  0;
		
	}



	 
		@Override
		public void deleteSessionRecordByType(String candidateId,
				String regSysId, int type) throws DatabaseAccessException {
			 
		}


	 


 
	
	@Override
	public void updateSessionRecordType(String candidateId,
			String regSysId, int seq, int oldType, int newType)
			throws DatabaseAccessException {
		
		 
	}

	 
	
	@Override
	public boolean isCompleteTest(String candidateId,String regSysId)
			throws DatabaseAccessException {
		 
		return false;
	}



	/**
	 * select rows from TST_INSTNC table
	 *
	 * @param candidateId
	 * @param regSysId
  	 * @throws DatabaseAccessException 
	 */
	 
	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String candidateId,
			String regSysId) throws DatabaseAccessException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlString = null;
		try {
			conn = this.getConnection();
			// Returns the history oldest first, because rows are ordered by TST_INSTNC_SEQ_NO, the
			// counter that insertInstanceData increments by one per row.
			sqlString = "SELECT TST_INSTNC_SEQ_NO,TST_INSTNC_STRT_TS," +
					"TST_INSTNC_NAM,TST_MDE_CDE,APNTMT_STS_TYP_CDE," +
					"APNTMT_SB_STS_TXT,RSTRT_RSN_CDE,APNTMT_PRMTRC_NO," +
					"TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE" +
					" FROM " + this.getSchemaName() + "TST_INSTNC " +
					"WHERE APNTMT_NO = ? AND REG_SYS_ID=? ORDER BY TST_INSTNC_SEQ_NO";
			stmt = conn.prepareStatement(sqlString);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			resultSet = stmt.executeQuery();
			ArrayList<InstanceRecordData> list = new ArrayList<InstanceRecordData>();
			while (resultSet.next()) {
				// The start time is read with a US/Eastern calendar, the same zone the Timestamp
				// setValue override writes with, so the stored wall-clock time converts back to
				// the same instant.
				InstanceRecordData data = new InstanceRecordData(candidateId,regSysId,resultSet.getInt("TST_INSTNC_SEQ_NO"),
						resultSet.getTimestamp("TST_INSTNC_STRT_TS", Calendar.getInstance(TimeZone
								.getTimeZone("US/Eastern"))),resultSet.getString("TST_INSTNC_NAM"),resultSet.getInt("TST_MDE_CDE"),resultSet.getInt("APNTMT_STS_TYP_CDE"),resultSet.getString("APNTMT_SB_STS_TXT"),resultSet.getInt("RSTRT_RSN_CDE"));
				data.setPrometricAppointId(resultSet.getString("APNTMT_PRMTRC_NO"));
				data.setTestCenterCode(resultSet.getString("TST_CNTR_CDE"));
				data.setTestCenterLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				data.setTestCenterSeatCode(resultSet.getString("TST_CNTR_SEAT_CDE"));
				list.add(data);
			}
			// An appointment without history rows yields an empty list, not null.
			return list;

		} catch (SQLException e) {
			Log.info("getInstanceData()\nSQL = {}", sqlString, e);
			throw new DatabaseAccessException("getInstanceData()", e);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
	}



	/**
	 * Delete rows from TST_INSTNC table
	 *
	 * @param candidateId
	 * @param regSysId
	 * @throws DatabaseAccessException 
	 */
	 
	 
	@Override
	public void deleteInstanceData(String candidateId, String regSysId) throws DatabaseAccessException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			// Removes the whole instance history of the appointment; a later insertInstanceData
			// then restarts numbering at 1.
			conn = this.getConnection();
			sqlStmt = "DELETE FROM " + this.getSchemaName() +
					"TST_INSTNC WHERE APNTMT_NO=? AND REG_SYS_ID=?" ;
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			stmt.execute();

		} catch (SQLException e) {
			Log.error("deleteInstanceData()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("deleteInstanceData()", e);
		} finally {
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
	}
	
	@Override
	public int getLRCCount(String candidateId,String regSysId) throws DatabaseAccessException{
		return 0;
	}

	@Override
	public int getStatusCount(String candidateId,String regSysId,int status) throws DatabaseAccessException {
		return 0;
	}
 
	/**
	 * Update Registration data for particular candidate
	 */
	 
	@Override
	public void updateRegistrationData(String candidateId,String regSysId,String requiredRegData,String optionRegData) {
		
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlString = null;
		try {
			conn = this.getConnection();
			sqlString = "UPDATE " + this.getSchemaName()
					+ "APNTMT SET REG_DTA_REQD_TXT = ?," +
					"REG_DTA_MISC_TXT = ? WHERE APNTMT_NO = ? AND REG_SYS_ID = ?" ;
			preparedStmt = conn.prepareStatement(sqlString);
			// Both registration columns are always written. Null text is bound as a typed CLOB
			// null, so passing null clears the column; non-null text goes through setObject, which
			// leaves the JDBC type to the driver.
			if (requiredRegData==null)  {
				preparedStmt.setNull(1,Types.CLOB);
			} else {
				preparedStmt.setObject(1,requiredRegData);
			}
			if (optionRegData==null) {
				preparedStmt.setNull(2,Types.CLOB);
			} else {
				preparedStmt.setObject(2,optionRegData);
			}
			setValue(preparedStmt, 3, candidateId);
			setValue(preparedStmt, 4, regSysId);
			preparedStmt.execute();
			
		} catch (SQLException e) {
			Log.info("updateRegistrationData()\nSQL = {}", sqlString, e);
			throw new DatabaseAccessException("updateRegistrationData()", e);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
	}



	@Override
	public void updateTestStatusEvent(String candidateId, String regSysId,
			String event) throws DatabaseAccessException {
		
	}


  

	@Override
	public boolean candidateDataExists(String candidateId,String regSysId) throws DatabaseAccessException {
		return false;
	}

	@Override
	public void updateAppointmentAccessCode(String candidateId,String regSysId,
			String accessCode, Timestamp accessCodeCreatedDate) {
		 
	}



	@Override
	public String[] getAppointmentId(String localId, String regSysId,String pkgId)
			throws Exception {
		return null;
	}

	@Override
	public void writeFile(String candidateId,String regSysId,String fileName,Serializable data) {
		
	}

	@Override
	public Object readFile(String candidateId,String regSysId,String fileName) {
		return null;
	}





	@Override
	public void createADACodesByAppointment(RegData regData) throws RegistrationException {
		
	}



	@Override
	public void updateAdditionalRegDetails(String candidateId, String regSysId,	TestAppointmentData aptData) {
		// A null appointment is only logged; no row is touched and no exception is raised.
		if (aptData == null ) {
			Log.info("Not updateAdditionalRegDetails for candidate={} RegSys={}", candidateId,regSysId);
		} else {
		Log.info("updateAdditionalRegDetails for candidate={} RegSys={}", candidateId,regSysId);

		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlString = null;

		 
		try {
			conn = this.getConnection();
			sqlString = "UPDATE " + this.getSchemaName() + "APNTMT SET APNTMT_PHOTO_BLOB = ? " +
			" WHERE APNTMT_NO = ? AND REG_SYS_ID = ?"; 
			preparedStmt = conn.prepareStatement(sqlString);
			byte[] candidatePhoto = aptData.getCandidatePhoto();
			// Only the photo column is written here; a null photo is bound as a BLOB null and so
			// clears any stored photo.
			if (candidatePhoto==null) {
				preparedStmt.setNull(1,Types.BLOB);
			} else {
				setValue(preparedStmt, 1,candidatePhoto);
			}
			setValue(preparedStmt, 2, candidateId);
			setValue(preparedStmt, 3, regSysId);
		
			preparedStmt.execute();

		} catch (SQLException e) {
			Log.info("updateAdditionalRegDetails()\nSQL = {}", sqlString, e);
			throw new DatabaseAccessException("updateAdditionalRegDetails()", e);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
		}
	}



	/**
	 * Select session record meta data from database.
	 * 
	 * @return SessionRecordMetaData
	 */
	@Override
	public SessionRecordMetaData getSessionRecordMetaData(
			String candidateId, String regSysId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			conn = this.getConnection();
			sqlStmt = "SELECT MTA_DTA_DLTA_CLB FROM "
					+ this.getSchemaName() + "APNTMT WHERE REG_SYS_ID=? AND APNTMT_NO=?";
			stmt = conn.prepareStatement(sqlStmt);
			// Parameters follow the order of this WHERE clause: registration system id first, then
			// appointment number. Most other queries in this class bind them the other way round.
			setValue(stmt, 1, regSysId);
			setValue(stmt, 2, candidateId);
			resultSet = stmt.executeQuery();
			String[] returnVal = null;
			int count = 0;
			if (resultSet.next()) {
				String data = resultSet.getString("MTA_DTA_DLTA_CLB");
				// Blank or null metadata and a missing appointment row both end in a null return.
				// Otherwise the stored JSON, as written by updateSessionRecordMetaData, is parsed
				// back into SessionRecordMetaData.
				if (data == null || data.trim().equals("")) {
					return null;
				}
				return (SessionRecordMetaData)JsonifyUtil.unjsonify(data,SessionRecordMetaData.class);
			}
		} catch (SQLException e) {
			Log.error("getSessionRecordMetaData()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("getSessionRecordMetaData", e);
		} finally {
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
		return null;

	}



	@Override
	public int getSessionRecordNextSeq(String candidateId, String regSysId) {
		return 0;
	}



	@Override
	public void uploadMedia(Mode1MediaDataWrapper mediaDataWrapper) {
		
	}



	@Override
	public void testSessionClosed(String candidateId,String regSysId) {
		
	}



	@Override
	public void updateLastUpdatedTime(String candidateId,String regSysId) {
		
	}



	@Override
	public void updateVideoInterviewStatus(String regSysId, String aptId, int status) {
		
	}



	@Override
	public int getVideoInterviewStatus(String candidateId, String regsys) {
		return 0;
	}

	/**
	 * Update appointment status in database and insert a row in instace record
	 * table.
	 * 
	 * @param statusData
	 * @throws DatabaseAccessException
	 */
	@Override
	public void updateAppointmentStatus(StatusUpdateData statusData) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlStmt = null;
		try {
			conn = this.getConnection();
			// Missing timestamp and instance name are filled into the caller's own object, so the
			// defaults are also what the history row below and the later event post receive.
			if (statusData.getTimestamp() == null) {
				statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			if (statusData.getInstanceName() == null) {
				statusData.setInstanceName(getAppName());
			}
			String s = statusData.getInstanceName();
			// Single quotes are removed from the instance name before it is stored, so O'Hare-1
			// becomes OHare-1; insertInstanceData and createOrUpdateAppointment strip quotes the
			// same way.
			s = s.replaceAll("'", "");
			statusData.setInstanceName(s);
			
			// The previous state is read before the update, so the replicate flag, the restart
			// reason of the history row and the event below all reflect the row as it was, not as
			// it is about to be written.
			TestAppointmentData prevAppointData = this.getAppointmentData(statusData.getCandidateId(),
					statusData.getRegSysId(), false);
			
			 
			boolean isReplicate = false;
			// With no appointment row yet, a minimal one is created first so that the UPDATE below
			// has a row to change. isReplicate then stays false because the new row is not read
			// back.
			if (prevAppointData == null) {
				TestAppointmentData appointData = new TestAppointmentData(
						statusData.getCandidateId(), statusData.getRegSysId(),
						ServerUtility.getSystemVersionId(),
						statusData.getStatus(), 
						statusData.getTimestamp(), "",
						statusData.getInstanceName());
				createOrUpdateAppointment(appointData,statusData.getTestModeCode());
			} else {
				isReplicate = prevAppointData.isReplicate();
			}
			List<String> paramList = new ArrayList<String>();
			// The SET clause has four fixed columns plus one optional column for each non-null
			// field below; paramList records the optional values in the same order as their
			// placeholders.
			sqlStmt = "UPDATE " + this.getSchemaName()
					+ "APNTMT SET APNTMT_STS_TYP_CDE=?,TST_INSTNC_NAM=?,"
					+ "APNTMT_STS_LST_UPDT_TS=?,LST_UPDT_DTM=?,";
			if (statusData.getSubStatus() != null) {
				sqlStmt += "APNTMT_SB_STS_TXT=?,";
				paramList.add(statusData.getSubStatus());
			}
			if (statusData.getMacAddress() != null) {
				sqlStmt += "LCL_SRVR_MAC_ADR=?,";
				paramList.add(statusData.getMacAddress());
			}
			if (statusData.getSiteCode() != null) {
				sqlStmt += "TST_CNTR_CDE=?,";
				paramList.add(statusData.getSiteCode());
			}

			if (statusData.getLabCode() != null) {
				sqlStmt += "TST_CNTR_LAB_CDE=?,";
				paramList.add(statusData.getLabCode());
			}

			if (statusData.getSeatCode() != null) {
				sqlStmt += "TST_CNTR_SEAT_CDE=?,";
				paramList.add(statusData.getSeatCode());
			}

			// Each appended fragment ends with a comma, so the last character is dropped before
			// the WHERE clause is added.
			sqlStmt = sqlStmt.substring(0, sqlStmt.length() - 1)
					+ " WHERE APNTMT_NO=? AND REG_SYS_ID=?";
			preparedStmt = conn.prepareStatement(sqlStmt);
			// Positions 1 to 4 are the fixed columns: status, instance name, status time, and the
			// current time as last-update time.
			setValueNoNull(preparedStmt, 1, statusData.getStatus());
			setValue(preparedStmt, 2, statusData.getInstanceName());
			setValue(preparedStmt, 3, statusData.getTimestamp());
			setValue(preparedStmt, 4, new Timestamp(System.currentTimeMillis()));
			// Optional values start at position 5, in the order in which they were appended to the
			// SQL.
			for (int i = 0; i < paramList.size(); i++) {
				setValue(preparedStmt, (5 + i), paramList.get(i));
			}
			// The keys follow the optional values. With sub-status and site code set, paramList
			// has two entries bound at 5 and 6, and the keys land at 4+2+1=7 and 4+2+2=8.
			setValue(preparedStmt, 4 + paramList.size() + 1, statusData
					.getCandidateId());
			setValue(preparedStmt, 4 + paramList.size() + 2, statusData
					.getRegSysId());
			preparedStmt.executeUpdate();
			preparedStmt.close();
			
			
			
			
			// The history row is written only on request, through insertInstanceData on its own
			// connection; the pre-update appointment sets its restart reason.
			if (statusData.isAddHistory()) {
				InstanceRecordData instanceRecordData = new InstanceRecordData(
						statusData.getCandidateId(), statusData.getRegSysId(),
						statusData.getInstanceName(), statusData.getTestModeCode(),
						statusData.getStatus(), statusData.getSubStatus());
				instanceRecordData.setTestCenterCode(statusData.getSiteCode());
				instanceRecordData.setTestCenterLabCode(statusData.getLabCode());
				instanceRecordData.setTestCenterSeatCode(statusData
						.getSeatCode());
				instanceRecordData.setRestartReason(prevAppointData);
				instanceRecordData.setDigitalSignature(statusData.getDigitalSignature());
				insertInstanceData(instanceRecordData);
				
			}
			
			// Only statuses above 500 are queued for regional replication, and only for
			// appointments whose stored replicate flag was set: 500 itself is not sent, 501 is.
			// replicateStatusToRegional logs and swallows its own errors.
			if (isReplicate && statusData.getStatus() > 500) {
				replicateStatusToRegional(statusData.getCandidateId(), statusData.getRegSysId());
			}
			
			//Send final status to CLEP portal
			try {
				String siteCode = statusData.getSiteCode();
				if(ServerProperties.isClepRPSite(siteCode) && 	ServerProperties.isEnableClepPostFinalStatusToPortal()){
					
					String  apntmtId = statusData.getCandidateId();
					String regSysId = statusData.getRegSysId();
					int  status = statusData.getStatus();
					// Final statuses here are 500 and 51 through 54 inclusive, so 52 is sent while
					// 55 and 501 are not. The request is built only when ServerProperties accepts
					// the site code and posting is enabled; it carries the ticket id, last name,
					// site code and candidate id from the registration data.
					if (status == 500 || (status >= 51 && status <= 54)) {
						ClepExtraRegData ext = (ClepExtraRegData)ServerUtility.getResult1AccessRegistration().getExtraRegData(statusData.getCandidateId(), statusData.getRegSysId());
						RegData reg = ServerUtility.getResult1AccessRegistration().getRegistrationData(apntmtId, regSysId);
						Log.info("Sending final status:{} for {}:{} to clep portal", status, regSysId, apntmtId);
						ClepFinalStatusRequest request = new ClepFinalStatusRequest(null,ext.getTicketId(),reg.getTestTakerName().getLastName(),siteCode,false);
						request.setCandidateID(ext.getCandidateID());
						request.setStatus(status);
						ClepPortalUtility.clepTicketFinalStatus(request);
						Log.info("successfully sent final status:{} for {}:{} to clep portal", status, regSysId, apntmtId);
					}
				}
			
			} catch (Exception e) {
				//Failure to notify the CLEP portal is logged only; the status update is kept
				Log.error("updateAppointmentStatus() - Error updatinng final status to CLEP portal for " +statusData.getRegSysId()+ "-" +statusData.getCandidateId(),e);
			}
			
			// The event is posted with both the new status data and the snapshot read before the
			// update, after every database write of this method has been executed.
			ServerUtility.postSnsTopicEvent(statusData, prevAppointData);
			
		} catch (SQLException e) {
			// Only SQLException is wrapped here. The portal step above has its own catch-all, so a
			// portal failure neither interrupts nor undoes the status update.
			Log.error("updateAppointmentStatus()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("updateAppointmentStatus()", e);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
	}

	/**
	 * Insert a row into the instance record table.
	 * 
	 * @param instanceData
	 * @throws DatabaseAccessException
	 */
	@Override
	public void insertInstanceData(InstanceRecordData instanceData) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		ResultSet resultSet = null;
		String sqlString = null;
		try {
			conn = this.getConnection();
			// The next sequence number is the current maximum plus one. MAX over no rows yields
			// SQL NULL, which getInt reads as 0, so the first history row gets 1; after rows 1 to
			// 3 the next row gets 4.
			sqlString = "SELECT MAX(TST_INSTNC_SEQ_NO) FROM "
					+ this.getSchemaName() + "TST_INSTNC" + " WHERE "
					+ "APNTMT_NO = ? AND REG_SYS_ID=?";
			preparedStmt = conn.prepareStatement(sqlString);
			setValue(preparedStmt, 1, instanceData.getCandidateId());
			setValue(preparedStmt, 2, instanceData.getRegistrationSystemId());
			preparedStmt.execute();
			resultSet = preparedStmt.getResultSet();
			if (resultSet.next()) {
				instanceData.setSeqenceNum(resultSet.getInt(1) + 1);
			}
			// The query objects are closed before the statement variable is reused for the INSERT,
			// because the finally block only closes whatever statement the variable holds last.
			this.closeSqlObject(resultSet);
			this.closeSqlObject(preparedStmt);
			String instanceName = instanceData.getInstanceName();
			if (instanceName != null) {
				instanceName = instanceName.replaceAll("'", "");
			}
			// The four numeric codes are concatenated into VALUES as literals; the other 21
			// columns are placeholders, bound below at positions 1 to 21 in column order. Adding a
			// column means changing the column list, the placeholder list and the bindings
			// together.
			sqlString = "INSERT INTO "
					+ this.getSchemaName()
					+ "TST_INSTNC (TST_MDE_CDE,APNTMT_STS_TYP_CDE,RSTRT_RSN_CDE,TST_INSTNC_SEQ_NO,MACH_DGTL_SGNT_TXT,TST_INSTNC_STRT_TS,LST_UPDT_DTM,APNTMT_PRMTRC_NO,TST_CNTR_CDE,TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,ACTV_WAV_INPT_DVC_TXT,ACTV_WAV_OUTPT_DVC_TXT, "
					+ "ADO_INPT_DVC_ID_TXT,ADO_OUTPT_DVC_ID_TXT,ACTV_VID_INPT_DVC_TXT, ACTV_INPT_LST_UPDT_DTE,ACTV_OUTPT_LST_UPDT_DTE,ACTV_ADO_INPT_USB_FLG,ACTV_ADO_OUTPT_USB_FLG, APNTMT_SB_STS_DTL_TXT,"
					+ "APNTMT_NO,REG_SYS_ID,TST_INSTNC_NAM,APNTMT_SB_STS_TXT)"
					+ " VALUES ("
					+ instanceData.getTestMode()
					+ ","
					+ instanceData.getStatusCode() + ","
					+ instanceData.getRestartReason() + ","
					+ instanceData.getSeqenceNum() + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			preparedStmt = conn.prepareStatement(sqlString);
			setValue(preparedStmt, 1, instanceData.getDigitalSignature());
			// Without a timestamp, both the instance start time and the last-update time get the
			// current time; otherwise both get the supplied time.
			if (instanceData.getTimestamp() == null) {
				setValue(preparedStmt, 2, new Timestamp(System
						.currentTimeMillis()));
				setValue(preparedStmt, 3, new Timestamp(System
						.currentTimeMillis()));
			} else {
				setValue(preparedStmt, 2, instanceData.getTimestamp());
				setValue(preparedStmt, 3, instanceData.getTimestamp());
			}
			setValue(preparedStmt, 4, instanceData.getPrometricAppointId());
			setValue(preparedStmt, 5, instanceData.getTestCenterCode());
			setValue(preparedStmt, 6, instanceData.getTestCenterLabCode());
			setValue(preparedStmt, 7, instanceData.getTestCenterSeatCode());
			// Device descriptions pass through validatedLogData, which cuts values longer than 256
			// characters. The sequence number or candidate id passed with them only identifies the
			// row in the truncation log line.
			setValue(preparedStmt, 8, validatedLogData("Test Inst",
					"ACTV_WAV_INPT_DVC_TXT", instanceData
							.getDefaultAudioInputDevice(), Integer
							.toString(instanceData.getSeqenceNum())));
			setValue(preparedStmt, 9, validatedLogData("Test Inst",
					"ACTV_WAV_OUTPT_DVC_TXT", instanceData
							.getDefaultAudioOutputDevice(), Integer
							.toString(instanceData.getSeqenceNum())));
			setValue(preparedStmt, 10, validatedLogData("Test Inst",
					"ADO_INPT_DVC_ID_TXT", instanceData
							.getInptVendIdDeviceId(), instanceData
							.getCandidateId()));
			setValue(preparedStmt, 11, validatedLogData("Test Inst",
					"ADO_OUTPT_DVC_ID_TXT", instanceData
							.getOutptVendIdDeviceId(), instanceData
							.getCandidateId()));
			setValue(preparedStmt, 12, validatedLogData("Test Inst",
					"ACTV_VID_INPT_DVC_TXT", instanceData
							.getDefaultVideoInputDevice(), instanceData
							.getCandidateId()));
			setValue(preparedStmt, 13, instanceData.getInptDeviceLastUpdDate());
			setValue(preparedStmt, 14, instanceData.getOutptDeviceLastUpdDate());
			// USB flags are three-valued when bound: null stays null, true becomes Y and false
			// becomes N.
			String iusbFlag = instanceData.isActiveInputUsbFlag() != null ? convertUSBtoStr(instanceData
					.isActiveInputUsbFlag())
					: null;
			setValue(preparedStmt, 15, iusbFlag);
			String ousbFlag = instanceData.isActiveOutputUsbFlag() != null ? convertUSBtoStr(instanceData
					.isActiveOutputUsbFlag())
					: null;
			setValue(preparedStmt, 16, ousbFlag);
			setValue(preparedStmt, 17, instanceData.getSubStatusDetails());
			setValue(preparedStmt, 18, instanceData.getCandidateId());
			setValue(preparedStmt, 19, instanceData.getRegistrationSystemId());
			// String.valueOf turns a null instance name into the text null rather than an SQL
			// NULL, and the sub-status code is stored as its string form.
			setValue(preparedStmt, 20, String.valueOf(instanceName));
			setValue(preparedStmt, 21, String.valueOf(instanceData.getSubStatusCode()));
			if(Log.isDebugEnabled()){
			Log.debug("Insert Instcedata Appt Id={}, InptDeviceLastUpdDate={}, OutptDeviceLastUpdDate={}, ActiveInputUsbFlag={}, ActiveOutputUsbFlag={}",
				instanceData.getCandidateId(),
				instanceData.getInptDeviceLastUpdDate(),
				instanceData.getOutptDeviceLastUpdDate(), iusbFlag, ousbFlag);
			}
			preparedStmt.execute();
		} catch (SQLException e) {
			Log.error("insertInstanceData()\nSQL = {}", sqlString, e);
			throw new DatabaseAccessException("insertInstanceData()", e);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}

	}

	/**
	 * Maps a flag to Y or N, with null mapping to N; the callers check for null first and bind
	 * null themselves instead.
	 */
	private String convertUSBtoStr(Boolean usbflag) {
		return (usbflag != null && usbflag.booleanValue() ? "Y" : "N");
	}

	 

	/**
	 * Get appointment data from database.
	 * 
	 * @param candidateId
	 * @return TestAppointmentData
	 * @throws DatabaseAccessException
	 */
    
	@Override
	public TestAppointmentData getAppointmentData(String candidateId,
			String regSysId,  boolean isIncludePhoto)  {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement preparedStmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		PreparedStatement preparedStmtMiscProp = null;
		ResultSet resultSetMiscProp = null;
		String sqlStmtMiscProp = null;
		try {
			conn = this.getConnection();
			stmt = conn.createStatement();

			// Get the appointment data by appointmentID and registration system
			// ID.
			sqlStmt = "SELECT APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,"
					+ "TST_SET_CMPNT_LIST_TXT,TST_CDE_LIST_TXT,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,"
					+ "TST_CNFGN_VRSN_TXT,EXCL_FRM_TXT,APNTMT_SB_STS_TXT,TST_ADM_CDE,"
					+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,"
					+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO,TST_STRT_TS,"
					+ "LNCH_MDE_CDE,LCL_SRVR_NAM,RSLT_SB_DIRCTY_NAM,DLVY_TMPLT_TXT,"
					+ "SCR_VRSN_TXT,ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_TXT,MLTPL_DY_TST_FLG,TST_ADM_DTE,"
					+ "TRGT_SYS_NAM,LCL_SRVR_MAC_ADR,TSTG_PGM_ID,ADA_CAND_FLG,TST_TKR_FST_NAM,"
					+ "TST_TKR_MID_NAM,TST_TKR_LST_NAM,TST_CDE,MACH_DGTL_SGNT_TXT,"
					+ "ORIG_TST_PKG_CDE";
			// Photo and biometric columns are selected only on request. The reading block near the
			// end depends on the same flag, so the two places must change together.
			if (isIncludePhoto) {
				sqlStmt += ",APNTMT_PHOTO_BLOB";
				sqlStmt += ",BIOMTRC_VOICE_SMPL_BLB";
				sqlStmt += ",PHOTO_CPTR_MTADTA_CLB";
				sqlStmt += ",VOICE_CPTR_MTADTA_CLB";
				sqlStmt += ",BIOMTRC_FACE_SMPL_BLB";
			}
			
			// These columns are always selected and come after the optional biometric ones.
			sqlStmt += ",ACS_CDE, ACS_CDE_CRET_DTM,MDE_1_TST_ATRBT_ID, RM_NO, AP_NO, RGN_NAM,PUSH_MSG_REQD_FLG, SB_PGM_CDE, SCTN_INFO, APNTMT_SB_STS_DTL_TXT ";
		
			sqlStmt += " FROM " + this.getSchemaName() + "APNTMT"
					+ " WHERE APNTMT_NO = ? AND REG_SYS_ID = ? ";
			preparedStmt = conn.prepareStatement(sqlStmt);
			setValue(preparedStmt, 1, candidateId);
			setValue(preparedStmt, 2, regSysId);
			resultSet = preparedStmt.executeQuery();
			TestAppointmentData resultData = null;
			// A missing appointment yields a null return. updateAppointmentStatus, setLaunchMode
			// and createOrUpdateAppointment use that null to choose between inserting and
			// updating.
			if (resultSet.next()) {
				resultData = new TestAppointmentData(candidateId,regSysId,
						resultSet.getInt("APLCTN_VRSN_CDE"), resultSet
								.getInt("APNTMT_STS_TYP_CDE"), resultSet
								.getTimestamp("APNTMT_STS_LST_UPDT_TS"));

				resultData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				resultData.setTestSetId(resultSet
						.getString("TST_SET_CMPNT_LIST_TXT"));
				resultData.setTestCode(resultSet.getString("TST_CDE_LIST_TXT"),",");
				resultData.setPrebuiltObjectIdString(resultSet
						.getString("APNTMT_PRBL_OBJ_TXT"));
				resultData.setFormCodeString(resultSet
						.getString("PRBL_OBJ_FRM_NAM"));
				resultData.setTestConfigInfoString(resultSet
						.getString("TST_CNFGN_VRSN_TXT"));
				resultData.setExcludeForms(resultSet.getString("EXCL_FRM_TXT"));
				resultData
						.setSubStatus(resultSet.getString("APNTMT_SB_STS_TXT"));
				resultData.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				resultData
						.setStnAdminCode(resultSet.getString("STN_ADM_CDE"));
				resultData.setStnProgramCode(resultSet
						.getString("STN_PGM_CDE"));
				resultData.setPackageCode(resultSet.getInt("TST_PKG_NO"));
				resultData.setPrometricAppointId(resultSet
						.getString("APNTMT_PRMTRC_NO"));
				resultData.setTestCenterCode(resultSet
						.getString("TST_CNTR_CDE"));
				resultData.setTestCenterLabCode(resultSet
						.getString("TST_CNTR_LAB_CDE"));
				resultData.setTestCenterSeatCode(resultSet
						.getString("TST_CNTR_SEAT_CDE"));
				resultData.setInstanceName(resultSet
						.getString("TST_INSTNC_NAM"));
				resultData.setExtAppointId(resultSet
						.getString("EXTRNL_APNTMT_NO"));
				resultData
						.setTestStartDate(resultSet.getTimestamp("TST_STRT_TS"));
				resultData.setLaunchMode(resultSet.getInt("LNCH_MDE_CDE"));
				resultData
						.setCacheProxyId(resultSet.getString("LCL_SRVR_NAM"));
				resultData.setResultDirectory(resultSet
						.getString("RSLT_SB_DIRCTY_NAM"));
				resultData.setDeliveryTemplateIdString(resultSet
						.getString("DLVY_TMPLT_TXT"));

				resultData.setLocalServerMacAddress(resultSet
						.getString("LCL_SRVR_MAC_ADR"));
				
				resultData.setTargetSystem(resultSet
						.getString("TRGT_SYS_NAM"));
				
				// Y in either case means true. The flag is compared through the value itself, so
				// the column must be non-null; any exception raised while mapping reaches the
				// generic catch below and is rethrown as DatabaseAccessException.
				String adaflag = resultSet.getString("ADA_CAND_FLG");
				boolean isAdaCandidate = adaflag.equalsIgnoreCase("y");
				
				resultData.setAdaCandidate(isAdaCandidate);
				resultData
						.setTestProgramId(resultSet.getString("TSTG_PGM_ID"));
				RegData.PersonName testTaker = new RegData.PersonName();
				testTaker.setFirstName(resultSet.getString("TST_TKR_FST_NAM"));
				testTaker.setMiddleName(resultSet
						.getString("TST_TKR_MID_NAM"));
				testTaker.setLastName(resultSet.getString("TST_TKR_LST_NAM"));
				resultData.setName(testTaker);
				resultData.setTestCode(resultSet.getString("TST_CDE"));
				resultData.setOriginalPkgCode(resultSet.getString("ORIG_TST_PKG_CDE"));
				resultData.setDigitalSignature(resultSet
						.getString("MACH_DGTL_SGNT_TXT"));
				// SCR_VRSN_TXT is a comma-separated list of entries split at their first dot into
				// test set id and version: TS1.2.0,TS2.5 gives TS1 with 2.0 and TS2 with 5. Each
				// entry must contain a dot.
				String scVersion = resultSet.getString("SCR_VRSN_TXT");
				if (scVersion != null && scVersion.trim().length() > 0) {
					for (String ver : scVersion.split(",")) {
						String testSetId = ver.substring(0, ver.indexOf("."));
						String sc = ver.substring(ver.indexOf(".") + 1);
						resultData.addScoreConfigVersion(testSetId, sc);
					}
				}
				resultData.setACDIdString(resultSet
						.getString("ADM_CNTRL_DFNTN_ID"));
				resultData.setACDVersionString(resultSet
						.getString("ADM_CNTRL_DFNTN_VRSN_TXT"));
					
				resultData.setAccessCode(resultSet.getString("ACS_CDE"));
				
				resultData.setAccessCodeCreationDate2(resultSet.getTimestamp("ACS_CDE_CRET_DTM"));
				
				resultData.setModeOneTestAttrId(resultSet.getString("MDE_1_TST_ATRBT_ID"));	

				resultData.setApNo(resultSet.getString("AP_NO"));
				resultData.setRoomNo(resultSet.getString("RM_NO"));
				resultData.setRegion(resultSet.getString("RGN_NAM"));
				resultData.setSectionInfo(resultSet.getString("SCTN_INFO"));
				resultData.setSubStatusDetails(resultSet.getString("APNTMT_SB_STS_DTL_TXT"));
				
				// The push flag becomes the replicate flag that updateAppointmentStatus checks
				// before queueing a status for regional replication; like the ADA flag, it must be
				// non-null.
				String pushToNDC = resultSet.getString("PUSH_MSG_REQD_FLG");
				boolean pushToNDCFlag = pushToNDC.equalsIgnoreCase("y");
				resultData.setReplicate(pushToNDCFlag);
				
				// A failure while reading the sub-program code is logged and leaves the code unset
				// rather than failing the whole read.
				try {
					String subProgramCode =  getSubProgramcode(resultSet,"SB_PGM_CDE",candidateId);
					resultData.setSubProgramCode(subProgramCode);
				} catch(Exception e) {
					Log.error("Error retrieving sub programcode for apt",resultData.getCandidateId(),e);
				}
				
				// The multi-day flag is set only when the column has a value, so a null column
				// leaves the object's own default; only an exact uppercase Y means true.
				String s = resultSet.getString("MLTPL_DY_TST_FLG");
				if (s!=null) {
					resultData.setMultiDayTest(s.equals("Y"));
				}
				resultData.setAdminDate(resultSet.getTimestamp("TST_ADM_DTE"));
				if (isIncludePhoto) {
					byte[] data = resultSet.getBytes("APNTMT_PHOTO_BLOB");
					resultData.setCandidatePhoto(data);
	
					byte[] faceData = resultSet.getBytes("BIOMTRC_FACE_SMPL_BLB");
					resultData.setFaceData(faceData);
	
					byte[] voiceData = resultSet.getBytes("BIOMTRC_VOICE_SMPL_BLB");
					resultData.setVoiceData(voiceData);
	
					List<BiometricData> biometricDataList = new ArrayList<BiometricData>();
	
					// Capture metadata is stored as XML. Only entries that deserialize to non-null
					// objects are kept, so the list holds zero, one or two items, face before
					// voice.
					BiometricData faceBiometricData = (BiometricData) ServerUtility.fromXML(resultSet
							.getString("PHOTO_CPTR_MTADTA_CLB"));
					if (faceBiometricData!=null) {
						biometricDataList.add(faceBiometricData);
					}
	
					BiometricData voiceBiometricData = (BiometricData) ServerUtility.fromXML(resultSet
							.getString("VOICE_CPTR_MTADTA_CLB"));
					if (voiceBiometricData!=null) {
						biometricDataList.add(voiceBiometricData);
					}
	
					resultData.setBiometricDataList(biometricDataList);
				}
				
				// Override properties are loaded only when the server is not in cloud mode; in
				// cloud mode this method never sets regMiscProp.
				if(! ServerProperties.isServerCloudMode()){
					
					RegMiscProperties regMiscProp = new RegMiscProperties();
					resultData.setRegMiscProp(regMiscProp);
	
					// Only rows whose ACTV_FLG is Y are loaded, each added under its property
					// name.
					sqlStmtMiscProp = "SELECT PRPRTY_NAM, PRPRTY_VAL from "
							+ this.getSchemaName()
							+ "APPT_OVRD_PRPRTY WHERE APNTMT_NO = ? AND REG_SYS_ID = ? AND ACTV_FLG = 'Y'";
					preparedStmtMiscProp = conn.prepareStatement(sqlStmtMiscProp);
					setValue(preparedStmtMiscProp, 1, candidateId);
					setValue(preparedStmtMiscProp, 2, regSysId);
					resultSetMiscProp = preparedStmtMiscProp.executeQuery();
					while (resultSetMiscProp.next()) {
						String key = resultSetMiscProp.getString("PRPRTY_NAM");
						String value = resultSetMiscProp.getString("PRPRTY_VAL");
						regMiscProp.addMiscProperties(key, value,false);
					}
				}
			}
			return resultData;
		} catch (SQLException e) {
			Log.error("getAppointmentData()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentData()", e);
		} catch (Exception e) {
			Log.error("getAppointmentData()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("getAppointmentData()", e);
		}finally {
			this.closeSqlObject(resultSetMiscProp);
			this.closeSqlObject(preparedStmtMiscProp);
			this.closeSqlObject(resultSet);
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
	}

	@Override
	public void setLaunchMode(String candidateId,String regSysId, int launchMode, int version,
			String cpId, long timestamp) {
		
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlStmt = null;
		
		try {
			// The current appointment decides between insert and update below, and supplies the
			// sticky launch mode and the fallback cache proxy id.
			TestAppointmentData appData = getAppointmentData(candidateId, regSysId, false);
			if (appData!=null) {
				// When isTestStartable returns anything non-null, the method returns without
				// writing; the launch mode is recorded only when that call returns null.
				if (RegistrationProcess.isTestStartable(appData)!=null) {
					return;
				}
			} 
			
			// A timestamp of 0 means now. The resolved value stamps both the appointment row and
			// the history row.
			if (timestamp == 0) {
				timestamp = System.currentTimeMillis();
			}

			// Launch modes 3 and 4 already stored on the appointment are kept, so a request for
			// mode 2 on a row holding mode 4 still writes 4.
			if (appData != null
					&& (appData.getLaunchMode() == 3 || appData.getLaunchMode() == 4)) {
				launchMode = appData.getLaunchMode();
			}
			
			Timestamp now = new Timestamp(timestamp);
			conn = this.getConnection();
			// A new appointment row starts with status 0. Version and launch mode are inlined as
			// integer literals, while the keys, the time and the cache proxy id are bound.
			if (appData == null) {
				sqlStmt = "INSERT INTO "
						+ this.getSchemaName()
						+ "APNTMT (APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,LNCH_MDE_CDE,APNTMT_STS_LST_UPDT_TS,LCL_SRVR_NAM)"
						+ " VALUES (?,?," + version
						+ ",0,"
						+ launchMode + ",?,?)";
				preparedStmt = conn.prepareStatement(sqlStmt);
				setValue(preparedStmt, 1, candidateId);
				setValue(preparedStmt, 2, regSysId);
				setValue(preparedStmt, 3, now);
				setValue(preparedStmt, 4, cpId);
				preparedStmt.execute();
			} else {
				// An update changes only the launch mode and, when given, the cache proxy id. pos
				// tracks the bind index because the proxy placeholder may be absent: without cpId
				// the keys bind at 1 and 2, with it at 2 and 3.
				sqlStmt = "UPDATE " + this.getSchemaName() + "APNTMT SET"
						+ " LNCH_MDE_CDE=" + launchMode;
				if (cpId != null) {
					sqlStmt += ",LCL_SRVR_NAM=?";
				}
				sqlStmt += " WHERE APNTMT_NO=? AND REG_SYS_ID=?";
				preparedStmt = conn.prepareStatement(sqlStmt);
				int pos = 1;
				if (cpId != null) {
					setValue(preparedStmt, pos++, cpId);
				}
				setValue(preparedStmt, pos++, candidateId);
				setValue(preparedStmt, pos++, regSysId);
				preparedStmt.execute();
			}

			// The instance name of the history row falls back from the passed id to the stored
			// cache proxy id, and then to this server's id.
			if (cpId == null && appData != null && appData.getCacheProxyId() != null) {
				cpId = appData.getCacheProxyId();
			} else if (cpId == null) {
				cpId = ServerProperties.getServerId();
			}

			// History row with test mode 1, status 0 and a sub-status derived from the launch
			// mode, stamped with the same instant as the appointment write.
			InstanceRecordData instanceRecordData = new InstanceRecordData(
					candidateId, regSysId, cpId, 1,
					0, ServerUtility
							.getSubstatus(launchMode));
			instanceRecordData.setTimestamp(now);

			// The history insert goes through the instance returned by ServerUtility and uses its
			// own connection, separate from the write above.
			ServerUtility.getResult1AccessTestSession().insertInstanceData(instanceRecordData);

		} catch (SQLException e) {
			Log.error("setLaunchMode()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("setLaunchMode()", e);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
	}

	/**
	 * Create the appointment data in the database.
	 * 
	 * @param appData
	 * @throws DatabaseAccessException
	 */
	@Override
	public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appData, int testModeCode) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlStmt = null;
		String resultDir = null;

		// replicate is fixed at false, so each branch guarded by it below is skipped: resultDir
		// comes from the normalisation block, and the replication-only columns never enter the
		// SQL.
		boolean replicate = false;
		if (replicate) {
			resultDir = appData.getResultDirectory();
		}
		if (appData != null && !replicate) {
			Log.info("AppData no null . TestModeCode is " + testModeCode);
			resultDir = appData.getResultDirectory();
			// The result directory is stored relative to version folders: a leading
			// application-version prefix is removed, then a leading system-version prefix. With
			// application version 7, 7/run/A1 becomes run/A1.
			if (resultDir != null
					&& resultDir.startsWith(appData.getApplicationVersion()
							+ "/")) {
				resultDir = resultDir.substring((appData
						.getApplicationVersion() + "/").length());
			}
			if (resultDir != null
					&& resultDir
							.startsWith(ServerPropertiesBase.getSystemVersion()
									+ "/")) {
				resultDir = resultDir.substring((ServerPropertiesBase.getSystemVersion() + "/").length());
			}

			// A missing admin code or admin date is only logged; the write goes on with the null
			// values.
			if (appData.getAdminCode() == null
					|| appData.getAdminCode().equals("")) {
				Log.info("Error : AdminCode is null! ");
			}
			
			if (appData.getAdminDate() == null) {
				Log.info("Error : AdminDate is null! ");
			}

			// Single quotes are stripped from non-blank instance names; blank names are stored
			// unchanged.
			String s = appData.getInstanceName();
			if (StringUtils.isNotBlank(s)) {
				s = s.replaceAll("'", "");
			}
			appData.setInstanceName(s);
		}

		if (replicate) {
			resultDir = appData.getResultDirectory();
		}

		try {
			Log.debug(
					"createOrUpdateAppointment(): appointment = {}/{}, status = {} @ version {}",
					appData.getCandidateId(),
					appData.getRegistrationSystemId(),
					appData.getStatusCode(), appData.getApplicationVersion());
			// The existing row is read without photo columns to choose between INSERT and UPDATE,
			// and later to decide on history; a null result means insert.
			TestAppointmentData prevAppointData = this.getAppointmentData(appData.getCandidateId(),
					appData.getRegistrationSystemId(), false);
			conn = this.getConnection();

			boolean addInstanceHistory = true;

			// Need special processing for long excludedForms
			String excludeForms = appData.getExcludeForms();
			// Excluded forms are cut to 4000 characters for both INSERT and UPDATE; the
			// appointment object itself keeps the full text.
			if (excludeForms != null && excludeForms.length() > 4000) {
				excludeForms = excludeForms.substring(0, 4000);
			}

			// quick fix for prometricAppointId > 16 char
			if (appData != null && appData.getPrometricAppointId() != null) {
				// Ids longer than 16 characters are replaced by their first 15 characters on the
				// appointment object itself, so the caller also sees the shortened id; a
				// 16-character id is kept as is.
				String prometricAppointId = appData.getPrometricAppointId();
				if (prometricAppointId.length() > 16) {
					Log.warn(
							"quick fix: prometricAppointId is getting truncated from -- {}  -- to  --:  {}",
							prometricAppointId, prometricAppointId.substring(0, 15));
					appData.setPrometricAppointId(prometricAppointId.substring(0, 15));
				}
			}

			List<BiometricData> biometricDataList = appData.getBiometricDataList();
			byte[] biomtrcVoiceSmpl = null;
			String photoCptrMtadta = null;
			String voiceCptrMtadta = null;
			byte[] biomtrcFaceSmpl = null;
			BiometricData bioDataClone = null;
			// Each biometric entry is split into raw sample bytes and XML metadata built from a
			// clone whose sample is cleared, so the bytes are not repeated in the XML. Entries are
			// told apart by modality Voice or Face, a later entry of the same modality overwrites
			// an earlier one, and other modalities are ignored. The list must not be null.
			for (BiometricData currData : biometricDataList) {
				bioDataClone = (BiometricData) currData.clone();
				bioDataClone.setBiometricData(null);
				
				if (currData.getModalityType().value().equals("Voice")) {
					biomtrcVoiceSmpl = currData.getBiometricData();
					voiceCptrMtadta = ServerUtility.toXML(bioDataClone);
				} else if (currData.getModalityType().value().equals("Face")) {
					biomtrcFaceSmpl = currData.getBiometricData();
					photoCptrMtadta = ServerUtility.toXML(bioDataClone);
				}
			}

			if (prevAppointData == null) {
				sqlStmt = "INSERT INTO "
						+ this.getSchemaName()
						+ "APNTMT (APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE,APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,"
						+ "TST_SET_CMPNT_LIST_TXT,TST_CDE_LIST_TXT,APNTMT_PRBL_OBJ_TXT,PRBL_OBJ_FRM_NAM,"
						+ "TST_CNFGN_VRSN_TXT,EXCL_FRM_TXT,APNTMT_SB_STS_TXT,TST_ADM_CDE,"
						+ "STN_ADM_CDE,STN_PGM_CDE,TST_PKG_NO,APNTMT_PRMTRC_NO,TST_CNTR_CDE,"
						+ "TST_CNTR_LAB_CDE,TST_CNTR_SEAT_CDE,TST_INSTNC_NAM,EXTRNL_APNTMT_NO,TST_STRT_TS,"
						+ "LNCH_MDE_CDE,LCL_SRVR_NAM,RSLT_SB_DIRCTY_NAM,DLVY_TMPLT_TXT,"
						+ "SCR_VRSN_TXT,ADM_CNTRL_DFNTN_ID,ADM_CNTRL_DFNTN_VRSN_TXT,MLTPL_DY_TST_FLG,TST_ADM_DTE,APNTMT_PHOTO_BLOB,"
						+ "LCL_SRVR_MAC_ADR,TRGT_SYS_NAM,MACH_DGTL_SGNT_TXT,BIOMTRC_VOICE_SMPL_BLB,PHOTO_CPTR_MTADTA_CLB,"
						+ "VOICE_CPTR_MTADTA_CLB,BIOMTRC_FACE_SMPL_BLB,TSTG_PGM_ID,ACTV_WAV_INPT_DVC_TXT,ACTV_WAV_OUTPT_DVC_TXT,"
						+ "ADO_INPT_DVC_ID_TXT,ADO_OUTPT_DVC_ID_TXT,ACTV_VID_INPT_DVC_TXT,ACTV_INPT_LST_UPDT_DTE,ACTV_OUTPT_LST_UPDT_DTE,"
						+ "ACTV_ADO_INPT_USB_FLG,ACTV_ADO_OUTPT_USB_FLG,ADA_CAND_FLG,TST_CDE,"
						+ "ORIG_TST_PKG_CDE,TST_TKR_FST_NAM,TST_TKR_MID_NAM,TST_TKR_LST_NAM,"
						+ "ACS_CDE,ACS_CDE_CRET_DTM,MDE_1_TST_ATRBT_ID, RGN_NAM,  RM_NO, AP_NO, PUSH_MSG_REQD_FLG,LST_UPDT_DTM, SCTN_INFO,APNTMT_SB_STS_DTL_TXT ";
				if (replicate) {
					sqlStmt += ", MTA_DTA_DLTA_CLB,REG_DTA_REQD_TXT, REG_DTA_MISC_TXT ";
				}
				sqlStmt += ") ";
				// Application version and status code are inlined as integer literals. The other
				// 65 values are placeholders bound in column order through the col counter below,
				// so the column list and the bindings must stay aligned one to one.
				sqlStmt += "VALUES (?,?,"
						+ appData.getApplicationVersion() + ","
						+ appData.getStatusCode() + ","
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?";
				if (replicate) {
					sqlStmt += ",?,?,?";
				}

				sqlStmt += ")";
				int col = 1;
				preparedStmt = conn.prepareStatement(sqlStmt);
				setValue(preparedStmt, col++, appData.getCandidateId());
				setValue(preparedStmt, col++, appData.getRegistrationSystemId());
				setValue(preparedStmt, col++, appData.getStatusUpdated());
				setValue(preparedStmt, col++, appData.getPackageId());
				setValue(preparedStmt, col++, appData.getTestSetId());
				setValue(preparedStmt, col++, appData.getTestCode());
				setValue(preparedStmt, col++, appData.getPrebuiltObjectIdString());
				setValue(preparedStmt, col++, appData.getFormCodeString());
				setValue(preparedStmt, col++, appData.getTestConfigInfoString());
				setValue(preparedStmt, col++, excludeForms);
				setValue(preparedStmt, col++, appData.getSubStatus());
				setValue(preparedStmt, col++, appData.getAdminCode());
				setValue(preparedStmt, col++, appData.getStnAdminCode());
				setValue(preparedStmt, col++, appData.getStnProgramCode());
				setValue(preparedStmt, col++, appData.getPackageCode());

				setValue(preparedStmt, col++, appData.getPrometricAppointId());
				setValue(preparedStmt, col++, appData.getTestCenterCode());
				setValue(preparedStmt, col++, appData.getTestCenterLabCode());
				setValue(preparedStmt, col++, appData.getTestCenterSeatCode());
				setValue(preparedStmt, col++, appData.getInstanceName());
				setValue(preparedStmt, col++, appData.getExtAppointId());
				setValue(preparedStmt, col++, appData.getTestStartDate());
				setValue(preparedStmt, col++, appData.getLaunchMode());
				setValue(preparedStmt, col++, appData.getCacheProxyId());
				setValue(preparedStmt, col++, resultDir);
				setValue(preparedStmt, col++, appData.getDeliveryTemplateIdString());
				setValue(preparedStmt, col++, appData.getScoreConfigVersionString());
				setValue(preparedStmt, col++, appData.getACDIdString());
				setValue(preparedStmt, col++, appData.getACDVersionString());
				// On insert the multi-day flag is always written, defaulting to N when the object
				// holds null or false.
				String multiDayValue = "N";
				if (appData.isMultiDayTest() != null
						&& appData.isMultiDayTest()) {
					multiDayValue = "Y";
				}
				setValue(preparedStmt, col++, multiDayValue);
				setValue(preparedStmt, col++, appData.getAdminDate());
				
				setValue(preparedStmt, col++, appData.getCandidatePhoto());

				// A missing MAC address, or the literal text NULL in any case, is stored as an
				// empty string; a missing target system is stored as empty as well.
				String macAddress = "";
				if (appData.getLocalServerMacAddress() != null
						&& !("NULL".equalsIgnoreCase(appData
								.getLocalServerMacAddress()))) {
					macAddress = appData.getLocalServerMacAddress();
				}
				setValue(preparedStmt, col++, macAddress);

				setValue(preparedStmt, col++, (appData.getTargetSystem() == null) ? "" : appData.getTargetSystem());
				setValue(preparedStmt, col++, appData.getDigitalSignature());
				setValue(preparedStmt, col++, biomtrcVoiceSmpl);
				setValue(preparedStmt, col++, photoCptrMtadta);
				setValue(preparedStmt, col++, voiceCptrMtadta);
				setValue(preparedStmt, col++, biomtrcFaceSmpl);
				// The program id column is derived from the package id through ServerProperties
				// rather than taken from the appointment.
				String pgmId = getProgramId(appData.getPackageId());
				setValue(preparedStmt, col++, pgmId);

				Log.info("Default input and output audip devices "
						+ appData.getDefaultAudioInputDevice() + " "
						+ appData.getDefaultAudioOutputDevice());
				// On insert, device descriptions are cut to 256 characters, with the candidate id
				// in the truncation log line.
				setValue(
						preparedStmt,
						col++,
						validatedLogData("Apntmt", "ACTV_WAV_INPT_DVC_TXT",
								appData.getDefaultAudioInputDevice(), appData
										.getCandidateId()));
				setValue(
						preparedStmt,
						col++,
						validatedLogData("Apntmt", "ACTV_WAV_OUTPT_DVC_TXT",
								appData.getDefaultAudioOutputDevice(),
								appData.getCandidateId()));
				setValue(preparedStmt, col++, validatedLogData("Apntmt",
						"ADO_INPT_DVC_ID_TXT", appData.getInptVendIdDeviceId(),
						appData.getCandidateId()));
				setValue(preparedStmt, col++, validatedLogData("Apntmt",
						"ADO_OUTPT_DVC_ID_TXT",
						appData.getOutptVendIdDeviceId(), appData
								.getCandidateId()));
				setValue(preparedStmt, col++, validatedLogData("Apntmt",
						"ACTV_VID_INPT_DVC_TXT", appData
								.getDefaultVideoInputDevice(), appData
								.getCandidateId()));
				setValue(preparedStmt, col++, appData.getInptDeviceLastUpdDate());
				setValue(preparedStmt, col++, appData.getOutptDeviceLastUpdDate());

				String iusbFlag = appData.isActiveInputUsbFlag() != null ? convertUSBtoStr(appData
						.isActiveInputUsbFlag())
						: null;
				setValue(preparedStmt, col++, iusbFlag);

				String ousbFlag = appData.isActiveOutputUsbFlag() != null ? convertUSBtoStr(appData
						.isActiveOutputUsbFlag())
						: null;
				setValue(preparedStmt, col++, ousbFlag);
				setValue(preparedStmt, col++, appData.isAdaCandidate());
				// TST_CDE is derived from the package id by getTestCode, while TST_CDE_LIST_TXT
				// above takes the appointment's own test code; the name parts fall back to empty
				// strings.
				setValue(preparedStmt, col++, this.getTestCode(appData.getPackageId()));
				setValue(preparedStmt, col++, this.getOriginalTestPkgCode(appData.getPackageId()));
				setValue(preparedStmt, col++, this.getFirstName(appData.getName()));
				setValue(preparedStmt, col++, this.getMiddleName(appData.getName()));
				setValue(preparedStmt, col++, this.getLastName(appData.getName()));
				
				setValue(preparedStmt, col++, appData.getAccessCode());
				setValue(preparedStmt, col++, appData.getAccessCodeCreationDate2());
				setValue(preparedStmt, col++, appData.getModeOneTestAttrId());

				setValue(preparedStmt, col++, appData.getRegion());
				setValue(preparedStmt, col++, appData.getRoomNo());
				setValue(preparedStmt, col++, appData.getApNo());
				setValue(preparedStmt, col++, appData.isReplicate());
				
				setValue(preparedStmt, col++, new Timestamp(Calendar
						.getInstance().getTimeInMillis()));
				
				setValue(preparedStmt, col++, appData.getSectionInfo());

				setValue(preparedStmt, col++, appData.getSubStatusDetails());
				
				if (replicate) {
					if (appData.getSessionRecordMetaData() != null) {
						setValue(preparedStmt, col++, JsonifyUtility
								.jsonify(appData.getSessionRecordMetaData()));
					} else {
						setValue(preparedStmt, col++, (String) null);
					}
					if (appData.getRequiredRegistrationData() != null) {
						String regData = new String(appData
								.getRequiredRegistrationData());
						setValue(preparedStmt, col++, regData);
					} else {
						setValue(preparedStmt, col++, (String) null);
					}
					if (appData.getOptionRegData() != null) {
						String extraRegData = new String(appData
								.getOptionRegData());
						setValue(preparedStmt, col++, extraRegData);
					} else {
						setValue(preparedStmt, col++, (String) null);
					}

				}

				String fname = null;
				if (appData.getName() != null) {
					fname = appData.getName().getFirstName();
				}
				Log.info("AudioInfo createOrUpdateAppointmen insert Appt Id{}, InptDeviceLastUpdDate{}, OutptDeviceLastUpdDate{}, ActiveInputUsbFlag{}, ActiveOutputUsbFlag{}, isAda{}",
						appData.getCandidateId(),
						appData.getInptDeviceLastUpdDate(),
						appData.getOutptDeviceLastUpdDate(), iusbFlag,
						ousbFlag, appData.isAdaCandidate());
					
					
				Log.info("Group_Level_Statistical_Analysis_Data :: appointmentId={}, registrationSystemId={}, digitalSignature={}",
							appData.getCandidateId(), appData.getRegistrationSystemId(), appData.getDigitalSignature());

					preparedStmt.execute();

					// Unknown signature values are only logged after the write, one line per
					// entry; they do not change what was stored.
					if (!appData.getUnknownDigitalSignatureVals().isEmpty()) {
						appData.getUnknownDigitalSignatureVals().forEach((mID, val) -> {
							Log.info("Unknown value detected while inserting for: RegSYsID="
									+ appData.getRegistrationSystemId() + ";"+ "AppointmentID=" + appData.getCandidateId() +
									";"+ mID + "=" + val);
						});
					}

			} else {
				// Update the appointment 
				Log.info("BUILD SQL FOR APNTMT TABLE UPDATE;JAS");
				String inpusbFlag = appData.isActiveInputUsbFlag() != null ? convertUSBtoStr(appData.isActiveInputUsbFlag())
						: null;
				String outusbFlag = appData.isActiveOutputUsbFlag() != null ? convertUSBtoStr(appData.isActiveOutputUsbFlag())
						: null;

				// On update, a history row is wanted only when the status actually changes and the
				// new status is not the plain appointment status; an unchanged status adds none.
				addInstanceHistory = appData.getStatusCode() != prevAppointData.getStatusCode()
						&& appData.getStatusCode() != StatusBroker.STATUS_CODE_APPOINTMENT;

				// The UPDATE sets only columns whose new value is non-null, or non-zero or
				// non-blank where the code says so; absent values leave the stored column
				// untouched. Package number, launch mode, multi-day flag and USB flags are inlined
				// as literals and take no bind position.
				sqlStmt = "UPDATE " 
						+ this.getSchemaName() + "APNTMT SET APLCTN_VRSN_CDE="
						+ appData.getApplicationVersion() + ",APNTMT_STS_TYP_CDE="
						+ appData.getStatusCode() + ",APNTMT_STS_LST_UPDT_TS=?,"
						+ (prevAppointData.getTestStartDate() == null ? "TST_STRT_TS=?,"
								: "")
						+ (appData.getAdminDate() != null ? "TST_ADM_DTE=?,"
								: "")
						+ (biomtrcVoiceSmpl != null ? "BIOMTRC_VOICE_SMPL_BLB=?,"
								: "")
						+ (photoCptrMtadta != null ? "PHOTO_CPTR_MTADTA_CLB=?,"
								: "")
						+ (voiceCptrMtadta != null ? "VOICE_CPTR_MTADTA_CLB=?,"
								: "")
						+ (biomtrcFaceSmpl != null ? "BIOMTRC_FACE_SMPL_BLB=?,"
								: "")
						+ "CMPNT_PKG_CDE=?,"
						+ "TSTG_PGM_ID=?,"
						+ (appData.getTestSetId() != null ? "TST_SET_CMPNT_LIST_TXT=?," : "")
						+ (appData.getTestCode() != null ? "TST_CDE_LIST_TXT=?," : "")
						+ (appData.getPrebuiltObjectIdString() != null ? "APNTMT_PRBL_OBJ_TXT=?," : "")
						+ (appData.getSubStatus() != null ? "APNTMT_SB_STS_TXT=?," : "")
						+ (appData.getAdminCode() != null ? "TST_ADM_CDE=?," : "")
						+ (appData.getStnAdminCode() != null ? "STN_ADM_CDE=?," : "")
						+ (appData.getStnProgramCode() != null ? "STN_PGM_CDE=?," : "")
						+ (appData.getPackageCode() != 0 ? "TST_PKG_NO="
								+ appData.getPackageCode() + "," : "")
						+ (appData.getPrometricAppointId() != null ? "APNTMT_PRMTRC_NO=?," : "")
						+ (appData.getTestCenterCode() != null ? "TST_CNTR_CDE=?," : "")
						+ (appData.getTestCenterLabCode() != null ? "TST_CNTR_LAB_CDE=?," : "")
						+ (appData.getTestCenterSeatCode() != null ? "TST_CNTR_SEAT_CDE=?," : "")
						+ (appData.getInstanceName() != null ? "TST_INSTNC_NAM=?," : "")
						+ (appData.getExtAppointId() != null ? "EXTRNL_APNTMT_NO=?," : "")
						+ (appData.getFormCodeString() != null ? "PRBL_OBJ_FRM_NAM=?," : "")
						+ (appData.getTestConfigInfoString() != null ? "TST_CNFGN_VRSN_TXT=?," : "")
						+ (excludeForms != null ? "EXCL_FRM_TXT=?," : "")
						+ (appData.getLaunchMode() != 0 ? "LNCH_MDE_CDE="
								+ appData.getLaunchMode() + "," : "")
						+ (appData.getCacheProxyId() != null ? "LCL_SRVR_NAM=?," : "")
						+ (appData.getDeliveryTemplateIdString() != null ? "DLVY_TMPLT_TXT=?," : "")
						+ (appData.getScoreConfigVersionString() != null
								&& appData.getScoreConfigVersionString().trim().length() > 0 ? "SCR_VRSN_TXT=?,"
										: "")
						+ (appData.getACDIdString() != null ? "ADM_CNTRL_DFNTN_ID=?," : "")
						+ (appData.getACDVersionString() != null ? "ADM_CNTRL_DFNTN_VRSN_TXT=?," : "")
						+ (appData.isMultiDayTest() != null ? "MLTPL_DY_TST_FLG='"
								+ (appData.isMultiDayTest().booleanValue() ? "Y" : "N") + "',"
								: "")
						+ (appData.getTargetSystem() != null ? "TRGT_SYS_NAM=?," : "")
						+ (appData.getDigitalSignature() != null ? "MACH_DGTL_SGNT_TXT=?," : "")
						+ (resultDir != null && resultDir.trim().length() != 0 ? "RSLT_SB_DIRCTY_NAM=?," : "")
						+ (appData.getDefaultAudioInputDevice() != null ? "ACTV_WAV_INPT_DVC_TXT=?,"
								: "")
						+ (appData.getDefaultAudioOutputDevice() != null ? "ACTV_WAV_OUTPT_DVC_TXT=?,"
								: "")
						+ (appData.getInptVendIdDeviceId() != null ? "ADO_INPT_DVC_ID_TXT=?,"
								: "")
						+ (appData.getOutptVendIdDeviceId() != null ? "ADO_OUTPT_DVC_ID_TXT=?,"
								: "")
						+ (appData.getDefaultVideoInputDevice() != null ? "ACTV_VID_INPT_DVC_TXT=?,"
								: "")
						+ (appData.getInptDeviceLastUpdDate() != null ? "ACTV_INPT_LST_UPDT_DTE=?,"
								: "")
						+ (appData.getOutptDeviceLastUpdDate() != null ? "ACTV_OUTPT_LST_UPDT_DTE=?,"
								: "")
						+ (inpusbFlag != null ? "ACTV_ADO_INPT_USB_FLG='"
								+ inpusbFlag + "'," : "")
						+ (outusbFlag != null ? "ACTV_ADO_OUTPT_USB_FLG='"
								+ outusbFlag + "'," : "")
						+ (appData.getLocalServerMacAddress() != null
								&& !appData.getLocalServerMacAddress().trim().equals("") ? "LCL_SRVR_MAC_ADR=?,"
										: "")
						+ (appData.getAccessCode() != null ? "ACS_CDE=?,"
								: "")
						+ (appData.getAccessCodeCreationDate2() != null ? "ACS_CDE_CRET_DTM=?, "
								: "")
						+ (appData.getModeOneTestAttrId() != null ? "MDE_1_TST_ATRBT_ID=?, "
								: "")
						+ (appData.getRegion() != null ? "RGN_NAM=?, "
								: "")
						+ (appData.getApNo() != null ? "AP_NO=?, "
								: "")
						+ (appData.getSectionInfo() != null ? "SCTN_INFO=?, "
								: "")
						+ (appData.getSubStatusDetails() != null ? "APNTMT_SB_STS_DTL_TXT=?, "
								: "")
						+ (appData.getRoomNo() != null ? "RM_NO=?, "
								: "")
						+ " PUSH_MSG_REQD_FLG=?, LST_UPDT_DTM=?,";

						if (replicate) {
							sqlStmt += " MTA_DTA_DLTA_CLB=?, REG_DTA_REQD_TXT=?,REG_DTA_MISC_TXT=? ";
						}

					// Each fragment ends in a comma, the last fixed one in LST_UPDT_DTM=?, so the
					// trailing comma is trimmed before WHERE is added.
					sqlStmt = sqlStmt.trim();
					if (sqlStmt.charAt(sqlStmt.length() - 1) == ',') {
						sqlStmt = sqlStmt.substring(0,sqlStmt.length() - 1);
					}
					sqlStmt += " WHERE APNTMT_NO=? AND REG_SYS_ID=?";
					preparedStmt = conn.prepareStatement(sqlStmt);
					int pos = 1;
					Log.info("AudioInfo update APPNTMT Appt_Id={}, InptDeviceLastUpdDate={}, OutptDeviceLastUpdDate={}, ActiveInputUsbFlag={}, ActiveOutputUsbFlag={}, digitalSignature={}",
							appData.getCandidateId(),
							appData.getInptDeviceLastUpdDate(),
							appData.getOutptDeviceLastUpdDate(), inpusbFlag,
							outusbFlag, appData.getDigitalSignature());
					Log.info("update APPNTMT Appt Id "
							+ appData.getCandidateId() + "\n" + sqlStmt);
					// Bindings follow the exact order of the fragments above, each guarded by the
					// same condition, and pos advances only for fragments that were included. With
					// a stored start date, no admin date and no biometrics, position 1 is the
					// status time, 2 the package id and 3 the program id.
					if (appData.getStatusUpdated() == null) {
						setValue(preparedStmt, pos++, new Timestamp(Calendar
										.getInstance().getTimeInMillis()));
					} else {
						setValue(preparedStmt, pos++, appData.getStatusUpdated());
					}
					// The test start time is written only once: if a start date is already stored,
					// that value is copied back into appData instead of being overwritten.
					if (prevAppointData.getTestStartDate() == null) {
						setValue(preparedStmt, pos++, appData.getTestStartDate());
					} else {
						appData.setTestStartDate(prevAppointData.getTestStartDate());
					}

					if (appData.getAdminDate() != null) {
						setValue(preparedStmt, pos++, appData.getAdminDate());
					}

					// update changed blobs if not null
					if (biomtrcVoiceSmpl != null) {
						setValue(preparedStmt, pos++, biomtrcVoiceSmpl);
					}
					if (photoCptrMtadta != null) {
						setValue(preparedStmt, pos++, photoCptrMtadta);
					}
					if (voiceCptrMtadta != null) {
						setValue(preparedStmt, pos++, voiceCptrMtadta);
					}
					if (biomtrcFaceSmpl != null) {
						setValue(preparedStmt, pos++, biomtrcFaceSmpl);
					}

					setValue(preparedStmt, pos++, appData.getPackageId());
					// The program id is derived only for package ids of at least 3 non-blank
					// characters; shorter or null ids write an empty string.
					setValue(preparedStmt, pos++, appData.getPackageId() != null
							&& appData.getPackageId().trim().length() >= 3
									? ServerProperties.getUnifyProgramCodeForPkg(appData.getPackageId())
									: "");
					if (appData.getTestSetId() != null) {
						setValue(preparedStmt, pos++, appData.getTestSetId());
					}
					if (appData.getTestCode() != null) {
						setValue(preparedStmt, pos++, appData.getTestCode());
					}
					if (appData.getPrebuiltObjectIdString() != null) {
						setValue(preparedStmt, pos++, appData.getPrebuiltObjectIdString());
					}
					if (appData.getSubStatus() != null) {
						setValue(preparedStmt, pos++, appData.getSubStatus());
					}
					if (appData.getAdminCode() != null) {
						setValue(preparedStmt, pos++, appData.getAdminCode());
					}
					if (appData.getStnAdminCode() != null) {
						setValue(preparedStmt, pos++, appData.getStnAdminCode());
					}
					if (appData.getStnProgramCode() != null) {
						setValue(preparedStmt, pos++, appData.getStnProgramCode());
					}
					if (appData.getPrometricAppointId() != null) {
						setValue(preparedStmt, pos++, appData.getPrometricAppointId());
					}
					if (appData.getTestCenterCode() != null) {
						setValue(preparedStmt, pos++, appData.getTestCenterCode());
					}
					if (appData.getTestCenterLabCode() != null) {
						setValue(preparedStmt, pos++, appData.getTestCenterLabCode());
					}
					if (appData.getTestCenterSeatCode() != null) {
						setValue(preparedStmt, pos++, appData.getTestCenterSeatCode());
					}
					if (appData.getInstanceName() != null) {
						setValue(preparedStmt, pos++, appData.getInstanceName());
					}
					if (appData.getExtAppointId() != null) {
						setValue(preparedStmt, pos++, appData.getExtAppointId());
					}
					if (appData.getFormCodeString() != null) {
						setValue(preparedStmt, pos++, appData.getFormCodeString());
					}
					if (appData.getTestConfigInfoString() != null) {
						setValue(preparedStmt, pos++, appData.getTestConfigInfoString());
					}
					if (excludeForms != null) {
						setValue(preparedStmt, pos++, excludeForms);
					}
					if (appData.getCacheProxyId() != null) {
						setValue(preparedStmt, pos++, appData.getCacheProxyId());
					}
					if (appData.getDeliveryTemplateIdString() != null) {
						setValue(preparedStmt, pos++, appData.getDeliveryTemplateIdString());
					}
					if (appData.getScoreConfigVersionString() != null
							&& appData.getScoreConfigVersionString().trim().length() > 0) {
						setValue(preparedStmt, pos++, appData.getScoreConfigVersionString());
					}
					if (appData.getACDIdString() != null) {
						setValue(preparedStmt, pos++, appData.getACDIdString());
					}
					if (appData.getACDVersionString() != null) {
						setValue(preparedStmt, pos++, appData.getACDVersionString());
					}
					if (appData.getTargetSystem() != null) {
						setValue(preparedStmt, pos++, appData.getTargetSystem());
					}
					if (appData.getDigitalSignature() != null) {
						setValue(preparedStmt, pos++, appData.getDigitalSignature());
					}
					if (resultDir != null && resultDir.trim().length() != 0) {
						setValue(preparedStmt, pos++, resultDir);
					}

					// Unlike the insert branch, device descriptions are bound here without the
					// 256-character cut.
					if (appData.getDefaultAudioInputDevice() != null) {
						setValue(preparedStmt, pos++, appData.getDefaultAudioInputDevice());
					}
					if (appData.getDefaultAudioOutputDevice() != null) {
						setValue(preparedStmt, pos++, appData.getDefaultAudioOutputDevice());
					}
					if (appData.getInptVendIdDeviceId() != null) {
						setValue(preparedStmt, pos++, appData.getInptVendIdDeviceId());
					}
					if (appData.getOutptVendIdDeviceId() != null) {
						setValue(preparedStmt, pos++, appData.getOutptVendIdDeviceId());
					}
					if (appData.getDefaultVideoInputDevice() != null) {
						setValue(preparedStmt, pos++, appData.getDefaultVideoInputDevice());
					}
					if (appData.getInptDeviceLastUpdDate() != null) {
						setValue(preparedStmt, pos++, appData.getInptDeviceLastUpdDate());
					}
					if (appData.getOutptDeviceLastUpdDate() != null) {
						setValue(preparedStmt, pos++, appData.getOutptDeviceLastUpdDate());
					}

					if (appData.getLocalServerMacAddress() != null
							&& !appData.getLocalServerMacAddress().trim().equals("")) {
						setValue(preparedStmt, pos++, appData.getLocalServerMacAddress());
					}

					if (appData.getAccessCode() != null) {
						setValue(preparedStmt, pos++, appData.getAccessCode());
					}
					if (appData.getAccessCodeCreationDate2() != null) {
						setValue(preparedStmt, pos++, appData.getAccessCodeCreationDate2());
					}
					if (appData.getModeOneTestAttrId() != null) {
						setValue(preparedStmt, pos++, appData.getModeOneTestAttrId());
					}
					if (appData.getRegion() != null) {
						setValue(preparedStmt, pos++, appData.getRegion());
					}
					if (appData.getApNo() != null) {
						setValue(preparedStmt, pos++, appData.getApNo());
					}
					if (appData.getSectionInfo() != null) {
						setValue(preparedStmt, pos++, appData.getSectionInfo());
					}
					if (appData.getSubStatusDetails() != null) {
						setValue(preparedStmt, pos++, appData.getSubStatusDetails());
					}
					if (appData.getRoomNo() != null) {
						setValue(preparedStmt, pos++, appData.getRoomNo());
					}
					// The push flag and the last-update time are always written, followed by the
					// two keys of the WHERE clause.
					setValue(preparedStmt, pos++, appData.isReplicate());
					setValue(preparedStmt, pos++, new Timestamp(Calendar
							.getInstance().getTimeInMillis()));
					if (replicate) {
						if (appData.getSessionRecordMetaData() != null) {
							setValue(preparedStmt, pos++, JsonifyUtility
									.jsonify(appData.getSessionRecordMetaData()));
						} else {
							setValue(preparedStmt, pos++, (String) null);
						}
						if (appData.getRequiredRegistrationData() != null) {
							String regData = new String(appData
									.getRequiredRegistrationData());
							setValue(preparedStmt, pos++, regData);
						} else {
							setValue(preparedStmt, pos++, (String) null);
						}
						if (appData.getOptionRegData() != null) {
							String extraRegData = new String(appData
									.getOptionRegData());
							setValue(preparedStmt, pos++, extraRegData);
						} else {
							setValue(preparedStmt, pos++, (String) null);
						}

					}
					setValue(preparedStmt, pos++, appData.getCandidateId());
					setValue(preparedStmt, pos++, appData.getRegistrationSystemId());
					
					Log.info("Group_Level_Statistical_Analysis_Data :: appointmentId={}, registrationSystemId={}, digitalSignature={}",
							appData.getCandidateId(), appData.getRegistrationSystemId(), appData.getDigitalSignature());

					preparedStmt.execute();
					
					if (!appData.getUnknownDigitalSignatureVals().isEmpty()) {
						appData.getUnknownDigitalSignatureVals().forEach((mID, val) -> {
							Log.info("Unknown value detected while updating for: RegSYsID="
									+ appData.getRegistrationSystemId() + ";"+ "AppointmentID=" + appData.getCandidateId() +
									";"+ mID + "=" + val);
						});
					}			
			}
			// History is skipped when the update kept the status or when testModeCode is -1, but
			// mode 15 always writes a history row. A fresh insert with mode 2 writes history; an
			// unchanged-status update with mode 2 returns here.
			if (((replicate || !addInstanceHistory) || (testModeCode == -1))
					&& testModeCode != 15) {
				return appData;
			}
			
			String subStatus = appData.getSubStatus();
			// Mode 15 records device information, so its history row gets the fixed sub-status
			// Audio Device Info instead of the appointment's sub-status.
			if (testModeCode == 15) {
				subStatus = "Audio Device Info";
			}

			Log.debug("createOrUpdateAppointment(): inserting new instance history record");
			
			// The history row is named after this server's id and copies the location, signature
			// and device fields that are present; the restart reason comes from the appointment as
			// it was before this write.
			InstanceRecordData instanceRecordData = new InstanceRecordData(
					appData.getCandidateId(), appData.getRegistrationSystemId(),
					ServerProperties.getServerId(), testModeCode, appData.getStatusCode(), subStatus);

			instanceRecordData.setPrometricAppointId(appData
					.getPrometricAppointId());
			instanceRecordData.setTestCenterCode(appData.getTestCenterCode());
			instanceRecordData.setTestCenterLabCode(appData
					.getTestCenterLabCode());
			instanceRecordData.setTestCenterSeatCode(appData
					.getTestCenterSeatCode());
			
			instanceRecordData.setRestartReason(prevAppointData);

			if (appData.getDigitalSignature() != null) {
				instanceRecordData.setDigitalSignature(appData.getDigitalSignature());
			}

			if (appData.getDefaultAudioInputDevice() != null) {
				Log.info("Default input audio device is "
						+ appData.getDefaultAudioInputDevice());
				instanceRecordData.setDefaultAudioInputDevice(appData
						.getDefaultAudioInputDevice());
			}
			if (appData.getDefaultAudioOutputDevice() != null) {
				Log.info("Default input audio device is "
						+ appData.getDefaultAudioOutputDevice());
				instanceRecordData.setDefaultAudioOutputDevice(appData
						.getDefaultAudioOutputDevice());
			}
			if (appData.getInptVendIdDeviceId() != null) {
				instanceRecordData.setInptVendIdDeviceId(appData
						.getInptVendIdDeviceId());
			}
			if (appData.getOutptVendIdDeviceId() != null) {
				instanceRecordData.setOutptVendIdDeviceId(appData
						.getOutptVendIdDeviceId());
			}
			if (appData.getDefaultVideoInputDevice() != null) {
				instanceRecordData.setDefaultVideoInputDevice(appData
						.getDefaultVideoInputDevice());
			}

			Log.info("Wrting devicelastupdates and usbflag for appointment{}=",
					appData.getCandidateId());
			if (appData.getInptDeviceLastUpdDate() != null) {
				instanceRecordData.setInptDeviceLastUpdDate(appData
						.getInptDeviceLastUpdDateStr());
			}
			if (appData.getOutptDeviceLastUpdDate() != null) {
				instanceRecordData.setOutptDeviceLastUpdDate(appData
						.getOutptDeviceLastUpdDateStr());
			}

			if (appData.isActiveInputUsbFlag() != null) {
				instanceRecordData.setActiveInputUsbFlag(appData.isActiveInputUsbFlag());
			}
			if (appData.isActiveOutputUsbFlag() != null) {
				instanceRecordData.setActiveOutputUsbFlag(appData.isActiveOutputUsbFlag());
			}
			if (appData.getApNo() != null) {
				instanceRecordData.setApNo(appData.getApNo());
			}
			if (appData.getSectionInfo() != null) {
				instanceRecordData.setSectionInfo(appData.getSectionInfo());
			}
			
			// Written through the instance from ServerUtility on its own connection, after this
			// method's appointment write has executed.
			ServerUtility.getResult1AccessTestSession().insertInstanceData(instanceRecordData);
			
			return appData;

		} catch (SQLException e) {
			Log.error("createOrUpdateAppointment()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("createOrUpdateAppointment()", e);
		} catch (CloneNotSupportedException ce) {
			Log.error("Error Cloning Biometricdata object ",ce);
			throw new RuntimeException("Error Cloning Biometricdata object", ce);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
	}

	/**
	 * Update result directory name in database.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param resultDir
	 * @throws DatabaseAccessException
	 */
	@Override
	public void updateResultDataDirectory(String candidateId,String regSysId,
			String resultDir) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			conn = this.getConnection();
			// Overwrites the result directory with the given value as is; unlike
			// createOrUpdateAppointment, no version prefix is stripped here.
			sqlStmt = "UPDATE " + this.getSchemaName() + "APNTMT SET "
					+ "RSLT_SB_DIRCTY_NAM=? WHERE APNTMT_NO=? AND REG_SYS_ID=?";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, resultDir);
			setValue(stmt, 2, candidateId);
			setValue(stmt, 3, regSysId);

			stmt.executeUpdate();

		} catch (SQLException e) {
			Log.error("updateResultDataDirectory()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("updateResultDataDirectory()", e);
		} finally {
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}

	}
  
	/**
	 * Returns the value unchanged when it is null or at most STN_LOG_DATA_MAX characters long. A
	 * 300-character value comes back as its first 256 characters, and the table, field, original,
	 * cut value and id are logged.
	 */
	private String validatedLogData(String table, String field, String colData,
			String id) {
		String truncatedLogData = null;
		if (colData != null && colData.length() > STN_LOG_DATA_MAX) {
			truncatedLogData = colData.substring(0, STN_LOG_DATA_MAX);
			Log
					.info(
							"Data is truncated for table={}, field={}, Orginal={}, truncated={}, id={}",
							table, field, colData, truncatedLogData, id);
			return truncatedLogData;
		} 
		return colData;
		
	}

	
	
	/**
	 * Get a connection from the datasource. Use only local datasource
	 *
	 * @return java.sql.Connection
	 */
	public Connection getConnection() {
		// Each method in this class takes a fresh connection here and releases it in its own
		// finally block.
		Connection conn = null;
		try {
			
			// If the data source fails, the error is logged and rethrown as
			// DatabaseAccessException with its cause.
			conn = XMLGenServerLessRegistry.getInstance().getResult1DataSource().getConnection();
		} catch(SQLException e) {
			Log.error("Unable to get connection", e);
			throw new DatabaseAccessException("getConnection()", e);
		}
		return conn;
	}
	/** 
	 * Get sub program code retrieved from apnmt record
	 * */
	private String getSubProgramcode(ResultSet set,String colName,String candidateId) {
		// Returns null when the column is null or cannot be read; read errors are logged, not
		// thrown.
		String spcode = null;
		try {
		if(set.getString(colName) != null) {
			spcode = set.getString(colName);
			Log.info("Found SubProgram code={} for appt={}",spcode,candidateId);
		}
		} catch (SQLException e) {
			Log.error("Error retrieving sub programcode for apt from col={} ex={}",colName,e);
		}
		return spcode;
	}
	
	/**
	 * Program id for a package as resolved by ServerProperties; the insert stores it in
	 * TSTG_PGM_ID.
	 */
	private String getProgramId(String pkgId) {
		return ServerProperties.getUnifyProgramCodeForPkg(pkgId);
	}
	 
	/**
	 * Skips the first three characters of the package id, then takes six characters, or everything
	 * up to a comma when there is one. ABC12345678,X gives 12345678 because the comma at index 8
	 * overrides the first six. ABCDEFGH gives DEF because only five characters remain, and ids of
	 * three characters or less give null.
	 */
	private String getTestCode(String testPackageCode) {
	 
		String testCode = null;
		if (testPackageCode!=null && testPackageCode.length() > 3 ) {
			String skipFirstThr = testPackageCode.substring(3, testPackageCode.length());
			if (skipFirstThr!=null && skipFirstThr.length() >= 6) {
				testCode = skipFirstThr.substring(0,6);
				int index = skipFirstThr.indexOf(',');
				if (index >= 0) {
					testCode = skipFirstThr.substring(0,index);
				}
			} else {
				testCode = skipFirstThr.substring(0,3);
			}
			Log.info("Test code={} for testPackageCode={}", testCode, testPackageCode);
		}else {
			Log.info("Test code cannot be generated for testPackageCode {}", testPackageCode);
		}
		return testCode;
	}
	
	/**
	 * Name parts default to empty strings, so the insert binds text instead of null when the name
	 * or one of its parts is missing.
	 */
	private String getFirstName(RegData.PersonName name) {
		return name!=null && name.getFirstName()!=null? name.getFirstName() : ""; 
	}
	
	private String getMiddleName(RegData.PersonName name) {
		return name!=null && name.getMiddleName()!=null? name.getMiddleName() : ""; 
	}
	
	private String getLastName(RegData.PersonName name) {
		return name!=null && name.getLastName()!=null? name.getLastName() : ""; 
	}
	
	/**
	 * Values whose trimmed length is at least 256 are cut to their first 256 characters; shorter
	 * values and null pass through.
	 */
	private String getOriginalTestPkgCode(String origTestPkgCode) {
		return origTestPkgCode!=null && origTestPkgCode.trim().length()>=256? origTestPkgCode.substring(0,256) : origTestPkgCode;
	}
	
	private String getTestPackageId(String pkgFriendlyName){
		Log.info("getTestPackageId pkgFriendlyName = {}", pkgFriendlyName);
		String testPackageId = pkgFriendlyName;
		List<PackageMapping> pkgMappingList = TestCodeMapCache.getInstance().getTestCodeMap();
		for(PackageMapping packageMapping : pkgMappingList){
			if(packageMapping.getFriendlyName().equalsIgnoreCase(pkgFriendlyName)){
				testPackageId = packageMapping.getPkgId();
				break;
			}
		}
		Log.info("getTestPackageId pkgFriendlyName = {}, testPackageId = {}", pkgFriendlyName, testPackageId);
		return testPackageId;
	}

	 

	

	/**
	 * Insert a session record; an existing record with the same sequence is replaced.
	 */
	@Override
	public void insertSessionRecordData(TestSessionData testSessionData) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;

		String sqlStatm = "INSERT INTO "
				+ this.getSchemaName()
				+ "APNTMT_SESN_REC (APNTMT_NO,REG_SYS_ID,APNTMT_SESN_REC_TYP_CDE,APNTMT_SESN_SEQ_NO,APNTMT_SESN_TS,APNTMT_SESN_OBJ_SZ_NO,APNTMT_SESN_OBJ_CMPRS_SZ_NO,APNTMT_SESN_OBJ_BLOB) VALUES (?,?,?,?,?,?,?,?)";
		try {
			conn = this.getConnection();
			preparedStmt = conn.prepareStatement(sqlStatm);
			// A missing timestamp is set on the caller's object, so the same time goes into both
			// the timestamp column and the serialized blob.
			if (testSessionData.getTimestamp() == null) {
				testSessionData.setTimestamp(new Timestamp(System
						.currentTimeMillis()));
			}
			setValue(preparedStmt, 1, testSessionData.getCandidateId());
			setValue(preparedStmt, 2, testSessionData.getRegistrationSystemId());
			setValueNoNull(preparedStmt, 3, testSessionData.getDataType());
			setValueNoNull(preparedStmt, 4, testSessionData.getRecordSeq());
			setValue(preparedStmt, 5, testSessionData.getTimestamp());
			setValueNoNull(preparedStmt, 6, testSessionData.getUncompressedSize());
			setValueNoNull(preparedStmt, 7, testSessionData.getCompressedSize());
			// The blob holds the whole TestSessionData object, serialized after its timestamp was
			// filled in.
			setValue(preparedStmt, 8, ServerUtility
					.convertObjectToByte(testSessionData));
			preparedStmt.execute();
			Log.debug("insertSessionRecordData()\nSQL = {}", sqlStatm);
			return;
		} catch (SQLException e) {
			// A failure whose message contains unique constraint is treated as an existing record
			// with the same type and sequence. That record is deleted and the insert is repeated
			// once on the same connection; any other failure, or a second failure, is rethrown.
			if (e.getMessage().indexOf("unique constraint") == -1) {
				Log.error("insertSessionRecordData()\nSQL = {}", sqlStatm, e);
				throw new DatabaseAccessException(
						"insertSessionRecordData()", e);
			} else {
				// The delete runs on its own connection; the retry then prepares a fresh statement
				// on the original connection.
				deleteSessionRecordBySeq(testSessionData.getCandidateId(),
						testSessionData.getRegistrationSystemId(), testSessionData.getDataType(),
						testSessionData.getRecordSeq());
				try {
					closeSqlObject(preparedStmt);
					preparedStmt = conn.prepareStatement(sqlStatm);
					if (testSessionData.getTimestamp() == null) {
						testSessionData.setTimestamp(new Timestamp(System
								.currentTimeMillis()));
					}
					setValue(preparedStmt, 1, testSessionData.getCandidateId());
					setValue(preparedStmt, 2, testSessionData
							.getRegistrationSystemId());
					setValueNoNull(preparedStmt, 3, testSessionData
							.getDataType());
					setValueNoNull(preparedStmt, 4, testSessionData
							.getRecordSeq());
					setValue(preparedStmt, 5, testSessionData.getTimestamp());
					setValueNoNull(preparedStmt, 6, testSessionData.getUncompressedSize());
					setValueNoNull(preparedStmt, 7, testSessionData.getCompressedSize());
					setValue(preparedStmt, 8, ServerUtility
							.convertObjectToByte(testSessionData));
					preparedStmt.execute();
				} catch (SQLException e1) {
					Log.error("insertSessionRecordData()\nSQL = {}", sqlStatm, e1);
					throw new DatabaseAccessException(
							getClassName() + ".insertSessionRecordData()", e1);
				}
			}
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}
	}


	/**
	 * delete session record from APNTMT_SESN_REC table by seq number
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param type
	 * @param seq
	 */
	@Override
	public void deleteSessionRecordBySeq(String candidateId, String regSysId,
			int type, int seq) {
		Connection conn = null;
		PreparedStatement stmt = null;
		String sqlStmt = null;
		try {
			conn = this.getConnection();
			// Type and sequence are inlined as integers; only the two keys are bound.
			sqlStmt = "DELETE FROM "
					+ this.getSchemaName()
					+ "APNTMT_SESN_REC WHERE APNTMT_NO=? AND REG_SYS_ID=?"
					+ " AND APNTMT_SESN_REC_TYP_CDE=" + type
					+ " AND APNTMT_SESN_SEQ_NO=" + seq;
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			stmt.execute();

		} catch (SQLException e) {
			Log.error("deleteSessionRecordBySeq()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("deleteSessionRecordBySeq()", e);
		} finally {
			this.closeSqlObject(stmt);
			this.closeSqlObject(conn);
		}
	}

	/**
	 * Update session record meta data to database.
	 * 
	 * @param sessionRecordMetaData
	 */
	@Override
	public void updateSessionRecordMetaData(
			String candidateId, String regSysId,
			SessionRecordMetaData sessionRecordMetaData) {
		Connection conn = null;
		PreparedStatement preparedStmt = null;
		String sqlStmt = null;
		try {
			conn = this.getConnection();
			sqlStmt = "UPDATE " + this.getSchemaName() + "APNTMT "
					+ "SET MTA_DTA_DLTA_CLB=? , " +
					" LST_UPDT_DTM=? ";
			sqlStmt += " WHERE APNTMT_NO=? AND REG_SYS_ID=?";
			preparedStmt = conn.prepareStatement(sqlStmt);

			// A null metadata object clears the column with a CLOB null. Otherwise the object is
			// stored as JSON, the form getSessionRecordMetaData parses back, and the last-update
			// time is refreshed either way.
			if (sessionRecordMetaData == null) {
				preparedStmt.setNull(1, Types.CLOB);
			} else {
				setValue(preparedStmt, 1, JsonifyUtility
						.jsonify(sessionRecordMetaData));
			}
			setValue(preparedStmt, 2, new Timestamp(Calendar
							.getInstance().getTimeInMillis()));
			setValue(preparedStmt, 3, candidateId);
			setValue(preparedStmt, 4, regSysId);
				
			preparedStmt.execute();

		} catch (SQLException e) {
			Log.error("updateSessionRecordMetaData()\nSQL = {}", sqlStmt, e);
			throw new DatabaseAccessException("updateSessionRecordMetaData", e);
		} finally {
			this.closeSqlObject(preparedStmt);
			this.closeSqlObject(conn);
		}

	}
	
	/**
     * Not implemented; always throws MethodNotImplementedException.
     *
     * @param candidateId
     * @param regSysId
     */
    @Override
    public void deleteRecovery(String candidateId,
            String regSysId, boolean isDeleteResult)
            throws DatabaseAccessException {
        throw new MethodNotImplementedException(
                "Result1AccessTSFileWriter.updateSessionRecordType()");
    }

    /**
     * delete data from tables
     * TST_INSTNC and APNTMT_SESN_REC
     *
     * @param candidateId
     * @param regSysId
     */
    @Override
    public void deleteResults(String candidateId,
            String regSysId) throws DatabaseAccessException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = this.getConnection();
            // Instance history is deleted before session records on the same connection; each
            // delete is executed as soon as it is bound.
            stmt = conn.prepareStatement("DELETE FROM " + this.getSchemaName()
                    + "TST_INSTNC WHERE APNTMT_NO=? AND REG_SYS_ID=?");
            setValue(stmt, 1, candidateId);
            setValue(stmt, 2, regSysId);
            stmt.executeUpdate();
            // The first statement is closed before the variable is reused, because finally closes
            // only the second.
            this.closeSqlObject(stmt);
            stmt = conn.prepareStatement("DELETE FROM "
                    + this.getSchemaName()
                    + "APNTMT_SESN_REC WHERE APNTMT_NO=? AND REG_SYS_ID=?");
            setValue(stmt, 1, candidateId);
            setValue(stmt, 2, regSysId);
            stmt.executeUpdate();
            Log.info("deleteResults(): deleting result data is success");
        } catch (SQLException e) {
            Log.error("deleteResults()", e);
            throw new DatabaseAccessException("deleteResults()", e);
        } finally {
            this.closeSqlObject(stmt);
            this.closeSqlObject(conn);
            
        }
    }

    

    /**
     * Set a timestamp value to a prepared statement object.
     * 
     * @param preparedStmt
     * @param index
     * @param value
     * @throws SQLException
     */
    @Override
    protected void setValue(PreparedStatement preparedStmt, int index,
            Timestamp value) throws SQLException {
        // Overrides the inherited binder for each Timestamp bound by this class. Null is written
        // as a typed TIMESTAMP null, and other values in US/Eastern, the zone getInstanceData
        // reads them back with.
        if (value == null) {
            preparedStmt.setNull(index, Types.TIMESTAMP);
        } else {
            // Use US/Eastern time zone for database.
            Calendar cal = Calendar.getInstance(TimeZone
                    .getTimeZone("US/Eastern"));
            preparedStmt.setTimestamp(index, value, cal);
        }
    }

	public static String getAppName() {
		return appName;
	}


	public static void setAppName(String appName) {
		Result1AccessLamdbaDB.appName = appName;
	}



	/**
	 * The schema name is concatenated directly in front of table names, so it must carry its own
	 * trailing separator: RES. gives RES.APNTMT.
	 */
	public String getSchemaName() {
		return ServerProperties.getDbSchemaName();
	}
	
    /**
     * Runs the given SQL text as is and maps each row to a partial appointment; the query must
     * select, by these names, every column read here. Multi-day is read with getBoolean, so the
     * driver decides how the stored flag converts.
     */
    public List<TestAppointmentData> executeQuery(String query) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = this.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            ArrayList<TestAppointmentData> list = new ArrayList<TestAppointmentData>();
            while (rs.next()) {
                TestAppointmentData appointment = new TestAppointmentData();
                appointment.setCandidateId(rs.getString("APNTMT_NO"));
                appointment.setRegistrationSystemId(rs.getString("REG_SYS_ID"));
                appointment.setApplicationVersion(rs.getInt("APLCTN_VRSN_CDE"));
                appointment.setStatusUpdated(rs.getTimestamp("APNTMT_STS_LST_UPDT_TS"));
                appointment.setPackageId(rs.getString("CMPNT_PKG_CDE"));
                appointment.setResultDirectory(rs.getString("RSLT_SB_DIRCTY_NAM"));
                appointment.setSubStatus(rs.getString("APNTMT_SB_STS_TXT"));
                appointment.setMultiDayTest(rs.getBoolean("MLTPL_DY_TST_FLG"));
                list.add(appointment);
            }
            return list;

        } catch (SQLException e) {
            Log.info("getAppointmentData()\nSQL = {}", query, e);
            throw new DatabaseAccessException("getInstanceData()", e);
        } finally {
            this.closeSqlObject(rs);
            this.closeSqlObject(stmt);
            this.closeSqlObject(conn);
        }
    }

    /**
     * Pushes the current status of one appointment to the regional replication queue. Each
     * failure, including a missing appointment row, is logged and swallowed, so callers such as
     * updateAppointmentStatus are never interrupted.
     */
    public void replicateStatusToRegional(String candidateId, String regSysId) {
    	try{
	    	Apntmt appointData = this.getAppointmentData(candidateId, regSysId);
	    	String region = appointData.getRgnNam();
	    	String programCode = appointData.getTstgPmgId();
	    	// Replication is skipped with a warning when the appointment has no result directory
	    	// or no region.
	    	if(appointData.getRsltSbDirctyNam() == null) {
	    		Log.warn("Reverse replication is skipped: getRsltSbDirctyNam() is null");
	    		return;
	    	}
	    	if(region == null) {
	    		Log.warn("Reverse replication is skipped: region is null");
	    		return;
	    	}
	    	// Only appointments whose push flag is y, in either case, are sent; a null flag raises
	    	// an exception that the catch below logs.
	    	if(region != null && appointData.getPushMsgReqdFlg().toString().equalsIgnoreCase("y")) {
	    			Log.info("Reverse replication: program: "+ programCode + ", region=" + region);
		    		// The message carries a reduced entity: only the key, region, status code,
		    		// sub-status and status time are copied, so the receiver gets the status
		    		// change and nothing else.
		    		Apntmt data = new Apntmt();
		    		ApntmtPK apntmtPK = new ApntmtPK(appointData.getApntmtPK().getApntmtNo(),appointData.getApntmtPK().getRegSysId());
		    		data.setApntmtPK(apntmtPK);
					data.setRgnNam(appointData.getRgnNam().toString());
			
					data.setApntmtStsTypCde(appointData.getApntmtStsTypCde());
					data.setApntmtSbStsTxt(appointData.getApntmtSbStsTxt());
					data.setApntmtStsLstUpdtTs(appointData.getApntmtStsLstUpdtTs());
		    		
		    		// Replication type 2 is passed to the constructor and then set again
		    		// explicitly.
		    		AppointmentReplicationData repData = new AppointmentReplicationData(data.getApntmtPK().getApntmtNo(),
		    				data.getApntmtPK().getRegSysId(), data, 2);
		    		repData.setReplicationType(2);
					// The queue address is the root URL from server properties joined directly to
					// the queue name, so the root URL must end with its own separator.
					String sqsRootUrl = ServerProperties.getServerProperties()
							.getProperty("sqs_root_url");
					Log.info("Reverse relication SQS root url:" + sqsRootUrl);
					
		    		String  replicationQueueName = ServerProperties.getServerProperties().getProperty(EnvironmentPropertiesLoader.APNTMT_REGIONAL_REPLICATION_SQS);
					
		    		FIFOQueueService queueService =  XMLGenServerLessRegistry.getInstance().getfIFOQueueService();
					
		    		String json = JsonifyUtility.jsonify(repData);
		    		Log.debug("Reverse repliation json:" + json);
		    		
					// The third argument, candidateId:regSysId such as A1:RS2, is the message key
					// and is the same for every message about one appointment.
					queueService.push(sqsRootUrl + replicationQueueName,json,candidateId + ":" +  regSysId);
					
	 
	    		}
    	} catch(Exception e) {
    		Log.error("Could not replicate appointment status to regional for:" + candidateId + ":" + regSysId, e);

    	}
    	
    }
}
