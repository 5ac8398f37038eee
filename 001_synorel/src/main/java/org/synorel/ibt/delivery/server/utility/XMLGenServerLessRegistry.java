/*
 * Holds one process-wide, lazily created instance carrying the mail service, result data source,
 * FIFO queue service and XML settings, together with mutable status fields for an update run.
 * Every value is set through plain setters, so a value written by one caller is seen by all later
 * callers of getInstance until it is overwritten.
 */
package org.synorel.ibt.delivery.server.utility;

import javax.sql.DataSource;

import org.synorel.ibt2.cloud.common.service.FIFOQueueService;
import org.synorel.ibt2.cloud.services.notification.mail.service.MailService;

public class XMLGenServerLessRegistry {
    private MailService mailService;
    private DataSource result1DataSource;

    /**
     * A plain int that defaults to 0 until set; the code here gives its values no meaning.
     */
    private int updateStatus;

    /**
     * Starts false, and failureMessage starts null, until they are set.
     */
    private boolean successStatus ;
    private String failureMessage ;

    private boolean isValidateXml;

    private static XMLGenServerLessRegistry instance;

    public boolean isValidateXml() {
        return isValidateXml;
    }

    public void setValidateXml(boolean validateXml) {
        this.isValidateXml = validateXml;
    }

    private String xmlProcessMode;


    public String getXmlProcessMode() {
        return xmlProcessMode;
    }

    public void setXmlProcessMode(String xmlProcessMode) {
        this.xmlProcessMode = xmlProcessMode;
    }

    private FIFOQueueService fIFOQueueService;

    public MailService getMailService() {
        return mailService;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

    public FIFOQueueService getfIFOQueueService() {
        return fIFOQueueService;
    }

    public void setfIFOQueueService(FIFOQueueService fIFOQueueService) {
        this.fIFOQueueService = fIFOQueueService;
    }

    public DataSource getResult1DataSource() {
        return result1DataSource;
    }

    public void setResult1DataSource(DataSource result1DataSource) {
        this.result1DataSource = result1DataSource;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isSuccessStatus() {
        return successStatus;
    }

    public void setSuccessStatus(boolean successStatus) {
        this.successStatus = successStatus;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }



    /**
     * Private, so instances come only from getInstance.
     */
    private XMLGenServerLessRegistry(){}
    /**
     * Synchronized, so concurrent first calls create only one instance; the getters and setters
     * themselves are not synchronized.
     */
    public static synchronized XMLGenServerLessRegistry getInstance() {
        if(instance == null) {
            instance = new XMLGenServerLessRegistry() ;
        }
        return instance;
    }

}
