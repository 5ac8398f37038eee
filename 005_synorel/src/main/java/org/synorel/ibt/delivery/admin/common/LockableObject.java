package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * ID is not included, assuming that all instances of a LockableObject (sub-class) are mapped 1:1 based on their ID.
 *
 */
public abstract class LockableObject implements Serializable {

    /**
     * All three lock fields are written together under the object's monitor; the getters are not
     * synchronized.
     */
    private StationId lockedStationId;
    private long lockedTimestamp;
    private String lockReason;

    public StationId getLockedStationId() {
        return lockedStationId;
    }

    public long getLockedTimestamp() {
        return lockedTimestamp;
    }

    public String getLockReason() {
        return lockReason;
    }

    /**
     * Passing a null station acts as an unlock: the timestamp returns to 0 and the given reason is
     * discarded.
     */
    public synchronized void lock(StationId lockedStationId, String lockReason) {
        this.lockedStationId = lockedStationId;

        if (lockedStationId == null) {
            this.lockedTimestamp = 0;
            this.lockReason = null;
        } else {
            // The timestamp is wall-clock milliseconds taken when the lock is applied.
            this.lockedTimestamp = System.currentTimeMillis();
            this.lockReason = lockReason;
        }
    }

    public synchronized void unlock() {
        this.lockedStationId = null;
        this.lockReason = null;
        this.lockedTimestamp = 0;
    }

    /**
     *
     * @return lock failure error message with true lock information
     */
    public abstract String buildLockFailureErrorMessage();

    /**
     *
     * @param fallbackLockedStationId
     * @param fallbackLockedTimestamp
     * @param fallbackLockReason
     * @return lock failure error message with the specified lock information
     */
    public abstract String buildLockFailureErrorMessage(StationId fallbackLockedStationId, long fallbackLockedTimestamp, String fallbackLockReason);

}
