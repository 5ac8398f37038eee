/*
 * Loads a component's child ids once, at construction, by running the query that
 * SKMDbInterface.selectCharEntry builds for the schema, bound to this component's id. isChild then
 * answers membership from that in-memory list without touching the database again.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class ComponentDefinition implements Serializable{

	private String componentId23;

	private List childIds;

	/**
	 * The caller keeps ownership of conn; only the statement and result set are closed here.
	 */
	ComponentDefinition(Connection conn, String schema, String cid23) 
	throws SQLException
	{
		SKMDbInterface dbBase;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		componentId23 = cid23;
	
		childIds = new ArrayList(10);
		
		try {
			dbBase = new SKMDbInterface();
			stmt = conn.prepareStatement(dbBase.selectCharEntry(schema));
			stmt.setString(1, componentId23);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The third column is read by position. Duplicate rows are kept, and an SQL NULL
				// is added as a null entry.
				childIds.add(rs.getString(3));
			}
		} catch (SQLException e1) {
			// Rethrows with only the original message, prefixed by " db error:".
			throw new SQLException(" db error:" + e1.getMessage());
		}  finally {
			// Closing the statement first also closes its result set under JDBC, so the second
			// close acts on an already closed set.
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();				
			} catch (SQLException e) {
				// closing failures are ignored
			}
			
		}

		
	}
	
	boolean isChild(String cid23) {
		
		if (childIds == null) {
			return false;
		} else {
			return childIds.contains(cid23);
		}
			
	}

	String getComponentId23() {
		return componentId23;
	}

}
