/*
 * Serves one accepted socket on a dedicated thread that the constructor starts. The streams are
 * wrapped for encryption when a password system property is set. The thread reads a stateful flag
 * in a handshake, replies "ACK", sets thread-context labels, then calls
 * CFRequestManager.processRequest repeatedly until the server shuts down, the handler closes, or a
 * call reports completion. On exit it closes the streams and the socket, decrements the shared
 * instance count and removes itself from the server. shutdown, called from another thread, sets
 * the closed flag, waits briefly, closes the socket to unblock a pending read, and then waits for
 * the thread to end.
 */
package org.synorel.ibt.cf.server.socket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.util.ReusableInputStream;
import org.synorel.ibt.cf.common.util.ReusableOutputStream;
import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.stream.DecryptInputStream;
import org.synorel.util.stream.EncryptOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * iBT CF socket handler. Each time a new Socket connection is established a new
 * socket handler is initiated to handle communication.
 *  
 */
public class CFSocketHandler extends CFObject implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(CFSocketHandler.class);

    private Socket socket;

    private ReusableInputStream input;

    private ReusableOutputStream output;

    private boolean stateful;

    private String remoteAddress;

    /**
     * Shared by all handlers; it is raised in the constructor and lowered in run's finally block.
     */
    private static int instanceCount;

    private CFSocketServer server;

    /**
     * Set by shutdown or by the end of run; the loop in run checks it before each request.
     */
    private boolean closed;

    private Thread thread;

    /**
     * The thread is started last, after every field it reads has been assigned.
     */
    public CFSocketHandler(CFSocketServer server, Socket socket) throws IOException {
        this.socket = socket;
        this.server = server;
        instanceCount++;
        logger.debug("new socket handler from "
                        + socket.getInetAddress().getHostAddress() + ":"
                        + socket.getPort() + "->" + socket.getLocalPort());

        // initiate input and output stream
        String encryptKey = System.getProperty("org.synorel.ibt.cf.socket.encrypt.password");
        OutputStream encOutputStream = socket.getOutputStream();
        InputStream encInputStream = socket.getInputStream();

        // Encryption is used only for a non-empty password; otherwise the raw socket streams are
        // used.
        if (encryptKey != null && encryptKey.length() > 0) {
            encOutputStream = new EncryptOutputStream(encryptKey, encOutputStream);
            encInputStream = new DecryptInputStream(encryptKey, encInputStream);
        }   
        
        // Apply buffering on the top of decryption
        // so it can handle the whole underlying buffer in encryption.
        input = new ReusableInputStream(new BufferedInputStream(encInputStream));
        output = new ReusableOutputStream(encOutputStream);

        remoteAddress = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();

        // Starting here means run may begin before the server adds this handler to its list.
        thread = new Thread(this);
        thread.setName("CFSocketHandlerThread-" + remoteAddress);
        // One step above normal, which keeps the listen thread at maximum priority ahead of
        // handlers.
        thread.setPriority(Thread.NORM_PRIORITY + 1);
        thread.start();
    }

    /**
     * Any error is swallowed, leaving stateful false, and run still goes on to read requests;
     * closing the object stream pushes out the ACK.
     */
    private void handshake() {
        // Read the stateful flag and reply with an ACK echo from server.
        try {
            ObjectInputStream ois = new ObjectInputStream(input);
            ObjectOutputStream oos = new ObjectOutputStream(output);
            stateful = ois.readBoolean();
            oos.writeObject("ACK");
            oos.close();
        } catch (Throwable t) {
        }
    }

    public void run() {
        try {
            handshake();
            ThreadContext.set("log.label", remoteAddress
                    + "-" + (stateful ? "stateful" : "stateless"));
            ThreadContext.set("CFReqRemoteAddr", remoteAddress);

            boolean requestCompleted = false;
            long timeout;
            // The timeout is read again on each pass, so a changed server timeout applies from the
            // next request.
            while (!server.isShutdown() && !closed && !requestCompleted) {
                timeout = server.getReadRequestTimeout();
                requestCompleted = CFRequestManager.processRequest(input, output, timeout);
            }

        } catch (Throwable t) {
            // A message containing "Read CF Marker Error" ends the thread without the info log,
            // but the finally block still does the cleanup.
            if (t.getMessage() != null
                            && t.getMessage().indexOf("Read CF Marker Error") != -1) {
                return;
            }
            logger.info("CFSocketHandler:Closing socket due to Exception:" + t);
        } finally {
            // Runs on every exit path, so the count and the server list stay in step with live
            // threads.
            closed = true;
            closeConnection();
            instanceCount--;
            server.removeHandler(this);
            logger.debug("CFSocketHandler:ended");
        }
    }

    /**
     * An IOException is swallowed, so neither run nor shutdown sees close failures.
     */
    private void closeConnection() {
        try {
            this.input.closeSource();
            this.output.closeTarget();
            socket.close();
            logger.debug("socket from " + socket.getInetAddress().getHostAddress()
                            + ":" + socket.getPort() + " closed");
        } catch (IOException ie) {
        }
    }

    /**
     * Does nothing if closed is already set; the 100 ms join lets a thread between requests exit
     * on its own, and closing the socket makes a blocked read fail so the final unbounded join can
     * return.
     */
    public void shutdown() {
        if (!closed) {
            closed = true;
            try {
                thread.join(100);
                if (!socket.isClosed()) {
                    closeConnection();
                }
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt during either join is rethrown unchecked.
                throw new RuntimeException("Unexpected InterruptedException.", e);
            }
        }

    }

    public static int getInstanceCount() {
        return instanceCount;
    }
}
