/*
 * Carries per-CP data in a serializable response, one nested CPListData per CP. Each entry holds
 * an address, a primary flag, a candidate-load cap and a per-program pass/fail map built from
 * SystemCheck results. getTotalMaxCandidateCount adds up the caps across the list. Both classes
 * render as tab-indented text for logs.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.util.str.StringHelper;

public class GetCPListResponse extends StationInstructionBase
        implements Serializable {

    private ArrayList<CPListData> cpList;

    public GetCPListResponse(ArrayList<CPListData> cpList) {
        this.cpList = cpList;
    }

    @Override
    public String myStationInstructionToString() {
        return StringHelper.listToString("cpList", cpList);
    }

    public int getType() {
        return 8012;
    }

    public ArrayList<CPListData> getCpList() {
        return cpList;
    }

    /**
     * Adds maxCandidateLoad over every entry. For example, caps of 10, 25 and 0 give 35, and an
     * empty list gives 0. The list must be non-null, because the for-each loop dereferences it.
     */
    public int getTotalMaxCandidateCount() {
        int count = 0;
        for (CPListData listData : cpList) {
            count += listData.getMaxCandidateLoad();
        }
        return count;
    }

    //a nested class to hold the cp data
    static public class CPListData implements Serializable {

        private String ipAddress;
        private boolean primary;
        private int maxCandidateLoad;
        //save the HD check info
        private HashMap<Program, Boolean> hdCheckInfo = new HashMap<Program, Boolean>();

        public CPListData(String ipAddress, boolean primary, int maxCandidateLoad) {
            this.ipAddress = ipAddress;
            this.primary = primary;
            this.maxCandidateLoad = maxCandidateLoad;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public boolean isPrimary() {
            return primary;
        }

        public int getMaxCandidateLoad() {
            return maxCandidateLoad;
        }

        /**
         * Turns each program's SystemCheck into one boolean that is true only when both CPU speed
         * and memory are sufficient, so a fast CPU with too little memory stores false. A null map
         * is ignored. New entries merge into the existing map, so programs set by an earlier call
         * and absent from this argument remain. Each SystemCheck value must be non-null.
         */
        public void setHDCheckInfo(HashMap<Program, SystemCheck> hdCheckInfo){
            if (hdCheckInfo!=null){

                for (Program p: hdCheckInfo.keySet()){
                    SystemCheck hdData = hdCheckInfo.get(p);
                    this.hdCheckInfo.put(p,hdData.isCpuSpeedSufficient() &&hdData.isMemorySufficient());
                }
            }
        }

        /**
         * Returns the internal map itself, so changes a caller makes to it alter this entry.
         */
        public HashMap<Program, Boolean>getHDCheckInfo(){
            return this.hdCheckInfo;
        }

        @Override
        public String toString(){
            StringBuffer sb = new StringBuffer("CPListData:");
            sb.append("\tipAddress = ").append(ipAddress).append("\n");
            sb.append("\tisPrimary = ").append(primary).append("\n");
            sb.append("\tmaxCandidateLoad = ").append(maxCandidateLoad).append("\n");

            // Appends one line per program in HashMap iteration order, which is not defined, so
            // line order can differ between runs.
            for(Program p: hdCheckInfo.keySet()){
                sb.append("\tHD Check Info:  program = ").append(p.getProgramCode());
                sb.append(", passed = ").append(hdCheckInfo.get(p)).append("\n");
            }
            return sb.toString();
        }




    }
}
