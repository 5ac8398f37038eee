package org.synorel.ibt.delivery.cacheproxy.common;

import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;

/**
 * A site message for the staff of the given administrations; the primary cache proxy raises it
 * as an admin alert and acknowledges the administrations it applied it to.
 */
public class ApplySiteMessage implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final int messageId;
    private final List<ProgramAdminKey> adminList;
    private final String subject;
    private final String messageText;

    public ApplySiteMessage(int messageId, List<ProgramAdminKey> adminList, String subject, String messageText) {
        this.messageId = messageId;
        this.adminList = adminList;
        this.subject = subject;
        this.messageText = messageText;
    }

    public int getMessageId() {
        return messageId;
    }

    public List<ProgramAdminKey> getAdminList() {
        return adminList;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Has no effect; the receiver applies the message.
     */
    @Override
    public void execute() {
        // Not used
    }
}
