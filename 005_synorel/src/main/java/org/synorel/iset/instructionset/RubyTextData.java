/*
 * Represents ruby text as a TextData that also carries two further TextData runs, a base run and a
 * top run. The constructor passes the text settings to TextData and stores both runs. Getters
 * return the runs, and equals and hashCode include them on top of the inherited text state.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class RubyTextData extends TextData {

    // attributes
    private TextData baseTextData;
    private TextData topTextData;

    public RubyTextData(int nID,
                        Vector children,
                        Color foreColor,
                        Color backColor,
                        ItemFont itemFont,
                        boolean bHasBorder,
                        int nBorderType,
                        int nBorderWidth,
                        Color borderColor,
                        String text,
                        int width,
                        int height,
                        boolean wrapText,
                        TextData baseTextData,
                        TextData topTextData,
                        String name) {

        super(nID, children,
              foreColor, backColor,
              itemFont,
              bHasBorder, nBorderType,
              nBorderWidth, borderColor,
              text, width, height,
              wrapText,
              name);

        // Both runs are stored as given and may be null, in which case getRubyBaseText or
        // getRubyTopText returns null.
        this.baseTextData = baseTextData;
        this.topTextData = topTextData;
    }

    // public methods
    public TextData getRubyBaseText() {
        return baseTextData;
    }

    public TextData getRubyTopText() {
        return topTextData;
    }

    public boolean equals(Object obj) {

        // self check
        if (this == obj)
            return true;
        // null check
        if (obj == null)
            return false;
        // type check and cast
        if (!(obj instanceof RubyTextData))
            return false;

        if (!super.equals(obj))
            return false;

        RubyTextData objectData = (RubyTextData) obj;

        // A run matches when both sides are null or when the run's equals reports a match.
        if (baseTextData != null ?
            !baseTextData.equals(objectData.baseTextData) :
            objectData.baseTextData != null) {
            return false;
        }
        if (topTextData != null ?
            !topTextData.equals(objectData.topTextData) :
            objectData.topTextData != null) {
            return false;
        }

        return true;
    }

    /**
     * The hash comes from the inherited text data and the base and top runs.
     */
    public int hashCode() {
        // With a superclass hash of 2, a null base and a top hash of 5, h = 31 * 2 + 0 = 62 and
        // the result is 31 * 62 + 5 = 1927.
        int h = 31 * super.hashCode() + (baseTextData != null ? baseTextData.hashCode() : 0);
        return 31 * h + (topTextData != null ? topTextData.hashCode() : 0);
    }

}
