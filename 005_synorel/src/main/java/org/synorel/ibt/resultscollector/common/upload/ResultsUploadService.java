package org.synorel.ibt.resultscollector.common.upload;

import java.io.IOException;

import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;

public interface ResultsUploadService {

    /**
     * Name returned by getServiceName to identify this service to the CF layer.
     */
    public static final String SERVICE_NAME = "ResultsUploadService";

    /**
     * Reports an appointment's upload status to the server.
     */
    public void postUploadStatus(ApointmentUploadStatus status) throws IOException, ResultsUploadException;

    /**
     * Upload result data.
     *
     * @param datas the array to upload
     * @return the value returned by the server
     * @throws ResultsUploadException
     * @throws IOException If error communicating with server.
     */
    public Long uploadResultData(ResultData[] datas)
                throws ResultsUploadException, IOException;

    /**
     * A simple call that is used as a keep alive.
     *
     * @throws IOException If error communicating with server.
     */
    public void noop() throws IOException;
    /**
     * Initialize the session.
     * @param lrcId lrc identifier
     * @param token authorization token
     * @throws ResultsUploadException
     * @throws IOException If error communicating with server.
     */
    public void initialize(String lrcId, String token) throws ResultsUploadException, IOException;
}
