/*
 * Gson parameter object wrapping one list of integer IDs under the JSON key "ID". The list starts
 * empty, and the setter stores the given list itself.
 */
package org.synorel.ibt.delivery.admin.server.stndb.restwsparms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BiometricFlagsWsObjParm {

    @SerializedName("ID")
    @Expose
    private List<Integer> iD = new ArrayList<Integer>();

    /**
     * 
     * @return
     *     The iD
     */
    public List<Integer> getID() {
        return iD;
    }

    /**
     * 
     * @param iD
     *     The ID
     */
    public void setID(List<Integer> iD) {
        this.iD = iD;
    }

}
