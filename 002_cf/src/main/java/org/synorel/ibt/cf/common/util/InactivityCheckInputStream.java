/*
 * Wraps a stream so that a read which would block waits at most timeout milliseconds. When the
 * 512-byte buffer is empty, checkInactivity starts a helper thread that pulls up to 10 bytes into
 * the BufferedInputStream and resets back, then joins that thread with the timeout. The real read
 * goes ahead only once the buffer holds data or end of stream has been seen, so it does not block.
 */
package org.synorel.ibt.cf.common.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream in a thread to set a time limit of time to read or
 * available operations. If the time period passes, an IO Exception is thrown.
 */
public class InactivityCheckInputStream
    extends InputStream
{
    private InputStream in;

    private BufferedInputStream buffered;

    private long timeout;
    
    private static int BUFFER_SIZE = 512;

    public InactivityCheckInputStream(
            InputStream in,
            long timeout)
    {
        super();
        this.in = in;
        this.buffered = new BufferedInputStream(in, BUFFER_SIZE);
        this.timeout = timeout;
    }

    public int read()
        throws IOException
    {
        if (this.available() <= 0)
        {
            checkInactivity();
        }

        return buffered.read();
    }

    private boolean checkInactivity()
        throws IOException
    {
        final boolean[] completed = new boolean[1];
        final boolean[] eof = new boolean[1];
        final IOException[] error = new IOException[1];

        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    // A 10-byte read inside a mark of 10 lets reset always return to the mark, so
                    // the fetched bytes stay in the buffer for the caller.
                    buffered.mark(10);
                    byte[] b = new byte[10];
                    if (buffered.read(b) == -1)
                        eof[0] = true;
                    buffered.reset();
                    completed[0] = true;
                }
                catch (IOException e1)
                {
                    error[0] = e1;
                }

            }
        };

        thread.setName(Thread.currentThread().getName()
            + "-InactivityCheckInputStreamReaderThread");

        thread.start();

        try
        {
            // A timeout of 0 makes join wait with no limit.
            thread.join(timeout);
        }
        catch (InterruptedException e)
        {
            throw new IOException("InterruptedException reading source stream:"
                + e);
        }

        // A thread still running after the wait means no data arrived within the timeout.
        if (!completed[0])
        {
            throw new IOException("Inactivity timeout reading source stream.");
        }

        if (error[0] != null)
        {
            throw error[0];
        }
        
        return eof[0];
    }

    public int available()
        throws IOException
    {
        return buffered.available();
    }

    /**
     * Closes the wrapped source directly.
     */
    public void close()
        throws IOException
    {
        in.close();
    }

    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (this.available() <= 0)
        {
            // End of stream found by the check gives -1 here; read() needs no such test because
            // buffered.read returns -1 at end of stream anyway.
            if(checkInactivity())
                return -1;
        }

        return this.buffered.read(b, off, len);
    }
}
