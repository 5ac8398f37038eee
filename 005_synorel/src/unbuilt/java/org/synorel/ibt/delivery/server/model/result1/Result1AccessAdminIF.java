/*
 * Declares what a Result1 admin data source provides: a center's administrations, its site
 * details, its TCA profiles either as a list or as one matched by username, and a TCA-to-site
 * certification check. Every operation declares DatabaseAccessException.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;

public interface Result1AccessAdminIF
{
    STNAdmin getAdmin(String stnCode, Program program) throws DatabaseAccessException;

    SiteInfoData getSiteInfoData(String siteCode) throws DatabaseAccessException;

    List<TCAProfile> getTCAProfile(String siteCode) throws DatabaseAccessException;

    TCAProfile getTCAProfile(String siteCode, String eiasUsername) throws DatabaseAccessException;

    String certifySiteAndTca(String siteCode, String userName) throws DatabaseAccessException;
}
