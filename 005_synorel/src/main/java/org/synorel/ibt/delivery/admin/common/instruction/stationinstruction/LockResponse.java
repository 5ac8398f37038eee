package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class LockResponse extends StationInstructionBase
        implements Serializable {

    private boolean lockGranted;
	private String errorMsg;

    /**
     * @param lockGranted true if the XBTLock was granted
     */
    public LockResponse(boolean lockGranted) {
        this.lockGranted = lockGranted;
	}

	/**
     * @param granted <code>true</code> if the lock was granted
	 * @param errorMsg If a lock is not granted, important error message to send to XBT
	 */
	public LockResponse(boolean granted, String errorMsg) {
		this.lockGranted = granted;
		this.errorMsg = errorMsg;
	}
	
	/**
	 * @return the lockGranted
	 */
	public boolean isLockGranted() {
		return lockGranted;
	}
	
	public String getErrorMessage() {
		return errorMsg;
	}
	
    /**
     * Type code 8011 identifies this response among the station instructions.
     */
    public int getType() {
        return 8011;
    }

    @Override
    public String myStationInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tlockGranted = ").append(lockGranted).append("\n");
        // A null errorMsg is printed as "null".
        buffer.append("\terrorMsg = ").append(errorMsg).append("\n");
        return buffer.toString();
    }
}
