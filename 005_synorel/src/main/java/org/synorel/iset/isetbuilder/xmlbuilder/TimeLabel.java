/*
 * Builds a text instruction for a time label. The text and applet text come from a TimeLabelModel,
 * while the AudioResponseModel becomes the instruct model. The instruct model supplies the units
 * separator, display flags and unit words, the words coming through its time-info model. The
 * instruction task is chosen from the source model's type.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TimeLabel extends TextData {

    /**
     * Copied once from the source at construction; no setter changes it.
     */
    private String appletText;

    public TimeLabel(XmlInstructionBase parent, TimeLabelModel source, AudioResponseModel audioResponseModel) throws Exception {
        super(parent, null);
        // A null source is rejected here, before any of its fields are read.
        if (source == null) {
            throw new Exception("AudioResponseModel is not valid.");
        }
        this.setInstructModel(audioResponseModel);
        this.setParent(parent);

        // Type 13004 selects task 1055 and 13005 selects task 1056; any other type sets no task
        // here.
        switch (source.getType()) {
            case 13004:
                this.setInstructionTask(1055);
                break;

            case 13005:
                this.setInstructionTask(1056);
                break;
        }

        this.setString(source.getText());
        this.appletText = source.getAppletText();
    }

    public String getAppletText() {
        return this.appletText;
    }

    public String getUnitsSeparator() {
        // Requires an instruct model, and returns null when that model has no time-info model.
        if (((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getUnitsSeparator();
        } else {
            return null;
        }
    }

    /**
     * Passes the flag through, and requires a non-null instruct model; getDisplayPointGap has the
     * same requirement.
     */
    public boolean canDisplayInfoLabels() {
        return ((AudioResponseModel) this.getInstructModel()).canDisplayInfoLabels();
    }

    public float getDisplayPointGap() {
        return ((AudioResponseModel) this.getInstructModel()).getDisplayPointGap();
    }

    /**
     * This getter and the five after it return null when either the instruct model or its
     * time-info model is missing; otherwise they return the matching plural or singular unit text.
     */
    public String getPluralHoursText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getPluralHoursText();
        }
        return null;
    }

    public String getSingularHoursText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getSingularHoursText();
        }
        return null;
    }

    public String getPluralMinutesText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getPluralMinutesText();
        }
        return null;
    }

    public String getSingularMinutesText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getSingularMinutesText();
        }
        return null;
    }

    public String getPluralSecondsText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getPluralSecondsText();
        }
        return null;
    }

    public String getSingularSecondsText() {
        if (this.getInstructModel() != null && ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel() != null) {
            return ((AudioResponseModel) this.getInstructModel()).getTimeInfoModel().getSingularSecondsText();
        }
        return null;
    }
}
