package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.synorel.skm.exception.SKM90DataFormatException;

public class SKMPPTTableDefinition implements Serializable {
	private String _componentId = null;
	private transient Connection _conn = null;
	private String _schema = null;
	private ArrayList pptData = null;
	private int pptCount = 0;
	private String[] tableName = null;
	private int[] tableStart = null;
	private int[] nItems = null;
	private int[] respStart = null;
	private int[] posLength = null;
	private int[] respLength = null;
	private String[] timingGroup = null;
	private String[] sectionNumber = null;
	private String[] itemNumber = null;
	private String[] sectionLabel = null;
		
	/**
	 *  Constructor
	 *
	 *  @param connection, db connection
	 *  @param schema, table owner
	 *  @param componentId, component reference id
	 *  @throws SKM90DataFormatException
	 */
	public SKMPPTTableDefinition(Connection conn, String schema, String componentId) throws SKM90DataFormatException {
		_componentId = componentId;
		_conn = conn;
		_schema = schema;
		parsePptData();
	}	
	
	/**
	 * Parses PPT data for specific component
	 * @throws SKM90DataFormatException
	 */
	private void parsePptData()	throws SKM90DataFormatException	{
		// The query matches only the first 20 characters of the component id. Rows come back
		// ordered by entry_spec_seq_no and then seq_no, and that order sets the table index.
		String compId = _componentId.substring(0, 20);
		PreparedStatement stmt = null;
		pptData = new ArrayList();
		ResultSet rs = null;
		try {
			String query = "select scr_cmpnt_id, scr_cmpnt_vrsn_no, entry_spec_seq_no, seq_no, char_entry, " + 
						"item_key_acsn_vrsn, scr_cmpnt_id23 from " + _schema + "char_entry " + 
						"where scr_cmpnt_id = ? order by scr_cmpnt_id, entry_spec_seq_no, seq_no ";
			
			stmt = _conn.prepareStatement(query);
			stmt.setString(1, compId);
			rs = stmt.executeQuery();

			while (null != rs && rs.next())
			{
				String ppt = rs.getString("char_entry");
				pptData.add(ppt);
			}
		}
		catch (SQLException e)	{
			throw new SKM90DataFormatException("PPT Query failed for: " + _componentId + ": " + e.getErrorCode() + ": " + e.getMessage()); 
		}
		finally	{
			if (rs != null) 
			{
				try	{
					rs.close();
				}
				catch (Exception e)	{
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception e)	{
				}
			}
		}
		
		pptCount = pptData.size();
		
		tableName = new String[pptCount];
		tableStart = new int[pptCount];
		nItems = new int[pptCount];
		respStart = new int[pptCount];
		posLength = new int[pptCount];
		respLength = new int[pptCount];
		timingGroup = new String[pptCount];
		sectionNumber = new String[pptCount];
		itemNumber = new String[pptCount];
		sectionLabel = new String[pptCount];
		
		int i = 0;
		String entry;
		try 	{
			for (i = 0; i < pptCount; i++)	{
				entry = (String) pptData.get(i);
				// Fixed-width layout with at least 41 characters. Single-character separators sit
				// at 14, 18, 22, 30, 32, 35 and 39.
				if (null == entry || entry.length() < 41)	{
					throw new SKM90DataFormatException("PPT too short: " + _componentId);
				}
				tableName[i] = entry.substring(0,14);
				// Numeric fields may not contain spaces, since parseInt rejects them. For example,
				// " 12" fails.
				tableStart[i] = Integer.parseInt(entry.substring(15, 18));
				nItems[i] = Integer.parseInt(entry.substring(19, 22));
				respStart[i] = Integer.parseInt(entry.substring(23, 28));
				// A blank one-character length means "not given" and is stored as -1. A digit such
				// as "3" gives 3.
				posLength[i] = Integer.parseInt(entry.substring(28, 29).equalsIgnoreCase(" ") ? "-1" : entry.substring(28, 29));
				respLength[i] = Integer.parseInt(entry.substring(29, 30).equalsIgnoreCase(" ") ? "-1" : entry.substring(29, 30));
				timingGroup[i] = entry.substring(31, 32);
				sectionNumber[i] = entry.substring(33, 35);
				itemNumber[i] = entry.substring(36, 39);
				// The label runs from character 40 to the end of the entry, so it has no fixed
				// width.
				sectionLabel[i] = entry.substring(40);
			}
		}
		catch (Exception e)
		{	
			// Any failure, including the too-short check above, is rethrown with a "PPT failed
			// parse" message.
			throw new SKM90DataFormatException("PPT failed parse: " + _componentId + ": " + e.getMessage());
		}
	}
	
