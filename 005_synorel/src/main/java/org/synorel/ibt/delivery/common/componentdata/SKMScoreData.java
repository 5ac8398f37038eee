/*
 * Holds a single score as a serializable bean: a level code chosen at construction, string
 * identifiers and a name, a description, the value as text, and two flags saying whether the score
 * may go to screen or printer. The constructor sets only the level code. The other fields are
 * filled through setters and default to null or false.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

public class SKMScoreData implements Serializable {

    private static final long serialVersionUID = 4460620998099333375L;
    /**
     * Codes 1 to 6 name the level a score belongs to. Neither the constructor nor setScoreType
     * checks that a given int is one of them.
     */
    public static final int TEST_SCORE = 1;
    public static final int FORM_SCORE = 2;
    public static final int SECTION_SCORE = 3;
    public static final int TABLE_SCORE = 4;
    public static final int SET_SCORE = 5;
    public static final int ITEM_SCORE = 6;

    private int scoreType;
    private String compId;
    private String scoreId;
    private String scoreName;
    private String scoreDesc;
    /**
     * The value is kept as text, so no numeric parsing or range check happens in this class.
     */
    private String scoreValue;
    // Whether the score may be shown on screen / sent to the printer.
    private boolean isScoreReportableToScreen;
    private boolean isScoreReportableToPrinter;

    /**
     * Only scoreType is assigned here. All the strings start null and both reportability flags
     * start false, so a score is not marked reportable to either target until a setter says so.
     */
    public SKMScoreData(int scoreType) {
        this.scoreType = scoreType;
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }

    public String getScoreDesc() {
        return scoreDesc;
    }

    public void setScoreDesc(String scoreDesc) {
        this.scoreDesc = scoreDesc;
    }

    public String getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(String scoreValue) {
        this.scoreValue = scoreValue;
    }

    /**
     * @return the isScoreReportableToScreen
     */
    public boolean isScoreReportableToScreen() {
        return isScoreReportableToScreen;
    }

    /**
     * @param isScoreReportableToScreen
     *            the isScoreReportableToScreen to set
     */
    public void setScoreReportableToScreen(boolean isScoreReportableToScreen) {
        this.isScoreReportableToScreen = isScoreReportableToScreen;
    }

    /**
     * @return the isScoreReportableToPrinter
     */
    public boolean isScoreReportableToPrinter() {
        return isScoreReportableToPrinter;
    }

    /**
     * @param isScoreReportableToPrinter
     *            the isScoreReportableToPrinter to set
     */
    public void setScoreReportableToPrinter(boolean isScoreReportableToPrinter) {
        this.isScoreReportableToPrinter = isScoreReportableToPrinter;
    }

}
