package org.synorel.skm.dbtable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.synorel.skm.core.database.exception.DataBaseException;

/**
 * Access to the <b><code>TST_CMPNT_ITM_ATR</code></b> table.
 */
public class TestComponentItemAttribute {
    /**
     * <P>
     * Determines if a item is valid based on the information in the
     * <b><code>TST_CMPNT_ITM_ATR</code></b> table.
     * </p>
     * 
     * <p>
     * Executes a "Count(*) From &lt;Schema&gt;TST_CMPNT_ITM_ATR  Where  TST_CMPNT_ITM_ATR_ACSN_NO LIKE '&lt;assessment&gt;%' AND TEST_UNIT_ID23 LIKE '&lt;id23&gt;'";
     * the number returned, if greater than 0, causes this routine to return true.
     * </p>
     * 
     * @param con the 9.0 SKM schema connection.
     * @param schemaName The SKM 9.0 schema name.
     * @param assessment the assessment.
     * @param id23 the id23 to look for.
     * @return true if there is a entry that is valid.  false if there is not
     * an entry.
     * 
     * @throws DataBaseException thrown if a database error occurs.
     */
    public static boolean isValidItem(Connection con, String schemaName, 
        String assessment, String id23)
    throws DataBaseException {
        boolean valid = false;
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            // The schema name is joined to the table name with nothing between them, so it must
            // already end in its separator, for example "SKM.".
            StringBuffer SQL = new StringBuffer();
            SQL.append("SELECT count(*) FROM ")
               .append(schemaName)
               .append("TST_CMPNT_ITM_ATR ")
               .append("WHERE TST_CMPNT_ITM_ATR_ACSN_NO LIKE ? ")
               .append("AND TEST_UNIT_ID23 LIKE ?");

            st = con.prepareStatement(SQL.toString());
            // The assessment is matched as a prefix: "ABC" matches any accession number that
            // starts with "ABC".
            st.setString(1, assessment + "%");
            // The id is bound with no wildcard, so LIKE works as an equality unless the id itself
            // contains % or _; a null id becomes the text "null".
            st.setString(2, String.valueOf(id23));
            rs = st.executeQuery();
            // The count is true when it is 1 or more; when there is no row at all the result is
            // false.
            if (rs.next() && rs.getInt(1) > 0) {
                valid = true;
            }
        } catch (Exception e) {
            // Every failure, including a null connection, is wrapped in DataBaseException.
            throw new DataBaseException("TestComponentItemAttribute::isValidItem Failed ", e);
        } finally {
            if (rs != null) {
                // Close errors are ignored so that they cannot mask the result or the wrapped
                // exception.
                try { rs.close(); } catch (Exception ignore) { }
            }
            if (st != null) {
                try { st.close(); } catch (Exception ignore) { }
            }
        }
        return valid;
    }
}
