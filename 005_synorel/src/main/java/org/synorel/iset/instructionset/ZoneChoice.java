/*
 * Describes one zone a test taker can choose: a zone id, an x/y coordinate pair, selectable,
 * preselect and key flags, a label box with its point, and a vector of zone points. The text and
 * visual-cue layout arguments go to Choice, and this class stores the zone fields as given. equals
 * checks Choice's fields and then every zone field, while hashCode uses only the id and the two
 * coordinates.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * Represents a Zone Choice found on the Zone Data Node
 */
public class ZoneChoice extends Choice {

    private int nZoneID;

    private int nXCoordinate;

    private int nYCoordinate;

    private boolean bSelectable;

    private boolean bPreselect;

    private boolean bKey;

    private InstructionBox labelData;

    /**
     * The element type is left open with a wildcard. equals relies on Vector.equals, which
     * compares elements in order.
     */
    private Vector<?> vZonePoints;

    private Point labelPoint;

    /**
     * The arguments from bKey through labelPoint are kept here; every earlier argument, plus
     * strViewAlignment at the end, goes to Choice.
     */
    public ZoneChoice(int nID, Vector<?> vGroupIDs, Color foregroundColor,
            Color backgroundColor, ItemFont font, boolean bOutlined,
            int nLeftMargin, int nRightMargin, Color outlineColor,
            int nVisualCueHeight, int nVisualCueWidth,
            float visualCueTopPosition, float visualCueBookmarkTopPosition,
            float visualCueLeftPosition, float visualCueLineIndent,
            boolean bContentHyphenation, boolean bLeftHyphenating,
            boolean bRightHyphenating, boolean bChoiceObjectHighlighted,
            float lineLeading, float paragraphLeading,
            int nAfterParagraphIndent, int nBeforeParagraphIndent,
            boolean bKey, int nZoneID, int nXCoordinate, int nYCoordinate,
            boolean bSelectable, boolean bPreselect, InstructionBox labelData,
            Vector<?> vZonePoints, Point labelPoint, String strViewAlignment) {
        super(nID, vGroupIDs, foregroundColor, backgroundColor, font,
                bOutlined, nLeftMargin, nRightMargin, outlineColor,
                nVisualCueHeight, nVisualCueWidth, visualCueTopPosition,
                visualCueBookmarkTopPosition, visualCueLeftPosition,
                visualCueLineIndent, bContentHyphenation, bLeftHyphenating,
                bRightHyphenating, bChoiceObjectHighlighted, lineLeading,
                paragraphLeading, nAfterParagraphIndent, nBeforeParagraphIndent,
                strViewAlignment);

        this.bKey = bKey;
        this.nZoneID = nZoneID;
        this.nXCoordinate = nXCoordinate;
        this.nYCoordinate = nYCoordinate;
        this.bSelectable = bSelectable;
        this.bPreselect = bPreselect;
        this.labelData = labelData;
        this.vZonePoints = vZonePoints;
        this.labelPoint = labelPoint;
    }

    public boolean isPreSelectedChoice() {
        return bPreselect;
    }

    public boolean isKey() {
        return bKey;
    }

    public boolean isSelectable() {
        return bSelectable;
    }

    public int getZoneId() {
        return nZoneID;
    }

    /**
     * Returns the stored vector itself, so changes made through it show up in this choice and in
     * its equality checks.
     */
    public Vector<?> getZonePoints() {
        return vZonePoints;
    }

    public InstructionBox getLabel() {
        return labelData;
    }

    /**
     * The Point is mutable and is returned as stored, so changing its x or y changes this choice.
     */
    public Point getLabelPoint() {
        return labelPoint;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ZoneChoice))
            return false;
        if (!super.equals(obj))
            return false;

        final ZoneChoice other = (ZoneChoice) obj;

        if (bKey != other.bKey)
            return false;
        if (bPreselect != other.bPreselect)
            return false;
        if (bSelectable != other.bSelectable)
            return false;
        if (nXCoordinate != other.nXCoordinate)
            return false;
        if (nYCoordinate != other.nYCoordinate)
            return false;
        if (nZoneID != other.nZoneID)
            return false;
        // labelData, labelPoint and vZonePoints are compared null-safely, each with its own
        // equals; Point.equals matches on x and y.
        if (this.labelData != null ? !this.labelData
                .equals(other.labelData) : other.labelData != null)
            return false;
        if (this.labelPoint != null ? !this.labelPoint
                .equals(other.labelPoint) : other.labelPoint != null)
            return false;
        if (this.vZonePoints != null ? !this.vZonePoints
                .equals(other.vZonePoints) : other.vZonePoints != null)
            return false;

        return true;
    }

    /**
     * Combines Choice's hash with the zone id and coordinates, which equals also compares.
     */
    @Override
    public int hashCode() {
        // Example: a base hash of 1, zone 2, x 3 and y 4 give h = 31 * (31 + 2) + 3 = 1026 and a
        // result of 31 * 1026 + 4 = 31810.
        int h = 31 * (31 * super.hashCode() + nZoneID) + nXCoordinate;
        return 31 * h + nYCoordinate;
    }

}
