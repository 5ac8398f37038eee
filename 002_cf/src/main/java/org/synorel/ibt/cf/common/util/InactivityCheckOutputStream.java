/*
 * Wraps a stream so that no write blocks longer than timeout milliseconds per chunk. write splits
 * data into chunks of at most 512 bytes, and writeChunk hands each chunk to a new thread and joins
 * it with the timeout. An IOException from that thread is rethrown; a chunk still unwritten when
 * the wait ends gets its thread interrupted and fails with IOException. flush and close go
 * straight to the wrapped stream with no time limit.
 */
package org.synorel.ibt.cf.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an output stream in a thread to set a time limit on write
 * operations. If the time period passes, an IO Exception is thrown.
 */
public class InactivityCheckOutputStream
    extends OutputStream
{
    private OutputStream out;

    private long timeout;
    
    private int chunkSize = 512;
    
    public InactivityCheckOutputStream(
            OutputStream out,
            long timeout)
    {
        super();
        this.out = out;
        this.timeout = timeout;
    }

    public void write(int arg0)
        throws IOException
    {
        // A single byte becomes a one-byte chunk, so it gets the same timeout as larger writes.
        writeChunk(new byte[] { (byte) arg0
        }, 0, 1);

    }

    public void close()
        throws IOException
    {
        out.close();
    }

    public void flush()
        throws IOException
    {
        out.flush();
    }

    /**
     * A len of 1300 gives chunks of 512, 512 and 276 bytes, each with its own timeout, so the call
     * may wait up to three timeouts; a len of 0 writes nothing.
     */
    public void write(byte[] b, int off, int len)
        throws IOException
    {
        int pos = off;
        int remaining = len;
        while(remaining > 0)
        {
            int c = Math.min(remaining, chunkSize);
            this.writeChunk(b, pos, c);
            remaining -= c;
            pos += c;
        }
    }

    /**
     * Synchronized, so chunks are written one at a time, though the chunks of two concurrent
     * multi-chunk writes may interleave.
     */
    private synchronized void writeChunk(final byte[] ba,
                                       final int position,
                                       final int length)
        throws IOException
    {
        final IOException[] error = new IOException[1];
        final boolean[] completed = new boolean[1];

        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    out.write(ba,
                            position,
                            length);
                    completed[0] = true;
                }
                catch (IOException e1)
                {
                    error[0] = e1;
                }

            }
        };

        thread.setName(Thread.currentThread().getName()
            + "-InactivityCheckOutputStreamWriterThread");
        thread.start();

        try
        {
            // A timeout of 0 makes join wait until the write finishes.
            thread.join(timeout);
        }
        catch (InterruptedException e)
        {
            throw new IOException("InterruptedException writing to stream:" + e);
        }

        // Failure is checked before completion, so the write's own exception reaches the caller
        // rather than the timeout message.
        if (error[0] != null)
        {
            throw error[0];
        }

        if (!completed[0])
        {
            thread.interrupt();
            
            throw new IOException("Inactivity timeout writing to stream.");
        }

    }
}
