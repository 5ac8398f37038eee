/*
 * Carries the URL, machine id and MAC address for an lbCP as a serializable response. The URL and
 * MAC address are fixed at construction. The machine id can be replaced through its setter.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class GetLBCPurlResponse extends StationInstructionBase
        implements Serializable {

    private static final long serialVersionUID = 674429237039397525L;

        private String lbCPurl;
        private String machineId;
        private String lbCPMacAddress;

        public String getLbCPurl() {
            return lbCPurl;
        }

        public String getLbCPMacAddress(){
            return lbCPMacAddress;
        }

        public GetLBCPurlResponse(String machineId, String lbCPurl, String lbCPMacAddress){
            this.machineId = machineId;
            this.lbCPurl = lbCPurl;
            this.lbCPMacAddress = lbCPMacAddress;
        }

        public String getMachineId() {
            return machineId;
        }

        /**
         * This is the only mutator, so machineId is the one field that can change after the
         * response is built.
         */
        public void setMachineId(String machineId) {
            this.machineId = machineId;
        }

        public int getType() {
            return 8010;
        }

        /**
         * Prints the three fields one per line with tab indents. The machine id appears under the
         * label lbMachineId, not under its field name.
         */
        @Override
        public String myStationInstructionToString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\tlbCPurl = ").append(lbCPurl).append("\n");
            buffer.append("\tlbMachineId = ").append(machineId).append("\n");
            buffer.append("\tlbCPMacAddress = ").append(lbCPMacAddress).append("\n");
            return buffer.toString();
        }
}
