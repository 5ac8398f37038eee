/*
 * Reads package delivery data from the package schema: message display settings and their buttons,
 * component block rules, inclusion and exclusion rules, latest component and package codes,
 * package parameters, component blobs and form relationships. Each reader builds a SQL string
 * prefixed with the schema name from ServerProperties. It runs that string through an anonymous
 * SqlStatement on a connection from getConnectionForPackage, and the processQuery callback copies
 * row values into a final local list or into the object passed in. Text supplied by callers goes
 * through quoteText before it is placed in a quoted literal. Several readers chain queries, so the
 * results of one query shape or drive the next.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.model.common.SqlStatement;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the read-only access to delivery tables.
 *
 */

public class ReaderOracleImpl extends ReaderBase implements PackageReaderIF {

	/**
	 * Gives this class a logger under its own name; the suppression silences the compiler warning
	 * that this field hides a same-named field of a supertype.
	 */
	@SuppressWarnings("hiding")
	private static final Logger logger = LoggerFactory.getLogger(ReaderOracleImpl.class);

	private static final long serialVersionUID = 616526716091954614L;

	/**
	 * Makes a value fit inside a single-quoted SQL literal by doubling single quotes, and on MySQL
	 * (system property db.type equal to mysql) also doubling backslashes. For example, O'Ne\x
	 * becomes O''Ne\\x on MySQL and O''Ne\x elsewhere. Null is returned as null, which string
	 * concatenation then writes as the text null.
	 */
	private static String quoteText(String value) {
		if (value == null) {
			return null;
		}
		String s = value;
		if ("mysql".equals(System.getProperty("db.type"))) {
			s = s.replace("\\", "\\\\");
		}
		return s.replace("'", "''");
	}

