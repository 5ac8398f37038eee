/*
 * Serializable request holding a list of sites, a ProgramAdminKey, a subject and message text, all
 * set in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;

public class SendIASMessage extends RequestBase {
    private static final long serialVersionUID = -839104574811036553L;
    /**
     * Stored as passed, so later edits the caller makes to the list are seen here.
     */
    private List<SiteInfoData> siteList;
    private ProgramAdminKey progAdminKey;
    private String subject;
    private String messageText;

    public SendIASMessage(List<SiteInfoData> siteList, ProgramAdminKey progAdminKey, String subject, String messageText) {
        this.siteList = siteList;
        this.progAdminKey = progAdminKey;
        this.subject = subject;
        this.messageText = messageText;
    }

    public List<SiteInfoData> getSiteList() {
        return siteList;
    }

    public ProgramAdminKey getProgAdminKey() {
        return progAdminKey;
    }

    /**
     * Derives the admin code from the key's admin name instead of storing it. A null key makes
     * this call throw NullPointerException.
     */
    public String getAdminCode() {
        return progAdminKey.getAdminName();
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageText() {
        return messageText;
    }
}
