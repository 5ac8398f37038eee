/*
 * Returns a round-trip mandatory flag and a round-trip time limit as a serializable response. The
 * log labels the limit as hours.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class GetRoundTripFlagResponse extends StationInstructionBase
implements Serializable {

    private boolean flag;
    private int roundTripTimeLimit;

        /**
         * The Boolean argument is unboxed into the primitive field, so passing null throws
         * NullPointerException here.
         */
        public GetRoundTripFlagResponse(Boolean b, int roundTripTimeLimit) {
           flag = b;
           this.roundTripTimeLimit = roundTripTimeLimit;
        }

        /**
         * Boxes the primitive field again, so this never returns null.
         */
        public Boolean getRoundTripFlag() {
            return flag;
        }
        public int getRoundTripTimeLimit() {
            return roundTripTimeLimit;
        }


        public int getType() {
            return 9033;
        }

        @Override
        public String myStationInstructionToString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\tRound Trip Mandatory Flag= ").append(flag).append("\n");
            buffer.append("\tRound Trip Time Limit in hours = ").append(roundTripTimeLimit).append("\n");
            return buffer.toString();
        }
    }
