/*
 * Declares the operations a caller uses to talk to the results collector service. These cover
 * setting the server URL, LRC ID, authorization token and request timeout, authenticating, posting
 * an appointment upload status, uploading a ResultData array for a numeric server reply, and
 * shutting down. ResultsCollectorCommunicationImpl implements it over a ResultsUploadClient.
 */
package org.synorel.ibt.resultscollector.common.upload;

import java.io.IOException;

import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;

/**
 * ResultsCollectorCommunication is the proxy for all communication to the
 * Result Collector Web Service.
 *
 */
public interface ResultsCollectorCommunication {
    public void setRequestTimeout(long timeout);
    public void authenticate() throws ResultsUploadException, IOException;
    public void postUploadStatus(ApointmentUploadStatus status) throws ResultsUploadException, IOException;
    public long uploadResultData(ResultData[] datas) throws ResultsUploadException, IOException;

    public void setServerURL(String serverURL) throws ResultsUploadException, IOException;
    public String getServerURL();
    public void setLrcID(String lrcID);
    public String getLrcID();
    public void setAuthorizationToken(String token);
    public String getAuthorizationToken();
    public void shutdown();
}
