package org.synorel.ibt.cf.common.util;

/**
 * Lets a wrapper report an I/O failure to an observer before rethrowing it.
 */
public interface ExceptionListener
{
    /**
     * A way for monitors to be apprised of critical errors in classes.
     * 
     * @param source
     *            the object that is alerting the monitor.
     * @param method
     *            the method originating the alert.
     * @param exception
     *            the exception that caused the alert.
     */
    public void alert(Object source, String method, Exception exception);
}
