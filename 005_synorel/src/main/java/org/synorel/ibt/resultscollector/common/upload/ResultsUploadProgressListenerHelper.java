/*
 * Fans each progress callback out to every registered listener, so upload code can report to a
 * single object. Listeners are kept in a Vector in the order they were registered. Each callback
 * loops over that Vector and calls the same method with the same arguments.
 */
package org.synorel.ibt.resultscollector.common.upload;

import java.util.Vector;

import org.synorel.ibt.delivery.common.componentdata.CandidateKey;

/**
 * ResultsUpload progress listener helper. Used to simplify notification to multiple listeners
 */
public class ResultsUploadProgressListenerHelper implements
        ResultsUploadProgressListener {
    /**
     * Duplicates are allowed: a listener added twice is notified twice, and removeProgressListener
     * takes out only its first occurrence.
     */
    private Vector<ResultsUploadProgressListener> listeners =
            new Vector<ResultsUploadProgressListener>();

    public synchronized boolean addProgressListener(
            ResultsUploadProgressListener listener) {
        // Null is refused with false, so no notification loop ever meets a null entry.
        if (listener == null) {
            return false;
        }
        return listeners.add(listener);
    }

    public synchronized boolean removeProgressListener(
            ResultsUploadProgressListener listener) {
        if (listener == null) {
            return false;
        }
        return listeners.remove(listener);
    }

    @Override
    public void setAllCandidates(CandidateKey[] keys) {
        // A listener that throws stops the loop, so listeners after it miss this callback and the
        // exception reaches the caller.
        for (ResultsUploadProgressListener listener : listeners) {
            listener.setAllCandidates(keys);
        }
    }

    @Override
    public void addCandidate(CandidateKey key) {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.addCandidate(key);
        }
    }

    @Override
    public void finishCandidate() {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.finishCandidate();
        }
    }


	@Override
    public void startCandidate(CandidateKey key) {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.startCandidate(key);
        }
    }

	@Override
    public void uploadsComplete() {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.uploadsComplete();
        }
    }

    @Override
    public void uploadingCandidateOnTestStart(CandidateKey key) {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.uploadingCandidateOnTestStart(key);
        }
    }
    
    @Override
    public void uploadingCandidateOnTestStartFinished() {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.uploadingCandidateOnTestStartFinished();
        }
    }

    @Override
    public void uploadShutdown() {
        for (ResultsUploadProgressListener listener : listeners) {
            listener.uploadShutdown();
        }
    }

}
