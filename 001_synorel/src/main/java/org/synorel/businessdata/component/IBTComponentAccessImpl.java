package org.synorel.businessdata.component;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.synorel.util.db.DBConnectionTrans;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads components from the TST_CMPNT table. A component's blob is stored deflated when its
 * compressed size is not zero, else raw.
 */
public class IBTComponentAccessImpl implements IBTComponentAccess {

    private static final Logger LOG = LoggerFactory.getLogger(IBTComponentAccessImpl.class);

    private final DBConnectionTrans conn;
    private final String schema;

    /** An access object that is given the connection and schema on each call. */
    public IBTComponentAccessImpl() {
        this(null, null);
    }

    /**
     * @param schema the package schema name, without the trailing dot
     */
    public IBTComponentAccessImpl(DBConnectionTrans conn, String schema) {
        this.conn = conn;
        this.schema = schema;
    }

    public byte[] getComponentValue(String pkgId, String compId) throws SQLException {
        return getComponentValue(conn, schema, pkgId, compId);
    }

    public byte[] getComponentValue(DBConnectionTrans conn, String schema, String pkgId, String compId)
            throws SQLException {
        String sql = "SELECT TST_CMPNT_CMPRS_SZ_NO,TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_BLOB_TXT FROM " + schema
                + ".TST_CMPNT WHERE TST_PKG_CDE = ? AND TST_CMPNT_CDE = ?";
        PreparedStatement stmt = conn.getConnection().prepareStatement(sql);
        try {
            stmt.setString(1, pkgId);
            stmt.setString(2, compId);
            ResultSet rs = stmt.executeQuery();
            try {
                if (!rs.next()) {
                    LOG.warn("No component {} in package {}", compId, pkgId);
                    return null;
                }
                int compressedSize = rs.getInt(1);
                int size = rs.getInt(2);
                byte[] data = readBytes(rs.getBinaryStream(3), compressedSize != 0 ? compressedSize : size);
                return compressedSize != 0 ? inflate(data, size) : data;
            } finally {
                rs.close();
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read component " + pkgId + "." + compId, e);
        } finally {
            stmt.close();
        }
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        try {
            int offset = 0;
            while (offset < length) {
                int count = in.read(data, offset, length - offset);
                if (count < 0) {
                    throw new IOException("Component blob ended after " + offset + " of " + length + " bytes");
                }
                offset += count;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static byte[] inflate(byte[] data, int size) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            byte[] out = new byte[size];
            int actual = inflater.inflate(out);
            if (actual != size) {
                throw new IOException("Component inflated to " + actual + " bytes, expected " + size);
            }
            return out;
        } catch (DataFormatException e) {
            throw new IOException("Component data is not deflated", e);
        } finally {
            inflater.end();
        }
    }
}
