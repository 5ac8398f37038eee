package org.synorel.ibt.delivery.cacheproxy.server;

/**
 * This interface list the database tables and columns that
 * controls the access to cache proxy related information.
 * <p>
 * This interface also controls the various sizes for the columns
 * in the database.
 */
public interface CacheProxyDBTable {
	/**
	 * Table name; the COL_ constants below are column names in this table.
	 */
	public static final String CACHE_PROXY_REGISTRY_TABLE = "CCHE_PRXY";
	
	public static final String COL_CENTER_CDE = "TST_CNTR_CDE";
	public static final String COL_LAB_CDE = "TST_CNTR_LAB_CDE";
	public static final String COL_CACHE_PROXY_ID   = "CCHE_PRXY_NO";
	public static final String COL_URL = "CCHE_PRXY_URL_TXT";
	public static final String COL_STATUS = "CCHE_PRXY_STS_CDE";
	public static final String COL_REGISTRATION_TIME = "CCHE_PRXY_REG_TS";
	public static final String COL_LAST_UPDATE_TIME = "CCHE_PRXY_LST_UPDT_TS";
	public static final String COL_SERVER_INSTANCE = "TST_INSTNC_NAM";
	public static final String COL_CENTER_TYPE = "TST_CNTR_TYP_CDE";

	public static final String COL_SUB_STATUS	= "CCHE_PRXY_SB_STS_TXT";
	public static final String COL_PKG_STATUS	= "CCHE_PRXY_PKG_LST_TXT";
	/**
	 * Column width for the sub-status text; text written to that column must fit within 100
	 * characters.
	 */
	public static final int COL_SUB_STATUS_SIZE = 100;
	/**
	 * Sized as a multiple of the sub-status column: 100 * 40 = 4000 characters, so changing
	 * COL_SUB_STATUS_SIZE also changes this limit.
	 */
	public static final int COL_PKG_STATUS_SIZE = COL_SUB_STATUS_SIZE * 40;

}
