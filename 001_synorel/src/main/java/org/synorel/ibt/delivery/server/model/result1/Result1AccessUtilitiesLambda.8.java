package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utilities to access result process log data.
 */

public class Result1AccessUtilitiesLambda extends DataBaseAccessBase implements Result1AccessUtilitiesIF
{
	private static final Logger Log = LoggerFactory.getLogger(Result1AccessUtilitiesLambda.class);

	/**
	 * Gets a list of results process log data per candidate/Unit.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @return A list of results process log data or empty.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName()
					+ "RSLT_PRCS_LOG a,"
					+ getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.APNTMT_NO=? AND a.REG_SYS_ID=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
						.getInt("APLCTN_VRSN_CDE"), resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet
						.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Reads the result process log for the given candidate/Unit and the sequence number.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @param seq Sequence number to be searched.
	 * @return The result process log for the given candidate/Unit or null.
	 */

	@Override
	public ResultProcessLogData getResultProcessLogData(String candidateId, String regSysId, int seq)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE APNTMT_NO=? AND REG_SYS_ID=? AND RSLT_PRCS_LOG_SEQ=" + seq
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				return (null);
			}

			ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
					.getInt("APLCTN_VRSN_CDE"), resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"),
					resultSet.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
			data.setSequence(seq);
			data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
			data.setMessage(resultSet.getString("LOG_MSG_TXT"));
			data.setLog(resultSet.getString("LOG_DTL_CLB"));

			return (data);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of results process log data per candidate/Unit and the status code.
	 *
	 * @param candidateId Unique candidate ID to be searched.
	 * @param regSysId System defined registration ID to be searched.
	 * @param status Status code to be searched.
	 * @return A list of results process log data or empty.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId, String status)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.APNTMT_NO=? AND a.REG_SYS_ID=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=?"
					+ " AND a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			setValue(stmt, 3, status);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(candidateId, regSysId, resultSet
						.getInt("APLCTN_VRSN_CDE"), status, resultSet.getTimestamp("LST_UPDT_DTM"),
						resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of all results process log data.
	 *
	 * @return The list of all of results process log data.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData()
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT APNTMT_NO,REG_SYS_ID,RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,a.UPLDG_RSLT_STS_TYP_CDE,"
					+ "UPLDG_RSLT_STS_TYP_DSC,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB FROM "
					+ getSchemaName() + "RSLT_PRCS_LOG a," + getSchemaName()
					+ "UPLDG_RSLT_STS_TYP b WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE";
			stmt = conn.prepareStatement(sqlStmt);

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(resultSet.getString("APNTMT_NO"),
						resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
						resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet.getTimestamp("LST_UPDT_DTM"),
						resultSet.getString("LOG_DIRCTY_NAM"));
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a list of results process log data by search criteria.
	 *
	 * @param candidateId AP or Unit number or empty string.
	 * @param regSysId System defined reg ID or All.
	 * @param version Multi-application version.
	 * @param date The date imported or empty string.
	 * @param status The import status or All.
	 * @param sortField The field used to sort the list.
	 * @param isTestStatusIncluded A flag indicating if test status is included.
	 * @return The list of all of results process log data.
	 */

	@Override
	public List<ResultProcessLogData> getResultProcessLogData(String candidateId, String regSysId,
			int version, String date, String status, String sortField, boolean isTestStatusIncluded)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			if (isTestStatusIncluded)
			{
				sqlStmt = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ,a.APLCTN_VRSN_CDE,"
						+ "a.UPLDG_RSLT_STS_TYP_CDE,C.APNTMT_STS_TYP_CDE,"
						+ "b.UPLDG_RSLT_STS_TYP_DSC,a.LST_UPDT_DTM,a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT,"
						+ "a.LOG_DTL_CLB FROM " + getSchemaName() + "RSLT_PRCS_LOG a,"
						+ getSchemaName() + "UPLDG_RSLT_STS_TYP b," + getSchemaName()
						+ "APNTMT C WHERE a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE "
						+ "AND a.APNTMT_NO=C.APNTMT_NO AND a.REG_SYS_ID=C.REG_SYS_ID AND a.APLCTN_VRSN_CDE="
						+ version;
			}
			else
			{
				sqlStmt = "SELECT a.APNTMT_NO,a.REG_SYS_ID,a.RSLT_PRCS_LOG_SEQ,a.APLCTN_VRSN_CDE,"
						+ "a.UPLDG_RSLT_STS_TYP_CDE,b.UPLDG_RSLT_STS_TYP_DSC,a.LST_UPDT_DTM,"
						+ "a.LOG_DIRCTY_NAM,a.LOG_MSG_TXT,a.LOG_DTL_CLB FROM " + getSchemaName()
						+ "RSLT_PRCS_LOG a," + getSchemaName() + "UPLDG_RSLT_STS_TYP b WHERE "
						+ "a.UPLDG_RSLT_STS_TYP_CDE=b.UPLDG_RSLT_STS_TYP_CDE AND a.APLCTN_VRSN_CDE="
						+ version;
			}

			// Values bound to the placeholders, in order
			List<String> params = new ArrayList<String>();
			if (candidateId != null && candidateId.trim().length() > 0)
			{
				sqlStmt += " AND a.APNTMT_NO=?";
				params.add(candidateId);
			}

			if (regSysId != null && !regSysId.equals("All"))
			{
				sqlStmt += " AND a.REG_SYS_ID=?";
				params.add(regSysId);
			}

			if (date != null && date.trim().length() > 0)
			{
				sqlStmt += " AND a.LOG_DIRCTY_NAM LIKE ?";
				params.add(date);
			}

			if (status != null && !status.equals("All"))
			{
				sqlStmt += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
				params.add(status);
			}

			sqlStmt += " ORDER BY " + sortField;
			if (!sortField.startsWith("a.APNTMT_NO"))
			{
				sqlStmt += ",a.APNTMT_NO";
			}

			stmt = conn.prepareStatement(sqlStmt);
			for (int i = 0; i < params.size(); i++)
			{
				setValue(stmt, i + 1, params.get(i));
			}

			resultSet = stmt.executeQuery();

			List<ResultProcessLogData> list = new ArrayList<ResultProcessLogData>();
			while (resultSet.next())
			{
				ResultProcessLogData data = new ResultProcessLogData(resultSet.getString("APNTMT_NO"),
						resultSet.getString("REG_SYS_ID"), resultSet.getInt("APLCTN_VRSN_CDE"),
						resultSet.getString("UPLDG_RSLT_STS_TYP_CDE"), resultSet
								.getTimestamp("LST_UPDT_DTM"), resultSet.getString("LOG_DIRCTY_NAM"));
				if (isTestStatusIncluded)
				{
					data.setTestStatus(String.valueOf(resultSet.getInt("APNTMT_STS_TYP_CDE")));
				}
				data.setSequence(resultSet.getInt("RSLT_PRCS_LOG_SEQ"));
				data.setStatusText(resultSet.getString("UPLDG_RSLT_STS_TYP_DSC"));
				data.setMessage(resultSet.getString("LOG_MSG_TXT"));
				data.setLog(resultSet.getString("LOG_DTL_CLB"));

				list.add(data);
			}

			return (list);
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogData(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Gets a count of result process log data with the given APLCTN_VRSN_CDE.
	 *
	 * @param candidateId The candidate ID to be searched or empty for all.
	 * @param regSysId The system defined registration ID to be searched or All for all.
	 * @param version The application version.
	 * @param date The date to be searched.
	 * @param status The import status to be searched or All for all.
	 * @return Count of result process log data with APLCTN_VRSN_CDE.
	 */

	@Override
	public int getResultProcessLogDataCount(String candidateId, String regSysId, int version,
			String date, String status)
	{
		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT COUNT(*) FROM " + getSchemaName() + "RSLT_PRCS_LOG a,"
					+ getSchemaName() + "UPLDG_RSLT_STS_TYP b WHERE a.UPLDG_RSLT_STS_TYP_CDE="
					+ "b.UPLDG_RSLT_STS_TYP_CDE AND APLCTN_VRSN_CDE=" + version;

			// Values bound to the placeholders, in order
			List<String> params = new ArrayList<String>();
			if (candidateId != null && candidateId.trim().length() > 0)
			{
				sqlStmt += " AND APNTMT_NO=?";
				params.add(candidateId);
			}

			if (regSysId != null && !regSysId.equals("All"))
			{
				sqlStmt += " AND REG_SYS_ID=?";
				params.add(regSysId);
			}

			if (date != null && date.trim().length() > 0)
			{
				sqlStmt += " AND LOG_DIRCTY_NAM LIKE ?";
				params.add(date + "%");
			}

			if (status != null && !status.equals("All"))
			{
				sqlStmt += " AND a.UPLDG_RSLT_STS_TYP_CDE=?";
				params.add(status);
			}

			stmt = conn.prepareStatement(sqlStmt);
			for (int i = 0; i < params.size(); i++)
			{
				setValue(stmt, i + 1, params.get(i));
			}

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				return (0);
			}

			return (resultSet.getInt(1));
		}
		catch (SQLException e)
		{
			Log.error("getResultProcessLogDataCount(): {}", sqlStmt, e);
			throw new DatabaseAccessException("getResultProcessLogDataCount()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Updates the database with the result process log for a unique candidate/Unit. To update the LOG_MSG_TXT
	 * or LOG_DTL_CLB column, the resultDirectory (LOG_DIRCTY_NAM) must be a unique name.
	 *
	 * @param resultLogData Results process log data object to be updated.
	 */

	@Override
	public void updateResultProcessLogData(ResultProcessLogData resultLogData)
	{
		if (resultLogData == null)
		{
			return;
		}

		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;

		PreparedStatement preparedStmt = null;

		String sqlStmt = null;

		try
		{
			conn = getConnection();

			sqlStmt = "SELECT RSLT_PRCS_LOG_SEQ FROM " + getSchemaName()
					+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=? AND LOG_DIRCTY_NAM=?";
			stmt = conn.prepareStatement(sqlStmt);
			setValue(stmt, 1, resultLogData.getCandidateId());
			setValue(stmt, 2, resultLogData.getRegSysId());
			setValue(stmt, 3, resultLogData.getResultDirectory());

			resultSet = stmt.executeQuery();
			if (!resultSet.next())
			{
				resultSet.close();
				stmt.close();

				sqlStmt = "SELECT MAX(RSLT_PRCS_LOG_SEQ) FROM " + getSchemaName()
						+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=?";
				stmt = conn.prepareStatement(sqlStmt);
				setValue(stmt, 1, resultLogData.getCandidateId());
				setValue(stmt, 2, resultLogData.getRegSysId());

				resultSet = stmt.executeQuery();

				int seq = 1;
				if (resultSet.next())
				{
					seq = resultSet.getInt(1) + 1;
				}

				resultSet.close();
				stmt.close();

				sqlStmt = "INSERT INTO " + getSchemaName()
						+ "RSLT_PRCS_LOG (APNTMT_NO,REG_SYS_ID,RSLT_PRCS_LOG_SEQ,APLCTN_VRSN_CDE,"
						+ "UPLDG_RSLT_STS_TYP_CDE,LST_UPDT_DTM,LOG_DIRCTY_NAM,LOG_MSG_TXT,LOG_DTL_CLB) VALUES (?,?,"
						+ seq + "," + resultLogData.getSystemVersion() + ",?,?,?,?,?)";
				preparedStmt = conn.prepareStatement(sqlStmt);

				setValue(preparedStmt, 1, resultLogData.getCandidateId());
				setValue(preparedStmt, 2, resultLogData.getRegSysId());
				setValue(preparedStmt, 3, resultLogData.getStatus());
				setValue(preparedStmt, 4, resultLogData.getUpdateTimestamp());
				setValue(preparedStmt, 5, resultLogData.getResultDirectory());
				setValue(preparedStmt, 6, resultLogData.getMessage());
				setValue(preparedStmt, 7, resultLogData.getLog());

				Log.debug("updateResultProcessLogData(): Executing prepared statement: {}", sqlStmt);
				preparedStmt.execute();

				preparedStmt.close();
			}
			else
			{
				int seq = resultSet.getInt("RSLT_PRCS_LOG_SEQ");

				resultSet.close();
				stmt.close();

				// Prepend the log already stored to the new log
				if (resultLogData.getMessage() != null || resultLogData.getLog() != null)
				{
					sqlStmt = "SELECT LOG_DTL_CLB FROM "
							+ getSchemaName()
							+ "RSLT_PRCS_LOG WHERE APNTMT_NO = ? AND REG_SYS_ID = ? AND RSLT_PRCS_LOG_SEQ = ?";

					PreparedStatement pStmt = conn.prepareStatement(sqlStmt);

					setValue(pStmt, 1, resultLogData.getCandidateId());
					setValue(pStmt, 2, resultLogData.getRegSysId());
					setValueNoNull(pStmt, 3, seq);

					resultSet = pStmt.executeQuery();

					if (resultSet.next())
					{
						String logs = resultSet.getString("LOG_DTL_CLB");
						if (resultLogData.getLog() != null && logs != null
								&& logs.trim().length() > 0)
						{
							resultLogData.setLog(logs + "\n" + resultLogData.getLog());
						}
					}

					resultSet.close();
					pStmt.close();
				}

				sqlStmt = "UPDATE " + getSchemaName()
						+ "RSLT_PRCS_LOG SET LST_UPDT_DTM=?, UPLDG_RSLT_STS_TYP_CDE=?";
				if (resultLogData.getMessage() != null)
				{
					sqlStmt += ", LOG_MSG_TXT=? ";
				}
				if (resultLogData.getLog() != null)
				{
					sqlStmt += ", LOG_DTL_CLB=?";
				}
				sqlStmt += " WHERE APNTMT_NO=? AND REG_SYS_ID=? AND RSLT_PRCS_LOG_SEQ=" + seq;
				preparedStmt = conn.prepareStatement(sqlStmt);

				int index = 1;
				setValue(preparedStmt, index++, resultLogData.getUpdateTimestamp());
				setValue(preparedStmt, index++, resultLogData.getStatus());

				if (resultLogData.getMessage() != null)
				{
					setValue(preparedStmt, index++, resultLogData.getMessage());
				}

				if (resultLogData.getLog() != null)
				{
					setValue(preparedStmt, index++, resultLogData.getLog());
				}

				setValue(preparedStmt, index++, resultLogData.getCandidateId());
				setValue(preparedStmt, index, resultLogData.getRegSysId());

				Log.debug("updateResultProcessLogData(): Executing prepared statement: {}", sqlStmt);
				preparedStmt.execute();

				preparedStmt.close();
			}
		}
		catch (SQLException e)
		{
			Log.error("updateResultProcessLogData() {}", sqlStmt, e);
			throw new DatabaseAccessException("updateResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(resultSet);
			closeSqlObject(stmt);
			closeSqlObject(preparedStmt);
			closeSqlObject(conn);
		}
	}

	/**
	 * Deletes the result logs related to a unique candidate/Unit.
	 *
	 * @param candidateId Unique candidate Id.
	 * @param regSysId System defined registration ID of the selected unique candidate.
	 */

	@Override
	public void deleteResultProcessLogData(String candidateId, String regSysId)
	{
		Connection conn = null;
		PreparedStatement stmt = null;

		try
		{
			conn = getConnection();

			String sqlString = "DELETE FROM " + getSchemaName()
					+ "RSLT_PRCS_LOG WHERE APNTMT_NO=? AND REG_SYS_ID=?";

			stmt = conn.prepareStatement(sqlString);
			setValue(stmt, 1, candidateId);
			setValue(stmt, 2, regSysId);
			stmt.execute();
		}
		catch (SQLException e)
		{
			throw new DatabaseAccessException("deleteResultProcessLogData()", e);
		}
		finally
		{
			closeSqlObject(stmt);
			closeSqlObject(conn);
		}
	}
}
