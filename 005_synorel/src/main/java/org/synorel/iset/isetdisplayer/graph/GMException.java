/*
 * An exception that carries a plain text message, plus a static lookup that turns numeric message
 * codes into text shown to the user. Only code 9 has a named constant; callers of the other codes
 * pass bare numbers. The lookup returns a fallback text for an unknown code rather than throwing.
 */
package org.synorel.iset.isetdisplayer.graph;

/**
 * Contains constants and static methods to deal with exceptions.
 */

public class GMException extends Exception {

/** Message number for more than four objects in the same graph. */
    public static final int MORE_THAN_4_OBJECTS = 9;

    /**
     * The message is handed unchanged to Exception, so the inherited getMessage() returns it.
     */
    public GMException(String message) {
        super(message);
    }

    /**
     * Return the message for the given message number
     * @param exception int
     * @return String
     */
    public static String getMessage(int exception) {
        // This static method takes an int. It is an overload, not an override of the inherited
        // no-argument getMessage.
        String message;
        // Codes 1 to 11 and 999 are checked in order, and each code selects exactly one text.
        if (exception == 1) {
            message = "Exceeded maximum number of objects.";
        } else if (exception == 2) {
            // Code 2 text tells the user to reselect the object to switch to dragging mode.
            message = "Exceeded maximum number of points. Select the object again to change to dragging mode. ";
        } else if (exception == 3) {
            message = "You already have a point at this x-coordinate. " +
                    "Plot points elsewhere or start a new line or reselect object to " +
                    "enable drag.";
        } else if (exception == 4) {
            message = "Time allowed for this section has expired.";
        } else if (exception == 5) {
            message = "Applet misconfigured. " +
                    "Auto numbering of axis requires step and offset/centered " +
                    "setting.";
        } else if (exception == 6) {
            message = "Applet misconfigured. Invalid object type specified.";
        } else if (exception == 7) {
            message = "Applet misconfigured. Number of axis labels do not " +
                    "match number of grid points.";
        } else if (exception == 8) {
            message = "You already have a point at this XY-coordinate. " +
                    "Plot points elsewhere or reselect object to enable drag.";
        } else if (exception == 9) {
            // Code 9 is the one that MORE_THAN_4_OBJECTS names.
            message = "You can not have more than 4 objects ( like line,point,multiline) in the same graph";
        } else if (exception == 10) {
            message = "This object is completely drawn. Click on any point on this object again" +
                    " to enable dragging to make any change to it.";
        } else if (exception == 11) {
            message = "You can drag only selected object.";
        } else if (exception == 999) {
            // 999 is a separate code outside the 1 to 11 range.
            message = "Sorry, feature not implemented yet.";
        } else {
            // Any other number, including 0 or a negative one, gets this text.
            message = "ERROR: UNKNOWN MESSAGE NUMBER";
        }
        return message;
    }
}
