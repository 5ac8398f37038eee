/*
 * Loads one test_unit row from either of its two 23-character ids and keeps the TUN id, the PKG id
 * and the QC lock flag. The constructor checks its arguments, decides from characters 17 to 19 of
 * the id whether it names a PKG or a TUN, stores it in that field and calls load with a schema
 * name ending in a dot. load queries by whichever id is set and fills in the other from the first
 * column of the first row, plus the lock flag from the second.
 */
package org.synorel.skm.dbtable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.synorel.skm.dbcache.SKMDbInterface;
import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;

public class TestUnit {

    private String tunId; //tun is nullable for now so may be given a pkg
    private String pkgId;
    private boolean qcLockOn;
    
    /**
     * Leaves both ids null and the lock off; no row is loaded.
     */
    public TestUnit(){}
    
    /**
     * The schema name gets a trailing '.' appended if it has none.
     */
    
    public TestUnit(Connection connection, String schemaN, String tunOrPkg23) 
        throws SKM90DataValueException, SKM90DataFormatException, 
               SKM90DataNotFoundException, SQLException{

        if (connection == null) 
            throw new SKM90DataValueException("connection is null");

        if (schemaN == null) 
            throw new SKM90DataValueException("schema is null");

        if (tunOrPkg23 == null) 
            throw new SKM90DataValueException("Null Test Unit Id passed in");

        if (tunOrPkg23.length() != 23) 
            throw new SKM90DataValueException("Invalid Test Unit Id " + tunOrPkg23 + " passed in");

        // substring(17, 20) takes the characters at positions 17, 18 and 19; any value other than
        // PKG or TUN leaves both ids null and is rejected below.
        String component = tunOrPkg23.substring(17, 20);
        if(component.equals("PKG")) {
            pkgId = new String(tunOrPkg23);
        }
        if(component.equals("TUN")) {
            tunId = new String(tunOrPkg23);
        }
        if(pkgId == null && tunId == null) {
            throw new SKM90DataFormatException("Not a valid PKG or TUN component");
        }
        if(!schemaN.endsWith(".")) schemaN = schemaN + ".";
        load(connection, schemaN);



    }
    
    /**
     * Expects exactly one of tunId and pkgId to be set, as the constructor ensures; the SQL text
     * gets a ? placeholder that is bound to that id below.
     */
    protected void load(Connection conn, String schemaN) 
            throws SQLException, SKM90DataNotFoundException {
        
        SKMDbInterface dbinterface = new SKMDbInterface();
        String sql = null;
        String idValue = null;
        if(tunId != null) {
            sql = dbinterface.selectTestUnitByTUNId(schemaN, "?");
            idValue = tunId;
        } else if (pkgId != null) {
            sql = dbinterface.selectTestUnitByPKGId(schemaN, "?");
            idValue = pkgId;
        }
        
        ResultSet rs = null;
        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(sql);
            statement.setString(1, idValue);
            rs = statement.executeQuery();
            boolean found = rs.next();
            if (found) {
                // Column 1 is the counterpart id; for a PKG lookup a null value leaves tunId null,
                // which the check below turns into SKM90DataNotFoundException, as it does an empty
                // result.
                String temp = rs.getString(1);
                if(tunId != null)
                    pkgId = temp;
                else
                    tunId = temp;
                
                String s = rs.getString(2);
                if (s == null) s = "0"; // default when not set
                // Only the text 1 turns the lock on; any other value, including the null default,
                // leaves it off.
                if (s.equals("1"))
                    qcLockOn = true;
                else
                    qcLockOn = false;
            }
            // if it got to this point and there is no tun, there is a problem
            if(!found || tunId == null)
                throw new SKM90DataNotFoundException("No test_unit row retrieved for " +
                        ((tunId == null) ? pkgId : tunId));
            
        } finally {
            // Close failures are swallowed so they cannot replace the result or an exception
            // already thrown.
            if (rs != null)
            	try {rs.close(); } catch (Exception exws){}
            if (statement != null)
            	try {statement.close(); } catch (Exception exst){}
        }
    }
    
    public boolean isQCLockON(){
        return qcLockOn;
    }
    
    public String getTUNId(){
        return tunId;
    }
    
    public String getPKGId(){
        return pkgId;
    }
}
