/*
 * Maps site codes to SiteTypeAttributes by prefix, using a site table that the program details
 * parse once, when the class first loads. The static block fills the shared map.
 * getSiteTypeAttributes searches that map and, when no prefix matches, returns a copy of the APCN
 * entry re-labelled with the site code.
 */
package org.synorel.ibt.delivery.server.utility;

import java.util.TreeMap;

import org.apache.commons.lang3.SerializationUtils;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SitePropertiesUtil {

    private static TreeMap<String,SiteTypeAttributes> prefixMap = new TreeMap<String,SiteTypeAttributes>();
    public static final String TYPE="CenterType";
    public static final String GRP="CenterGroup";
    public static final String ADMIN_SRC="AdminSource";
    public static final String SHORT_CUT="ShortCut";
    public static final String MID_NIGHT_AUTH = "MidNightAuthentication";
    public static final String DESC = "Desc";
    public static final String SHARE_PASSWD = "SharePassWord";
    private static final Logger Log = LoggerFactory.getLogger(SitePropertiesUtil.class);

    static{
        // If reading or parsing throws, the error is only logged and the map stays the empty one
        // made first, so every lookup then reaches the APCN fallback.
        try {
            prefixMap = new TreeMap<String, SiteTypeAttributes>();
            ProgramDetails pd = ProgramDataProvider.getInstance().getData().getProgramDetails();
            prefixMap = pd.parseSiteInfo();
            if(prefixMap != null){
                Log.info("Test Site prefix Map loaded from file:"+StringHelper.hashToString("testSetupStepList",prefixMap));
            }
        } catch (Exception e) {
            Log.error("Could not load the Test Site properties:"+e);
        }
    }

    //this method  returns site type attributes
    public static SiteTypeAttributes getSiteTypeAttributes(String siteCode){
        if(siteCode == null)
            return null;
        // Descending key order tries a longer prefix before any shorter prefix it extends. For
        // example, with AB and ABC defined, "abc12 " is trimmed and upper-cased and then matched
        // to ABC, not AB.
        for(String prefix:prefixMap.descendingKeySet()){
            if(siteCode.toUpperCase().trim().startsWith(prefix.toUpperCase())){
                return prefixMap.get(prefix);
            }
        }
        Log.info("No center attributes defined for the site code:"+siteCode+",defaulting to prometric site attributes.");
        // The fallback throws NullPointerException if "APCN" is not defined. It is a copy of the
        // shared map entry, so setting its prefix leaves that entry as it is for later callers.
        SiteTypeAttributes att  =  SerializationUtils.clone(prefixMap.get("APCN"));
        // The new prefix is the upper-cased site code, without trimming.
        att.setPrefix(siteCode.toUpperCase());
        return att;
    }

    public static TreeMap<String,SiteTypeAttributes> getSiteTypeAttributeList(){
        return prefixMap;
    }
}
