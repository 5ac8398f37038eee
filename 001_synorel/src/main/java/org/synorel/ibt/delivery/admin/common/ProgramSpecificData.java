package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSStep;

/**
 * Settings a program gives its administrations at the test center: the steps of candidate check-in,
 * the steps of test setup, and the administration configuration.
 */
public class ProgramSpecificData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CIStep> checkInData = new ArrayList<CIStep>();
    private List<TSStep> testSetupData = new ArrayList<TSStep>();
    private AdminConfigParam adminConfigParam;

    public List<CIStep> getCheckInData() {
        return checkInData;
    }

    public void setCheckInData(List<CIStep> checkInData) {
        this.checkInData = checkInData;
    }

    public List<TSStep> getTestSetupData() {
        return testSetupData;
    }

    public void setTestSetupData(List<TSStep> testSetupData) {
        this.testSetupData = testSetupData;
    }

    public AdminConfigParam getAdminConfigParam() {
        return adminConfigParam;
    }

    public void setAdminConfigParam(AdminConfigParam adminConfigParam) {
        this.adminConfigParam = adminConfigParam;
    }

    /** Adds a check-in step, replacing a step of the same kind. */
    public void addCheckInData(CIStep step) {
        for (int i = 0; i < checkInData.size(); i++) {
            if (checkInData.get(i).getClass() == step.getClass()) {
                checkInData.set(i, step);
                return;
            }
        }
        checkInData.add(step);
    }
}
