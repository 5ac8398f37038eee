/*
 * Gson parameter object pairing a list of demographic names with one program sequence number,
 * under the JSON keys "demographicName" and "programSeqNo". The list starts empty, while the
 * number has no default.
 */
package org.synorel.ibt.delivery.admin.server.stndb.restwsparms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DemographicsParametersWsObjParm {

	@SerializedName("demographicName")
    @Expose
    private List<String> demographicName = new ArrayList<String>();
    /**
     * A boxed Integer, so it stays null when never set or absent from parsed JSON; unboxing it to
     * int in that state would throw NullPointerException.
     */
    @SerializedName("programSeqNo")
    @Expose
    private Integer programSeqNo;

    /**
     * 
     * @return
     *     The demographicName
     */
    public List<String> getDemographicName() {
        return demographicName;
    }

    /**
     * 
     * @param demographicName
     *     The demographicName
     */
    public void setDemographicName(List<String> demographicName) {
        this.demographicName = demographicName;
    }

    /**
     * 
     * @return
     *     The programSeqNo
     */
    public Integer getProgramSeqNo() {
        return programSeqNo;
    }

    /**
     * 
     * @param programSeqNo
     *     The programSeqNo
     */
    public void setProgramSeqNo(Integer programSeqNo) {
        this.programSeqNo = programSeqNo;
    }

}