	/**
	 * Reads the message row for code and returns the first row's data with any configured buttons
	 * attached, or null when no row matches.
	 */
	@Override
	public MessageCacheData getMessageBehaviors(final MessageCacheData template, String code) {
		String query =
			"SELECT " +
				"msg_ttl_txt, " +
				"msg_sz_txt, " +
				"msg_pstn_txt, " +
				"msg_btn_1_cde, " +
				"msg_btn_2_cde, " +
				"msg_btn_3_cde " + 
			"FROM " + ServerProperties.getPackageSchemaName() + "msg_dta " +
			"WHERE msg_cde = '" + quoteText(code) + "'";

	    final ArrayList<MessageCacheData> msgData = new ArrayList<MessageCacheData>();
	    final ArrayList<ButtonAttributes> msgBtn = new ArrayList<ButtonAttributes>();

	    new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				MessageCacheData rslt;
				try {
					// Each row starts from template.clone(). CloneNotSupportedException is
					// rethrown unchecked because processQuery may only throw SQLException.
					rslt = (MessageCacheData)template.clone();
				} catch (CloneNotSupportedException cnse) {
					throw new EJBException(cnse);
				} 
				rslt.setTitle(rs.getString(1));

				String size = rs.getString(2);
				rslt.setDisplaySize(size);

				String position = rs.getString(3);
				rslt.setPosition(position);

				msgData.add(rslt);

				// Columns 4 to 6 hold up to three button codes. Null or blank codes are skipped,
				// and each other code is resolved through ToolbarButton.findByName, with any
				// failure rethrown as EJBException.
				for (int i = 4; i < 7; ++i) {
					String btnCode = rs.getString(i);
					if (!(btnCode == null) && !(btnCode.trim().equals(""))) {
						try {
							ButtonAttributes ba = new ButtonAttributes(ToolbarButton.findByName(btnCode));
							msgBtn.add(ba);
						}
						catch (Exception ex) {
							throw new EJBException(ex);
						}
					}
				}
			}
		}.executeQuery();

		MessageCacheData rslt = null;
		// Only the first message row becomes the result, while msgBtn holds the buttons gathered
		// from every matched row.
		if (msgData.size() > 0) {
			rslt = (MessageCacheData)msgData.get(0);
			if (msgBtn.size() > 0) {
				final ButtonAttributes[] btns = new ButtonAttributes[msgBtn.size()];
				// One follow-up MSG_BTN query runs per button, keyed by its toolbar button ID. The
				// loop index is copied into a final local so the anonymous callback can use it as
				// the slot in btns.
				for (int i = 0; i < btns.length; i++) {
					final int index = i;
					query =
						"SELECT " +
							"msg_btn_mse_bitmap_nam, " +
							"msg_btn_kybrd_bitmap_nam," +
							"msg_btn_txt," +
							"msg_btn_actn_txt " + 
						"FROM " + ServerProperties.getPackageSchemaName() + "MSG_BTN where msg_btn_cde='" + msgBtn.get(i).getToolbarButtonID() + "'";
					
					new SqlStatement(getConnectionForPackage(), query) {
						@Override
						public void processQuery(ResultSet rs) throws SQLException {

							try {
								// The slot receives the same ButtonAttributes object held in
								// msgBtn, so the setters below update that object.
								btns[index] = (ButtonAttributes)msgBtn.get(index);
							} catch (Exception ex) {
								throw new SQLException(ex.getMessage());
							}
							String str = rs.getString(1);
							btns[index].setIconID(str);

							str = rs.getString(2);
							btns[index].setKeyboardCompId(str);
		
							str = rs.getString(3);
							btns[index].setText(str);

							str = rs.getString(4);		
							// The raw action text is translated by MessageCacheData.mapAction
							// before it is stored as the instruction.
							btns[index].setInstruction(MessageCacheData.mapAction(str));
						}
					}.executeQuery();
				}
				// Buttons are set only when at least one non-blank code was found; otherwise the
				// result keeps whatever button setting its clone carried.
				rslt.setMsgButton(btns);
			}
		}
		return rslt;
	}

	/**
	 * Works in two steps: it finds the highest parent component code among the package's block
	 * rows, then reads block rows limited to that parent or to rows without a parent. It returns
	 * null when the second query matches nothing.
	 */
	@Override
	public CompBlockData[] getCompBlockData(String pkgId) {
		String query = 
			"SELECT MAX(TST_CMPNT_CDE_P) " +
			"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_BLCK " +
			"WHERE TST_PKG_CDE = '" + quoteText(pkgId) + "'";
		
		final ArrayList<String> parentCompIds = new ArrayList<String>();

	    new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				// An aggregate without GROUP BY yields a single row, so this list gets one entry,
				// and that entry is null when the package has no block rows.
				parentCompIds.add(rs.getString(1));
			}
		}.executeQuery();

		Calendar today = Calendar.getInstance();

		// On MySQL all of the package's blocks are read. Otherwise only blocks whose start date is
		// on or before today are read, using Oracle TO_DATE.
		if(System.getProperty("db.type").equals("mysql")) {
			query = "SELECT " +
						"TST_PKG_CDE," +
						"TST_CMPNT_CDE," +
						"TST_CMPNT_BLCK_STRT_DTE," +
						"TST_CMPNT_BLCK_END_DTE," +
						"TST_CMPNT_CDE_P," +
						"TST_CMPNT_BLCK_PIN_CDE," +
						"TST_CMPNT_BLCK_PCT " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_BLCK " +
					"WHERE TST_PKG_CDE='" + quoteText(pkgId) + "' ";

		} else {
			// Calendar.MONTH is zero-based, so month index 2 is written as 3. Month and day are
			// not zero-padded, giving text such as 3/7/ followed by the year.
			String currentDate = String.valueOf(today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE) + "/" + today.get(Calendar.YEAR);
		
			query = "SELECT " +
						"TST_PKG_CDE," +
						"TST_CMPNT_CDE," +
						"TST_CMPNT_BLCK_STRT_DTE," +
						"TST_CMPNT_BLCK_END_DTE," +
						"TST_CMPNT_CDE_P," +
						"TST_CMPNT_BLCK_PIN_CDE," +
						"TST_CMPNT_BLCK_PCT " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_BLCK " +
					"WHERE " +
						"TST_PKG_CDE='" + quoteText(pkgId) + "' " +
						"AND " +
						"TST_CMPNT_BLCK_STRT_DTE <= TO_DATE('" + currentDate + "','MM/DD/YYYY')";
		}
		if (parentCompIds.size() > 0) {
			query = query + " AND (TST_CMPNT_CDE_P='" + (String)parentCompIds.get(0) + "'" + " OR TST_CMPNT_CDE_P IS NULL)";
		}

		final ArrayList<CompBlockData> results = new ArrayList<CompBlockData>();

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				CompBlockData data = new CompBlockData();
				data.setPkgId(rs.getString(1));
				data.setCompId(rs.getString(2));
				data.setStartDate(rs.getDate(3));
				data.setEndDate(rs.getDate(4));
				data.setParentCompId(rs.getString(5));
				String bt = rs.getString(6);
				// The pin code column is converted to a block type only when it is non-null.
				if (bt != null) {
					data.setBlockType(CompBlockData.convertBlockType(bt));
				}
				int wt = rs.getInt(7);
				// getInt returns 0 for SQL NULL, so both NULL and 0 leave the weight at
				// CompBlockData's default.
				if (wt != 0) {
					data.setWeight(wt);
				}
			
				results.add(data);
			}
		}.executeQuery();

		CompBlockData[] rslt = null;
		if (results.size() > 0) {
			rslt = new CompBlockData[results.size()];
			results.toArray(rslt);
		}
		return rslt;
	}

	/**
	 * Reads the package's delivery rules, one InxclusionCacheData per row, and returns null when
	 * none exist. The two attribute columns are upper-cased directly, so the code expects them to
	 * be non-null.
	 */
	@Override
	public InxclusionCacheData[] getInxclusionCacheData(String pkgId) {
		String query = 
			"SELECT " +
				"TST_PKG_CDE," +
				"TST_CMPNT_ATRBT_1_CDE," +
				"TST_CMPNT_ATRBT_2_CDE," +
				"TST_PKG_DLVR_RUL_INCL_FLG," +
				"TST_PKG_DLVR_TST_SCTN_FLG," +
				"TST_CMPNT_TYP_CDE," +
				"TST_PKG_DLVR_RUL_SPCL_INST_TXT " +
			"FROM " + ServerProperties.getPackageSchemaName() + "TST_PKG_DLVR_RUL " +
			"WHERE " +
				"TST_PKG_CDE='" + quoteText(pkgId) + "'";

		final ArrayList<InxclusionCacheData> results = new ArrayList<InxclusionCacheData>();

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				InxclusionCacheData data = new InxclusionCacheData();

				data.setPkgId(rs.getString("TST_PKG_CDE"));

				String s = rs.getString("TST_CMPNT_ATRBT_1_CDE");
				data.setAttribute(s.toUpperCase());

				String t = rs.getString("TST_CMPNT_ATRBT_2_CDE");
				data.setRule(t.toUpperCase());

				s = rs.getString("TST_PKG_DLVR_RUL_INCL_FLG");
				// The include flag is trimmed so that padded values such as "N " still match. N
				// marks the rule as an exclusion, and any other value marks an inclusion.
				data.setExclusion(s.trim().equalsIgnoreCase("N"));

				s = rs.getString("TST_PKG_DLVR_TST_SCTN_FLG");
				// A null section flag means not across sections; otherwise N (case-insensitive)
				// sets it to true.
				if (null == s) {
					data.setAcrossSection(false);
				} else {
					data.setAcrossSection(s.trim().equalsIgnoreCase("N"));
				}

				s = rs.getString("TST_CMPNT_TYP_CDE");
				data.setCompType(s);

				s = rs.getString("TST_PKG_DLVR_RUL_SPCL_INST_TXT");
				data.setSpecialInst(s);

				results.add(data);
			}
		}.executeQuery();

		InxclusionCacheData[] rslt = null;
		if (results.size() > 0) {
			rslt = new InxclusionCacheData[results.size()];
			results.toArray(rslt);
		}
		return rslt;
	}

	/**
	 * Returns the greatest full code for each group of dependency codes that share their first 20
	 * characters. Codes whose characters 18 to 20 read STE, GXX, AXX or FMT are excluded.
	 * SUBSTRING on MySQL and SUBSTR elsewhere are both 1-based. For instance, two codes that
	 * differ only after position 20 yield just the larger one. The result is null when nothing
	 * matches.
	 */
	@Override
	public String[] getLatestCompId(String pkgId) {
		String query;

		if(System.getProperty("db.type").equals("mysql")) {
			query = "SELECT MAX(TST_CMPNT_CDE) " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_DEP " +
					"WHERE TST_PKG_CDE_P = '" + quoteText(pkgId) + "' " +
					"AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'STE' " +
					"AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'GXX' " + 
					"AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'AXX' " + 
					"AND SUBSTRING(TST_CMPNT_CDE,18,3) <> 'FMT' " + 
					"GROUP BY SUBSTRING(TST_CMPNT_CDE,1,20)";
		} else {
			query = "SELECT MAX(TST_CMPNT_CDE) " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_DEP " +
					"WHERE TST_PKG_CDE_P = '" + quoteText(pkgId) + "' " + "AND SUBSTR(TST_CMPNT_CDE,18,3) <> 'STE' " +
					"AND SUBSTR(TST_CMPNT_CDE,18,3) <> 'GXX' " + "AND SUBSTR(TST_CMPNT_CDE,18,3) <> 'AXX' " +
					"AND SUBSTR(TST_CMPNT_CDE,18,3) <> 'FMT' " + "GROUP BY SUBSTR(TST_CMPNT_CDE,1,20)";
		}
		final ArrayList<String> ids = new ArrayList<String>();

	    new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				ids.add(rs.getString(1));
			}
		}.executeQuery();

		String[] rslt = null;
		if (ids.size() > 0) {
			rslt = new String[ids.size()];
			ids.toArray(rslt);
		}
		return rslt;
	}

	@Override
	public void getLatestPackageInfo(PackageAdminData packageInfo) {
		String pkgID = packageInfo.getPkgId();
		// An id longer than 20 characters whose characters 21 to 23 are 000 asks for the latest
		// version, so it is cut back to its 20-character prefix. A bare 20-character id means the
		// same. This check assumes that any id longer than 20 characters has at least 23.
		if (pkgID.length() > 20 && pkgID.substring(20, 23).equals("000")) {
			pkgID = pkgID.substring(0, 20);
			packageInfo.setUseLatestVersion(true);
		} else { // Package name
			if (pkgID.length() == 20) {
				packageInfo.setUseLatestVersion(true);
			}
		}
		
		// LIKE with a trailing % plus MAX picks the greatest package code that begins with pkgID.
		// For a 20-character prefix, this is the row with the highest suffix.
		String query =
			"SELECT " +
				"TST_PKG_CDE," +
				"RLS_NO," +
				"TST_PKG_DESC," +
				"TST_PKG_ERLY_DLVR_DTE," +
				"TST_PKG_LTE_DLVR_DTE," +
				"TST_PGM_SYS_CDE," +
				"TST_FUNC_CDE," +
				"TST_PKG_SCR_TYP_CDE," +
				"TST_SKM_CDE," +
				"TST_PKG_XML_FLG," +
				"TST_PKG_STRC_SPEC_TXT," +
				"TST_PKG_DLVY_TXT,"  +
				"SCR_MDUL_NAM " +
			"FROM " + ServerProperties.getPackageSchemaName() + "TST_PKG " +
			"WHERE TST_PKG_CDE IN " +
			"(SELECT MAX(TST_PKG_CDE) " +
			"FROM " + ServerProperties.getPackageSchemaName() + "TST_PKG " +
			"WHERE TST_PKG_CDE LIKE '" + quoteText(pkgID) + "%')";

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				// These setters run only when a row is found. packageExist stays untouched
				// otherwise, and pkgId is replaced by the full code that was found.
				packageInfo.setPackageExist(true);
				
				packageInfo.setPkgId(rs.getString("TST_PKG_CDE"));
				packageInfo.setReleaseNumber(rs.getInt("RLS_NO"));
				packageInfo.setPkgDescription(rs.getString("TST_PKG_DESC"));
			
				packageInfo.setEarlyDeliveryDate(rs.getDate("TST_PKG_ERLY_DLVR_DTE"));
				packageInfo.setLaterDeliveryDate(rs.getDate("TST_PKG_LTE_DLVR_DTE"));
				packageInfo.setProgramSystemCode(rs.getString("TST_PGM_SYS_CDE"));
				packageInfo.setFunctionCode(rs.getString("TST_FUNC_CDE"));
				packageInfo.setScoreTest(rs.getString("TST_PKG_SCR_TYP_CDE"));
				packageInfo.setSkmCode(rs.getString("TST_SKM_CDE"));
				// XML status is true only for the exact value X here.
				packageInfo.setXMLPackage("X".equals(rs.getString("TST_PKG_XML_FLG")));
				packageInfo.setPkgStructure(rs.getString("TST_PKG_STRC_SPEC_TXT"));
				packageInfo.setDeliveryMethod(rs.getString("TST_PKG_DLVY_TXT"));
				packageInfo.setScoreModule(rs.getString("SCR_MDUL_NAM"));
			}
		}.executeQuery();
	}

	/**
	 * Fills the test function code, XML flag and SKM unit code from the package row whose code
	 * equals packageData's component id.
	 */
	@Override
	protected void setPackageParameter(PackageData packageData) {
		String query = 
			"SELECT " +
				"TST_FUNC_CDE," +
				"TST_PKG_XML_FLG," +
				"TST_SKM_CDE " +
			"FROM " + ServerProperties.getPackageSchemaName() + "TST_PKG " +
			"WHERE TST_PKG_CDE = '" + quoteText(packageData.getCompId()) + "'";

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				packageData.setTestFunctionCode(rs.getString(1));
				String s = rs.getString(2);
				// A Y flag in any case sets the XML flag; a null column leaves the flag as it was.
				if (s != null) {
					packageData.setXMLPackage(s.toUpperCase().equals("Y"));
				}
				packageData.setSkmUnitCode(rs.getString(3));
			}
		}.executeQuery();
	}

	/********************** protected methods *****************************/
	protected Connection getConnectionForPackage() {
		// Every SqlStatement in this class calls this method, so each query asks ServerUtility for
		// a connection. A failure is logged and rethrown as EJBException tagged with the class
		// name.
		try {
			return ServerUtility.getPackageDBConnection();
		}
		catch (Exception e) {
			logger.error("Can't get connection", e); 
			throw new EJBException(getClassName() + ".getConnectionForPackage()", e);
		}
	}

	/**
	 * Returns the latest version of the given component first, then every descendant found by
	 * collectChildCompIds. Type-110 descendants come next with their blobs, and all other
	 * descendants follow with a null blob. A null package or component id throws EJBException.
	 */
	@Override
	protected ArrayList<ComponentData> readCompDataXref(ComponentKey key) {
		logger.debug("  Processing readCompDataXref() ...");
		if (key.getPkgId() == null) {
			throw new EJBException(getClassName() + ".readCompDataXref(): Package Id is null");
		}
		
		if (key.getCompId() == null) {
			throw new EJBException(getClassName() + ".readCompDataXref(): Component Id is null");
		}

		logger.debug("    Package Id: {}", key.getPkgId());
		logger.debug("    Parent CompId: {}", key.getCompId());		
		final ArrayList<ComponentData> rslt = new ArrayList<ComponentData>();

		ComponentData data = readFromCompTable(key);
		if (null != data) {
			rslt.add(data);
		}

		ArrayList<String> levelTwoCompId = new ArrayList<String>();
		ArrayList<String> others = new ArrayList<String>();
		// readFromCompTable has already replaced key's component id with the latest version, so
		// the tree walk starts from that version.
		collectChildCompIds(key.getPkgId(), key.getCompId(), levelTwoCompId, others);

		if (levelTwoCompId.size() > 0) {
			// Builds one OR list from the ids. For ids A and B this gives WHERE TST_PKG_CDE='p'
			// AND (TST_CMPNT_CDE='A' OR TST_CMPNT_CDE='B').
			String query = "WHERE TST_PKG_CDE='" + quoteText(key.getPkgId()) + "' AND (TST_CMPNT_CDE='" + (String)levelTwoCompId.get(0) + "'";
			for (int i = 1; i < levelTwoCompId.size(); ++i) {
				query = query + " OR TST_CMPNT_CDE='" + (String)levelTwoCompId.get(i) + "'";
			}
			query = query + ")";

			query = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO,TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO,TST_CMPNT_BLOB_TXT FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT " +
					query;
	
			new SqlStatement(getConnectionForPackage(), query) {
				@Override
				public void processQuery(ResultSet rs) throws SQLException {
					String compId = rs.getString(1).trim();
					int compressedSize = rs.getInt(2);
					int uncompressedSize = rs.getInt(3);
					int encryptedSize = rs.getInt(4);
					// The blob is taken as stored with getBytes. It is not decompressed, unlike in
					// readFromCompTable.
					byte[] blob = rs.getBytes(5);
					rslt.add(new ComponentData(compId, blob, compressedSize, uncompressedSize, encryptedSize));
					logger.debug("    Resulted child CompId: {}", compId);
				}
			}.executeQuery();
		}

		if (others.size() > 0) {
			String query = "WHERE TST_PKG_CDE='" + quoteText(key.getPkgId()) + "' AND (TST_CMPNT_CDE='" + (String)others.get(0) + "'";
			for (int i = 1; i < others.size(); ++i) {
				query = query + " OR TST_CMPNT_CDE='" + (String)others.get(i) + "'";
			}
			query = query + ")";

			// This query leaves out the blob column, so these entries carry sizes only.
			query =	"SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO,TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_ENCRYPT_SZ_NO " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT " + query;
	
			new SqlStatement(getConnectionForPackage(), query) {
				@Override
				public void processQuery(ResultSet rs) throws SQLException {
					String compId = rs.getString(1).trim();
					int compressedSize = rs.getInt(2);
					int uncompressedSize = rs.getInt(3);
					int encryptedSize = rs.getInt(4);
					rslt.add(new ComponentData(compId, null, compressedSize, uncompressedSize, encryptedSize));
					logger.debug("    Resulted child CompId: {}", compId);
				}
			}.executeQuery();
		}

		logger.debug("  readCompDataXref(): completed");
		return rslt;
	}

	/**
	 * Walks the dependency tree depth first. It reads a parent's direct children in code order and
	 * sorts each child by ServerUtility.getCompType: code 110 goes into levelTwo and every other
	 * code into others. It then recurses into each child. Recursion waits until executeQuery
	 * returns, so queries are never opened inside a callback. The walk relies on the dependency
	 * rows forming no cycle.
	 */
	private void collectChildCompIds(String packageID, String parentID, ArrayList<String> levelTwo, ArrayList<String> others) {
		String query = "SELECT " +
					"tst_cmpnt_cde " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT_DEP " + 
					"WHERE tst_pkg_cde_p='" + quoteText(packageID) + "' " +
					"AND tst_cmpnt_cde_p='" + quoteText(parentID) + "' " +
					"ORDER BY tst_cmpnt_cde";

		final ArrayList<String> children = new ArrayList<String>();
		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				String id = rs.getString(1);
				if(ServerUtility.getCompType(id) == 110) {
					levelTwo.add(id);
				}
				else {
					others.add(id);
				}
				children.add(id);
			}
		}.executeQuery();

		for (String s : children) {
			collectChildCompIds(packageID, s, levelTwo, others);
		}
	}

	/**
	 * Checks both key fields and then delegates. The result is null when no row is found, and
	 * key's component id is left holding the latest version.
	 */
	@Override
	protected ComponentData readCompData(ComponentKey key) {
		logger.debug("  Processing readCompData() ...");
		if (key.getPkgId() == null) {
			throw new EJBException(getClassName() + ".readCompData(): Package Id is null");
		}
		if (key.getCompId() == null) {
			throw new EJBException(getClassName() + ".readCompData(): Component Id is null");
		}

		logger.debug("    Package Id: {}", key.getPkgId());
		logger.debug("    Parent CompId: {}", key.getCompId());
		ComponentData data = readFromCompTable(key);
		logger.debug("  readCompData(): completed");
		return data;
	}

	/**
	 * Resolves the latest component id through the two-argument getLatestCompId and writes it back
	 * into key, so the caller sees the change. It then reads that component's row and returns its
	 * data, or null when the row is missing.
	 */
	protected ComponentData readFromCompTable(final ComponentKey key) {
		final String latestCompId = getLatestCompId(key.getPkgId(), key.getCompId());
		key.setCompId(latestCompId);
		logger.debug("    Latest CompId: {}", latestCompId);

		String query = "SELECT " +
					"TST_CMPNT_CDE," +
					"TST_CMPNT_CMPRS_SZ_NO," +
					"TST_CMPNT_UCMPRS_SZ_NO," +
					"TST_CMPNT_ENCRYPT_SZ_NO," +
					"TST_CMPNT_BLOB_TXT " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_CMPNT " +
					"WHERE TST_PKG_CDE = '" + quoteText(key.getPkgId()) + "' AND " + "TST_CMPNT_CDE = '" + quoteText(latestCompId) + "'";

		final ArrayList<ComponentData> rslt = new ArrayList<ComponentData>();

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				try {
					String compId = rs.getString(1).trim();
					int compressedSize = rs.getInt(2);
					int uncompressedSize = rs.getInt(3);
					int encryptedSize = rs.getInt(4);
					byte[] blob;
					// Encrypted size takes precedence, then compressed size, then uncompressed
					// size, and that size is the byte count passed to readBytes. For example, with
					// sizes 0 encrypted, 400 compressed and 1000 uncompressed on a non-CTL
					// component, 400 bytes are read and then expanded with uncompressData for
					// 1000.
					if(encryptedSize != 0) {
						blob = ReaderOracleImpl.this.readBytes(5, rs, encryptedSize);
					} else {
						if(compressedSize != 0) {
							blob = ReaderOracleImpl.this.readBytes(5, rs, compressedSize);
							// CTL components stay compressed and keep their compressed size. For
							// all others the size is reset to 0, so the ComponentData records
							// uncompressed content.
							if(!ReaderOracleImpl.this.getType(compId).equalsIgnoreCase("CTL")) {
								blob = ServerUtility.uncompressData(blob, uncompressedSize);
								compressedSize = 0;
							}
						} else {
							blob = ReaderOracleImpl.this.readBytes(5, rs, uncompressedSize);
						}
					}
					rslt.add(new ComponentData(compId, blob, compressedSize, uncompressedSize, encryptedSize));
					logger.debug("    Resulted blob data size: {}", blob.length);
				} catch (Exception ex) {
					// Any failure, including a null column, is rethrown as SQLException carrying
					// the message text, matching processQuery's signature.
					throw new SQLException(ex.getMessage());
				}
			}
		}.executeQuery();

		if (rslt.size() > 0) {
			return (ComponentData)rslt.get(0);
		}
		return null;
	}

	@Override
	public List<FormRelationshipData> readFormRelationshipData(String formKey) {
		// The first three characters of formKey are the program id and the next three are the test
		// code, so formKey needs at least six characters.
		String programId = formKey.substring(0, 3);
		String code = formKey.substring(3, 6);

		String query = "SELECT " +
					"TST_FRM_CDE," +
					"RLTD_TST_FRM_CDE," +
					"TST_FRM_REL_TYP_CDE," +
					"CRET_DTM " +
					"FROM " + ServerProperties.getPackageSchemaName() + "TST_FRM_REL " +
					"WHERE TSTG_PGM_ID = '" + quoteText(programId) + "' AND " +
					"TST_CDE = '" + quoteText(code) + "' AND " +
					"CRET_DTM > ADD_MONTHS(SYSDATE, -24)";

		// A HashSet collects the rows, so entries equal under FormRelationshipData's equals are
		// kept once. The returned list does not follow the query order.
		final Set<FormRelationshipData> rslt = new HashSet<FormRelationshipData>();

		new SqlStatement(getConnectionForPackage(), query) {
			@Override
			public void processQuery(ResultSet rs) throws SQLException {
				try {
					FormRelationshipData data = new FormRelationshipData(formKey, programId, code);
					data.setFormCode(rs.getString(1));
					data.setRelatedFormCode(rs.getString(2));
					data.setRelationshipType(rs.getString(3));
					data.setCreateTime(rs.getTimestamp(4));
					rslt.add(data);

					// reverse direction of the same relationship
					FormRelationshipData reverse = new FormRelationshipData(formKey, programId, code);
					reverse.setFormCode(data.getRelatedFormCode());
					reverse.setRelatedFormCode(data.getFormCode());
					reverse.setRelationshipType(data.getRelationshipType());
					reverse.setCreateTime(new Timestamp(data.getCreateTime()));
					rslt.add(reverse);
				} catch (Exception ex) {
					throw new SQLException(ex.getMessage());
				}
			}
		}.executeQuery();

		return new ArrayList<FormRelationshipData>(rslt);
	}
}
