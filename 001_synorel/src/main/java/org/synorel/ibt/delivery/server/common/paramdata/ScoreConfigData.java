/*
 * Serializable holder for one scoring configuration and its administration dates. Setting the
 * ScoreConfig derives the scoring version text and the format version from the config's test info.
 * Both values can also be set directly, and whichever call comes later wins. The admin dates are
 * plain millisecond longs where 0 means unset, and getScoreConfigDataLog joins their string forms
 * into one line.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

public class ScoreConfigData implements Serializable {
    private static final long serialVersionUID = -1137357497710126626L;

    private ScoreConfig scoreConfig;
    private Timestamp createTimestamp;
    private String scoreVersion;
    private int formatVersion;
    private String adminCode;
    /**
     * Milliseconds since the epoch, as taken by new Timestamp(long); 0 stands for no date in the
     * string getters below.
     */
    private long adminStartDate;
    private long adminEndDate;
    private long adminLoadDate;
    private long adminExpDate;
    private long adminCreateTime;

    public ScoreConfig getScoreConfig() {
        return scoreConfig;
    }

    public void setScoreConfig(ScoreConfig scoreConfig) {
        this.scoreConfig = scoreConfig;

        // A null config clears the stored reference but leaves the earlier scoreVersion and
        // formatVersion in place. The adminCode field is not touched here, even though the version
        // text uses the config's own admin code.
        if (scoreConfig != null) {
            // Builds "<admin code>.<scoring version>": code AB with scoring version 3 gives
            // "AB.3", and getScoringVersionNum later parses the part after the dot.
            scoreVersion = scoreConfig.getTestInfo().getAdminCode() + "." + scoreConfig.getTestInfo().getAdminScoringVersion();
            formatVersion = scoreConfig.getTestInfo().getFormatVersion();
        }
    }

    public String getScoringVersion() {
        return scoreVersion;
    }

    public void setScoringVersion(String scoreVersion) {
        this.scoreVersion = scoreVersion;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    public int getScoringVersionNum() {
        // Needs scoreVersion to be set. Takes the text after the first dot, so "AB.3" yields 3;
        // with no dot, indexOf gives -1 and the whole string is parsed.
        String vs = getScoringVersion();
        return Integer.parseInt(vs.substring(vs.indexOf(".") + 1));
    }

    public Timestamp getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Timestamp createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getESKMReleaseVersion() {
        // Reads through the stored config, so setScoreConfig must first have been called with a
        // non-null value.
        return scoreConfig.getTestInfo().getESKMReleaseVersion();
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public long getAdminStartDate() {
        return adminStartDate;
    }

    public String getAdminStartDateString() {
        // Zero means the date was never set and renders as an empty string; the other date getters
        // below follow the same rule.
        if (adminStartDate == 0)
            return "";
        else
            return new Timestamp(adminStartDate).toString();
    }

    public void setAdminStartDate(long adminStartDate) {
        this.adminStartDate = adminStartDate;
    }

    public long getAdminEndDate() {
        return adminEndDate;
    }

    public String getAdminEndDateString() {
        if (adminEndDate == 0)
            return "";
        else
            return new Timestamp(adminEndDate).toString();
    }

    public void setAdminEndDate(long adminEndDate) {
        this.adminEndDate = adminEndDate;
    }

    public long getAdminLoadDate() {
        return adminLoadDate;
    }

    public String getAdminLoadDateString() {
        if (adminLoadDate == 0)
            return "";
        else
            return new Timestamp(adminLoadDate).toString();
    }

    public void setAdminLoadDate(long adminLoadDate) {
        this.adminLoadDate = adminLoadDate;
    }

    public long getAdminExpDate() {
        return adminExpDate;
    }

    public String getAdminExpDateString() {
        if (adminExpDate == 0)
            return "";
        else
            return new Timestamp(adminExpDate).toString();
    }

    public void setAdminExpDate(long adminExpDate) {
        this.adminExpDate = adminExpDate;
    }

    public long getAdminCreateTime() {
        return adminCreateTime;
    }

    public String getAdminCreateTimeString() {
        if (adminCreateTime == 0)
            return "";
        else
            return new Timestamp(adminCreateTime).toString();
    }

    public void setAdminCreateTime(long adminCreateTime) {
        this.adminCreateTime = adminCreateTime;
    }

    public String getScoreConfigDataLog() {
        // Writes the fields comma-separated in a fixed order: admin code, scoring version, format
        // version, then the start, end, load, expiry and create times. Unset dates leave empty
        // slots, and a null code or version prints as null.
        StringBuffer buff = new StringBuffer("ScoreConfigData: ");
        buff.append(adminCode).append(",");
        buff.append(scoreVersion).append(",");
        buff.append(formatVersion).append(",");
        buff.append(getAdminStartDateString()).append(",");
        buff.append(getAdminEndDateString()).append(",");
        buff.append(getAdminLoadDateString()).append(",");
        buff.append(getAdminExpDateString()).append(",");
        buff.append(getAdminCreateTimeString());

        return buff.toString();
    }

    public String toString() {
        // Returns the scoring version text alone, which is null until it is derived or set.
        return scoreVersion;
    }
}
