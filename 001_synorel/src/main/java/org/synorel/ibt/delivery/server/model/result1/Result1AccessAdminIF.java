package org.synorel.ibt.delivery.server.model.result1;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;

/**
 * The <code>Result1AccessAdminIF</code> interface is responsible for abstracting
 * the functionality required to read ADMIN data from the results1 database.
 */
public interface Result1AccessAdminIF {

    /**
     * GetAdmin
     */
    STNAdmin getAdmin(String regSysId, Program program) throws DatabaseAccessException;

    /**
     * getSiteInfoData
     */
    SiteInfoData getSiteInfoData(String candidateId) throws DatabaseAccessException;

    /**
     * getTCAProfile
     */
    List<TCAProfile> getTCAProfile(String site) throws DatabaseAccessException;

    /**
     * getTCAProfile
     */
    TCAProfile getTCAProfile(String site, String testCenter) throws DatabaseAccessException;

    /**
     * Returns certification status
     */
    String certifySiteAndTca(String site, String testCenter) throws DatabaseAccessException;

    /**
     * getAllClepSites
     */
    List<String> getAllClepSites() throws DatabaseAccessException;

}
