/*
 * Records one editing step on a graph object: a type code, the object number, the point number,
 * and either the point's earlier coordinates or the earlier object. Each static factory builds one
 * kind and fills only the fields that kind uses. Point moves and deletions keep the old x and y.
 * Object deletions and cancels keep the old GMObject and use -1 as the point number. toString
 * turns a record into readable text.
 */
package org.synorel.iset.isetdisplayer.graph;

/**
 * An object that models the information about any action item done on any object.
 */
public class GMAction {

    /**
     * The type codes 1 to 5, which toString matches by literal value.
     */
    public static final int ADD_POINT = 1;
    public static final int MOVE_POINT = 2;
    public static final int DELETE_POINT = 3;
    public static final int DELETE_OBJECT = 4;
    public static final int CANCEL_OBJECT = 5;
    private int type;
    private int objectNum;
    private int pointNum;
    private int oldX;
    private int oldY;
    private GMObject oldObject;
    @Override
    public String toString() {
        // The buffer is filled in a fixed order: object number, type name, point number, old
        // coordinates, then the old object if there is one.
        StringBuffer out = new StringBuffer("");
        out.append("[ objectNum=" + objectNum + ", ");
        // A type outside 1 to 5 adds no name, and the rest of the text is still written.
        switch (type) {
            case 1:
                out.append(" ADD_POINT ");
                break;
            case 2:
                out.append(" MOVE_POINT ");
                break;
            case 3:
                out.append(" DELETE_POINT ");
                break;
            case 4:
                out.append(" DELETE_OBJECT ");
                break;
            case 5:
                out.append(" CANCEL_OBJECT ");
                break;
        }
        out.append(" pointNum=" + pointNum + ", ");
        // Printed for every type, so addPoint and object records show the default (0,0).
        out.append(" old =(" + oldX + "," + oldY + ") ");
        // Only deleteObj, cancelObj or setOldObject give a non-null value here.
        if (oldObject != null) {
            out.append(oldObject.toString());
        }
        out.append("]");
        return out.toString();
    }

    /**
     * oldX and oldY stay 0 and oldObject stays null unless a factory or setter fills them.
     */
    public GMAction(int type, int objectNum, int pointNum) {
        this.type = type;
        this.objectNum = objectNum;
        this.pointNum = pointNum;
    }

    public static GMAction addPoint(int objectNum, int pointNum) {
        return new GMAction(GMAction.ADD_POINT, objectNum, pointNum);
    }

    public static GMAction movePoint(int objectNum, int pointNum, int oldX, int oldY) {
        GMAction action = new GMAction(GMAction.MOVE_POINT, objectNum, pointNum);
        action.oldX = oldX;
        action.oldY = oldY;
        return action;
    }

    public static GMAction deletePoint(int objectNum, int pointNum, int oldX, int oldY) {
        GMAction action = new GMAction(GMAction.DELETE_POINT, objectNum, pointNum);
        action.oldX = oldX;
        action.oldY = oldY;
        return action;
    }

    public static GMAction deleteObj(int objectNum, GMObject oldObj) {
        // -1 marks that the action applies to the whole object, not to one point.
        GMAction action = new GMAction(GMAction.DELETE_OBJECT, objectNum, -1);
        action.oldObject = oldObj;
        return action;
    }

    public static GMAction cancelObj(int objectNum, GMObject oldObj) {
        GMAction action = new GMAction(GMAction.CANCEL_OBJECT, objectNum, -1);
        action.oldObject = oldObj;
        return action;
    }

    /**
     * Returns the type code, one of the constants above if a factory was used.
     */
    public int getAction() {
        return type;
    }

    /**
     * Changes only the type, so old coordinates or the old object from the earlier type remain.
     */
    public void setAction(int action) {
        this.type = action;
    }

    public int getObjectNum() {
        return objectNum;
    }

    public void setObjectNum(int objectNum) {
        this.objectNum = objectNum;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public int getOldX() {
        return oldX;
    }

    public void setOldX(int oldX) {
        this.oldX = oldX;
    }

    public int getOldY() {
        return oldY;
    }

    public void setOldY(int oldY) {
        this.oldY = oldY;
    }

    public GMObject getOldObject() {
        return oldObject;
    }

    public void setOldObject(GMObject oldObject) {
        this.oldObject = oldObject;
    }
}
