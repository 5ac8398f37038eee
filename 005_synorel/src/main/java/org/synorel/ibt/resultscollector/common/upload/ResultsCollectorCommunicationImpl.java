/*
 * Wraps one lazily created ResultsUploadClient and rebuilds it when a call fails. The constructor
 * only stores the URL, LRC ID and token. The first upload or status call goes through getClient,
 * which under a reentrant lock builds the client, applies the stored timeout and authenticates it.
 * If a call throws, resetClient closes the session, builds and authenticates a new client, and the
 * call is retried once. Changing the URL rebuilds an existing client.
 */
package org.synorel.ibt.resultscollector.common.upload;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsCollectorCommunicationImpl implements
        ResultsCollectorCommunication {
    private static final Logger logger =
            LoggerFactory.getLogger(ResultsCollectorCommunicationImpl.class);

    private String serverURL;
    private String lrcID;
    private String authorizationToken;
    private ResultsUploadClient client;
    /**
     * Guards creating and replacing the client, and must be reentrant: getClient holds it while
     * calling createClient, createClient calls authenticate, which enters getClient again, and
     * resetClient holds it while calling shutdown.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Request timeout in milliseconds, 600000 by default, which is ten minutes; createClient hands
     * it to each new client.
     */
    private long requestTimeout = 600000;

    /**
     * Create a communication object with the server
     *
     * @param serverURL
     * @param lrcID
     * @param authorizationToken
     * @throws ResultsUploadException
     */
    public ResultsCollectorCommunicationImpl(String serverURL, String lrcID,
                                             String authorizationToken) throws ResultsUploadException {
        // Assigned directly rather than through setServerURL, so no client is built and the server
        // is not contacted until the first call.
        this.serverURL = serverURL;

        setLrcID(lrcID);
        setAuthorizationToken(authorizationToken);
    }

    @Override
    public void setRequestTimeout(long timeout) {
        this.requestTimeout = timeout;
        if(client != null)
            client.setSessionTimeout(timeout);
    }
    
    public void authenticate() throws ResultsUploadException, IOException {
        getClient().initialize(getLrcID(), getAuthorizationToken());
    }
    
    @Override
    public void postUploadStatus(ApointmentUploadStatus status)
				throws ResultsUploadException, IOException {
        // Any exception, including a failed authentication, triggers one reset and a single retry.
        // The retry sits outside the try, so its failure, or one from resetClient, goes to the
        // caller.
        try {
            getClient().postUploadStatus(status);
        } catch (Exception e) {
            //if there is an error - recreate CF
            resetClient();
            getClient().postUploadStatus(status);
        }
    }

    @Override
    public long uploadResultData(ResultData[] datas)
                    throws ResultsUploadException, IOException  {
        try {
           // The server's Long is unboxed here, so a null reply throws NullPointerException inside
           // the try and gets the same reset and retry as any other failure.
           return getClient().uploadResultData(datas);
        } catch (Exception e) {
            //if there is an error - recreate CF
            resetClient();
            return getClient().uploadResultData(datas);
        }
    }

    public void setServerURL(String serverURL) throws ResultsUploadException, IOException {
        logger.info("Setting result collector server URL: {}", serverURL);
        this.serverURL = serverURL;
        if(client != null) {
            resetClient();
        }
    }

    public String getServerURL() {
        return serverURL;
    }
    
    /**
     * Only stored: an existing client keeps the session it already authenticated, and the new
     * value is sent at the next createClient.
     */
    public void setAuthorizationToken(String token) {
        this.authorizationToken = token;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setLrcID(String lrcID) {
        this.lrcID = lrcID;
    }

    public String getLrcID() {
        return lrcID;
    }
    public void shutdown() {
        try {
        	lock.lockInterruptibly();
            if (client != null) {
                logger.info("Closing CF session");
                client.closeSession();
                logger.debug("Done closing CF session");
            }
        }
        catch (Throwable e) {
            logger.error("Error closing CF session", e);
        }
        finally {
            client = null;
            lock.unlock();
        }
    }
    
    private ResultsUploadClient getClient() throws IOException, ResultsUploadException {
        try {
            lock.lockInterruptibly();
            
            if(client == null) {
                createClient();
            }
            return client;
        }
        catch (InterruptedException e) {
            logger.error("Result collector CF session create lock interrupted", e);
            throw new IOException(e.getMessage());
        }
        finally {
            lock.unlock();
        }
    }
    
    private void resetClient() throws IOException, ResultsUploadException {
        try {
            logger.error("Resetting and re-authenticating result collector CF session.");
            lock.lockInterruptibly();
            // shutdown re-acquires the held lock and clears client, so createClient starts with no
            // client assigned.
            shutdown();
            createClient();
        }
        catch (InterruptedException e) {
        	logger.error("Result collector CF session re-create lock interrupted", e);
        	throw new IOException(e.getMessage());
        }
        finally {
            lock.unlock();
        }
    }
    
    
    private void createClient() throws IOException, ResultsUploadException {
        try {
            lock.lockInterruptibly();
            logger.info("Creating result collector CF session, URL: {}",
            		getServerURL());
            // A CFAppException from this constructor is rethrown as ResultsUploadException. The
            // authenticate call below enters getClient again under the held lock, finds this new
            // instance already assigned and initializes it with the current LRC ID and token.
            client = new ResultsUploadClient(getServerURL());
            client.setSessionTimeout(requestTimeout);
            
            //also authenticate
            authenticate();
        }
        catch (InterruptedException e) {
        	logger.error("Result collector CF session create lock interrupted", e);
        	throw new IOException(e.getMessage());                    
        }
        catch (CFAppException e) {
            throw new ResultsUploadException(e);
        }
        finally {
            lock.unlock();
        }
    }

}
