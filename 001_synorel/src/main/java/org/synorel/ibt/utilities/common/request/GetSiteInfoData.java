/*
 * Serializable request bundling an admin code, a program sequence number, a list of sites, a city
 * and a country. The single constructor sets all of them, and they are exposed through getters
 * with no setters.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.List;

public class GetSiteInfoData extends RequestBase {
    private static final long serialVersionUID = 716099580811640951L;
    private String adminCode;
    private int programSeq;
    private List<String> siteList;
    private String city;
    private String country;

    public GetSiteInfoData(String adminCode, int programSeq, List<String> siteList, String city, String country) {
        this.adminCode = adminCode;
        this.programSeq = programSeq;
        // The list reference is kept as passed, so changes the caller makes to the list later show
        // through getSiteList.
        this.siteList = siteList;
        this.city = city;
        this.country = country;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public int getProgramSeq() {
        return programSeq;
    }

    public List<String> getSiteList() {
        return siteList;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
    
}
