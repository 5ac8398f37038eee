package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CenterWksReportData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF {
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

	/*
	 * Reads the latest system information entry per station twice: once from log_msg_txt and once
	 * from the CLOB column log_cntnt_txt (through dbms_lob.substr). Both result sets are merged and
	 * sorted by site, station type and newest log entry first.
	 */
	@Override
	public List<CenterWksReportData> getCenterWksReportData(String siteCode) {
		// The subquery keeps only the newest log_dtm per (tst_cntr_cde, stn_nam), so each station
		// yields at most one row per query. Site codes are upper-cased, and single quotes are
		// doubled before being placed inside the literal.
		String sqlStmt = null;
		List<CenterWksReportData> dataList = new ArrayList<CenterWksReportData>();
		sqlStmt = "SELECT tst_cntr_cde," +
				"substr(stn_nam,1,3) Station, stn_nam stationName, log_dtm logDateTime, " +
                "substr(stn_nam,instr(stn_nam,'::',1,1)+2,instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) " +
                "Machine,substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address," +
                "to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update," +
                "substr(log_msg_txt,instr(log_Msg_txt, 'Operating system : ', 1) + 19," +
                "instr(log_Msg_txt, 'CPU Speed (Mhz) : ', 1) - " +
                "(instr(log_Msg_txt, 'Operating system : ', 1) + 19 ) - 1) OS," +
                "substr(log_msg_txt,instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18," +
                "instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) - " +
                "(instr(log_msg_txt, 'CPU Speed (Mhz) : ', 1) + 18) - 1) CPU," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33," +
                "instr(log_msg_txt, 'Available disk space (MB) : ', 1) - " +
                "(instr(log_msg_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) MEM," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28," +
                "instr(log_msg_txt, 'Maximum Video resolution : ', 1) - " +
                "(instr(log_msg_txt, 'Available disk space (MB) : ', 1) + 28) - 1) Disk," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27," +
                "instr(log_msg_txt, 'Display adapter : ', 1) - " +
                "(instr(log_msg_txt, 'Maximum Video resolution : ', 1) + 27) - 1) Video," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Display adapter : ', 1) + 18," +
                "instr(log_msg_txt, 'Display monitor : ', 1) - " +
                "(instr(log_msg_txt, 'Display adapter : ', 1) + 18) - 1) Display," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Display monitor : ', 1) + 18," +
                "instr(log_msg_txt, 'Wave Output Devices : ', 1) - " +
                "(instr(log_msg_txt, 'Display monitor : ', 1) + 18) - 1) Monitor," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22," +
                "instr(log_msg_txt, 'Wave Input Devices : ', 1) - " +
                "(instr(log_msg_txt, 'Wave Output Devices : ', 1) + 22) - 1) Wave_Output," +
                "substr(log_msg_txt,instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21," +
                "LENGTH(log_msg_txt) - (instr(log_msg_txt, 'Wave Input Devices : ', 1) + 21)) Wave_Input " +
                "FROM "+getSchemaName()+"ias_log " +
                "WHERE ias_log_typ_cde = 6 " +
                "AND substr(log_msg_txt, 1, 18) = 'System Information' " +
                "AND (tst_cntr_cde, stn_nam, log_dtm) IN " +
                "(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) " +
                "FROM "+getSchemaName()+"ias_log " +
                "WHERE ias_log_typ_cde = 6 " +
                "AND (substr(log_msg_txt, 1, 18) = 'System Information'  " +
                "OR log_cntnt_txt like '%System Information%' ) " +
                "AND tst_cntr_cde = '"+siteCode.toUpperCase().replace("'", "''")+"' " +
                "GROUP BY tst_cntr_cde, stn_nam) " +
                "ORDER BY tst_cntr_cde, stn_nam, log_dtm";
		// First pass: rows whose text sits in log_msg_txt, where the first 18 characters are
		// exactly 'System Information'.
		getIAOsReportData(siteCode, sqlStmt, dataList);
		StringBuffer sb = new StringBuffer();
		// Second pass: the same fields cut from the CLOB log_cntnt_txt. dbms_lob.substr turns each
		// piece back into a string. Both passes append to the same dataList.
		sb.append("SELECT tst_cntr_cde,")
		.append("substr(stn_nam,1,3) Station, stn_nam stationName, log_dtm logDateTime, ")
		.append("substr(stn_nam,instr(stn_nam,'::',1,1)+2,instr(stn_nam,'::',1,2) - (instr(stn_nam,'::',1,1)+2)) ")
		.append("Machine,substr(stn_nam,instr(stn_nam,'::',1,2)+2) IP_Address,")
		.append("to_char(log_dtm,'MM/DD/YYYY HH:MI:SS AM') Last_Update,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Operating system : ', 1) + 19,")
		.append("instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Operating system : ', 1) + 19 ) - 1) )OS,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'CPU Speed (Mhz) : ', 1) + 18) - 1) )CPU,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) + 33,")
		.append("instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Total physical memory (KBytes) : ', 1) + 33) - 1) )MEM,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) + 28,")
		.append("instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Available disk space (MB) : ', 1) + 28) - 1) ) Disk,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) + 27,")
		.append("instr(log_cntnt_txt, 'Display adapter : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Maximum Video resolution : ', 1) + 27) - 1)) Video,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Display adapter : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Display monitor : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Display adapter : ', 1) + 18) - 1)) Display,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Display monitor : ', 1) + 18,")
		.append("instr(log_cntnt_txt, 'Wave Output Devices : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Display monitor : ', 1) + 18) - 1)) Monitor,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Wave Output Devices : ', 1) + 22,")
		.append("instr(log_cntnt_txt, 'Wave Input Devices : ', 1) - ")
		.append("(instr(log_cntnt_txt, 'Wave Output Devices : ', 1) + 22) - 1)) Wave_Output,")
		.append("dbms_lob.substr(substr(log_cntnt_txt,instr(log_cntnt_txt, 'Wave Input Devices : ', 1) + 21,")
		.append("LENGTH(log_cntnt_txt) - (instr(log_cntnt_txt, 'Wave Input Devices : ', 1) + 21))) Wave_Input ")
		.append("FROM "+getSchemaName()+"ias_log ")
		.append("WHERE ias_log_typ_cde = 6 ")
		.append("AND log_cntnt_txt like '%System Information%' ")
		.append("AND (tst_cntr_cde, stn_nam, log_dtm) IN ")
		.append("(SELECT tst_cntr_cde, stn_nam, MAX(log_dtm) ")
		.append("FROM "+getSchemaName()+"ias_log ")
		.append("WHERE ias_log_typ_cde = 6 ")
		.append("AND (substr(log_msg_txt, 1, 18) = 'System Information'  ")
		.append("OR log_cntnt_txt like '%System Information%' ) ")
		.append("AND ")
		.append("tst_cntr_cde = '"+siteCode.toUpperCase().replace("'", "''")+"' ")
		.append("GROUP BY tst_cntr_cde, stn_nam) ")
		.append("ORDER BY tst_cntr_cde, stn_nam, log_dtm");
		getIAOsReportData(siteCode, sb.toString(), dataList);
		// Sort order is site code, then station type, then log date with the newest first. Rows
		// from the two passes end up interleaved here, not grouped by pass.
		if(dataList.size()>0){
			Collections.sort(dataList, new Comparator<CenterWksReportData>() {
				@Override
				public int compare(CenterWksReportData o1, CenterWksReportData o2) {
					int i = o1.getSiteCode().compareTo(o2.getSiteCode());
					if ( i != 0) return i;
					i  = o1.getStationType().compareTo(o2.getStationType());
					if ( i != 0) return i;
					// The operands are swapped on purpose, which gives descending order by date.
					i = o2.getLogDateTime().compareTo(o1.getLogDateTime());
					return i;
				}
			});
		}		
		return dataList;
	}

	/**
	 * Appends rows to the caller's list. A null dataList is replaced only locally, so a caller
	 * passing null would not see the rows. Every caller here passes a non-null list. Any failure,
	 * including a missing column alias, is rethrown with the SQL text attached.
	 */
	private List<CenterWksReportData> getIAOsReportData(String siteCode, String sqlStmt, List<CenterWksReportData> dataList) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			Log.info("sqlStmt :: "+sqlStmt);
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			if ( dataList == null) dataList = new ArrayList<CenterWksReportData>();
			while (resultSet.next()) {
				CenterWksReportData data = new CenterWksReportData();
				data.setSiteCode(resultSet.getString("tst_cntr_cde"));
				data.setStationType(resultSet.getString("Station"));
				data.setStationName(resultSet.getString("stationName"));
				data.setMachineId(resultSet.getString("Machine"));
				data.setIPAddress(resultSet.getString("IP_Address"));
				data.setLastUpdate(resultSet.getString("Last_Update"));
				data.setOperatingSystem(resultSet.getString("OS"));
				data.setCpu(resultSet.getString("CPU"));
				data.setMemory(resultSet.getString("MEM"));
				data.setDisk(resultSet.getString("Disk"));
				data.setVideo(resultSet.getString("Video"));
				data.setDisplay(resultSet.getString("Display"));
				data.setMonitor(resultSet.getString("Monitor"));
				data.setWaveOuput(resultSet.getString("Wave_Output"));
				data.setWaveInput(resultSet.getString("Wave_Input"));
				// The value is read with getDate and is the key used by the sort above.
				data.setLogDateTime(resultSet.getDate("logDateTime"));
				dataList.add(data);
			}
			return dataList;
		} catch (Exception e) {
			throw new DatabaseAccessException("getCenterWksReportData()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Reads every command row for one site and cache proxy. The site code is upper-cased, while
	 * cpId is used as given.
	 */
	@Override
	public List<CommandInfoData> getCommandInfoDataList(String siteCode, String cpId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,CMD_STRT_DTM,CMD_END_DTM "
					+ "FROM " + getSchemaName() + "TST_CNTR_CMD " + " WHERE TST_CNTR_CDE= ? AND CCHE_PRXY_NO= ? ";
			conn = ServerUtility.getDBConnection();
			stmt = conn.prepareStatement(sqlStmt);
			stmt.setString(1, siteCode.toUpperCase());
			stmt.setString(2, cpId);
			resultSet = stmt.executeQuery();
			List<CommandInfoData> list = new ArrayList<CommandInfoData>();
			while (resultSet.next()) {
				CommandInfoData data = new CommandInfoData(resultSet.getString("TST_CNTR_CDE"), resultSet.getString("CCHE_PRXY_NO"));
				// STN_NAM_TXT holds either "appointmentId#stationId" or just the station id
				String combinedData = resultSet.getString("STN_NAM_TXT");
				Log.info("STN_NAM_TXT is "+combinedData);
				String appointmentId = "";
				String stationId = "";
				// Only the first two '#' parts are used, so "A1#S9#X" gives appointment "A1" and
				// station "S9". Without '#', the appointment id stays empty. A null STN_NAM_TXT
				// throws here and surfaces as a DatabaseAccessException.
				if ( combinedData.contains("#")) {
					appointmentId = combinedData.split("#")[0];
					stationId = combinedData.split("#")[1];
				} else stationId = combinedData;
				data.setAppointmentId(appointmentId);
				data.setCommandSeq(resultSet.getInt("TST_CNTR_CMD_SEQ"));
				data.setCommandType(resultSet.getString("CMD_TYP_CDE"));
				data.setCommandStatus(resultSet.getString("CMD_STS_CDE"));
				data.setStationType(resultSet.getString("STN_TYP_CDE"));
				data.setStationId(stationId);
				data.setCommandStart(resultSet.getTimestamp("CMD_STRT_DTM"));
				data.setCommandEnd(resultSet.getTimestamp("CMD_END_DTM"));
				list.add(data);
			}
			return list;
		} catch (Exception e) {
			throw new DatabaseAccessException("getCommandInfoDataList()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Updates when the command sequence is set. With -1, assigns the next sequence and inserts.
	 * Only SQLException is wrapped; other runtime exceptions pass through unchanged.
	 */
	@Override
	public void insertOrUpdateCommandInfoData(CommandInfoData data) {
		Connection conn = null;
		PreparedStatement prepStmt = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;

		try {
			conn = getConnection();
			// A sequence of -1 marks a new command; anything else updates the existing row
			if (data.getCommandSeq() != -1) {
				// Site and proxy are matched case-insensitively in the update and in the MAX
				// lookup. The insert stores them exactly as given.
				sqlStmt = "UPDATE " + getSchemaName() 
						+ "TST_CNTR_CMD SET CMD_TYP_CDE=?,CMD_STS_CDE=?,STN_TYP_CDE=?,STN_NAM_TXT=?,CMD_STRT_DTM=?,CMD_END_DTM=? WHERE UPPER(TST_CNTR_CDE)='"
						+ data.getSiteCode().toUpperCase().replace("'", "''") + "' AND UPPER(CCHE_PRXY_NO)='" + data.getCPId().toUpperCase().replace("'", "''")
						+ "' AND TST_CNTR_CMD_SEQ=" + data.getCommandSeq();
			
				prepStmt = conn.prepareStatement(sqlStmt);
				setValue(prepStmt, 1, data.getCommandType());
				setValue(prepStmt, 2, data.getCommandStatus());
				setValue(prepStmt, 3, data.getStationType());
				setValue(prepStmt, 4, data.getStationId());
				setValue(prepStmt, 5, data.getCommandStart());
				setValue(prepStmt, 6, data.getCommandEnd());
				prepStmt.execute();
			} else {
				// An aggregate without GROUP BY always returns one row. With no existing commands,
				// MAX is NULL and getInt yields 0, so the first sequence becomes 1. The new
				// sequence is written back into data, so the caller sees it after the call.
				sqlStmt = "SELECT MAX(TST_CNTR_CMD_SEQ) FROM " + getSchemaName() + "TST_CNTR_CMD WHERE UPPER(TST_CNTR_CDE)='"
						+ data.getSiteCode().toUpperCase().replace("'", "''") + "' AND UPPER(CCHE_PRXY_NO)='" + data.getCPId().toUpperCase().replace("'", "''") + "'";
				stmt = conn.createStatement();
				resultSet = stmt.executeQuery(sqlStmt);
				if (resultSet.next()) data.setCommandSeq(resultSet.getInt(1) + 1);
				else data.setCommandSeq(1);
				// These are closed early so that stmt and resultSet can be freed before the
				// insert. The finally block closes them again.
				resultSet.close();
				stmt.close();
				sqlStmt = "INSERT INTO " + getSchemaName() 
						+ "TST_CNTR_CMD (TST_CNTR_CDE,CCHE_PRXY_NO,TST_CNTR_CMD_SEQ,CMD_TYP_CDE,CMD_STS_CDE,STN_TYP_CDE,STN_NAM_TXT,CMD_STRT_DTM,CMD_END_DTM)VALUES (?,?,?,?,?,?,?,?,?)";
				prepStmt = conn.prepareStatement(sqlStmt);
				setValue(prepStmt, 1, data.getSiteCode());
				setValue(prepStmt, 2, data.getCPId());
				setValue(prepStmt, 3, data.getCommandSeq());
				setValue(prepStmt, 4, data.getCommandType());
				setValue(prepStmt, 5, data.getCommandStatus());
				setValue(prepStmt, 6, data.getStationType());
				setValue(prepStmt, 7, data.getStationId());
				setValue(prepStmt, 8, data.getCommandStart());
				setValue(prepStmt, 9, data.getCommandEnd());
				prepStmt.execute();
			}
		} catch (SQLException e) {
			Log.error("insertOrUpdateCommandInfoData()\n{}", sqlStmt, e);
			throw new DatabaseAccessException("insertOrUpdateCommandInfoData()", e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(prepStmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Returns the next 16-character appointment number for a ticket. The highest existing number
	 * sharing the ticket prefix is incremented by one; if none exists, the ticket is padded out to
	 * 16 characters.
	 */
	@Override
	public String findLastUnusedAppointment(String ticketNum, String regSysId) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		// In the format string '%%' produces a literal '%', so the LIKE matches every APNTMT_NO
		// that starts with the ticket number.
		String SQL = "SELECT MAX(APNTMT_NO) FROM %sAPNTMT WHERE APNTMT_NO LIKE '%s%%' AND REG_SYS_ID='%s'";
		try {
			sqlStmt = String.format(SQL, getSchemaName(), String.valueOf(ticketNum).replace("'", "''"),
					String.valueOf(regSysId).replace("'", "''"));
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			// Next number after the highest existing one, left-padded with zeros to 16 digits
			if (resultSet.next()) {
				String appNum = resultSet.getString(1);
				if (appNum != null) {
					// parseLong drops leading zeros, and the loop below restores them. For
					// example, "0012300000000007" becomes 12300000000008 and is padded back to
					// "0012300000000008". A result already 16 or more characters long is returned
					// unpadded. A non-numeric stored value throws, and that is rethrown as a
					// DatabaseAccessException.
					appNum = String.valueOf(Long.parseLong(appNum) + 1);
					int len = 16 - appNum.length();
					for (int i = 0; i < len; i++) {
						appNum = "0" + appNum;
					}
					return appNum;
				}
			}
			// No appointment yet: the ticket number right-padded with zeros to 16 digits
			String appNum = ticketNum;
			int len = 16 - appNum.length();
			for (int i = 0; i < len; i++) {
				appNum = appNum + "0";
			}
			return appNum;
		} catch (Exception e) {
			throw new DatabaseAccessException("findLastUnusedAppointment()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * First looks in TST_ADM_INFO. If nothing is found, it tries ADM_LIST with the parent package
	 * ids that the package reader returns for the test set. Returns null when neither table has a
	 * match.
	 */
	@Override
	public String getParentPkgId(String testSetId, String adminCode) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "TST_ADM_INFO WHERE TST_SET_CMPNT_ID = '"
					+ String.valueOf(testSetId).replace("'", "''") + "' AND TST_ADM_CDE = '" + String.valueOf(adminCode).replace("'", "''") + "'";
			conn = getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sqlStmt);
			// When several rows match, the first row returned is used.
			if (resultSet.next()) return resultSet.getString("CMPNT_PKG_CDE");
			// These are closed before the fallback query reuses the same variables. The finally
			// block closes whatever is left open.
			resultSet.close();
			stmt.close();
			
			Log.info("Package Id is not found for test set = {} and admin = {} in the table TST_ADM_INFO. Check in ADM_LIST table", testSetId, adminCode);
			List<String> pkgIdList = ServerUtility.getPackageReader().getParentIdList(testSetId);
			if (!pkgIdList.isEmpty()) {
				// Builds "... AND (CMPNT_PKG_CDE='a' OR CMPNT_PKG_CDE='b' OR " and then closes the
				// parenthesis below. The isEmpty check keeps the clause from ever being "AND ()".
				sqlStmt = "SELECT CMPNT_PKG_CDE FROM " + getSchemaName() + "ADM_LIST WHERE TST_ADM_CDE = '" + String.valueOf(adminCode).replace("'", "''") + "' AND (";
				for (String pkgId : pkgIdList) sqlStmt += "CMPNT_PKG_CDE='" + String.valueOf(pkgId).replace("'", "''") + "' OR ";
				// drop the trailing " OR "
				sqlStmt = sqlStmt.substring(0, sqlStmt.length() - 4) + ")";
				stmt = conn.createStatement();
				resultSet = stmt.executeQuery(sqlStmt);
				if (resultSet.next()) return resultSet.getString("CMPNT_PKG_CDE");
			}			
				
			Log.info("Package Id not found for test set = {}, admin = {}", testSetId, adminCode);
			return null;
		} catch (Exception e) {
			throw new DatabaseAccessException("getParentPkgId()\n" + sqlStmt, e);
		} finally {
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

}
