/*
 * Unchecked exception that carries more than a message or cause: two EmailAlertData objects, a
 * ServerExceptionData and a substatus string. None of these are set by a constructor, so the
 * thrower must fill them through the setters before throwing, and a catcher must treat each as
 * possibly null.
 */
package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;

public class ShutdownException extends RuntimeException
{
    private static final long serialVersionUID = 4511388220852855976L;
    
    /**
     * The getter and setter keep the field's name as written, getEmailAlter and setEmailAlter.
     */
    private EmailAlertData emailAlter;
    /**
     * Same type as emailAlter but held apart, so the two alerts can differ.
     */
    private EmailAlertData shortMessageAlert;
    private ServerExceptionData serverExceptionData;
    /**
     * Free-form string; no format or allowed values are checked here.
     */
    private String substatus;
    
    public ShutdownException(String msg)
    {
        super(msg);
    }
    
    public ShutdownException(Exception e)
    {
        super(e);
    }
    
    public ShutdownException(String msg, Exception e)
    {
        super(msg, e);
    }

    public EmailAlertData getEmailAlter()
    {
        return emailAlter;
    }

    public void setEmailAlter(EmailAlertData emailAlter)
    {
        this.emailAlter = emailAlter;
    }

    public EmailAlertData getShortMessageAlert()
    {
        return shortMessageAlert;
    }

    public void setShortMessageAlert(EmailAlertData shortMessageAlert)
    {
        this.shortMessageAlert = shortMessageAlert;
    }

    public ServerExceptionData getServerExceptionData()
    {
        return serverExceptionData;
    }

    public void setServerExceptionData(ServerExceptionData serverExceptionData)
    {
        this.serverExceptionData = serverExceptionData;
    }

    public String getSubstatus()
    {
        return substatus;
    }

    public void setSubstatus(String substatus)
    {
        this.substatus = substatus;
    }
}
