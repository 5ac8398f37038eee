package org.synorel.ibt.resultscollector.client;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorException;
import org.synorel.ibt.resultscollector.common.ServiceStatus;

/**
 * An implementation of {@link ResultsCollectorClientInterface} used to communicate with ResultsCollector service.
 * 
 */
public class ResultsCollectorClient extends CFServiceClientBase implements
		ResultsCollectorClientInterface {

	/**
	 * Creates a new {@link ResultsCollectorClient}.
	 * 
	 * @param url the url of the results collector service
	 * @throws IOException throws if there is an error
	 */
	public ResultsCollectorClient(String url) throws IOException {
		super(url);
	}
	
	/**
	 * Create and authenticate a new client.
	 * 
	 * @param url the url
	 * @param authKey the authKey used to authenticate 
	 * @throws IOException  thrown by errors communicating with the service
	 * @throws ResultsCollectorException 
	 */
	public ResultsCollectorClient(String url, String authKey) throws IOException, ResultsCollectorException
	{
		this(url);
		// Authentication runs only after the base constructor has set up the session for this url.
		authenticate(authKey);
	}
	
	@Override
	public String getServiceName() {
		return "ResultsCollectorService";
	}

	/**
	 * Authenticates the client session to the ResultsCollector.
	 * 
	 * @param authKey
	 *            the authKey used to authenticate
	 * @throws ResultsCollectorException thrown if authentication fails
	 * @throws IOException
	 *             thrown by errors communicating with the service
	 */
	@Override
	public void authenticate(String authKey) throws ResultsCollectorException, IOException {
		try {
			makeRequest("authenticate", new Object[] { authKey });
		} catch (IOException e) {
			// IOException is rethrown as is, so the generic catch below does not wrap it. Callers
			// can then tell communication errors apart from service errors.
			throw e;
		} catch (Exception e) {
			// A ResultsCollectorException found in the cause chain is rethrown unchanged. Anything
			// else is wrapped, keeping the original as its cause.
			Throwable cause = getCause(e, ResultsCollectorException.class);
			if (cause != null)
				throw (ResultsCollectorException) cause;
			throw new ResultsCollectorException(e.getMessage(), e);
		}
	}
	
	/**
	 * Get service status 
	 * 
	 * @return service status.
	 * @throws ResultsCollectorException
	 * @throws IOException
	 */
	@Override
	public ServiceStatus getStatus() throws ResultsCollectorException, IOException{
			try {
				return (ServiceStatus) makeRequest("getStatus",new Object[] { });
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				Throwable cause = getCause(e, ResultsCollectorException.class);
				if (cause != null)
					throw (ResultsCollectorException) cause;
				throw new ResultsCollectorException(e.getMessage(), e);
			}
	}
	
	/**
	 * Send ExamResult to ResultsCollector
	 * 
	 * @param examResult - examResult to be sent
	 * @throws ResultsCollectorException
	 * @throws IOException
	 */
	@Override
	public void saveResult(ResultData examResult) throws ResultsCollectorException, IOException {
		try {
			makeRequest("saveResult", new Object[] { examResult });
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			Throwable cause = getCause(e, ResultsCollectorException.class);
			if (cause != null)
				throw (ResultsCollectorException) cause;
			throw new ResultsCollectorException(e.getMessage(), e);
		}
	}
	
	/**
	 * Upload all saved results.
	 * 
	 * @param examProgramCode - exam program code
	 * @param testDeliveryId - test delivery Id
	 * @param cutOffTime - cut off time; the request timeout is extended by this value plus 10 seconds.
	 * @throws ResultsCollectorException
	 * @throws IOException
	 */
	@Override
	public void uploadAllResults(String examProgramCode, String testDeliveryId, Long cutOffTime) throws ResultsCollectorException, IOException {
		
		// The timeout is read before the try, so the finally block always has a value to restore.
		long oldTimeout = this.getSession().getInactivityTimeout();
		try {
			long numRecs = cutOffTime + 10000;

				getSession().setInactivityTimeout(numRecs);
				// The cutOffTime plus 10 seconds is used both as the session inactivity timeout
				// and as the request timeout, so an upload that runs up to the cut off is not
				// dropped as idle. For example, a cutOffTime of 60000 gives 70000. A null
				// cutOffTime throws a NullPointerException on unboxing, which the generic catch
				// wraps in a ResultsCollectorException.
				makeRequest("uploadAllResults", new Object[] {examProgramCode, testDeliveryId, cutOffTime }, numRecs);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			Throwable cause = getCause(e, ResultsCollectorException.class);
			if (cause != null)
				throw (ResultsCollectorException) cause;
			throw new ResultsCollectorException(e.getMessage(), e);
		} finally {
			// The earlier timeout is always put back, even when the upload fails. The null check
			// keeps the restore from throwing if the session has gone away.
			if (this.getSession() != null)
			this.getSession().setInactivityTimeout(oldTimeout);
		}
	}
	
	/**
	 * Closes the session.
	 */
	@Override
	public void close() {
		closeSession();
	}
}
