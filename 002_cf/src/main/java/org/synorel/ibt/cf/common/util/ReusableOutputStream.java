/*
 * Passes writes and flush through to the wrapped target and, before rethrowing any IOException,
 * reports it to each registered ExceptionListener with this stream as the source and a method name
 * from StackTraceUtil. close only flushes, so code that closes the wrapper leaves the target open
 * for later use; closeTarget is the call that really closes it.
 */
package org.synorel.ibt.cf.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.synorel.util.classutil.StackTraceUtil;

public class ReusableOutputStream
    extends OutputStream
{

    private OutputStream out;

    public ReusableOutputStream(OutputStream out)
    {
        super();
        this.out = out;
    }

    public void write(int b)
        throws IOException
    {
        try
        {
            out.write(b);
        }
        catch (IOException e)
        {
            // Listeners are alerted before the rethrow, so they learn of the failure even when the
            // caller swallows the exception.
            notifyListeners(e);
            throw e;
        }
    }

    /**
     * Only flushes; the target stays open until closeTarget() is called.
     */
    public void close()
        throws IOException
    {
        try
        {
            // Flushing pushes the bytes written so far to the target even though the target stays
            // open.
            flush();
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }

    }

    public void flush()
        throws IOException
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    public void write(byte[] b,
                      int off,
                      int len)
        throws IOException
    {
        try
        {
            out.write(b,
                      off,
                      len);
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    public void write(byte[] b)
        throws IOException
    {
        try
        {
            out.write(b);
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    public void closeTarget()
        throws IOException
    {
        try
        {
            // A failure while closing the target is also reported to listeners before it is
            // rethrown.
            out.close();
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }

    }

    /**
     * Vector makes add and remove synchronized; listeners are alerted in the order they were
     * added, and a listener added twice is alerted twice.
     */
    private Vector<ExceptionListener> listeners = new Vector<ExceptionListener>();

    public void addExceptionListener(ExceptionListener listener)
    {
        listeners.add(listener);
    }

    public void removeExceptionListener(ExceptionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Notifies all listeners of an exception.
     * 
     * @param exception
     *            the exception.
     */
    private void notifyListeners(Exception exception)
    {
        // The name is fetched once per failure and passed to every listener as the method
        // argument.
        String callerMethodName = StackTraceUtil.getCallerMethodName();
        for (ExceptionListener listener : listeners)
        {
            listener.alert(this,
                           callerMethodName,
                           exception);
        }
    }

}
