/*
 * Message carrying the Throwable behind a lost connection; the constructor stores it and
 * getException returns it unchanged.
 */
package org.synorel.ibt.cf.common.service.message;

public class CFConnectionLostMessage
    extends CFMessageCenterMessage
{
    private Throwable exception;

    public CFConnectionLostMessage(Throwable exception)
    {
        this.exception = exception;
    }

    /**
     * @return the exception
     */
    public Throwable getException()
    {
        return exception;
    }

}
