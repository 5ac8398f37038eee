/*
 * Callbacks for upload progress, keyed by CandidateKey. The finishing callbacks carry no key, so a
 * listener that needs one must keep it from the earlier start call.
 */
package org.synorel.ibt.resultscollector.common.upload;

import org.synorel.ibt.delivery.common.componentdata.CandidateKey;

/**
 * ResultsUpload progress listener.
 */
public interface ResultsUploadProgressListener {
    public void setAllCandidates(CandidateKey[] keys);

    public void addCandidate(CandidateKey key);

    public void startCandidate(CandidateKey key);

    public void finishCandidate();

    public void uploadingCandidateOnTestStart(CandidateKey key);

    public void uploadingCandidateOnTestStartFinished();

    public void uploadsComplete();

    public void uploadShutdown();
}
