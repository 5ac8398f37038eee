package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * A message from the server to the test center staff of one administration, delivered to the
 * cache proxy with its heartbeat.
 */
public class CacheProxyMessage implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private String adminCode;
    private String subject;
    private String messageText;
    /** Not set by the constructor, so it stays null until setStnProgramCode is called. */
    private String stnProgramCode;

    public CacheProxyMessage(String adminCode, String subject, String messageText) {
        this.adminCode = adminCode;
        this.subject = subject;
        this.messageText = messageText;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getStnProgramCode() {
        return stnProgramCode;
    }

    public void setStnProgramCode(String stnProgramCode) {
        this.stnProgramCode = stnProgramCode;
    }

    /**
     * Has no effect; the receiver passes the message on to the administration's staff.
     */
    @Override
    public void execute() {
        // Not used
    }
}
