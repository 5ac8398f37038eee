/*
 * Loads the administration view of one test center from the Result1 database and answers TCA
 * lookups and certification checks for that center. getAdmin runs two queries on one connection:
 * the center's active program administrations, then the program's audio play-only flag. It closes
 * that connection and then calls getSiteInfoData and getTCAProfile, each of which opens and
 * releases its own connection. Connections and the schema prefix placed directly before each table
 * name come from Result1AccessBase. SQL failures are logged and rethrown as
 * DatabaseAccessException, except in getTCAID, which rethrows the SQLException itself.
 */
package org.synorel.ibt.serverside.db.result1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminConfigParam;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNAdminData;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads test-center administrations, site details and TCA profiles from the Result1 schema; each
 * method opens its own connection and releases it in finally. The list of all CLEP sites has no
 * query here and is not supported.
 */
public class Result1AccessAdmin extends Result1AccessBase implements Result1AccessAdminIF
{
    private static final long serialVersionUID = -2732989860359721696L;

    /**
     * One logger is shared by all instances; because it is static, it is not part of the
     * serialized state.
     */
    private static final Logger logger = LoggerFactory.getLogger(Result1AccessAdmin.class);

    /**
     * Returns a populated STNAdmin even when the center has no active administrations for the
     * program: the admin list and rosters are then empty, but site info and TCA profiles are still
     * loaded. program must be non-null, since its code is read while the first query is being
     * prepared.
     */
    @Override
    public STNAdmin getAdmin(String stnCode, Program program)
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            connection = getConnection();
            // Parameter 1 is the center code and parameter 2 is the program code, matched against
            // TSTG_PGM_ID. Link rows whose admin id is the literal DISABLED are skipped, so a
            // center with only disabled links yields an empty list.
            sql = "SELECT PGM_ADM.PGM_ADM_ID," + "PGM_ADM.PGM_ADM_TYP_CDE," + "PGM_ADM.PGM_ADM_DTE,"
                + "PGM_ADM.PGM_ADM_DSC," + "PGM_TSTG_PGM.TSTG_PGM_NAM " + "FROM " + getSchemaName() + "PGM_ADM,"
                + getSchemaName() + "PGM_TSTG_PGM," + getSchemaName() + "TST_CNTR_PGM_ADM "
                + "WHERE PGM_ADM.TSTG_PGM_ID=TST_CNTR_PGM_ADM.TSTG_PGM_ID " + "AND "
                + "PGM_ADM.PGM_ADM_ID=TST_CNTR_PGM_ADM.PGM_ADM_ID AND "
                + "PGM_ADM.TSTG_PGM_ID=PGM_TSTG_PGM.TSTG_PGM_ID AND "
                + "TST_CNTR_PGM_ADM.PGM_TST_CNTR_CDE=? AND "
                + "TST_CNTR_PGM_ADM.PGM_ADM_ID <> 'DISABLED' AND " + "PGM_ADM.TSTG_PGM_ID=?";

            statement = connection.prepareStatement(sql);
            statement.setString(1, stnCode);
            statement.setString(2, program.getProgramCode());
            resultSet = statement.executeQuery();

            List<STNAdminData> adminList = new ArrayList<STNAdminData>();
            while (resultSet.next())
            {
                // Every admin is tagged CLEP whatever program was passed in; the key pairs the
                // database admin id with the caller's Program object.
                STNAdminData adminData = new STNAdminData("CLEP");
                adminData.setProgramAdminKey(
                    new ProgramAdminKey(resultSet.getString("PGM_ADM_ID"), program));
                // getInt yields 0 when PGM_ADM_TYP_CDE is SQL NULL, so a missing type reads as 0.
                adminData.setAdminType(resultSet.getInt("PGM_ADM_TYP_CDE"));
                adminData.setAdminDescription(resultSet.getString("PGM_ADM_DSC"));
                adminData.setStnProgramName(resultSet.getString("TSTG_PGM_NAM"));
                adminList.add(adminData);
            }
            // The first result set and statement are closed here because the variables are reused
            // for the second query; the finally block only sees the last objects assigned to them.
            resultSet.close();
            statement.close();

