/*
 * Bundles six serializable lookup lists: web links, countries, US states, name prefixes, name
 * suffixes and genders. Each list starts empty, and each setter replaces it only with a non-null,
 * non-empty list, so an empty or missing update keeps the previous contents. setAllStaticData
 * pulls all six lists from an STNAdmin through those setters. Getters hand out the stored list
 * itself, so changes a caller makes show up in this object.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.util.str.StringHelper;

/**
 * This class represents the static data.
 *
 */
public class IASStaticData implements Serializable {

    private List<WebLinkData> webLinkList = new ArrayList<WebLinkData>();
    private List<CountryData> countryList = new ArrayList<CountryData>();
    private List<StateData> usStateList = new ArrayList<StateData>();
    private List<String> namePrefixList = new ArrayList<String>();
    private List<String> nameSuffixList = new ArrayList<String>();
    private List<String> genderList = new ArrayList<String>();

    private static final long serialVersionUID = 6807634729508048366L;

    public List<WebLinkData> getWebLinkList() {
        return webLinkList;
    }

    public List<CountryData> getCountryList() {
        return countryList;
    }
    
    public List<StateData> getUSAStateList() {
        return usStateList;
    }

    public List<String> getNamePrefixList() {
    	return namePrefixList;
    }
    
    public List<String> getNameSuffixList() {
    	return nameSuffixList;
    }

    public List<String> getGenderList() {
        return genderList;
    }
    
    /**
     * Each list goes through its own setter. For example, if the STNAdmin returns an empty gender
     * list, the current gender list stays in place while the other five may still be replaced.
     */
    public void setAllStaticData(STNAdmin admin) {
    	setWebLinkList(admin.getWebLinkList());
    	setCountryList(admin.getCountryList());
    	setUsStateList(admin.getUSAStateList());
    	setNamePrefixList(admin.getNamePrefixList());
    	setNameSuffixList(admin.getNameSuffixList());
    	setGenderList(admin.getGenderList());
    }

    /**
     * A null or empty argument is ignored rather than clearing the list, so no setter here can
     * reset a list to empty. A non-empty list is stored by reference.
     */
    public void setWebLinkList(List<WebLinkData> webLinkList) {
        if(isNotEmpty(webLinkList)) {
            this.webLinkList = webLinkList;
        }
    }

    public void setCountryList(List<CountryData> countryList) {
        if(isNotEmpty(countryList)) {
            this.countryList = countryList;
        }
    }

    public void setUsStateList(List<StateData> usStateList) {
        if(isNotEmpty(usStateList)) {
            this.usStateList = usStateList;
        }
    }

    public void setNamePrefixList(List<String> namePrefixList) {
        if(isNotEmpty(namePrefixList)) {
            this.namePrefixList = namePrefixList;
        }
    }


    public void setNameSuffixList(List<String> nameSuffixList) {
        if(isNotEmpty(nameSuffixList)) {
            this.nameSuffixList = nameSuffixList;
        }
    }

    public void setGenderList(List<String> genderList) {
        if(isNotEmpty(genderList)) {
            this.genderList = genderList;
        }
    }

    /**
     * The raw List parameter lets this one check serve all six element types.
     */
    private boolean isNotEmpty(List list) {
        return list != null && ! list.isEmpty();
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append("\t").append(StringHelper.listToString("webLinkList", webLinkList)).append(" \n");
        buffer.append("\t").append(StringHelper.listToString("countryList", countryList)).append(" \n");
        buffer.append("\t").append(StringHelper.listToString("usStateList", usStateList)).append(" \n");
        buffer.append("\t").append(StringHelper.listToString("namePrefixList", namePrefixList)).append(" \n");
        buffer.append("\t").append(StringHelper.listToString("nameSuffixList", nameSuffixList)).append(" \n");
        buffer.append("\t").append(StringHelper.listToString("genderList", genderList)).append(" \n");

        return buffer.toString();
    }

}
