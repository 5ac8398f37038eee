/*
 * Gson parameter object naming an admin code, a program sequence number and a list of site
 * strings, each serialised under the key given by its @SerializedName. Only the site list has a
 * default.
 */
package org.synorel.ibt.delivery.admin.server.stndb.restwsparms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SiteInfoWsObjParm {

	@SerializedName("adminCode")
    @Expose
    private String adminCode;
    /**
     * Boxed, so it is null until set, and Gson leaves null fields out when serialising by default.
     */
    @SerializedName("programSeq")
    @Expose
    private Integer programSeq;
    /**
     * Starts empty, so callers can add sites through getSiteList without first setting a list.
     * setSiteList swaps in the caller's own list instance.
     */
    @SerializedName("siteList")
    @Expose
    private List<String> siteList = new ArrayList<String>();
    
    /**
     * 
     * @return
     *         The adminCode
     */
    public String getAdminCode() {
	return adminCode;
    }

    /**
     * 
     * @param adminCode
     *            The adminCode
     */
    public void setAdminCode(String adminCode) {
	this.adminCode = adminCode;
    }

    /**
     * 
     * @return
     *     The programSeq
     */
    public Integer getProgramSeq() {
        return programSeq;
    }

    /**
     * 
     * @param programSeq
     *     The programSeq
     */
    public void setProgramSeq(Integer programSeq) {
        this.programSeq = programSeq;
    }

    /**
     * 
     * @return
     *     The siteList
     */
    public List<String> getSiteList() {
        return siteList;
    }

    /**
     * 
     * @param siteList
     *     The siteList
     */
    public void setSiteList(List<String> siteList) {
        this.siteList = siteList;
    }

}
