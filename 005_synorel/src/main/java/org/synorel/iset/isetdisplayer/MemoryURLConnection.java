package org.synorel.iset.isetdisplayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * URLConnection for in-memory image cache.
 *
 */
public class MemoryURLConnection extends URLConnection {

        /**
         * raw data.
         */
        private byte[] data;


        /**
         * Constructor.
         * @param url URL this is connected to
         */
        protected MemoryURLConnection(final URL url) {
                super(url);
        }

        /**
         * Set the data in this connection.
         * @param byteData a byte array
         */
        public void setData(final byte[] byteData) {
                // The array is held as given, not copied, so later changes to it show up in the
                // streams this connection returns.
                data = byteData;
        }

        /**
         * A no-op, since connection is in memory.
         * @throws IOException never thrown here
         */
        public void connect() throws IOException {
                // no op
        }

        /**
         * Returns an InputStream read from the data.
         * @return  Returns an InputStream read from the data.
         * @throws IOException never thrown here
         */
        public InputStream getInputStream() throws IOException {
                // Each call gives a new stream that starts at the first byte. If no data was set,
                // the stream constructor throws NullPointerException.
                return new ByteArrayInputStream(data);
        }

}
