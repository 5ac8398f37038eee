/*
 * Request parameter object mapped to JSON by Gson. Each field's @SerializedName gives its JSON
 * key, and @Expose marks it for Gson builders that handle only annotated fields. It pairs one
 * program sequence number with a list of configuration parameter strings.
 */
package org.synorel.ibt.delivery.admin.server.stndb.restwsparms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdminConfigParamWsObjParm {
	@SerializedName("programSeq")
    @Expose
    private Integer programSeq;
    /**
     * Starts as an empty list, so a fresh object serialises configParms as [] instead of dropping
     * it. setConfigParms stores the caller's list itself.
     */
    @SerializedName("configParms")
    @Expose
    private List<String> configParms = new ArrayList<String>();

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
     *     The configParms
     */
    public List<String> getConfigParms() {
        return configParms;
    }

    /**
     * 
     * @param configParms
     *     The configParms
     */
    public void setConfigParms(List<String> configParms) {
        this.configParms = configParms;
    }

}
