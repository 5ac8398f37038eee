package org.synorel.iset.isetdisplayer;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;

/**
 * Class to allow caching images in memory.
 *
 */
public final class MemoryHandler extends URLStreamHandler {
        /**
         * Singleton class instance.
         */
        private static MemoryHandler instance;
        /**
         * Connection cache.
         */
        private static Hashtable<URL, URLConnection> connections = new Hashtable<URL, URLConnection>();

        /**
         * Constructor.
         */
        private MemoryHandler() {

        }

        /**
         * Returns singleton access.
         * @return single instance
         */
        public static MemoryHandler getInstance() {
                // Lazy creation with no locking, so two threads calling this together can each
                // make their own instance.
                if (instance == null) {
                        instance = new MemoryHandler();
                }
                return instance;
        }
        /**
         * Open a connection.
         * @param url url to get connection for
         * @return connection for the specified URL
         */
        protected URLConnection openConnection(final URL url) {
                // Connections are kept per URL for the life of the class, so data set on a
                // connection stays there and every later open of that URL returns the same object.
                URLConnection conn = connections.get(url);
                if (conn == null) {
                        conn = new MemoryURLConnection(url);
                        connections.put(url, conn);
                }
                return conn;
        }


}