            // Reads the audio play-only setting for the whole program; it is not stored per
            // administration.
            sql = "SELECT " + "CNFGN_PARM_ID," + "CNFGN_PARM_VAL_TXT " + "FROM " + getSchemaName()
                + "CNFGN_PARM " + "WHERE TSTG_PGM_ID=? AND "
                + "CNFGN_PARM_ID='isAudioPlayOnlyCheck'";

            statement = connection.prepareStatement(sql);
            statement.setString(1, program.getProgramCode());
            resultSet = statement.executeQuery();

            // Stays false when no row exists. Boolean.parseBoolean gives true only for "true" in
            // any letter case, so "TRUE" sets the flag but "yes" or a null value do not. With
            // several rows, the last one read wins.
            boolean isAudioPlayOnlyCheck = false;
            while (resultSet.next())
            {
                if (resultSet.getString("CNFGN_PARM_ID").equals("isAudioPlayOnlyCheck"))
                {
                    isAudioPlayOnlyCheck = Boolean.parseBoolean(resultSet.getString("CNFGN_PARM_VAL_TXT"));
                }
            }
            // Each admin gets its own AdminConfigParam holding the same flag, so later changes to
            // one admin's config do not reach the others.
            for (STNAdminData data : adminList)
            {
                AdminConfigParam adminConfigParam = new AdminConfigParam();
                adminConfigParam.setAudioPlayOnlyCheck(isAudioPlayOnlyCheck);
                data.setAdminConfigParam(adminConfigParam);
            }
            resultSet.close();
            statement.close();
            // The connection is released before the two nested lookups, each of which opens its
            // own, so this method holds at most one connection at a time.
            connection.close();

