/*
 * Gson parameter object carrying a list of candidate sequence numbers under the JSON key
 * "candSeqNo". The list starts empty. setCandSeqNo replaces it with the caller's own list
 * instance, so later changes by the caller show through.
 */
package org.synorel.ibt.delivery.admin.server.stndb.restwsparms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CandidateIdListWsObjParm {
	
    @SerializedName("candSeqNo")
    @Expose
    private List<Integer> candSeqNo = new ArrayList<Integer>();

    /**
     * 
     * @return
     *     The candSeqNo
     */
    public List<Integer> getCandSeqNo() {
        return candSeqNo;
    }

    /**
     * 
     * @param candSeqNo
     *     The candSeqNo
     */
    public void setCandSeqNo(List<Integer> candSeqNo) {
        this.candSeqNo = candSeqNo;
    }

}
