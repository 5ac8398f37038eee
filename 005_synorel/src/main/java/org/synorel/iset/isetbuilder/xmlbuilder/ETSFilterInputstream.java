/*
 * Wraps an input stream so that, while wellFormed is set, the first DOCTYPE declaration found in a
 * bulk read has its system keyword and quoted ID overwritten with spaces in the caller's buffer.
 * The byte count returned stays the same. Only read(byte[], int, int) filters; the single-byte
 * read and read(byte[]) go straight to the wrapped stream. doctypeSeen is static, so every
 * instance shares it, and each new instance's constructor resets it.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ETSFilterInputstream extends FilterInputStream
{
    private boolean wellFormed;
    private static boolean doctypeSeen = false;
    /**
     * Index just past "<!DOCTYPE". findDoctype sets it, and read uses it right after that call.
     */
    private int doctypeStart;

    public ETSFilterInputstream(InputStream in, boolean wellFormed)
    {
        super(in);
        doctypeSeen = false;
        this.wellFormed = wellFormed;
    }

    public int read() throws IOException
    {
        return in.read();
    }

    public int read(byte[] buffer, int offset, int length)
              throws IOException
    {
        int cnt = in.read(buffer, offset, length);

        // findDoctype also sets doctypeStart, so it must run before the scans below.
        if ( !wellFormed || !findDoctype(buffer, cnt))
        {
            return cnt;
        }
        
        //skip past the beginning white space
        int nameStart = skipWhitespace(buffer, doctypeStart, length);

        //find the start of the SYSTEM keyword
        int start = indexOf(buffer, 'S', skipName(buffer, nameStart, length), length);

        //find the opening quote of the system ID
        int quote = indexOf(buffer, '"', nameStart, length);

        //find the closing quote of the system ID
        int end = indexOf(buffer, '"', quote+1, length);

        // Blanking runs from the first 'S' after the root name through the closing quote, so no
        // bytes are removed and later offsets don't shift. Example: in <!DOCTYPE item SYSTEM
        // "item.dtd"> the span from S to the second quote becomes spaces, leaving <!DOCTYPE item,
        // a run of spaces, then >.
        if (start >= 0 && end > start)
        {
            String systemID = new String(buffer, start, end-start+1);
            //this is the systemID to be stripped out
            for (int i = start; i < end+1; i++)
                buffer[i] = ' ';
        }
        
        return cnt;
    }

    public int read(byte[] buffer) throws IOException
    {
        return in.read(buffer);
    }

    /**
     * Returns the first index from start below size that holds c, or -1. The char is compared with
     * raw bytes, so only single-byte characters can match.
     */
    int indexOf(byte buf[], char c, int start, int size)
    {
        for (int i = start; i < size; i++)
            if (buf[i] == c)
            {
                return i;
            }

        return -1;
    }
    
    int skipWhitespace(byte buf[], int start, int size)
    {
        for (int i = start; i < size - start; i++)
            if (!Character.isWhitespace((char) buf[i]))
            {
               return i;
            }

        return size >= 0 ? size : 0;
    }

    /**
     * Returns the index of the first whitespace at or after start, or size when the name runs to
     * the end.
     */
    private int skipName(byte buf[], int start, int size)
    {
        for (int i = start; i < size; i++)
            if (Character.isWhitespace((char) buf[i]))
            {
                return i;
            }

        return size;
    }

    /**
     * Returns true only for the first <!DOCTYPE since the last constructor ran, across all
     * instances. Once doctypeSeen is set, the first <! it meets returns false at once.
     */
    boolean findDoctype(byte[] buffer, int size)
    {
        for (int i=0; i<size-1; i++)
        {
            // we only care about the first one
            if (buffer[i] == '<' && buffer[i+1] == '!')
            {
                if (doctypeSeen)
                    return false;

                // Stops scanning when fewer bytes remain from this <! than the keyword's seven
                // letters.
                if (size - i < "DOCTYPE".length())
                    break;
                
                int doctypeIndex = skipWhitespace(buffer, i + 2, size - i + 1);
                String fieldName = new String(buffer, doctypeIndex, "DOCTYPE".length());
                if (fieldName.regionMatches(0, "DOCTYPE", 0, "DOCTYPE".length()))
                {
                    // Equals i + 9, just past <!DOCTYPE when the keyword directly follows <!.
                    // Example: a declaration at index 0 gives 9.
                    doctypeStart = i + "DOCTYPE".length() + 2;
                    doctypeSeen = true;
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Sets whether the DOCTYPE system ID is stripped while reading.
     *
     * @param flag the wellFormed flag
     */
    public void setWellFormed(boolean flag)
    {
        wellFormed=flag;
    }
}
