/*
 * Carries a step number, an optional test set id and a list of string lists. Constructors set the
 * step number alone or together with the test set id; the other constructors leave testSetId null.
 * Lists are added afterwards through addAUParam. getAUParamList returns the field itself, so
 * changes made by callers show up in the instruction.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the data for the StartDeliveryStep instruction: a step number and a list of
 * associated parameters.
 */
public class StartDeliveryStep extends ServerInstructionBase {

    private int stepNum;
    private List<ArrayList<String>> auParamList = new ArrayList<ArrayList<String>>();

    public StartDeliveryStep(int i) {
        this.stepNum = i;
    }

    public StartDeliveryStep() {
    }

    public int getStepNum() {
        return stepNum;
    }

    public void addAUParam(ArrayList<String> auParamArray) {
        this.auParamList.add(auParamArray);
    }

    public List<ArrayList<String>> getAUParamList() {
        return this.auParamList;
    }

    public int getType() {
        return 2025;
    }

    public String myServerInstructionToString() {

        final StringBuffer sb = new StringBuffer();

        sb.append("\tstepNum = ").append(this.stepNum).append("\n");

        if (auParamList.size() == 0) {
            sb.append("\tauParamList = Not Set\n");
        } else {
            String tempStr = "";
            for (ArrayList<String> stringArray : this.auParamList) {
                // Each inner list must hold at least two strings, or get throws
                // IndexOutOfBoundsException. For example, [a, b] and [c, d] build "a.b, c.d, ",
                // and the trailing two characters are then cut off.
                tempStr += stringArray.get(0) + "." + stringArray.get(1) + ", ";
            }
            if (tempStr.length() >= 2) {
                tempStr = tempStr.substring(0, tempStr.length() - 2);
            }
            sb.append("\tauParamList = ").append(tempStr).append("\n");
        }

        return sb.toString();
    }

    /** The test set whose delivery step starts. */
    private String testSetId;

    public StartDeliveryStep(String testSetId, int stepNum) {
        this.testSetId = testSetId;
        this.stepNum = stepNum;
    }

    public String getTestSetId() {
        return testSetId;
    }
}
