package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * CalculatorData represents on screen calculator settings per test. The purpose
 * of this class is to encapsulate settings for a testing tool that can be used
 * during the testing session.
 */
public class CalculatorData implements Serializable {

    /**
     * The calculator types (1 to 5) and screen positions (6 to 9) share one numbering with no
     * overlap, so a type constant passed as a position, or the other way round, matches nothing in
     * the other set.
     */
    public static final int TYPE_CALC_SIMPLE = 1;
    public static final int TYPE_CALC_SCIENT = 2;
    public static final int TYPE_CALC_SCIRPN = 3;
    public static final int TYPE_CALC_TRANSFER_EN = 4;
    public static final int TYPE_CALC_NO_TRANSFER = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_BOTTOM_RIGHT = 7;
    public static final int POSITION_TOP_LEFT = 8;
    public static final int POSITION_TOP_RIGHT = 9;

    /**
     * Changing this ID breaks reading of instances serialized with the current value.
     */
    private static final long serialVersionUID = -8717679298720573717L;

    /** type of calculator that is shown. */
    private int type;

    /**
     * Position of the calculator on the screen: bottom-left, bottom-right,
     * top-left, top-right are supported.
     */
    private int position;

    /**
     * boolean value to indicate whether there is transfer menu in advanced
     * calculator.
     */
    private boolean isTransfer = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }
}
