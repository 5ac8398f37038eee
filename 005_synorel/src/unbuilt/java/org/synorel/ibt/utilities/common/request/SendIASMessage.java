package org.synorel.ibt.utilities.common.request;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;

/**
 * Request to send a message with a subject and text to a list of sites under a program admin key.
 */
public class SendIASMessage extends RequestBase {

    private List<SiteInfoData> siteList;
    private ProgramAdminKey progAdminKey;
    private String subject;
    private String messageText;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -839104574811036553L;

    /**
     * Creates a new SendIASMessage instance.
     * 
     * @param siteList - the List of SiteInfoData objects
     * @param progAdminKey - the ProgramAdminKey object
     * @param subject - the message subject
     * @param messageText - the message text
     */
    public SendIASMessage(List<SiteInfoData> siteList,
        ProgramAdminKey progAdminKey,
        String subject,
        String messageText) {
        // Nothing is checked or copied. The caller's list is shared with this request.
        this.siteList = siteList;
        this.progAdminKey = progAdminKey;
        this.subject = subject;
        this.messageText = messageText;
    }

    /**
     * Returns the List of SiteInfoData objects.
     * 
     * @return site list
     */
    public List<SiteInfoData> getSiteList() {
        return siteList;
    }

    /**
     * Returns the ProgramAdminKey object.
     * 
     * @return program admin key
     */
    public ProgramAdminKey getProgAdminKey() {
        return progAdminKey;
    }

    /**
     * Returns the admin name.
     * 
     * @return admin code
     */
    public String getAdminCode() {
        return progAdminKey.getAdminName();
    }

    /**
     * Returns the subject of the message.
     * 
     * @return subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Returns the message text.
     * 
     * @return message text
     */
    public String getMessageText() {
        return messageText;
    }

}
