/*
 * Passes every InputStream call through to the wrapped source and, before rethrowing any
 * IOException, reports it to each registered ExceptionListener with this stream as the source and
 * a method name from StackTraceUtil. close does nothing, so the wrapper can be handed to code that
 * closes its streams while the source stays usable; closeSource is the call that really closes it.
 */
package org.synorel.ibt.cf.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.synorel.util.classutil.StackTraceUtil;

public class ReusableInputStream
    extends InputStream
{

    private InputStream in;

    public ReusableInputStream(InputStream in)
    {
        super();
        this.in = in;
    }

    public int read()
        throws IOException
    {
        try
        {
            return in.read();
        }
        catch (IOException e)
        {
            // Listeners are alerted before the rethrow, so they learn of the failure even when the
            // caller swallows the exception.
            notifyListeners(e);
            throw e;
        }
    }

    public int available()
        throws IOException
    {
        try
        {
            return in.available();
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    /**
     * Leaves the source open; use closeSource() to close it.
     */
    public void close()
        throws IOException
    {
    }

    public int read(byte[] b,
                    int off,
                    int len)
        throws IOException
    {
        try
        {
            return in.read(b,
                           off,
                           len);
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    public int read(byte[] b)
        throws IOException
    {
        try
        {
            return in.read(b);
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    public long skip(long n)
        throws IOException
    {
        try
        {
            return in.skip(n);
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }
    }

    /**
     * A failure while closing the source is also reported to listeners before it is rethrown.
     */
    public void closeSource()
        throws IOException
    {
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            notifyListeners(e);
            throw e;
        }

    }

    public synchronized void mark(int readlimit)
    {
        // mark reports nothing to listeners because it cannot throw IOException.
        in.mark(readlimit);
    }

    public boolean markSupported()
    {
        return in.markSupported();
    }

    public synchronized void reset()
        throws IOException
    {
        try
        {
            in.reset();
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
