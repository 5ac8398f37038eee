package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the STN database holds for a test center: its site information, its program administrations
 * and their rosters, its staff (TCA profiles) and the lists the stations show.
 */
public class STNAdmin implements Serializable {

    private static final long serialVersionUID = 1L;

    private SiteInfoData siteInfoData;
    private List<STNAdminData> adminList = new ArrayList<STNAdminData>();
    private Map<ProgramAdminKey, STNRoster> rosterList = new HashMap<ProgramAdminKey, STNRoster>();
    private List<TCAProfile> tcaProfileList = new ArrayList<TCAProfile>();
    private List<WebLinkData> webLinkList;
    private List<CountryData> countryList;
    private List<StateData> usaStateList;
    private List<String> namePrefixList;
    private List<String> nameSuffixList;
    private List<String> genderList;

    public SiteInfoData getSiteInfoData() {
        return siteInfoData;
    }

    public void setSiteInfoData(SiteInfoData siteInfoData) {
        this.siteInfoData = siteInfoData;
    }

    public List<STNAdminData> getAdminList() {
        return adminList;
    }

    public Map<ProgramAdminKey, STNRoster> getRosterList() {
        return rosterList;
    }

    public List<TCAProfile> getTCAProfileList() {
        return tcaProfileList;
    }

    public void setTCAProfileList(List<TCAProfile> tcaProfileList) {
        this.tcaProfileList = tcaProfileList;
    }

    public List<WebLinkData> getWebLinkList() {
        return webLinkList;
    }

    public void setWebLinkList(List<WebLinkData> webLinkList) {
        this.webLinkList = webLinkList;
    }

    public List<CountryData> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<CountryData> countryList) {
        this.countryList = countryList;
    }

    public List<StateData> getUSAStateList() {
        return usaStateList;
    }

    public void setUSAStateList(List<StateData> usaStateList) {
        this.usaStateList = usaStateList;
    }

    public List<String> getNamePrefixList() {
        return namePrefixList;
    }

    public void setNamePrefixList(List<String> namePrefixList) {
        this.namePrefixList = namePrefixList;
    }

    public List<String> getNameSuffixList() {
        return nameSuffixList;
    }

    public void setNameSuffixList(List<String> nameSuffixList) {
        this.nameSuffixList = nameSuffixList;
    }

    public List<String> getGenderList() {
        return genderList;
    }

    public void setGenderList(List<String> genderList) {
        this.genderList = genderList;
    }

    public void setSTNAdminData(List<STNAdminData> adminList) {
        this.adminList = adminList;
    }

    public void addSTNRoster(ProgramAdminKey key, STNRoster roster) {
        rosterList.put(key, roster);
    }

    public STNRoster getSTNRoster(ProgramAdminKey key) {
        return rosterList.get(key);
    }

    @Override
    public String toString() {
        return "STNAdmin[site=" + (siteInfoData == null ? null : siteInfoData.getSiteCode()) + ", admins=" + adminList.size()
                + ", rosters=" + rosterList.keySet() + "]";
    }
}
