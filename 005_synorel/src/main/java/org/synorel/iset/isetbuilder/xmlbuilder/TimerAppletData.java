/*
 * Builds a timer applet instruction tied to an AudioResponseModel. Display and count-direction
 * queries are answered by that model, with fixed defaults when no model is set. The leader
 * preparation time is recorded only by the three-argument constructor and stays 0 otherwise.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TimerAppletData extends XmlInstructionBase {

    private int leaderPrepTime;
    /**
     * Fixed text: no member of this class changes it.
     */
    private String appletText = "PREPARATION TIME";

    public TimerAppletData(XmlInstructionBase parent, AudioResponseModel audioResponseModel) throws Exception {
        if (audioResponseModel == null) {
            throw new Exception("AudioResponseModel is not valid.");
        }
        this.setInstructModel(audioResponseModel);
        this.setParent(parent);
        this.setInstructionTask(1057);
    }

    /**
     * This constructor accepts a null model, in which case the getters below return their
     * defaults.
     */
    public TimerAppletData(XmlInstructionBase parent, AudioResponseModel audioResponseModel, int leaderPrepTime) throws Exception {
        this.setInstructModel(audioResponseModel);
        this.setParent(parent);
        this.setInstructionTask(1057);
        this.leaderPrepTime = leaderPrepTime;
    }

    /**
     * Without a model the applet is shown and counts down, so isCountDirectionDown and
     * isCountDirectionUp never both return true by default.
     */
    public boolean canDisplayTimerApplet() {
        if (this.getInstructModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).canDisplayTimerApplet();
        }
        return true;
    }

    public boolean isCountDirectionDown() {
        if (this.getInstructModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).isCountDirectionDown();
        }
        return true;
    }

    public boolean isCountDirectionUp() {
        if (this.getInstructModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).isCountDirectionUp();
        }
        return false;
    }

    /**
     * Gets leader prep time.
     *
     * @return The leader prep time
     */
    public int getLeaderPrepTime() {
        return leaderPrepTime;
    }

    /**
     * Gets applet text.
     *
     * @return The applet text
     */
    public String getAppletText() {
        return appletText;
    }
}
