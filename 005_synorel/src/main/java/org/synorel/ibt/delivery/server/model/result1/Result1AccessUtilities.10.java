package org.synorel.ibt.delivery.server.model.result1;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilities extends Result1AccessBase implements
	Result1AccessUtilitiesIF {
	private static final Logger logger = LoggerFactory
		.getLogger(Result1AccessUtilities.class);

	/**
	 * Looks up one property override for a site, regardless of its time window; returns null when
	 * none exists.
	 */
	@Override
	public PropertyOverrideData getPropertyOverrideData(String siteCode,
	    String propertyName) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		try {
			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,")
			    .append("TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,")
			    .append("TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB ")
			    .append("FROM ").append(this.getSchemaName())
			    .append("TST_CNTR_CNTL ").append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("TST_CNTR_CNTL_PARM_NAM=?").toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, siteCode.toUpperCase());
			statement.setString(2, propertyName);
			resultSet = statement.executeQuery();

			PropertyOverrideData result = null;
			// Only the first matching row is read; with no match the result is null, which
			// insertOrUpdatePropertyOverrideData treats as "insert". This lookup does not filter
			// on the start and end times.
			if (resultSet.next()) {
				result = new PropertyOverrideData();
				result.setSiteCode(siteCode);
				result.setPropertyName(propertyName);
				result.setLabCode(resultSet.getString("TST_CNTR_LAB_CDE"));
				result.setPropertyValue(resultSet
				    .getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				result.setCondition(resultSet.getString("TST_CNTR_CNTL_COND_TXT"));
				result
				    .setStartTime(resultSet.getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				result.setEndTime(resultSet.getTimestamp("TST_CNTR_CNTL_END_TS"));

				byte[] bytes = resultSet.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					// Bytes are decoded with the platform default charset, the same one getBytes
					// uses when the comments are stored.
					String comments = new String(bytes);
					result.setComments(comments);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n" + sql,
			    ex);
		} finally {
			// Closed in reverse order of opening; each close is attempted even when an earlier
			// step failed.
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Returns the overrides among the given names that are active now for the site; the list is
	 * empty when none match and is never null on success. The names list must not be empty.
	 */
	@Override
	public List<PropertyOverrideData> getPropertyOverrideData(String siteCode,
	    List<String> propertyNames) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<PropertyOverrideData> result = null;
		try {
			// The cutoff time is built from the JVM clock, not the database clock, and inlined as
			// a TO_TIMESTAMP literal, so a row is active only if its start is at or before and its
			// end at or after this instant to the second.
			String dateString = new Timestamp(
			    System.currentTimeMillis()).toString();
			// Timestamp.toString() always has a fractional part such as "2020-01-02 03:04:05.0",
			// so cutting at the first '.' leaves exactly the YYYY-MM-DD HH24:MI:SS text the format
			// mask expects.
			dateString = dateString.substring(0, dateString.indexOf("."));
			String timeStamp = "TO_TIMESTAMP ('" + dateString
			    + "','YYYY-MM-DD HH24:MI:SS')";
			String name = "(";
			for (int i = 0; i < propertyNames.size(); i++) {
				name += "TST_CNTR_CNTL_PARM_NAM=? OR ";
			}
			// Drops the trailing " OR " (4 chars); two names give "(TST_CNTR_CNTL_PARM_NAM=? OR
			// TST_CNTR_CNTL_PARM_NAM=?)". An empty list leaves "(" alone, so substring(0, -3)
			// throws before any SQL runs.
			name = name.substring(0, name.length() - 4) + ")";

			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_CNTL_PARM_NAM,TST_CNTR_LAB_CDE,TST_CNTR_CNTL_PARM_VAL_TXT,")
			    .append("TST_CNTR_CNTL_COND_TXT,TST_CNTR_CNTL_STRT_TS,")
			    .append("TST_CNTR_CNTL_END_TS,TST_CNTR_CNTL_EXTR_DTA_BLB ")
			    .append("FROM ").append(this.getSchemaName())
			    .append("TST_CNTR_CNTL ").append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("TST_CNTR_CNTL_STRT_TS <=").append(timeStamp)
			    .append(" AND ").append("TST_CNTR_CNTL_END_TS >=")
			    .append(timeStamp).append(" AND ").append(name).toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			int index = 1;
			// Parameter order must match the SQL: site code first, then one name per placeholder
			// in list order.
			statement.setString(index++, siteCode.toUpperCase());
			for (String propName : propertyNames) {
				statement.setString(index++, propName);
			}
			resultSet = statement.executeQuery();

			result = new ArrayList<PropertyOverrideData>();
			while (resultSet.next()) {
				PropertyOverrideData propertyOverrideData = new PropertyOverrideData();
				propertyOverrideData.setSiteCode(siteCode);
				propertyOverrideData.setPropertyName(resultSet
				    .getString("TST_CNTR_CNTL_PARM_NAM"));
				propertyOverrideData.setLabCode(resultSet
				    .getString("TST_CNTR_LAB_CDE"));
				propertyOverrideData.setPropertyValue(resultSet
				    .getString("TST_CNTR_CNTL_PARM_VAL_TXT"));
				propertyOverrideData.setCondition(resultSet
				    .getString("TST_CNTR_CNTL_COND_TXT"));
				propertyOverrideData.setStartTime(resultSet
				    .getTimestamp("TST_CNTR_CNTL_STRT_TS"));
				propertyOverrideData.setEndTime(resultSet
				    .getTimestamp("TST_CNTR_CNTL_END_TS"));

				byte[] bytes = resultSet.getBytes("TST_CNTR_CNTL_EXTR_DTA_BLB");
				if (bytes != null) {
					String comments = new String(bytes);
					propertyOverrideData.setComments(comments);
				}

				result.add(propertyOverrideData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getPropertyOverrideData()\n" + sql,
			    ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Updates the override row for the site and property name if one exists, otherwise inserts it.
	 * A null comments value is stored as a NULL BLOB.
	 */
	@Override
	public void insertOrUpdatePropertyOverrideData(PropertyOverrideData info) {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = null;
		try {
			connection = this.getConnection();

			// Existence is checked through a separate lookup that opens its own connection, so the
			// check and the write are not one transaction.
			if (getPropertyOverrideData(info.getSiteCode(),
			    info.getPropertyName()) != null) {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("UPDATE ").append(this.getSchemaName())
				    .append("TST_CNTR_CNTL ").append("SET TST_CNTR_LAB_CDE=?,")
				    .append("TST_CNTR_CNTL_PARM_VAL_TXT=?,")
				    .append("TST_CNTR_CNTL_COND_TXT=?,")
				    .append("TST_CNTR_CNTL_STRT_TS=?,")
				    .append("TST_CNTR_CNTL_END_TS=?,")
				    .append("TST_CNTR_CNTL_EXTR_DTA_BLB=? ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("TST_CNTR_CNTL_PARM_NAM=?").toString();
				// @formatter:on
				statement = connection.prepareStatement(sql);
				setValue(statement, index++, info.getLabCode());
				setValue(statement, index++, info.getPropertyValue());
				setValue(statement, index++, info.getCondition());
				setValue(statement, index++, info.getStartTime());
				setValue(statement, index++, info.getEndTime());

				if (info.getComments() != null) {
					setValue(statement, index++, info.getComments().getBytes());
				} else {
					statement.setNull(index++, Types.BLOB);
				}
				// Site code is upper-cased to match the UPPER(TST_CNTR_CDE) comparison in the
				// WHERE clause; the property name is matched exactly.
				statement.setString(index++, info.getSiteCode().toUpperCase());
				statement.setString(index++, info.getPropertyName());
			} else {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("INSERT INTO ")
				    .append(this.getSchemaName()).append("TST_CNTR_CNTL ")
				    .append("(TST_CNTR_CDE,").append("TST_CNTR_LAB_CDE,")
				    .append("TST_CNTR_CNTL_PARM_NAM,")
				    .append("TST_CNTR_CNTL_PARM_VAL_TXT,")
				    .append("TST_CNTR_CNTL_COND_TXT,")
				    .append("TST_CNTR_CNTL_STRT_TS,")
				    .append("TST_CNTR_CNTL_END_TS,")
				    .append("TST_CNTR_CNTL_EXTR_DTA_BLB) ")
				    .append("VALUES (?,?,?,?,?,?,?,?)").toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				setValue(statement, index++, info.getSiteCode().toUpperCase());
				setValue(statement, index++, info.getLabCode());
				setValue(statement, index++, info.getPropertyName());
				setValue(statement, index++, info.getPropertyValue());
				setValue(statement, index++, info.getCondition());
				setValue(statement, index++, info.getStartTime());
				setValue(statement, index++, info.getEndTime());
				if (info.getComments() != null) {
					setValue(statement, index++, info.getComments().getBytes());
				} else {
					statement.setNull(index++, Types.BLOB);
				}
			}
			statement.execute();
		} catch (SQLException ex) {
			logger.error("insertOrUpdatePropertyOverrideData()\n{}", sql, ex);
			throw new DatabaseAccessException("insertOrUpdatePropertyOverrideData()",
			    ex);
		} finally {
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Builds one row per workstation from its latest "System Information" log entry (type 6). Each
	 * column is cut from the log text between one fixed label and the next, so the labels must
	 * appear in that order; the number added after each instr is the label's length, e.g. 'CPU
	 * Speed (Mhz) : ' is 18 characters. The trailing - 1 drops the separator before the next
	 * label.
	 */
	@Override
	public List<CenterWksReportData> getCenterWksReportData(String siteCode) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<CenterWksReportData> result = null;
		try {
			// The subquery keeps, per site and station name, only the row with the newest log
			// time; the station name is split on '::' into station, machine and IP address.
			sql = "SELECT tst_cntr_cde,"
			    + "substr(stn_nam,1,3) Station,"
			    + "substr(stn_nam,instr(stn_nam,'::',1,1)+2,"
			    + "instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) Machine,"
			    + "substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address,"
			    + "to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update,"
			    + "substr(log_msg_txt,instr(log_Msg_txt, 'Operating system : ', 1) + 19,"
			    + "instr(log_Msg_txt, 'CPU Speed (Mhz) : ', 1) - (instr(log_Msg_txt, 'Operating system : ', 1) + 19 ) - 1) OS,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) - (instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18) "
			    + "- 1) CPU,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33,"
			    + "instr(log_msg_txt, 'Available disk space (MB) : ', 1) - "
			    + "(instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) MEM,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28,"
			    + "instr(log_msg_txt, 'Maximum Video resolution : ', 1) - "
			    + "(instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28) - 1) Disk,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27,"
			    + "instr(log_msg_txt, 'Display adapter : ', 1) - "
			    + "(instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27) - 1) Video,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Display adapter : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Display monitor : ', 1) - "
			    + "(instr(log_msg_txt, 'Display adapter : ', 1) + 18) - 1) Display,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Display monitor : ', 1) + 18,"
			    + "instr(log_msg_txt, 'Wave Output Devices : ', 1) - "
			    + "(instr(log_msg_txt, 'Display monitor : ', 1) + 18) - 1) Monitor,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22,"
			    + "instr(log_msg_txt, 'Wave Input Devices : ', 1) - "
			    + "(instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22) - 1) Wave_Output,"
			    + "substr(log_msg_txt,instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21,"
			    + "LENGTH(log_msg_txt) - "
			    + "(instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21)) Wave_Input FROM "
			    + this.getSchemaName()
			    + "ias_log WHERE "
			    + "ias_log_typ_cde = 6 AND "
			    + "substr(log_msg_txt, 1, 18) = 'System Information' AND "
			    + "(tst_cntr_cde, stn_nam, log_dtm) IN "
			    + "(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) FROM "
			    + this.getSchemaName()
			    + "ias_log "
			    + "WHERE ias_log_typ_cde = 6 AND "
			    + "substr(log_msg_txt, 1, 18) = 'System Information' AND "
			    + "UPPER(tst_cntr_cde) = ? "
			    + "GROUP BY tst_cntr_cde, stn_nam) ORDER BY tst_cntr_cde, stn_nam";
			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, siteCode.toUpperCase());
			resultSet = statement.executeQuery();

			result = new ArrayList<CenterWksReportData>();
			while (resultSet.next()) {
				CenterWksReportData centerWksReportData = new CenterWksReportData();
				centerWksReportData.setSiteCode(resultSet.getString("tst_cntr_cde"));
				centerWksReportData.setStationType(resultSet.getString("Station"));
				centerWksReportData.setMachineId(resultSet.getString("Machine"));
				centerWksReportData.setIPAddress(resultSet.getString("IP_Address"));
				centerWksReportData.setLastUpdate(resultSet.getString("Last_Update"));
				centerWksReportData.setOperatingSystem(resultSet.getString("OS"));
				centerWksReportData.setCpu(resultSet.getString("CPU"));
				centerWksReportData.setMemory(resultSet.getString("MEM"));
				centerWksReportData.setDisk(resultSet.getString("Disk"));
				centerWksReportData.setVideo(resultSet.getString("Video"));
				centerWksReportData.setDisplay(resultSet.getString("Display"));
				centerWksReportData.setMonitor(resultSet.getString("Monitor"));
				centerWksReportData.setWaveOuput(resultSet.getString("Wave_Output"));
				centerWksReportData.setWaveInput(resultSet.getString("Wave_Input"));
				result.add(centerWksReportData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getCenterWksReportData()\n" + sql, ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Returns all commands for a site and cache proxy, matched case-insensitively; empty list when
	 * none.
	 */
	@Override
	public List<CommandInfoData> getCommandInfoDataList(String siteCode, String cpId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String sql = null;
		List<CommandInfoData> result = null;
		try {
			// @formatter:off
			sql = new StringBuilder(
			    "SELECT TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,")
			    .append("CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,")
			    .append("CMD_STRT_DTM,CMD_END_DTM ").append("FROM ")
			    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
			    .append("WHERE UPPER(TST_CNTR_CDE)=?")
			    .append(" AND ")
			    .append("UPPER(CCHE_PRXY_NO)=?").toString();
			// @formatter:on

			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, siteCode.toUpperCase());
			statement.setString(2, cpId.toUpperCase());
			resultSet = statement.executeQuery();

			result = new ArrayList<CommandInfoData>();
			while (resultSet.next()) {
				CommandInfoData commandInfoData = new CommandInfoData(
				    resultSet.getString("TST_CNTR_CDE"),
				    resultSet.getString("CCHE_PRXY_NO"));
				commandInfoData.setCommandSeq(resultSet.getInt("TST_CNTR_CMD_SEQ"));
				commandInfoData.setCommandType(resultSet.getString("CMD_TYP_CDE"));
				commandInfoData
				    .setCommandStatus(resultSet.getString("CMD_STS_CDE"));
				commandInfoData
				    .setStationType(resultSet.getString("STN_TYP_CDE"));
				commandInfoData.setStationId(resultSet.getString("STN_NAM_TXT"));
				commandInfoData.setCommandStart(resultSet
				    .getTimestamp("CMD_STRT_DTM"));
				commandInfoData.setCommandEnd(resultSet.getTimestamp("CMD_END_DTM"));
				result.add(commandInfoData);
			}
			return result;
		} catch (Exception ex) {
			throw new DatabaseAccessException("getCommandInfoDataList()\n" + sql, ex);
		} finally {

			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * When a new command is inserted, its assigned sequence is written back into info, so callers
	 * can read it afterwards.
	 */
	@Override
	public void insertOrUpdateCommandInfoData(CommandInfoData info) {
		Connection connection = null;
		PreparedStatement statement = null;
		PreparedStatement queryStatement = null;
		ResultSet resultSet = null;

		String sql = null;
		try {
			connection = this.getConnection();

			// A sequence of -1 means the command has no row yet; any other value updates the row
			// with that sequence.
			if (info.getCommandSeq() != -1) {
				int index = 1;
				// @formatter:off
				sql = new StringBuilder("UPDATE ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("SET CMD_TYP_CDE=?,").append("CMD_STS_CDE=?,")
				    .append("STN_TYP_CDE=?,").append("STN_NAM_TXT=?,")
				    .append("CMD_STRT_DTM=?,").append("CMD_END_DTM=? ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("UPPER(CCHE_PRXY_NO)=?")
				    .append(" AND ")
				    .append("TST_CNTR_CMD_SEQ=").append(info.getCommandSeq())
				    .toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				setValue(statement, index++, info.getCommandType());
				setValue(statement, index++, info.getCommandStatus());
				setValue(statement, index++, info.getStationType());
				setValue(statement, index++, info.getStationId());
				setValue(statement, index++, info.getCommandStart());
				setValue(statement, index++, info.getCommandEnd());
				statement.setString(index++, info.getSiteCode().toUpperCase());
				statement.setString(index++, info.getCPId().toUpperCase());
			} else {
				// @formatter:off
				sql = new StringBuilder("SELECT MAX(TST_CNTR_CMD_SEQ) FROM ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("WHERE UPPER(TST_CNTR_CDE)=?")
				    .append(" AND ")
				    .append("UPPER(CCHE_PRXY_NO)=?").toString();
				// @formatter:on

				queryStatement = connection.prepareStatement(sql);
				queryStatement.setString(1, info.getSiteCode().toUpperCase());
				queryStatement.setString(2, info.getCPId().toUpperCase());
				resultSet = queryStatement.executeQuery();

				if (resultSet.next()) {
					// MAX over no rows still returns one row holding NULL, and getInt reads NULL
					// as 0, so the first command for a site and cache proxy gets sequence 1; the
					// else branch is reached only if no row comes back at all.
					info.setCommandSeq(resultSet.getInt(1) + 1);
				} else {
					info.setCommandSeq(1);
				}

				// Closed early so only one query cursor is open on the connection while the insert
				// runs; the finally block closes them again.
				resultSet.close();
				queryStatement.close();

				int index = 1;
				// @formatter:off
				sql = new StringBuilder("INSERT INTO ")
				    .append(this.getSchemaName()).append("TST_CNTR_CMD ")
				    .append("(TST_CNTR_CDE,").append("CCHE_PRXY_NO,")
				    .append("TST_CNTR_CMD_SEQ,").append("CMD_TYP_CDE,")
				    .append("CMD_STS_CDE,").append("STN_TYP_CDE,")
				    .append("STN_NAM_TXT,").append("CMD_STRT_DTM,")
				    .append("CMD_END_DTM)").append("VALUES (?,?,?,?,?,?,?,?,?)")
				    .toString();
				// @formatter:on

				statement = connection.prepareStatement(sql);
				// The insert stores site code and cache proxy as given, not upper-cased, while
				// every lookup compares on UPPER, so rows match either way.
				setValue(statement, index++, info.getSiteCode());
				setValue(statement, index++, info.getCPId());
				setValue(statement, index++, info.getCommandSeq());
				setValue(statement, index++, info.getCommandType());
				setValue(statement, index++, info.getCommandStatus());
				setValue(statement, index++, info.getStationType());
				setValue(statement, index++, info.getStationId());
				setValue(statement, index++, info.getCommandStart());
				setValue(statement, index++, info.getCommandEnd());
			}
			statement.execute();
		} catch (SQLException ex) {
			logger.error("insertOrUpdateCommandInfoData()\n{}", sql, ex);
			throw new DatabaseAccessException("insertOrUpdateCommandInfoData()",
			    ex);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(queryStatement);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}

	/**
	 * Returns the next appointment number after the largest one starting with the prefix,
	 * left-padded with zeros to 16 characters, e.g. "0000000000001234" becomes "0000000000001235".
	 * With no match, it returns the prefix right-padded with zeros to 16 characters.
	 */
	@Override
	public String findLastUnusedAppointment(String regPrefix, String regSysId) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		String sqlFmt = "SELECT MAX(APNTMT_NO) FROM %sAPNTMT WHERE APNTMT_NO "
		    + "LIKE ? AND REG_SYS_ID=?";
		try {
			sql = String.format(sqlFmt, this.getSchemaName());
			connection = this.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, regPrefix + "%");
			statement.setString(2, regSysId);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				String appNum = resultSet.getString(1);
				if (appNum != null) {
					// The stored number must be all digits; parseLong fails otherwise and the
					// error surfaces as DatabaseAccessException. Leading zeros are lost here and
					// restored by the padding below, and a result already 16 or more digits long
					// is left as is.
					appNum = String.valueOf((Long.parseLong(appNum) + 1));
					// appointment numbers are padded to 16 characters
					int num = 16 - appNum.length();
					for (int i = 0; i < num; i++) {
						appNum = "0" + appNum;
					}
					return appNum;
				}
			}
			String result = regPrefix;
			// A prefix of 16 or more characters is returned unchanged.
			int num = 16 - result.length();
			for (int i = 0; i < num; i++) {
				result = result + "0";
			}
			return result;
		} catch (Exception e) {
			throw new DatabaseAccessException("findLastUnusedAppointment()\n" + sql,
			    e);
		} finally {
			this.closeSqlObject(resultSet);
			this.closeSqlObject(statement);
			this.closeSqlObject(connection);
		}
	}
}
