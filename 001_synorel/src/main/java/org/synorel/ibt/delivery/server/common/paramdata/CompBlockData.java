package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Date;

/**
 * This class represents a object referring to an item blocking restriction in
 * the delivery system.
 */

public class CompBlockData implements Serializable {

    private static final long serialVersionUID = 1229562716155247165L;

    public static final int NOT_BLOCKED = 0;
    public static final int BLOCKED = 10;
    /**
     * The blocked variants are numbered up from NOT_BLOCKED: BLOCKED_NO_SCORE is 1,
     * BLOCKED_SCORE_RIGHT_ANSWERED 2, BLOCKED_SCORE_RIGHT_SEEN 3 and BLOCKED_REMOVE_FROM_THETA 4,
     * all apart from BLOCKED at 10. Renumbering them changes the values stored and logged.
     */
    public static final int BLOCKED_NO_SCORE = NOT_BLOCKED + 1;
    public static final int BLOCKED_SCORE_RIGHT_ANSWERED = BLOCKED_NO_SCORE + 1;
    public static final int BLOCKED_SCORE_RIGHT_SEEN = BLOCKED_SCORE_RIGHT_ANSWERED + 1;

    /**
     * Item blocked, not included in adapting.
     */
    public static final int BLOCKED_REMOVE_FROM_THETA = BLOCKED_SCORE_RIGHT_SEEN + 1;

    private String pkgId;
    private String compId;
    private String parentCompId;
    private Date startDate;
    private Date endDate;
    private int weight = 100;
    /**
     * A new record counts as fully blocked until a block type is set.
     */
    private int blockType = BLOCKED;
    private long updateTimestamp;

    public int getBlockType() {
        return blockType;
    }

    /**
     * Maps the block type to the code used in logs: 1 gives "8", 2 gives "10", 3 gives "9" and 10
     * gives "7". Any other type, including 0 and 4, gives the string "NULL", not a null reference.
     */
    public String getBlockTypeLog() {

        switch (blockType) {
        case BLOCKED_NO_SCORE:
            return "8";
        case BLOCKED_SCORE_RIGHT_ANSWERED:
            return "10";
        case BLOCKED_SCORE_RIGHT_SEEN:
            return "9";
        case BLOCKED:
            return "7";
        default:
            return "NULL";
        }
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    /**
     * Returns the description of the blocking type.
     * 
     * @param blockType
     *            int
     * @return String
     */
    public static String getBlockDesc(int blockType) {
        // BLOCKED_REMOVE_FROM_THETA has no case here, so it is described as "Not Defined".
        switch (blockType) {
        case NOT_BLOCKED:
            return "Available";
        case BLOCKED_NO_SCORE:
            return "Not Score";
        case BLOCKED_SCORE_RIGHT_ANSWERED:
            return "Score Right - Answered";
        case BLOCKED_SCORE_RIGHT_SEEN:
            return "Score Right-Seen";
        case BLOCKED:
            return "Blocked";
        default:
            return "Not Defined";
        }
    }

    /**
     * Convert block type to delivery system value.
     * 
     * @param blockType
     *            String
     * @return delivery system value.
     */

    public static int convertBlockType(String blockType) {
        // The external codes do not follow the internal order: "1" gives BLOCKED (10), "2" gives
        // 3, "3" gives 2, "4" gives 4 and "5" gives 1. Any other string means not blocked. A null
        // argument throws NullPointerException.
        if (blockType.equals("1")) {
            return BLOCKED;
        } else if (blockType.equals("2")) {
            return BLOCKED_SCORE_RIGHT_SEEN;
        } else if (blockType.equals("3")) {
            return BLOCKED_SCORE_RIGHT_ANSWERED;
        } else if (blockType.equals("4")) {
            return BLOCKED_REMOVE_FROM_THETA;
        } else if (blockType.equals("5")) {
            return BLOCKED_NO_SCORE;
        }
        return NOT_BLOCKED;
    }

    /**
     * @return the pkgId
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * @param pkgId
     *            the pkgId to set
     */
    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * @return the compId
     */
    public String getCompId() {
        return compId;
    }

    /**
     * @param compId
     *            the compId to set
     */
    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * @return the parentCompId
     */
    public String getParentCompId() {
        return parentCompId;
    }

    /**
     * @param parentCompId
     *            the parentCompId to set
     */
    public void setParentCompId(String parentCompId) {
        this.parentCompId = parentCompId;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @param startDate
     *            the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @param endDate
     *            the endDate to set
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the weight
     */
    public int getWeight() {
        return weight;
    }

    /**
     * @param weight
     *            the weight to set
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * @return the updateTimestamp
     */
    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * @param updateTimestamp
     *            the updateTimestamp to set
     */
    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