            STNAdmin stnAdmin = new STNAdmin();
            stnAdmin.setSTNAdminData(adminList);
            // One empty CLEP roster is registered per admin key; with admins A and B, the STNAdmin
            // holds two rosters keyed by A and B.
            for (STNAdminData adminData : adminList)
                stnAdmin.addSTNRoster(adminData.getProgramAdminKey(), new STNRoster("CLEP"));
            // Site info is null when the center code has no TST_CNTR row, while the TCA list is
            // empty rather than null when no TCA is linked. Failures in these calls arrive as
            // DatabaseAccessException carrying their own method name and are not caught below.
            stnAdmin.setSiteInfoData(getSiteInfoData(stnCode));
            stnAdmin.setTCAProfileList(getTCAProfile(stnCode));
            return stnAdmin;

        }
        catch (SQLException e)
        {
            // sql holds whichever query was assigned last, so the log shows the statement being
            // prepared or run when the failure occurred.
            logger.error("getAdmin()\nSQL = {}", sql, e);
            // DatabaseAccessException must be unchecked, since this method declares no throws
            // clause.
            throw new DatabaseAccessException("getAdmin()", e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Returns null when no TST_CNTR row matches siteCode; if several rows match, only the first
     * one read is used.
     */
    @Override
    public SiteInfoData getSiteInfoData(String siteCode)
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            connection = getConnection();
            // The left joins keep the center row when its institution or postal address is
            // missing; those columns then read as null.
            sql = "SELECT " + "TST_CNTR.INST_CDE," + "TST_CNTR.PGM_TST_CNTR_DSC," + "TST_CNTR.SEAT_CNT,"
                + "TST_CNTR.TM_ZN_ID," + "TST_CNTR.TM_ZN_NAM," + "TST_CNTR.PRSN_FST_NAM,"
                + "TST_CNTR.PRSN_LST_NAM," + "TST_CNTR.PRSN_EML," + "TST_CNTR.PRSN_VOICE_TEL_NO,"
                + "INST.INST_NAM," + "ORG_PSTL_ADR.PSTL_LN_1_ADR," + "ORG_PSTL_ADR.PSTL_LN_2_ADR,"
                + "ORG_PSTL_ADR.PSTL_LN_3_ADR," + "ORG_PSTL_ADR.CTY_NAM," + "ORG_PSTL_ADR.ST_PROV_CDE,"
                + "ORG_PSTL_ADR.ST_NO_CDE," + "ORG_PSTL_ADR.PSTL_ZIP," + "ORG_PSTL_ADR.CNTRY_CDE "
                + "FROM " + getSchemaName() + "TST_CNTR " + "LEFT JOIN " + getSchemaName()
                + "INST ON TST_CNTR.INST_CDE=INST.INST_CDE " + "LEFT JOIN " + getSchemaName()
                + "ORG_PSTL_ADR ON TST_CNTR.PSTL_ADR_ID=ORG_PSTL_ADR.PSTL_ADR_ID "
                + "WHERE TST_CNTR.PGM_TST_CNTR_CDE=?";

            statement = connection.prepareStatement(sql);
            statement.setString(1, siteCode);
            resultSet = statement.executeQuery();
            SiteInfoData siteInfo = null;

            if (resultSet.next())
            {
                // siteCode goes to the constructor and is set again through the setter; both use
                // the caller's value, not a database column.
                siteInfo = new SiteInfoData(siteCode);
                siteInfo.setSiteCode(siteCode);
                // INST_NAM fills both the site name and the institution name.
                siteInfo.setSiteName(resultSet.getString("INST_NAM"));
                siteInfo.setInstitutionCode(resultSet.getString("INST_CDE"));
                siteInfo.setSiteDesc(resultSet.getString("PGM_TST_CNTR_DSC"));
                // A NULL SEAT_CNT reads as 0.
                siteInfo.setSeatCount(resultSet.getInt("SEAT_CNT"));
                siteInfo.setTimeZoneId(resultSet.getString("TM_ZN_ID"));
                siteInfo.setTimeZone(resultSet.getString("TM_ZN_NAM"));
                siteInfo.setContactFirstName(resultSet.getString("PRSN_FST_NAM"));
                siteInfo.setContactLastName(resultSet.getString("PRSN_LST_NAM"));
                siteInfo.setEmail(resultSet.getString("PRSN_EML"));
                siteInfo.setContactPhone(resultSet.getString("PRSN_VOICE_TEL_NO"));
                siteInfo.setInstitutionName(resultSet.getString("INST_NAM"));
                siteInfo.setStreetAdd1(resultSet.getString("PSTL_LN_1_ADR"));
                siteInfo.setStreetAdd2(resultSet.getString("PSTL_LN_2_ADR"));
                siteInfo.setStreetAdd3(resultSet.getString("PSTL_LN_3_ADR"));
                siteInfo.setCity(resultSet.getString("CTY_NAM"));
                siteInfo.setState(resultSet.getString("ST_PROV_CDE"));
                siteInfo.setStateCode(resultSet.getString("ST_NO_CDE"));
                siteInfo.setZipCode(resultSet.getString("PSTL_ZIP"));
                siteInfo.setCountry(resultSet.getString("CNTRY_CDE"));
            }
            return siteInfo;
        }
        catch (SQLException e)
        {
            logger.error("getSiteInfoData()\nSQL = {}", sql, e);
            throw new DatabaseAccessException("getSiteInfoData()", e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Builds one profile per joined TCA row for the center, each holding the single role from that
     * row's TCA_RLE_TXT. Returns an empty list when no TCA is linked.
     */
    @Override
    public List<TCAProfile> getTCAProfile(String stnCode)
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            connection = getConnection();
            sql = "SELECT " + "TCA.TCA_ID," + "TCA.JOB_TTL_TXT," + "TCA.PRSN_FST_NAM,"
                + "TCA.PRSN_LST_NAM," + "TCA.PARTY_EML," + "TCA.VOICE_TEL_NO," + "TCA.EIAS_GUID,"
                + "TCA.EIAS_USR_NAM," + "TCA.TCA_RLE_TXT " + "FROM " + getSchemaName() + "TCA,"
                + getSchemaName() + "TST_CNTR_TCA " + "WHERE TCA.TCA_ID=TST_CNTR_TCA.TCA_ID AND "
                + "TST_CNTR_TCA.PGM_TST_CNTR_CDE=?";

            statement = connection.prepareStatement(sql);
            statement.setString(1, stnCode);
            resultSet = statement.executeQuery();

            List<TCAProfile> tcaList = new ArrayList<TCAProfile>();
            while (resultSet.next())
            {
                TCAProfile tcaProfile = new TCAProfile();
                tcaProfile.setStnUsername(resultSet.getString("TCA_ID"));
                tcaProfile.setTitle(resultSet.getString("JOB_TTL_TXT"));
                tcaProfile.setFirstName(resultSet.getString("PRSN_FST_NAM"));
                tcaProfile.setLastName(resultSet.getString("PRSN_LST_NAM"));
                tcaProfile.setEmail(resultSet.getString("PARTY_EML"));
                tcaProfile.setPhoneNumber(resultSet.getString("VOICE_TEL_NO"));
                tcaProfile.setEiasGuid(resultSet.getString("EIAS_GUID"));
                tcaProfile.setEiasUsername(resultSet.getString("EIAS_USR_NAM"));
                tcaProfile.addRole(resultSet.getString("TCA_RLE_TXT"));
                tcaList.add(tcaProfile);
            }
            return tcaList;
        }
        catch (SQLException e)
        {
            logger.error("getTCAProfile()\nSQL = {}", sql, e);
            throw new DatabaseAccessException("getTCAProfile()", e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Matches the username case-insensitively by upper-casing both the column and the argument, so
     * "jdoe" finds "JDoe". Returns the first matching row's profile, or null if none matches. A
     * null eiasUsername throws NullPointerException at toUpperCase, which is not caught here,
     * though finally still releases the connection.
     */
    @Override
    public TCAProfile getTCAProfile(String stnCode, String eiasUsername)
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            connection = getConnection();
            sql = "SELECT " + "TCA.TCA_ID," + "TCA.JOB_TTL_TXT," + "TCA.PRSN_FST_NAM,"
                + "TCA.PRSN_LST_NAM," + "TCA.PARTY_EML," + "TCA.VOICE_TEL_NO," + "TCA.EIAS_GUID,"
                + "TCA.EIAS_USR_NAM," + "TCA.TCA_RLE_TXT " + "FROM " + getSchemaName() + "TCA,"
                + getSchemaName() + "TST_CNTR_TCA " + "WHERE TCA.TCA_ID=TST_CNTR_TCA.TCA_ID AND "
                + "TST_CNTR_TCA.PGM_TST_CNTR_CDE=? AND "
                + " UPPER(tca.EIAS_USR_NAM)=?";

            String upperUsername = eiasUsername.toUpperCase();
            statement = connection.prepareStatement(sql);
            statement.setString(1, stnCode);
            statement.setString(2, upperUsername);
            resultSet = statement.executeQuery();

            if (resultSet.next())
            {
                TCAProfile tcaProfile = new TCAProfile();
                tcaProfile.setStnUsername(resultSet.getString("TCA_ID"));
                tcaProfile.setTitle(resultSet.getString("JOB_TTL_TXT"));
                tcaProfile.setFirstName(resultSet.getString("PRSN_FST_NAM"));
                tcaProfile.setLastName(resultSet.getString("PRSN_LST_NAM"));
                tcaProfile.setEmail(resultSet.getString("PARTY_EML"));
                tcaProfile.setPhoneNumber(resultSet.getString("VOICE_TEL_NO"));
                tcaProfile.setEiasGuid(resultSet.getString("EIAS_GUID"));
                tcaProfile.setEiasUsername(resultSet.getString("EIAS_USR_NAM"));
                tcaProfile.addRole(resultSet.getString("TCA_RLE_TXT"));
                return tcaProfile;
            }
            else
            {
                return null;
            }
        }
        catch (SQLException e)
        {
            logger.error("getTCAProfile()\nSQL = {}", sql, e);
            throw new DatabaseAccessException("getTCAProfile()", e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

    /**
     * Returns the center code as stored in TST_CNTR_TCA only when three things hold: the user is a
     * TCA linked to that center, the user's certification expires later than the database's
     * SYSDATE, and the center has at least one administration not marked DISABLED. Otherwise it
     * returns null. Both inputs are upper-cased, so siteCode "ab12" matches a stored "AB12", and
     * "AB12" is returned.
     */
    @Override
    public String certifySiteAndTca(String siteCode, String userName) throws DatabaseAccessException
    {

        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try
        {
            connection = getConnection();

            // Table names carry no schema prefix here, so they resolve against the connection's
            // default schema. The joins can return several rows per user and center; only whether
            // any row exists matters.
            String sqlQuery = " SELECT tca.EIAS_USR_NAM eias_id, "
                + "tctca.PGM_TST_CNTR_CDE site_code,"
                + " tctca.TCA_ID, "
                + " tcacert.EXPRTN_DTM tca_cert_date, "
                + "pgmadm.PGM_ADM_ID program_admin "
                + " FROM TST_CNTR_TCA tctca "
                + "JOIN TCA tca ON tca.TCA_ID = tctca.TCA_ID "
                + "JOIN TCA_PGM_CRTFN tcacert ON tctca.TCA_ID = tcacert.TCA_ID "
                + "JOIN TST_CNTR_PGM_ADM pgmadm ON pgmadm.PGM_TST_CNTR_CDE = tctca.PGM_TST_CNTR_CDE"
                + " WHERE  UPPER(tca.EIAS_USR_NAM) = ? "
                + " AND UPPER(tctca.PGM_TST_CNTR_CDE) = ?"
                + " AND pgmadm.PGM_ADM_ID != 'DISABLED'"
                + " AND tcacert.EXPRTN_DTM > SYSDATE";


            pstmt = connection.prepareStatement(sqlQuery);
            pstmt.setString(1, userName.toUpperCase());
            pstmt.setString(2, siteCode.toUpperCase());
            resultSet = pstmt.executeQuery();
            if (resultSet.next())
            {
                return resultSet.getString("site_code");
            }
            logger.info("Certification failed for siteCode:{} userName:{}", siteCode, userName);
            return null;
        }
        catch (SQLException e)
        {
            // The statement object, not the SQL text, is passed to the log; it is null if the
            // failure happened before the statement was prepared.
            logger.error("certifySiteAndTca() {}", pstmt, e);
            throw new DatabaseAccessException("certifySiteAndTca()", e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(pstmt);
            closeSqlObject(connection);
        }
    }

    @Override
    public List<String> getAllClepSites()
    {
        throw new UnsupportedOperationException("getAllClepSites() is not supported by the database access");
    }

    /**
     * Looks up a TCA id by username alone, across all centers and ignoring case, and returns the
     * first match or null. Unlike the other methods, it rethrows the SQLException itself after
     * logging it.
     */
    public String getTCAID(String userName) throws SQLException
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        String tcaId = null;
        try
        {
            connection = getConnection();
            sql = "select TCA_ID from TCA where UPPER(EIAS_USR_NAM)=?";
            String upperUserName = userName.toUpperCase();
            statement = connection.prepareStatement(sql);
            statement.setString(1, upperUserName);
            resultSet = statement.executeQuery();
            // The query has no ORDER BY, so if several TCA rows share the username, the database
            // decides which one comes first.
            if (resultSet.next())
                tcaId = resultSet.getString("TCA_ID");
            // Each object is set to null right after closing, so the finally block passes null
            // instead of the closed object. If an exception occurs before this point, finally
            // still releases everything.
            closeSqlObject(resultSet);
            resultSet = null;
            closeSqlObject(statement);
            statement = null;
            closeSqlObject(connection);
            connection = null;
            return tcaId;
        }
        catch (SQLException e)
        {
            logger.error("getTCAID() {}", sql, e);
            throw (e);
        }
        finally
        {
            closeSqlObject(resultSet);
            closeSqlObject(statement);
            closeSqlObject(connection);
        }
    }

}
