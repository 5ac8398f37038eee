package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.BlockFormData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.common.paramdata.XMLGenerationParameters;
import org.synorel.ibt.utilities.common.paramdata.AppointmentStatusData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilities extends Result1AccessBase implements Result1AccessUtilitiesIF
{

	private static final Logger logger = LoggerFactory.getLogger(Result1AccessUtilities.class);

	/**
	 * <pre>
	 * SQL :  SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE LIKE 'Blocked Forms%' AND STRT_DTE &lt;= now AND END_DTE &gt;= now
	 * </pre>
	 */
	@Override
	public List<BlockFormData> getBlockFormData(String pkgId)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			// The cut-off uses the application server's clock, not the database's.
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..." with at least one fractional
			// digit, so cutting at the dot leaves whole seconds. That text matches the
			// TO_TIMESTAMP format below.
			String now = (new Timestamp(System.currentTimeMillis())).toString();
			now = now.substring(0, now.indexOf("."));
			String nowTimestamp = "TO_TIMESTAMP ('" + now + "','YYYY-MM-DD HH24:MI:SS')";
			// The current time is spliced into the SQL text while the package id is bound. A form
			// is returned only while now lies within its start and end dates, inclusive at both
			// ends.
			statement = connection.prepareStatement(
					"SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE LIKE 'Blocked Forms%' AND " +
					"STRT_DTE <= " + nowTimestamp + " AND " +
					"END_DTE >= " + nowTimestamp);
			statement.setString(1, pkgId);
			resultSet = statement.executeQuery();
			List<BlockFormData> blockedForms = new ArrayList<BlockFormData>();
			while(resultSet.next()) {
				BlockFormData blockedFormData = new BlockFormData();
				blockedFormData.setPkgId(pkgId);
				blockedFormData.setBlockFormId(resultSet.getString("TST_ADM_CDE"));
				blockedFormData.setAdminName(resultSet.getString("ADM_NAM"));
				blockedFormData.setAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				blockedFormData.setAdminEndDate(resultSet.getTimestamp("END_DTE"));
				blockedForms.add(blockedFormData);
			}
			// No matching rows gives an empty list, never null.
			return blockedForms;
		} catch(SQLException sqlException) {
			logger.error("getBlockFormData()", sqlException);
			// SQL errors are logged and rethrown as DatabaseAccessException, so callers never see
			// SQLException.
			throw new DatabaseAccessException("getBlockFormData()", sqlException);
		}  finally {
			// Objects are closed in reverse order of opening, on both success and failure.
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * SQL : SELECT COUNT(*) FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 *
	 */
	@Override
	public boolean isAdminInfoExist(String pkgId, String adminCode)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			statement = connection.prepareStatement(
					"SELECT COUNT(*) FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?");
			statement.setString(1, pkgId);
			statement.setString(2, adminCode);
			resultSet = statement.executeQuery();
			// COUNT(*) always yields a row, and any count above zero means the admin exists.
			if(resultSet.next())
			{
				int count = resultSet.getInt(1);
				return (count > 0);
			}
			return false;
		} catch(SQLException sqlException) {
			logger.error("isAdminInfoExist()", sqlException);
			throw new DatabaseAccessException("isAdminInfoExist()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE!=? AND END_DTE IN (SELECT END_DTE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?)
	 * </pre>
	 */
	@Override
	public AdminData findAdminData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			statement = connection.prepareStatement(
					"SELECT TST_ADM_CDE,ADM_NAM,STRT_DTE,END_DTE,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE!=? AND " +
					"END_DTE IN " +
					"(SELECT END_DTE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?)");
			statement.setString(1, adminInfoData.getPkgId());
			statement.setString(2, adminInfoData.getAdminCode());
			statement.setString(3, adminInfoData.getPkgId());
			statement.setString(4, adminInfoData.getAdminCode());
			resultSet = statement.executeQuery();
			List<AdminData> adminInfoList = new ArrayList<AdminData>();
			while(resultSet.next())
			{
				AdminData adminDataStore = new AdminData();
				adminDataStore.setPkgId(adminInfoData.getPkgId());
				adminDataStore.setAdminCode(resultSet.getString("TST_ADM_CDE"));
				adminDataStore.setAdminName(resultSet.getString("ADM_NAM"));
				adminDataStore.setAdjAdminStartDate(resultSet.getTimestamp("STRT_DTE"));
				adminDataStore.setAdjAdminEndDate(resultSet.getTimestamp("END_DTE"));
				adminDataStore.setDeliveryModeCode(resultSet.getString("DLVY_MDE_CDE"));
				adminDataStore.setIbisProgramCode(resultSet.getString("IBIS_PGM_CDE"));
				adminDataStore.setTestCode(resultSet.getString("TST_CDE"));
				adminInfoList.add(adminDataStore);
			}
			// Candidates are the other admins of the same package whose end date equals that of
			// the given admin code; the given code itself is excluded. With no such rows, null is
			// returned.
			if(adminInfoList.size() > 0)
			{
				// The sort is ascending by create time, so the last element is the one with the
				// greatest create time.
				Collections.sort(adminInfoList, new Comparator() {
					public int compareByCreateTime(AdminData dataOne, AdminData dataTwo)
					{
						return (new Long(dataOne.getCreateTime())).compareTo(new Long(dataTwo.getCreateTime()));
					}

					@Override
					public int compare(Object objOne, Object objTwo)
					{
						return compareByCreateTime((AdminData) objOne, (AdminData) objTwo);
					}
				});
				// Only one element is returned even when several admins share the end date.
				return (AdminData) adminInfoList.get(adminInfoList.size() - 1);
			}
			else
			{
				return null;
			}
		} catch(SQLException sqlException) {
			logger.error("findAdminData()", sqlException);
			throw new DatabaseAccessException("findAdminData()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : INSERT INTO &lt;schema&gt;TST_ADM_INFO (CMPNT_PKG_CDE,TST_ADM_CDE,ADM_NAM,DLVY_MDE_CDE,IBIS_PGM_CDE,TST_CDE,STRT_DTE,END_DTE) VALUES (?,?,?,?,?,?,?,?)
	 * </pre>
	 */
	@Override
	public void insertAdminInfoData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try
		{
			connection = getConnection();
			preparedStatement = connection.prepareStatement(
					"INSERT INTO " + getSchemaName() + "TST_ADM_INFO " +
					"(CMPNT_PKG_CDE," +
					"TST_ADM_CDE," +
					"ADM_NAM," +
					"DLVY_MDE_CDE," +
					"IBIS_PGM_CDE," +
					"TST_CDE," +
					"STRT_DTE," +
					"END_DTE) " +
					"VALUES " +
					"(?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?)");
			// the text columns are stored as text; a missing value is stored as 'null'
			preparedStatement.setString(1, String.valueOf(adminInfoData.getPkgId()));
			preparedStatement.setString(2, String.valueOf(adminInfoData.getAdminCode()));
			preparedStatement.setString(3, String.valueOf(adminInfoData.getAdminName()));
			preparedStatement.setString(4, String.valueOf(adminInfoData.getDeliveryModeCode()));
			preparedStatement.setString(5, String.valueOf(adminInfoData.getIbisProgramCode()));
			preparedStatement.setString(6, String.valueOf(adminInfoData.getTestCode()));
			// Start and end dates come from the data object as milliseconds and are stored as
			// timestamps. The other columns are stored through String.valueOf, unlike the update
			// below.
			preparedStatement.setTimestamp(7, new Timestamp(adminInfoData.getAdminStartDate()));
			preparedStatement.setTimestamp(8, new Timestamp(adminInfoData.getAdminEndDate()));
			preparedStatement.execute();
			return;
		} catch(SQLException sqlException) {
			// Unlike the query methods, the write methods rethrow without logging.
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : UPDATE &lt;schema&gt;TST_ADM_INFO SET ADM_NAM=?,STRT_DTE=?,END_DTE=? WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 * </pre>
	 */
	@Override
	public void updateAdminInfoData(AdminData adminInfoData)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try
		{
			connection = getConnection();
			preparedStatement = connection.prepareStatement(
					"UPDATE " + getSchemaName() + "TST_ADM_INFO " +
					"SET ADM_NAM=?," +
					"STRT_DTE=?,END_DTE=? " +
					"WHERE CMPNT_PKG_CDE=? AND " +
					"TST_ADM_CDE=?");
			// Name and dates are overwritten for the row keyed by package id and admin code. No
			// matching row means nothing changes and no error is raised.
			preparedStatement.setString(1, adminInfoData.getAdminName());
			preparedStatement.setTimestamp(2, new Timestamp(adminInfoData.getAdminStartDate()));
			preparedStatement.setTimestamp(3, new Timestamp(adminInfoData.getAdminEndDate()));
			preparedStatement.setString(4, adminInfoData.getPkgId());
			preparedStatement.setString(5, adminInfoData.getAdminCode());
			preparedStatement.execute();
			return;
		} catch(SQLException sqlException) {
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
	}

	/**
	 * SQL :  DELETE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=?
	 * If adminCode is not null SQL : DELETE FROM &lt;schema&gt;TST_ADM_INFO WHERE CMPNT_PKG_CDE=? AND TST_ADM_CDE=?
	 *
	 */
	@Override
	public void deleteAdminInfoData(String pkgId, String adminCode)
	{

		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			connection = getConnection();
			String sql = "DELETE FROM " + getSchemaName() + "TST_ADM_INFO " +
					"WHERE CMPNT_PKG_CDE=?";
			// A null adminCode deletes every admin row of the package. Otherwise only that one row
			// is deleted. The second placeholder exists only in the second case, so lines 288 and
			// 291 must test the same condition.
			if(adminCode != null) sql += " AND TST_ADM_CDE=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, pkgId);
			if(adminCode != null) statement.setString(2, adminCode);
			statement.execute();
			return;
		} catch(SQLException sqlException) {
			throw new DatabaseAccessException(sqlException);
		}  finally {
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}

	/**
	 * <pre>
	 * SQL : SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM &lt;schema&gt;APNTMT_STS_TYP ORDER BY APNTMT_STS_TYP_CDE
	 * </pre>
	 */
	@Override
	public AppointmentStatusData[] getAppointmentStatusData()
	{

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			connection = getConnection();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(
					"SELECT APNTMT_STS_TYP_CDE,APNTMT_STS_TYP_DESC FROM " + getSchemaName() + "APNTMT_STS_TYP " +
					"ORDER BY APNTMT_STS_TYP_CDE");
			ArrayList<AppointmentStatusData> appointmentStatusList = new ArrayList<AppointmentStatusData>();
			while(resultSet.next())
			{
				AppointmentStatusData appointmentStatusData = new AppointmentStatusData();
				appointmentStatusData.setStatusCode(resultSet.getInt("APNTMT_STS_TYP_CDE"));
				appointmentStatusData.setStatusDesc(resultSet.getString("APNTMT_STS_TYP_DESC"));
				appointmentStatusList.add(appointmentStatusData);
			}
			// An empty status table gives null rather than an empty array, so callers must check
			// for null. Rows keep the status code order from the ORDER BY.
			AppointmentStatusData[] appointmentStatusArr = null;
			if(appointmentStatusList.size() > 0)
			{
				appointmentStatusArr = new AppointmentStatusData[appointmentStatusList.size()];
				appointmentStatusList.toArray(appointmentStatusArr);
			}
			return appointmentStatusArr;
		} catch(SQLException sqlException) {
			logger.error("getAppointmentStatusData()", sqlException);
			throw new DatabaseAccessException("getAppointmentStatusData()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
	}


	/**
	 * Selects the appointments of the given application version that are ready for XML generation.
	 * One condition group is built per override rule set, plus a last group for multi-day appointments;
	 * each group binds its override rule code, if any, and six cut-off timestamps after the leading
	 * "last update" timestamp and the ignore patterns.
	 */
	@Override
	public ArrayList<TestAppointmentData> getAppointmentsForXMLGeneration(
			int aplctnVrsnCde, XMLGenerationParameters[] parameterArray)
	{

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// The list is created before the query runs, so it is returned empty rather than null when
		// no appointment qualifies.
		ArrayList<TestAppointmentData> testAppointments = new ArrayList<TestAppointmentData>();
		try
		{
			connection = getConnection();
			String sql = "SELECT APNTMT_NO,REG_SYS_ID,APLCTN_VRSN_CDE,APNTMT_STS_TYP_CDE," +
					"APNTMT_STS_LST_UPDT_TS,CMPNT_PKG_CDE,APNTMT_PRBL_OBJ_NO,EXTRNL_APNTMT_NO," +
					"RSLT_SB_DIRCTY_NAM,APNTMT_SB_STS_TXT, PRBL_OBJ_FRM_NAM, MLTPL_DY_TST_FLG " +
					" FROM " + getSchemaName() + "APNTMT " +
					" WHERE APLCTN_VRSN_CDE=" + aplctnVrsnCde +
					" AND APNTMT_STS_LST_UPDT_TS > ?";
			// Add terms from the ignore regsysids.
			if(parameterArray[0].getRegsysidIgnorePatterns().size() > 0)
			{
				for(String pattern: parameterArray[0].getRegsysidIgnorePatterns())
				{
					sql += " AND REG_SYS_ID NOT LIKE ?";
				}
			}
			sql += " AND (";
			// The loop runs parameterArray.length + 1 times. The extra last pass builds the
			// multi-day group, and it must stay last because its six cut-offs are bound after all
			// rule-set groups.
			for(int i = 0; i < parameterArray.length + 1; ++i)
			{
				if(i > 0)
				{
					sql += " OR ";
				}
				sql += "(";
				if(i < parameterArray.length)
				{
					//organize by rule-set...
					sql += "(MLTPL_DY_TST_FLG IS NULL OR MLTPL_DY_TST_FLG <> 'Y') AND ";
					String overrideRuleCode = parameterArray[i].getOverrideRuleCode();
					if(overrideRuleCode == null || "".equals(overrideRuleCode.trim()))
					{
						sql += "CMPNT_PKG_CDE IN (SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_PKG_LST WHERE XML_PRCS_RUL_CDE IS NULL)";
					}
					else
					{
						sql += "CMPNT_PKG_CDE IN (SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_PKG_LST WHERE XML_PRCS_RUL_CDE = ?) ";
					}

				}
				else
				{
					//last group (i = parameterArray.length): multi-day appointments
					sql += "(MLTPL_DY_TST_FLG IS NOT NULL AND MLTPL_DY_TST_FLG = 'Y') ";
				}

				// Every group ends with the same six timestamp placeholders: result pending, 5015,
				// 5020 to 5029, 501/502, 31/32/51 and 33/34/20. Statuses 500, 504, 52 and 53
				// without a pending sub-status are selected with no time condition.
				sql += " AND (";
				// "Result pending" appt
				sql += " (APNTMT_SB_STS_TXT = 'Result Pending' AND APNTMT_STS_LST_UPDT_TS < ? " +
						" AND APNTMT_STS_TYP_CDE IN (500,504,51,52,53,31,32,33,34,20))" ;

				//OR (not result pending) AND (status 500/504/52/53, or another status whose cut-off time has passed)
				sql += "OR (";
				sql += " (APNTMT_SB_STS_TXT IS NULL OR APNTMT_SB_STS_TXT <> 'Result Pending') AND (";

				sql += "(APNTMT_STS_TYP_CDE IN (500,504,52,53) )";
				sql += " OR (APNTMT_STS_TYP_CDE= 5015 AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR ((APNTMT_STS_TYP_CDE >= 5020 AND APNTMT_STS_TYP_CDE < 5030) AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR (APNTMT_STS_TYP_CDE IN (501,502) AND APNTMT_STS_LST_UPDT_TS < ?) ";
				sql += " OR (APNTMT_STS_TYP_CDE IN (31,32,51) AND APNTMT_STS_LST_UPDT_TS < ?)";
				sql += " OR (APNTMT_STS_TYP_CDE IN (33,34,20) AND APNTMT_STS_LST_UPDT_TS < ?)";
				//close parenthesis
				sql += ")"; //the status list
				sql += ")"; //the (not result pending) section
				sql += ")"; //the ((result pending) OR (other states)) section

				//and close the one group['s]
				sql += ")";
			}
			//close it out...
			sql += ")"; // close the combinatory group-combo
			logger.info("getAppointmentsForXMLGeneration(): sql = {}", sql);
			preparedStatement = connection.prepareStatement(sql);
			// pick the longest of all the buffer times as the "extra time"
			long gentime = 0;
			for(XMLGenerationParameters parameters: parameterArray)
			{
				gentime = Math.max(gentime, parameters.getIncompleteApptGenTimeMinutes());
			}
			// The lower bound on the last update time is now minus the longest
			// incomplete-appointment idle time of any rule set, minus the day buffer of the first
			// element. For example, idle times of 30 and 90 minutes and a 2-day buffer give now
			// minus 90 minutes minus 48 hours.
			Timestamp startTimestamp = new Timestamp(System.currentTimeMillis()
					- 60L * gentime * 1000L
					- 24L * parameterArray[0].getIncompleteApptGenerationTimeDaysBuffer() * 60L * 60L * 1000L);
			logger.debug("Setting timestamp 1 (getIncompleteApptGenerationTimeDaysBuffer) = {}", startTimestamp);
			preparedStatement.setTimestamp(1, startTimestamp);
			// Placeholders are bound in the order they appear in the SQL built above. The lower
			// bound takes index 1, then one index per ignore pattern, then each group's optional
			// rule code and its six cut-offs, and last the multi-day group's six cut-offs.
			// Changing either the SQL or this binding order without the other misaligns every
			// later index.
			int paramNumber = 2;
			for(String pattern: parameterArray[0].getRegsysidIgnorePatterns())
			{
				preparedStatement.setString(paramNumber++, pattern);
			}
			//now the non-multiday stuff
			for(XMLGenerationParameters parameters: parameterArray)
			{
				logger.debug("Setting parameters for override group {}", (parameters.getOverrideRuleCode()));
				String overrideRuleCode = parameters.getOverrideRuleCode();
				// A rule code is bound only when the SQL used "XML_PRCS_RUL_CDE = ?". A null or
				// blank code produced the IS NULL form, which has no placeholder, so binding here
				// would shift every later index by one.
				if(overrideRuleCode != null && !"".equals(overrideRuleCode.trim()))
				{
					preparedStatement.setString(paramNumber++, overrideRuleCode);
				}
				// Result pending case timestamp
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getResultPendingApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getResultPendingApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 5015 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getGenRetryTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getGenRetryTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 5020 - 5029 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getPostRetryTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getPostRetryTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 501/502 retry
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getAppointmentTimeoutMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getAppointmentTimeoutMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 31/32/51 statuses
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getTerminatedApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getTerminatedApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
				// 33/34/20 statuses: idle time before we gen an incomplete package
				startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameters.getIncompleteApptGenTimeMinutes()  * 1000L);
				logger.debug("Setting timestamp {} (getIncompleteApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
				preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			}


			logger.debug("Setting parameters for multiday ");
			// like the above but one copy (no override groups)
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getResultPendingApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes()* 1000L);
			logger.debug("Setting multiday timestamp {} (getGenRetryTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getPostRetryTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes()* 1000L);
			logger.debug("Setting multiday timestamp {} (getAppointmentTimeoutMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getTerminatedApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);
			// like the above but one copy
			startTimestamp = new Timestamp(System.currentTimeMillis()-60L * parameterArray[0].getIncompleteMultidayApptGenTimeMinutes() * 1000L);
			logger.debug("Setting multiday timestamp {} (getIncompleteApptGenTimeMinutes) = {}", paramNumber, startTimestamp);
			preparedStatement.setTimestamp(paramNumber++, startTimestamp);



			resultSet = preparedStatement.executeQuery();
			while(resultSet.next())
			{
				String testAppointmentNumber = resultSet.getString("APNTMT_NO");
				Timestamp lastUpdateTimestamp = resultSet.getTimestamp("APNTMT_STS_LST_UPDT_TS");
				int statusCode = resultSet.getInt("APNTMT_STS_TYP_CDE");
				String apptSubStatus = resultSet.getString("APNTMT_SB_STS_TXT");

				TestAppointmentData appointmentData = new TestAppointmentData(
						testAppointmentNumber,
						resultSet.getString("REG_SYS_ID"),
						resultSet.getInt("APLCTN_VRSN_CDE"),
						statusCode,
						lastUpdateTimestamp);
				appointmentData.setPackageId(resultSet.getString("CMPNT_PKG_CDE"));
				appointmentData.setObjectCode(resultSet.getInt("APNTMT_PRBL_OBJ_NO"));
				appointmentData.setFormCode(resultSet.getString("PRBL_OBJ_FRM_NAM"));
				appointmentData.setSubStatus(apptSubStatus);
				appointmentData.setExtAppointId(resultSet.getString("EXTRNL_APNTMT_NO"));
				appointmentData.setResultDirectory(resultSet.getString("RSLT_SB_DIRCTY_NAM"));
				testAppointments.add(appointmentData);
			}
		} catch(SQLException sqlException) {
			logger.error("getAppointmentsForXMLGeneration()", sqlException);
			throw new DatabaseAccessException("getAppointmentsForXMLGeneration()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(preparedStatement);
			closeSqlObject(connection);
		}
		return testAppointments;
	}

	@Override
	public ArrayList<TestPkgList> getTestPkgList()
	{

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		// Returned empty when the table has no rows. The rule code may be null, which is what the
		// XML generation query treats as the default rule set.
		ArrayList<TestPkgList> testPackages = null;
		try
		{
			connection = getConnection();
			statement = connection.createStatement();
			String sql = "SELECT CMPNT_PKG_CDE, RUN_MDE_CDE,XML_PRCS_MDE_CDE, XML_PRCS_RUL_CDE FROM " + getSchemaName() + "TST_PKG_LST ";
			resultSet = statement.executeQuery(sql);
			testPackages = new ArrayList<TestPkgList>();
			while(resultSet.next())
			{
				String testPackageCode = resultSet.getString("CMPNT_PKG_CDE");
				String runMode = resultSet.getString("RUN_MDE_CDE");
				String xmlProcessMode = resultSet.getString("XML_PRCS_MDE_CDE");
				String xmlProcessRule = resultSet.getString("XML_PRCS_RUL_CDE");
				testPackages.add(new TestPkgList(testPackageCode, runMode, xmlProcessMode, xmlProcessRule));
			}
		} catch(SQLException sqlException) {
			logger.error("getTestPkgList()", sqlException);
			throw new DatabaseAccessException("getTestPkgList()", sqlException);
		}  finally {
			closeSqlObject(resultSet);
			closeSqlObject(statement);
			closeSqlObject(connection);
		}
		return testPackages;
	}

}
