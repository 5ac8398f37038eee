package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * The attributes of a kind of test site, looked up by the prefix of the site code, as listed in
 * the test sites of program-details.xml.
 */
public class SiteAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The center group of Prometric sites; all other sites have group 2. */
    public static final int GROUP_PROMETRIC = 1;

    /** Center types (the center-type of a test site in program-details.xml). */
    public static final int CENTER_TYPE_REGULAR = 1;
    public static final int CENTER_TYPE_HIGH_RISK = 2;
    public static final int CENTER_TYPE_CLEP = 3;

    /** The admin source of sites whose appointments are administered by iBT itself. */
    public static final String ADMIN_SOURCE_IBT = "IBT";

    private String prefix;
    private int centerType;
    private int group;
    private String adminSource;
    private boolean createShortCut;
    private boolean midNightAuthentication;
    private String description;
    private boolean shareDisconnectedPasswd;
    private boolean oaamEnabled;
    private boolean staffCheckinEnabled;
    private boolean faceCheckEnabled;
    private boolean voiceCheckEnabled;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getCenterType() {
        return centerType;
    }

    public void setCenterType(int centerType) {
        this.centerType = centerType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public boolean isPrometric() {
        return group == GROUP_PROMETRIC;
    }

    public boolean isRegular() {
        return centerType == CENTER_TYPE_REGULAR;
    }

    public boolean isHighRiskSite() {
        return centerType == CENTER_TYPE_HIGH_RISK;
    }

    public boolean isCLEP() {
        return centerType == CENTER_TYPE_CLEP;
    }

    public boolean isAdminSourceIBT() {
        return ADMIN_SOURCE_IBT.equalsIgnoreCase(adminSource);
    }

    public String getAdminSource() {
        return adminSource;
    }

    public void setAdminSource(String adminSource) {
        this.adminSource = adminSource;
    }

    public boolean isCreateShortCut() {
        return createShortCut;
    }

    public void setCreateShortCut(boolean createShortCut) {
        this.createShortCut = createShortCut;
    }

    public boolean isMidNightAuthentication() {
        return midNightAuthentication;
    }

    public void setMidNightAuthentication(boolean midNightAuthentication) {
        this.midNightAuthentication = midNightAuthentication;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShareDisconnectedPasswd() {
        return shareDisconnectedPasswd;
    }

    public void setShareDisconnectedPasswd(boolean shareDisconnectedPasswd) {
        this.shareDisconnectedPasswd = shareDisconnectedPasswd;
    }

    @Override
    public String toString() {
        return "SiteAttributes [prefix=" + prefix + ", centerType=" + centerType + ", group=" + group
                + ", adminSource=" + adminSource + ", createShortCut=" + createShortCut
                + ", midNightAuthentication=" + midNightAuthentication + ", description=" + description
                + ", shareDisconnectedPasswd=" + shareDisconnectedPasswd + "]";
    }

    public boolean getOaamEnabled() {
        return oaamEnabled;
    }

    public void setOaamEnabled(boolean oaamEnabled) {
        this.oaamEnabled = oaamEnabled;
    }

    public boolean getStaffCheckinEnabled() {
        return staffCheckinEnabled;
    }

    public void setStaffCheckinEnabled(boolean staffCheckinEnabled) {
        this.staffCheckinEnabled = staffCheckinEnabled;
    }

    public boolean getFaceCheckEnabled() {
        return faceCheckEnabled;
    }

    public void setFaceCheckEnabled(boolean faceCheckEnabled) {
        this.faceCheckEnabled = faceCheckEnabled;
    }

    public boolean getVoiceCheckEnabled() {
        return voiceCheckEnabled;
    }

    public void setVoiceCheckEnabled(boolean voiceCheckEnabled) {
        this.voiceCheckEnabled = voiceCheckEnabled;
    }
}
