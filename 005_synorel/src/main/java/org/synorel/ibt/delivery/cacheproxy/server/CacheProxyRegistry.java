/*
 * Keeps the registry of cache proxies in the CCHE_PRXY table of the result schema. It registers a
 * proxy id for a center and lab, records heartbeats, status, sub-status, startup details and
 * package lists, and answers which proxies are live. A proxy counts as live when its last-update
 * timestamp lies within 1.5 heartbeat periods of now and its status code is one of the six in
 * validStateCodes; URL lookup accepts the ready code alone. Each database method takes its own
 * connection from ServerUtility and releases it in a finally block, so no connection or
 * transaction spans two calls. Status enums are stored as two-letter codes through toStatusCode
 * and read back with fromStatusCode.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.db.DBConnectionTransFactory;
import org.synorel.util.db.DBData;
import org.synorel.util.db.DBRow;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProxyRegistry implements CacheProxyDBTable {
	private static Logger logger = LoggerFactory
			.getLogger(CacheProxyRegistry.class);
	/**
	 * Heartbeat interval in milliseconds, cached by getHeartbeatPeriod; -1 means the property has
	 * not yet been read.
	 */
	private static long heartbeatPeriod = -1;
	/**
	 * Status codes that count as active: loading, ready, lrc-only and the three stopping states.
	 * The stopped states, lrc-only-completed and the unknown code are left out, so such rows are
	 * never reported as running. This initializer runs after logger and heartbeatPeriod, and it
	 * only calls the static toStatusCode.
	 */
	private static final Set<String> validStateCodes = getValidStates();

	/**
	 * Builds the active-state set once at class load by converting each enum through toStatusCode.
	 * The set must hold the same strings that updateCacheProxyStatus and registerCacheProxy write.
	 */
	private static Set<String> getValidStates() {
		Set<String> validStateCodes = new HashSet<String>();
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_LOADING));
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_READY));
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_STOPPING_SERVER));
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_STOPPING_TIMEOUT));
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_STOPPING_USER));
		validStateCodes.add(toStatusCode(CacheProxyStatus.STATUS_LRC_ONLY));
		return validStateCodes;
	}

	/**
	 * Same lookup with no package filter, so every fresh ready proxy of the center and lab
	 * qualifies.
	 */
	public static String[] getCacheProxyUrls(String centerCode, String labCode)
			throws CacheServiceException {
		return getCacheProxyUrls(centerCode, labCode, null);
	}

	/**
	 * Returns URLs of proxies for the center and lab whose status is ready and whose last update
	 * is within 1.5 heartbeat periods. An empty array means none qualify. Example: with a 60000 ms
	 * heartbeat the window is 90000 ms, so a row updated 80 s ago is returned and one updated 100
	 * s ago is skipped.
	 */
	public static String[] getCacheProxyUrls(String centerCode, String labCode, String xsltVersion) throws CacheServiceException {
		Vector<String> urls = new Vector<String>();
		Connection conn = ServerUtility.getResult1DBConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			String sNailStr = "select " + "CCHE_PRXY_NO" + ","
					+ "TST_CNTR_CDE" + "," + "TST_CNTR_LAB_CDE" + ","
					+ "CCHE_PRXY_URL_TXT" + "," + "CCHE_PRXY_LST_UPDT_TS"
					+ "," + "CCHE_PRXY_REG_TS" + "," + "CCHE_PRXY_STS_CDE"
					+ " from " + ServerProperties.getResult1SchemaName()
					+ "CCHE_PRXY" + " where " + "TST_CNTR_CDE" + "="
					+ StringHelper.sqlQuoteString(centerCode) + " and "
					+ "TST_CNTR_LAB_CDE" + "="
					+ StringHelper.sqlQuoteString(labCode) + " and "
					+ "CCHE_PRXY_STS_CDE" + "="
					+ StringHelper.sqlQuoteString(toStatusCode(CacheProxyStatus.STATUS_READY));
			// With a version given, the row must also contain that version immediately followed by
			// '[' somewhere in its package list text, the column written by setPackageStatus. A
			// null version adds no condition.
			if (xsltVersion != null) {
				sNailStr = sNailStr + " and instr(CCHE_PRXY_PKG_LST_TXT, " + StringHelper.sqlQuoteString(xsltVersion) + " || '[') > 0";
			}
			stat = conn.createStatement();
			rs = stat.executeQuery(sNailStr);
			while (rs.next()) {
				// Freshness is checked in Java rather than in SQL, against this JVM's clock; it
				// applies the same window as isRecentlyUpdated.
				if (rs.getTimestamp("CCHE_PRXY_LST_UPDT_TS").after(
						new Date(
								Calendar.getInstance().getTimeInMillis()
										- (long) (getHeartbeatPeriod() * 1.5)))) {
					urls.add(rs.getString("CCHE_PRXY_URL_TXT"));
				}
			}
			return urls.toArray(new String[urls.size()]);
		} catch (Exception ex) {
			logger.error("Failed to get cache proxy urls for center: "
					+ centerCode + ", lab: " + labCode, ex);
			throw new CacheServiceException(
					"Failed to get cache proxy urls for center: " + centerCode
							+ ", lab: " + labCode, ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
	}

	/**
	 * Reads the registration time of one proxy as epoch milliseconds. If several rows share the
	 * id, the first row returned is used.
	 */
	public static long getRegistrationTimestamp(String proxyId)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.getRegistrationEntry:proxyId=" + proxyId);
		Connection conn = ServerUtility.getResult1DBConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			String sNailStr = "select " + "CCHE_PRXY_REG_TS" + " from "
					+ ServerProperties.getResult1SchemaName() + "CCHE_PRXY"
					+ " where " + "CCHE_PRXY_NO" + "="
					+ StringHelper.sqlQuoteString(proxyId);
			stat = conn.createStatement();
			rs = stat.executeQuery(sNailStr);
			if (rs.next()) {
				return rs.getTimestamp("CCHE_PRXY_REG_TS").getTime();
			} else {
				logger.error("Cannot find registration timestamp for proxy id: "
						+ proxyId);
				// This exception is caught by the handler below and rewrapped, so callers see it
				// as the cause of a "Failed to find" exception.
				throw new CacheServiceException(
						"Cannot find registration timestamp for proxy id: "
								+ proxyId);
			}
		} catch (Exception ex) {
			logger.error(
					"Failed to find registration timestamp for proxy id: "
							+ proxyId, ex);
			throw new CacheServiceException(
					"Failed to find registration timestamp for proxy id: "
							+ proxyId, ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
	}

    /**
     * Stores a free-text sub-status for one proxy in its own transaction and commits only when
     * exactly one row changed.
     */
    public static void setSubStatus(String proxyId, String subStatus) throws CacheServiceException {
        logger.info("CacheProxyRegistry.updateCacheProxySubStatus:proxy="+proxyId+ ", subStatus: " + subStatus);
		  String sql = null;
        DBConnectionTrans conn = null;
		  try {
            // The column takes at most 100 characters, so longer text is cut to its first 100; a
            // null sub-status fails here and is reported as a CacheServiceException.
            if (subStatus.length()>100){
               subStatus = subStatus.substring(0, 100);
               logger.info("CacheProxyRegistry.updateCacheProxySubStatus: subStatus String is more than the COLUMN length, truncated to fit in COLUMN to: " + subStatus);
            }
            conn = DBConnectionTransFactory.create(ServerUtility.getResult1DBConnection());
            sql = "update " + ServerProperties.getResult1SchemaName() + "CCHE_PRXY" + " set "
						      + "CCHE_PRXY_SB_STS_TXT" + "=" +
						      StringHelper.sqlQuoteString(subStatus)+ " where "
						      + "CCHE_PRXY_NO" + "=" + StringHelper.sqlQuoteString(proxyId);
		      int count = conn.executeUpdate(sql);
            // Zero rows (unknown id) or more than one row throws before commit, so the catch below
            // rolls the update back.
            if (count != 1) {
                logger.error("Failed to update cache proxy sub status for proxy="+proxyId+", update count="+count);
                throw new CacheServiceException("Failed to update cache proxy sub status for proxy="+proxyId+", update count="+count);
            }
            conn.commit();
        } catch (Exception ex) {
            logger.error("Error running sql: "+sql);
            logger.error("Failed to update cache proxy sub status for proxy="+proxyId, ex);
            // rollbackTrans tolerates a null transaction, which is the case when the failure came
            // before the connection was created.
            rollbackTrans(conn);
            throw new CacheServiceException("Failed to update cache proxy sub status for proxy="+proxyId, ex);
        } finally {
            closeTrans(conn);
        }
    }
	
	/**
	 * Finds the proxy id registered for a center, lab and URL, binding all three as parameters.
	 * Ordering by last update descending makes the most recently active matching row win when
	 * several exist. Returns null when none match.
	 */
	public static String getCacheProxyId(String centerCode, String labCode, String url) throws CacheServiceException {
		Connection conn					= null;
		PreparedStatement  s							= null;
		ResultSet  rs						= null;
		try {
			conn							= ServerUtility.getResult1DBConnection();
			s								= conn.prepareStatement("select " + "CCHE_PRXY_NO" + " from "
											 + ServerProperties.getResult1SchemaName() + "CCHE_PRXY"
											 + " where TST_CNTR_CDE=? and TST_CNTR_LAB_CDE=? and CCHE_PRXY_URL_TXT=?" +
                                " order by CCHE_PRXY_LST_UPDT_TS DESC");
			s.setString(1, centerCode);
			s.setString(2, labCode);
			s.setString(3, url);
			rs								= s.executeQuery();
			if(rs.next()) return rs.getString("CCHE_PRXY_NO");			
		} catch (Exception ex) {
			logger.error("Failed to find proxy id: " + url, ex);
			throw new CacheServiceException("Failed to find proxy id: " + url, ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(s);
			closeQuietly(conn);
		}
		return null;
	}

	/**
	 * Creates or refreshes a proxy's row and marks it loading. Expired rows for the center and lab
	 * are deleted first in a separate, already committed transaction, so they stay deleted even if
	 * the registration below fails. An id with no row is inserted; an existing id is checked
	 * against the caller's center and lab and then updated.
	 */
	static void registerCacheProxy(String centerCode, String labCode,
			String proxyId, SiteAttributes siteAttr, String url)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.registerCacheProxy:center=" + centerCode
				+ ",lab=" + labCode + ",proxy=" + proxyId + ",centerType="
				+ siteAttr.getDescription() + ",url=" + url);
		// Removing expired entries.
		removeExpiredEntries(centerCode, labCode);
		String sql = null;
		DBConnectionTrans conn = null;
		try {
			Connection con = ServerUtility.getResult1DBConnection();
			conn = DBConnectionTransFactory.create(con);
			String sNailStr = "select " + "CCHE_PRXY_NO" + ","
					+ "TST_CNTR_CDE" + "," + "TST_CNTR_LAB_CDE" + " from "
					+ ServerProperties.getResult1SchemaName() + "CCHE_PRXY"
					+ " where " + "CCHE_PRXY_NO" + "="
					+ StringHelper.sqlQuoteString(proxyId);
			// Starts as true and is cleared only when no row has this id; the flag then picks
			// update or insert.
			boolean mustUpdate = true;
			// One timestamp fills both the registration and last-update columns, so a new or
			// re-registered proxy starts with equal values.
			Timestamp lastUpdateTS = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			DBData dbData = conn.executeQuery(sNailStr);
			if (dbData == null || dbData.getNumberRows() == 0) {
				mustUpdate = false;
			} else {
				// Validate existing cacheproxy
				for (DBRow dbRow : dbData.getAllRows()) {
					String existingCenterCode = dbRow.getString("TST_CNTR_CDE");
					String existingLabCode = dbRow.getString("TST_CNTR_LAB_CDE");
					// The check throws only when both the center and the lab differ, so a row
					// matching the caller on either code passes on to the update.
					if (!existingCenterCode.equalsIgnoreCase(centerCode)
							&& !existingLabCode.equalsIgnoreCase(labCode)) {
						logger.warn("CacheProxyRegistry.validateExistingCP: "
										+ proxyId
										+ " belongs to different center "
										+ existingCenterCode
										+ ", and lab "
										+ existingLabCode
										+ ". Validation was attempted from center "
										+ centerCode
										+ ", and lab "
										+ labCode);
						throw new CacheServiceException(
								"Failed to register cache proxy, this CacheProxyID belongs to a different center.");
					}
				}
			}
			if (mustUpdate) {
				logger.info("Updating cacheproxy entry: cpID=" + proxyId
						+ ", center=" + centerCode + ",lab=" + labCode);
				// The update also requires the stored center and lab to equal the caller's, and
				// resets the URL, status, serving instance name and center type. The center type
				// is placed unquoted into the SQL.
				sql = "update " + ServerProperties.getResult1SchemaName()
						+ "CCHE_PRXY" + " set " + "CCHE_PRXY_URL_TXT" + "="
						+ StringHelper.sqlQuoteString(url) + ","
						+ "CCHE_PRXY_REG_TS" + "=?," + "CCHE_PRXY_LST_UPDT_TS"
						+ "=?," + "CCHE_PRXY_STS_CDE" + "="
						+ StringHelper.sqlQuoteString(toStatusCode(CacheProxyStatus.STATUS_LOADING))
						+ ", " + "TST_INSTNC_NAM" + "="
						+ StringHelper.sqlQuoteString(ServerProperties.getServerId())
						+ "," + "TST_CNTR_TYP_CDE" + "=" + siteAttr.getCenterType() + " where "
						+ "CCHE_PRXY_NO" + "=" + StringHelper.sqlQuoteString(proxyId) + " and "
						+ "TST_CNTR_CDE" + "=" + StringHelper.sqlQuoteString(centerCode) + " and "
						+ "TST_CNTR_LAB_CDE" + "=" + StringHelper.sqlQuoteString(labCode);
				// The two Timestamp values bind in order to the registration and last-update
				// placeholders.
				conn.executePreparedUpdate(sql, new Timestamp[] { lastUpdateTS,
						lastUpdateTS });
			} else {
				logger.info("Creating cacheproxy entry: cpID=" + proxyId
						+ ", center=" + centerCode + ",lab=" + labCode);
				// The two placeholders in the insert are the registration and last-update times,
				// bound below in that order.
				sql = "insert into "
						+ ServerProperties.getResult1SchemaName()
						+ "CCHE_PRXY"
						+ " (" + "CCHE_PRXY_NO" + "," + "TST_CNTR_CDE" + ","
						+ "TST_CNTR_LAB_CDE" + "," + "CCHE_PRXY_URL_TXT" + ","
						+ "CCHE_PRXY_REG_TS" + "," + "CCHE_PRXY_LST_UPDT_TS"
						+ "," + "CCHE_PRXY_STS_CDE" + "," + "TST_INSTNC_NAM"
						+ "," + "TST_CNTR_TYP_CDE" + ") values ("
						+ StringHelper.sqlQuoteString(proxyId) + ","
						+ StringHelper.sqlQuoteString(centerCode) + ","
						+ StringHelper.sqlQuoteString(labCode) + ","
						+ StringHelper.sqlQuoteString(url) +", "
						+ "?" + ", " + "?" + ", "
						+ StringHelper.sqlQuoteString(toStatusCode(CacheProxyStatus.STATUS_LOADING)) + ", "
						+ StringHelper.sqlQuoteString(ServerProperties.getServerId()) + ", "
						+ siteAttr.getCenterType() 
						+ ")";
				conn.executePreparedUpdate(sql, new Timestamp[] { lastUpdateTS,
						lastUpdateTS });
			}
			con.commit();
		} catch (Exception ex) {
			logger.error("Error executing sql: "+sql);
			logger.error("Failed to register CP, cache proxy id=" + proxyId, ex);
			// Rolls back whatever part of the insert or update ran; the expired-row cleanup is
			// unaffected because it already committed.
			rollbackTrans(conn);
			throw new CacheServiceException(
					"Failed to register CP, cache proxy id=" + proxyId, ex);
		} finally {
			closeTrans(conn);
		}
	}

	/**
	 * Reports whether any proxy of the center and lab is active, meaning a recent heartbeat and a
	 * status in validStateCodes. It returns on the first active row, and an empty result gives
	 * false.
	 */
	static boolean isCacheProxyRunning(String centerCode, String labCode)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.isCacheProxyRunning:center="
				+ centerCode + ",lab=" + labCode);
		Connection conn = ServerUtility.getResult1DBConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			String sNailStr = "select "
					+ "CCHE_PRXY_NO"
					+ ","
					+ "CCHE_PRXY_LST_UPDT_TS"
					+ ","
					+ "CCHE_PRXY_REG_TS"
					+ ","
					+ "CCHE_PRXY_STS_CDE"
					+ " from "
					+ ServerProperties.getResult1SchemaName()
					+ "CCHE_PRXY"
					+ " where "
					+ "TST_CNTR_CDE" + "=" + StringHelper.sqlQuoteString(centerCode)
					+ " and " + "TST_CNTR_LAB_CDE" + "="
					+ StringHelper.sqlQuoteString(labCode);

			stat = conn.createStatement();

			rs = stat.executeQuery(sNailStr);
			while (rs.next()) {
				if (isActiveProxy(rs)) {
					logger.info("CacheProxyRegistry.isCacheProxyRunning: CP is active.");
					return true;
				}
			}
		} catch (Exception ex) {
			logger.error(
					"Failed to find CP for center=" + centerCode + ", lab="
							+ labCode, ex);
			throw new CacheServiceException(
					"Failed to find CP for center: " + centerCode + ", lab: "
							+ labCode, ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
		return false;
	}

	/**
	 * Returns the ids of all active proxies for the center and lab, using the same test as
	 * isCacheProxyRunning. Each id added is logged at debug level with its center, lab, decoded
	 * status and last update.
	 */
	static String[] getCacheProxyIds(String centerCode, String labCode)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.getCacheProxyIds START for :center="
				+ centerCode + ",lab=" + labCode);
		Vector<String> ppids = new Vector<String>();
		Connection conn = ServerUtility.getResult1DBConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			String sNailStr = "select " + "CCHE_PRXY_NO" + ","
					+ "CCHE_PRXY_LST_UPDT_TS" + "," + "TST_CNTR_CDE" + ","
					+ "TST_CNTR_LAB_CDE" + "," + "CCHE_PRXY_REG_TS" + ","
					+ "CCHE_PRXY_STS_CDE" + " from "
					+ ServerProperties.getResult1SchemaName() + "CCHE_PRXY"
					+ " where " + "TST_CNTR_CDE" + "="
					+ StringHelper.sqlQuoteString(centerCode) + " and "
					+ "TST_CNTR_LAB_CDE" + "="
					+ StringHelper.sqlQuoteString(labCode);
			stat = conn.createStatement();
			rs = stat.executeQuery(sNailStr);
			while (rs.next()) {
				if (isActiveProxy(rs)) {
					StringBuffer msg = new StringBuffer("Adding active CP to list: ");
					msg.append(rs.getString("CCHE_PRXY_NO"));
					msg.append(", ");
					msg.append(rs.getString("TST_CNTR_CDE"));
					msg.append(", ");
					msg.append(rs.getString("TST_CNTR_LAB_CDE"));
					msg.append(", ");
					// fromStatusCode is case-insensitive here, while the activity test just above
					// matched the stored code exactly.
					msg.append(fromStatusCode(rs.getString("CCHE_PRXY_STS_CDE")));
					msg.append(", ");
					msg.append(rs.getTimestamp("CCHE_PRXY_LST_UPDT_TS").toString());
					logger.debug(msg.toString());
					ppids.add(rs.getString("CCHE_PRXY_NO"));
				}
			}
			return ppids.toArray(new String[ppids.size()]);
		} catch (Exception ex) {
			logger.error("Failed to get cache proxy ids for center: "
					+ centerCode + ", lab: " + labCode, ex);
			throw new CacheServiceException(
					"Failed to get cache proxy ids for center: " + centerCode
							+ ", lab: " + labCode, ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
	}

	/**
	 * Loads one proxy row into a RegistrationEntry, converting the registration timestamp to epoch
	 * milliseconds. A missing id throws, and that exception is rewrapped by the catch below.
	 */
	static RegistrationEntry getRegistrationEntry(String proxyId)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.getRegistrationEntry:proxyId="
				+ proxyId);
		Connection conn = ServerUtility.getResult1DBConnection();
		Statement stat = null;
		ResultSet rs = null;
		try {
			String sNailStr = "select " + "CCHE_PRXY_NO" + ","
					+ "TST_CNTR_CDE" + "," + "TST_CNTR_LAB_CDE" + ","
					+ "CCHE_PRXY_URL_TXT" + "," + "CCHE_PRXY_REG_TS"+","+"TST_CNTR_TYP_CDE"
					+" from "
					+ ServerProperties.getResult1SchemaName() + "CCHE_PRXY"
					+ " where " + "CCHE_PRXY_NO" + "="
					+ StringHelper.sqlQuoteString(proxyId);
			stat = conn.createStatement();
			rs = stat.executeQuery(sNailStr);
			if (rs.next()) {
				return new RegistrationEntry(rs.getString("CCHE_PRXY_NO"),
						rs.getString("TST_CNTR_CDE"),
						rs.getString("TST_CNTR_LAB_CDE"),
						rs.getString("CCHE_PRXY_URL_TXT"),
						rs.getTimestamp("CCHE_PRXY_REG_TS").getTime(), rs.getInt("TST_CNTR_TYP_CDE"));
			}
			logger.error("Cannot find cache proxy entry. proxy=" + proxyId);
			throw new CacheServiceException(
					"Cannot find cache proxy entry. proxy=" + proxyId);
		} catch (Exception ex) {
			logger.error("Failed to get registration entry", ex);
			throw new CacheServiceException("Failed to get registration entry",
					ex);
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
	}

	/**
	 * Records a heartbeat: stamps the last-update time with now and the serving instance name, and
	 * optionally sets the primary flag.
	 */
	static void updateLastUpdateTimestamp(String proxyId, String primaryCacheProxyFlag)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.updateLastUpdateTimestamp:proxy="
				+ proxyId);
		String sql = null;
		DBConnectionTrans conn = null;
		try {
			conn = DBConnectionTransFactory.create(ServerUtility
					.getResult1DBConnection());
			sql = "UPDATE "
					+ ServerProperties.getResult1SchemaName()
					+ "CCHE_PRXY"
					+ " SET " + "CCHE_PRXY_LST_UPDT_TS" + "=?,"
					+ "TST_INSTNC_NAM" + "="
					+ StringHelper.sqlQuoteString(ServerProperties
							.getServerId()) + (primaryCacheProxyFlag.trim().length()==0 ? "" : ",PRMRY_CCHE_PRXY_FLG=" + StringHelper.sqlQuoteString(primaryCacheProxyFlag)) + " WHERE "
					+ "CCHE_PRXY_NO" + "=" + StringHelper.sqlQuoteString(proxyId);
			Timestamp lastUpdateTS = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());

			int count = conn.executePreparedUpdate(sql,
					new Timestamp[] { lastUpdateTS });
			// Exactly one row must change. An unknown id gives 0 and throws, so the heartbeat is
			// rolled back rather than committed.
			if (count != 1) {
				logger.error("Failed to update cache proxy timestamp for proxy="
						+ proxyId + ", update count=" + count);
				throw new CacheServiceException(
						"Failed to update cache proxy timestamp for proxy="
								+ proxyId + ", update count=" + count);
			}
			conn.commit();
		} catch (Exception ex) {
			logger.error("Error executing sql: "+sql, ex);
			rollbackTrans(conn);
			throw new CacheServiceException(
					"Failed to update cache proxy timestamp for proxy="
							+ proxyId, ex);
		} finally {
			closeTrans(conn);
		}
	}

	/**
	 * Writes a new status code, a fresh last-update time and the instance name for one proxy. The
	 * row is matched on the proxy id alone. Because the timestamp is refreshed too, a status
	 * change also keeps the proxy inside the heartbeat window.
	 */
	static void updateCacheProxyStatus(String centerCode, String labCode,
			String proxyId, CacheProxyStatus currentStatus)
			throws CacheServiceException {
		String sql = null;
		DBConnectionTrans conn = null;
		try {
			conn = DBConnectionTransFactory.create(ServerUtility
					.getResult1DBConnection());
			sql = "update "
					+ ServerProperties.getResult1SchemaName()
					+ "CCHE_PRXY"
					+ " set " + "CCHE_PRXY_LST_UPDT_TS" + "=?" + "," + "CCHE_PRXY_STS_CDE"
					+ "=" + StringHelper.sqlQuoteString(toStatusCode(currentStatus)) + ","
					+ "TST_INSTNC_NAM" + "="
					+ StringHelper.sqlQuoteString(ServerProperties.getServerId())
					+ " where " + "CCHE_PRXY_NO" + "="
					+ StringHelper.sqlQuoteString(proxyId);
			Timestamp lastUpdateTS = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			int count = conn.executePreparedUpdate(sql,
					new Timestamp[] { lastUpdateTS });
			if (count != 1) {
				logger.error("Failed to update cache proxy status for proxy="
						+ proxyId + ", update count=" + count);
				throw new CacheServiceException(
						"Failed to update cache proxy status for proxy="
								+ proxyId + ", update count=" + count);
			}
			conn.commit();
		} catch (Exception ex) {
			logger.error("Error executing sql: "+sql);
			logger.error("Failed to update cache proxy status for proxy="
						+ proxyId, ex);
			rollbackTrans(conn);
			throw new CacheServiceException(
					"Failed to update cache proxy status for proxy=" + proxyId,
					ex);
		} finally {
			closeTrans(conn);
		}
	}

    /**
     * Writes launch mode, launch details, primary flag and system version for the proxy with the
     * info's id, using bound parameters. Null details, flag or version are stored as SQL NULL
     * rather than skipped, so they clear earlier values.
     */
    public static void updateCacheProxyStartup(CacheProxyStartupInfo cpStartupInfo) throws CacheServiceException {
            Connection conn = null;
            PreparedStatement prepStmt = null;
            ResultSet rs = null;
            String strSQL = null;

            try {
                conn = ServerUtility.getResult1DBConnection();

                strSQL = "UPDATE "+ ServerProperties.getResult1SchemaName()
                        + "CCHE_PRXY" + " SET "
                        + "LNCH_MDE_CDE" + "=?,"
                        + "LNCH_MDE_ADTNL_TXT" + "=?,"
                        + "PRMRY_CCHE_PRXY_FLG" + "=?,"
                        + "SYS_VRSN_TXT" + "=? "
                        +"WHERE " + "CCHE_PRXY_NO" + "=?";

                prepStmt = conn.prepareStatement(strSQL);

                prepStmt.setInt(1, cpStartupInfo.getLaunchMode());

                if (cpStartupInfo.getLaunchModeInfo()==null)
                    prepStmt.setNull(2, Types.VARCHAR);
                else
                    prepStmt.setString(2, cpStartupInfo.getLaunchModeInfo());

                // isPrimary can be null, so it is tested for null before being unboxed; true
                // becomes "Y" and false becomes "N".
                if (cpStartupInfo.isPrimary()==null)
                    prepStmt.setNull(3, Types.CHAR);
                else
					prepStmt.setString(3, cpStartupInfo.isPrimary() ? "Y" : "N");

                if (cpStartupInfo.getSystemVersion()==null)
                    prepStmt.setNull(4, Types.VARCHAR);
                else
                    prepStmt.setString(4, cpStartupInfo.getSystemVersion());

                // The id is bound as text through String.valueOf to match the character key used
                // by the other queries.
                prepStmt.setString(5, String.valueOf(cpStartupInfo.getCpId()));

                prepStmt.executeUpdate();

            }catch(Exception ex){
                // The SQL text is added to the message; it is still null if getting the connection
                // failed.
                throw new CacheServiceException("Failed to update cache proxy startup info, cp ID = "
                        + cpStartupInfo.getCpId()+"\n"+strSQL, ex);
            }finally{
                // Closes in reverse order of creation. One try covers all three closes, so an
                // error closing the statement skips closing the connection.
                try{
                    if (rs!=null) rs.close();
                    if (prepStmt!=null) prepStmt.close();
                    if ((conn!=null)) conn.close();
                }catch(SQLException ex){
                    logger.error("Closing SQL PreparedStatement object are failed", ex);
                }
            }
    }

	/**
	 * Reads the heartbeat interval in seconds from the Properties stored under
	 * "ibt.cacheproxy.properties" in the system properties, converts it to milliseconds and caches
	 * it. Example: "30" becomes 30000. A missing Properties object throws a RuntimeException; a
	 * missing or non-numeric interval makes Long.parseLong throw NumberFormatException, and the
	 * value stays -1.
	 */
	static long getHeartbeatPeriod() {
		if (heartbeatPeriod == -1) {
			Properties props = (Properties) System.getProperties().get(
					"ibt.cacheproxy.properties");
			if (props == null) {
				throw new RuntimeException(
						"Failed to read cache proxy properties");
			}
			heartbeatPeriod = Long.parseLong(props
					.getProperty("ibt.cacheproxy.heartbeat.interval"));
			heartbeatPeriod *= 1000;
		}
		return heartbeatPeriod;
	}

	/**
	 * Counts the center's appointments whose status type code is 20. Errors are logged as warnings
	 * and rethrown unchanged, so callers receive the original exception type.
	 */
	static int countAppointmentsInProgress(String centerCode) throws Exception {
		logger.debug("CacheProxyRegistry.getCountAppointmentsInProgress for test center: "
				+ centerCode);
		int count = 0;
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		try {
			conn = ServerUtility.getResult1DBConnection();
			stat = conn.createStatement();
			String sNailStr = "select count("
					+ "APNTMT_NO"
					+ ") from "
					+ ServerProperties.getResult1SchemaName()
					+ "APNTMT"
					+ " where " + "APNTMT_STS_TYP_CDE" + " in ("
					+ 20 + ") AND "
					+ "TST_CNTR_CDE" + " = " + StringHelper.sqlQuoteString(centerCode);
			rs = stat.executeQuery(sNailStr);
			// A count query always yields one row, so the empty branch covers only an unexpected
			// result.
			if (rs.next()) {
				count = rs.getInt(1);
				logger.info("CacheProxyRegistry.getCountAppointmentsInProgress for test center: "
						+ centerCode + ", found " + count + " appointments");
				return count;
			} else {
				logger.error("CacheProxyRegistry.getCountAppointmentsInProgress: count returned nothing for query: "
						+ sNailStr);
				throw new Exception(
						"CacheProxyRegistry.getCountAppointmentsInProgress: count returned nothing for query: "
								+ sNailStr);
			}
		} catch (Exception e) {
			logger.warn(
					"CacheProxyRegistry.getCountAppointmentsInProgress error",
					e);
			throw e;
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
			closeQuietly(conn);
		}
	}

	/**
	 * Replaces the package list text of one proxy with the given string, bound as a parameter.
	 * This is the text searched by the version filter in getCacheProxyUrls. No transaction helper
	 * is used and the update count is not checked.
	 */
	static void setPackageStatus(String proxyId, String newPackageList)
			throws CacheServiceException {
		logger.debug("CacheProxyRegistry.setPackageStatus:proxy=" + proxyId
				+ ", packageStatus: " + newPackageList);
		String sql = null; 
		Connection conn = null;
		PreparedStatement prepStat = null;
		try {
            conn = ServerUtility.getResult1DBConnection();            
			sql = "update "
                    + ServerProperties.getResult1SchemaName()
                    + "CCHE_PRXY"
                    + " set "+"CCHE_PRXY_PKG_LST_TXT"+"= ?"
                    +" where " + "CCHE_PRXY_NO" + "="
                    + StringHelper.sqlQuoteString(proxyId);
            prepStat=conn.prepareStatement(sql);
            prepStat.setObject(1,newPackageList);
            prepStat.execute();
		} catch (SQLException ex) {
            logger.error("setPackageStatus()",ex);
			// SQL errors are reported as a DatabaseAccessException rather than a
			// CacheServiceException.
			throw new DatabaseAccessException("setPackageStatus()",ex);
        } finally{
            closeQuietly(prepStat);
            closeQuietly(conn);
        }
	}

	/**
	 * Deletes the center and lab rows whose last update is older than the cutoff and commits in
	 * its own transaction. Runs at the start of each registration.
	 */
	private static void removeExpiredEntries(String centerCode, String labCode)
			throws CacheServiceException {
		logger.info("CacheProxyRegistry.removeExpiredEntriesFor:Center "
				+ centerCode + " lab " + labCode);
		DBConnectionTrans conn = null;
		String sql = null;
		try {
			conn = DBConnectionTransFactory.create(ServerUtility
					.getResult1DBConnection());
			sql = "delete from " + ServerProperties.getResult1SchemaName()
					+ "CCHE_PRXY" + " where " + "TST_CNTR_CDE" + "="
					+ StringHelper.sqlQuoteString(centerCode) + " and "
					+ "TST_CNTR_LAB_CDE" + "="
					+ StringHelper.sqlQuoteString(labCode) + " and "
           + "CCHE_PRXY_LST_UPDT_TS" + " < ?";
			// entries not updated for 90 days are expired
			Object[] params = { new Timestamp(System.currentTimeMillis()
					- 7776000000L) };

			int deleted = conn.executePreparedUpdate(sql, params);

			logger.info("CacheProxyRegistry.removeExpiredEntriesFor:Center "
					+ centerCode + " lab " + labCode + ":removed " + deleted
					+ " entries.");
			conn.commit();
		} catch (Exception ex) {
			logger.error("Error executing sql: "+sql);
			logger.error("Failed to delete expired entries, center="
					+ centerCode + ", lab=" + labCode, ex);
			rollbackTrans(conn);
			throw new CacheServiceException(
					"Failed to delete expired entries, center=" + centerCode
							+ ", lab=" + labCode, ex);
		} finally {
			closeTrans(conn);
		}
	}

	/**
	 * True when the row's last update is later than now minus 1.5 heartbeat periods; reads the
	 * current row of the result set.
	 */
	private static boolean isRecentlyUpdated(ResultSet rs) throws SQLException {
		return rs.getTimestamp("CCHE_PRXY_LST_UPDT_TS").after(
				new Date(Calendar.getInstance().getTimeInMillis()
						- (long) (getHeartbeatPeriod() * 1.5)));
	}

	/**
	 * Exact, case-sensitive match of the stored code against validStateCodes.
	 */
	private static boolean hasActiveStatus(ResultSet rs) throws SQLException {
		String status = rs.getString("CCHE_PRXY_STS_CDE");
		return validStateCodes.contains(status);
	}

	/**
	 * A row must pass both tests; a stale heartbeat fails even when the status is active.
	 */
	private static boolean isActiveProxy(ResultSet rs) throws SQLException {
		return isRecentlyUpdated(rs) && hasActiveStatus(rs);
	}

	/**
	 * Immutable snapshot of one registry row as read by getRegistrationEntry, with the
	 * registration time in epoch milliseconds.
	 */
	static class RegistrationEntry {
		private String proxyId;
		private String centerCode;
		private String labCode;
		private String url;
		private long registrationTimestamp;
		private int centerType;

		public RegistrationEntry(String proxyId, String centerCode,
				String labCode, String url, long registrationTimestamp, int centerType) {
			this.proxyId = proxyId;
			this.centerCode = centerCode;
			this.labCode = labCode;
			this.url = url;
			this.registrationTimestamp = registrationTimestamp;
			this.centerType = centerType;
		}

		public String getCenterCode() {
			return centerCode;
		}

		public String getLabCode() {
			return labCode;
		}

		public String getProxyId() {
			return proxyId;
		}

		public long getRegistrationTimestamp() {
			return registrationTimestamp;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Maps each known status to its two-letter stored code; any other status becomes "UN". A null
	 * status throws NullPointerException.
	 */
	static String toStatusCode(CacheProxyStatus status)  {
		if (status.equals(CacheProxyStatus.STATUS_LOADING)) {
			return "LO";
		} else if (status.equals(CacheProxyStatus.STATUS_READY)) {
			return "RE";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPING_USER)) {
			return "TU";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPING_SERVER)) {
			return "TS";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPING_TIMEOUT)) {
			return "TT";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPED_USER)) {
			return "SU";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPED_SERVER)) {
			return "SS";
		} else if (status.equals(CacheProxyStatus.STATUS_STOPPED_TIMEOUT)) {
			return "ST";
		} else if (status.equals(CacheProxyStatus.STATUS_LRC_ONLY)) {
			return "LR";
		}
		else if (status.equals(CacheProxyStatus.STATUS_LRC_ONLY_COMPLETED)) {
			return "LC";
		} else {
			return "UN";
		}
	}

	/**
	 * Reverse of toStatusCode, ignoring case. Codes it does not know, including "UN", map to
	 * STATUS_ERROR, so an unknown status does not survive a round trip. A null code throws
	 * NullPointerException.
	 */
	static CacheProxyStatus fromStatusCode(String status) {
		if (status.equalsIgnoreCase("LO")) {
			return CacheProxyStatus.STATUS_LOADING;
		} else if (status.equalsIgnoreCase("TU")) {
			return CacheProxyStatus.STATUS_STOPPING_USER;
		} else if (status.equalsIgnoreCase("TS")) {
			return CacheProxyStatus.STATUS_STOPPING_SERVER;
		} else if (status.equalsIgnoreCase("TT")) {
			return CacheProxyStatus.STATUS_STOPPING_TIMEOUT;
		} else if (status.equalsIgnoreCase("SU")) {
			return CacheProxyStatus.STATUS_STOPPED_USER;
		} else if (status.equalsIgnoreCase("SS")) {
			return CacheProxyStatus.STATUS_STOPPED_SERVER;
		} else if (status.equalsIgnoreCase("ST")) {
			return CacheProxyStatus.STATUS_STOPPED_TIMEOUT;
		} else if (status.equalsIgnoreCase("RE")) {
			return CacheProxyStatus.STATUS_READY;
		} else if (status.equalsIgnoreCase("LR")) {
			return CacheProxyStatus.STATUS_LRC_ONLY;
		} else if (status.equalsIgnoreCase("LC")) {
			return CacheProxyStatus.STATUS_LRC_ONLY_COMPLETED;
		} else {
			return CacheProxyStatus.STATUS_ERROR;
		}
	}

	/**
	 * Closes a ResultSet, Statement (PreparedStatement included) or Connection and ignores null.
	 * Other types are left alone. Close errors are only logged, so cleanup in finally never hides
	 * the method's own exception.
	 */
	private static void closeQuietly(Object obj) {
		try {
			if (obj != null) {
				if (obj instanceof ResultSet) {
					((ResultSet) obj).close();
				} else if (obj instanceof Statement) {
					((Statement) obj).close();
				} else if (obj instanceof Connection) {
					((Connection) obj).close();
				}
			}
		} catch (Exception ex) {
			logger.error("Closing SQL object failed", ex);
		}
	}

	/**
	 * Null-safe close of a transaction wrapper; a SQLException is logged, not thrown.
	 */
	private static void closeTrans(DBConnectionTrans conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException ex) {
			logger.error("Closing db connection trans failed", ex);
		}
	}

	/**
	 * Null-safe rollback used in catch blocks; a failed rollback is logged so the original error
	 * still reaches the caller.
	 */
	private static void rollbackTrans(DBConnectionTrans conn) {
		try {
			if (conn != null)
				conn.rollback();
		} catch (SQLException ex) {
			logger.error("Rollback on db connection trans failed", ex);
		}
	}
}
