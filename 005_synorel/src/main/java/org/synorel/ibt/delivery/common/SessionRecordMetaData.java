package org.synorel.ibt.delivery.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * What is kept about the records of a test session: for each type of record, the sequence
 * numbers stored, and the names of the media files saved.
 */
public class SessionRecordMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** record type -> sequence numbers, in order */
    private Map<Integer, TreeSet<Integer>> sequences = new HashMap<Integer, TreeSet<Integer>>();
    private List<String> mediaFileNames = new ArrayList<String>();

    public synchronized void addSeq(int type, int seq) {
        TreeSet<Integer> seqs = sequences.get(type);
        if (seqs == null) {
            seqs = new TreeSet<Integer>();
            sequences.put(type, seqs);
        }
        seqs.add(seq);
    }

    public synchronized void removeSeq(int type, int seq) {
        TreeSet<Integer> seqs = sequences.get(type);
        if (seqs != null) {
            seqs.remove(seq);
        }
    }

    public synchronized void removeSeqList(int type) {
        sequences.remove(type);
    }

    /**
     * @return the sequence numbers of the type, in order; empty if there are none
     */
    public synchronized ArrayList<Integer> getSequenceList(int type) {
        TreeSet<Integer> seqs = sequences.get(type);
        return seqs == null ? new ArrayList<Integer>() : new ArrayList<Integer>(seqs);
    }

    /**
     * @return the highest sequence number of the type, or 0 if there is none
     */
    public synchronized int getMaxSeq(int type) {
        TreeSet<Integer> seqs = sequences.get(type);
        return (seqs == null || seqs.isEmpty()) ? 0 : seqs.last();
    }

    public synchronized void addMediaFileName(String fileName) {
        mediaFileNames.add(fileName);
    }

    public synchronized List<String> getMediaFileNames() {
        return new ArrayList<String>(mediaFileNames);
    }
}
