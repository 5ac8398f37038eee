/*
 * Writing end of a pipe: once connected to an AltPipedInputStream, each byte written goes to that
 * sink through receive. flush wakes threads waiting on the sink's monitor, and close signals the
 * end of data through receivedLast. A stream built with the no-argument constructor must be passed
 * to connect before any write, or the write fails with IOException.
 */
package org.synorel.ibt.cf.common.util;

import java.io.IOException;
import java.io.OutputStream;

public class AltPipedOutputStream
    extends OutputStream
{
    private AltPipedInputStream sink;

    public AltPipedOutputStream(AltPipedInputStream in)
        throws IOException
    {
        super();
        connect(in);
    }

    public AltPipedOutputStream()
    {
        super();
    }

    /**
     * Links this stream to the sink, sets the sink's in and out values to -1 and 0, and marks it
     * connected; a null sink gives NullPointerException, and IOException follows if this stream
     * already has a sink or the sink is already connected.
     */
    public synchronized void connect(AltPipedInputStream in)
        throws IOException
    {
        if (in == null)
        {
            throw (new NullPointerException());
        }
        else
        {
            if (sink == null)
            {
                if (!in.isConnected())
                {
                    sink = in;
                    in.setIn(-1);
                    in.setOut(0);
                    in.setConnected(true);
                    return;
                }
            }
        }
        throw (new IOException("Already connected"));
    }

    public void write(int b)
        throws IOException
    {
        if (sink == null)
        {
            throw (new IOException("Pipe not connected"));
        }
        sink.receive(b);
    }

    public void write(byte[] b, int off, int len)
        throws IOException
    {
        if (sink == null)
            throw (new IOException("Pipe not connected"));
        // The off + len < 0 test catches int overflow: off 1 and len Integer.MAX_VALUE sum to a
        // negative number that passes every other check.
        if (b == null)
            throw (new NullPointerException());
        else
        if (off < 0
            || off > b.length
            || len < 0
            || off + len > b.length
            || off + len < 0)
            throw (new IndexOutOfBoundsException());
        // An empty write returns without touching the sink.
        if (len == 0)
            return;
        sink.receive(b, off, len);
    }

    public synchronized void flush()
        throws IOException
    {
        if (sink != null)
        {
            // notifyAll needs the sink's own monitor, so any thread waiting on it wakes and can
            // act on the received data.
            synchronized (sink)
            {
                sink.notifyAll();
            }
        }
    }

    public void close()
        throws IOException
    {
        // Without a sink, close does nothing.
        if (sink != null)
        {
            sink.receivedLast();
        }
    }
}
