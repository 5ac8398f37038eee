/*
 * Wraps a list of CPInfo records as a serializable station instruction response. The list is kept
 * by reference, returned as-is by getCpList, and rendered for logs under the label cpList.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.util.str.StringHelper;

public class GetCPInfoResponse extends StationInstructionBase
        implements Serializable {

    private ArrayList<CPInfo> cpList;

    public GetCPInfoResponse(ArrayList<CPInfo> cpList) {
        this.cpList = cpList;
    }

    @Override
    public String myStationInstructionToString() {
        return StringHelper.listToString("cpList", cpList);
    }

    public int getType() {
        return 8047;
    }

    public ArrayList<CPInfo> getCpList() {
        return cpList;
    }

 }
