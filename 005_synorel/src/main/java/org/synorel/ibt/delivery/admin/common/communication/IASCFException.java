package org.synorel.ibt.delivery.admin.common.communication;

/**
 * A checked exception raised by the communication interfaces when a send fails.
 */
public class IASCFException
        extends
            Exception
{

    /**
     * Constructs an instance of <code>IASCFException</code> with the specified cause.
     * 
     * @param t the exception source.
     */
    public IASCFException(Throwable t)
    {
        super(t);
    }

    /**
     * Constructs an instance of <code>IASCFException</code> with the specified detail message.
     * 
     * @param msg the detail message.
     */
    public IASCFException(String msg)
    {
        super(msg);
    }

    /**
     * Constructs an instance of <code>IASCFException</code> with the specified detail message and cause.
     * 
     * @param msg the detail message.
     * @param t the exception source.
     */
    public IASCFException(String msg, Throwable t)
    {
        super(msg, t);
    }

}
