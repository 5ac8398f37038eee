package org.synorel.businessdata.component;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.itemcache.ItemFactory;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.util.db.DBConnectionTrans;

/**
 * The item blocking table (PIN) of a package: the package's PIN component, the latest version of
 * the components with type code "PIN" that the package depends on, and its item blocking codes.
 */
public class IBTPINDataImpl {

    private final String schema;
    private final String pkgId;

    /**
     * @param schema the package schema name with its trailing dot, e.g. "PKG."
     */
    public IBTPINDataImpl(String schema, String pkgId) {
        this.schema = schema;
        this.pkgId = pkgId;
    }

    /**
     * @return the 23-character id of the package's PIN component, or null if it has none
     */
    public String getPinID(DBConnectionTrans conn) throws SQLException {
        PreparedStatement stmt = conn.getConnection().prepareStatement("SELECT MAX(TST_CMPNT_CDE) FROM " + schema
                + "TST_CMPNT_DEP WHERE TST_PKG_CDE_P = ? AND SUBSTR(TST_CMPNT_CDE,18,3) = 'PIN'");
        try {
            stmt.setString(1, pkgId);
            ResultSet rs = stmt.executeQuery();
            try {
                String pinId = rs.next() ? rs.getString(1) : null;
                return pinId == null ? null : pinId.trim();
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * @return the item blocking data of the package's PIN, or null if the package has no PIN
     */
    public ItemScoringBlocking createPINDataObject(DBConnectionTrans conn) throws SQLException {
        String pinId = getPinID(conn);
        if (pinId == null) {
            return null;
        }
        try {
            return ItemFactory.getPinData(conn.getConnection(), schema, pinId);
        } catch (SKM90Exception e) {
            throw new SQLException("Cannot read PIN " + pinId + " of package " + pkgId, e);
        }
    }
}