	/**
	 * Gets PPT Entries
	 * @return, PPT Entries
	 */
	public String[] getPPTEntry() {
		// Returns a new array on each call, so callers cannot change the cached list through it.
		int len = pptData.size();
		String[] pptArr = new String[len];
		for (int i = 0; i < pptArr.length; i++)	
			pptArr[i] = (String) pptData.get(i);
		return pptArr;
	}
	
	public String getComponentId() {
		return _componentId;
	}
	
	/**
	 * Get Table Name from PPT
	 * @param tblIndex, table index
	 * @return PPT Table name
	 */
	public String getTableName(int tblIndex) {
		// Only the upper bound is checked. A negative index throws ArrayIndexOutOfBoundsException.
		if (tblIndex >= pptCount) {
			return null;
		}
		return tableName[tblIndex];
	}
	
	/**
	 * Gets Table Count from PPT
	 * @return Table Count
	 */
	public int getTableCount() {
		// Equal to pptCount, and 0 when the component has no char_entry rows.
		return tableName.length;
	}
	
	/**
	 * Gets Table Starting Point in PPT
	 * @param tblIndex, table index
	 * @return PPT Table Start element
	 */
	public int getTableStart(int tblIndex) {
		if (tblIndex >= pptCount) {
			return -1;
		}
		return tableStart[tblIndex];
	}
	
	/**
	 * Gets Item Count from PPT
	 * @param tblIndex, table index
	 * @return PPT Item Count
	 */
	public int getItemCount(int tblIndex) {
		if (tblIndex >= pptCount) {
			return -1;
		}
		return nItems[tblIndex];
	}	
	
	/**
	 * Gets Response Start from PPT
	 * @param tblIndex, table index
	 * @return PPT Response Start
	 */
	public int getResponseStart(int tblIndex) {
		if (tblIndex >= pptCount) {
			return -1;
		}
		return respStart[tblIndex];
	}	
	
	/** 
	 * Gets Position Length from PPT
	 * @param tblIndex, table index
	 * @return PPT Position length
	 */
	public int getPosLength(int tblIndex) {
		if (tblIndex >= pptCount) {
			return -1;
		}
		return posLength[tblIndex];
	}	
	
	/**
	 * Gets Response Length from PPT
	 * @param tblIndex, table index
	 * @return PPT Response length
	 */
	public int getResponseLength(int tblIndex) {
		if (tblIndex >= pptCount) {
			return -1;
		}
		return respLength[tblIndex];
	}	
	
	/**
	 * Gets Timing Group from PPT
	 * @param tblIndex, table index
	 * @return PPT Timing Group element
	 */
	public String getTimingGroup(int tblIndex) {
		if (tblIndex >= pptCount) {
			return null;
		}
		return timingGroup[tblIndex];
	}		
	
	/**
	 * Gets Section Number from PPT
	 * @param tblIndex, table index
	 * @return PPT Section Number element
	 */
	public String getSectionNumber(int tblIndex) {
		if (tblIndex >= pptCount) {
			return null;
		}
		return sectionNumber[tblIndex];
	}	

	/**
	 * Gets Item Number from PPT
	 * @param tblIndex, table index
	 * @return PPT Item Number element
	 */
	public String getItemNumber(int tblIndex) {
		if (tblIndex >= pptCount) {
			return null;
		}
		return itemNumber[tblIndex];
	}	
	
	/**
	 * Gets Section Label from PPT
	 * @param tblIndex, table index
	 * @return PPT Section Label element
	 */
	public String getSectionLabel(int tblIndex) {
		if (tblIndex >= pptCount) {
			return null;
		}
		return sectionLabel[tblIndex];
	}	
}
