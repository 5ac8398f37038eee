package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Contains data needed for the Progress bar instruction.
 */

public class ProgressBarData extends InstructionBase
{

// Members
    private int nUpdateInterval;
    private int nTotalDuration;
    private int nPlacement;
    private int nVerticalLineSpacing;
    private int nBarWidth;
    private int nBarHeight;
    private int nBarGap;
    private Color backColor;
    private Color barBackColor;
    private Color barForeColor;
    private Color borderColor;
    private Color gradientStartColor;
    private Color gradientEndColor;
    private boolean isGradient;

/**
 * Constructs a ProgressBarData instruction, which is later used by the InstructionPlayer
 * to display the time duration during the instruction play.
 * @param instructionId - The unique identifier of this instruction
 * @param items - the elements contained in this instruction
 * @param nUpdateInterval - update interval for UPDATE - TIMER events in milliseconds
 * @param nTotalDuration - total exhibit duration in milliseconds
 * @param nPlacement - where the pane should be placed (absolute values)
 * @param nVerticalLineSpacing - the length of each line
 * @param nBarWidth - the width of the progress bar
 * @param nBarHeight - the height of the progress bar
 * @param nBarGap - the gap between each bar segment
 * @param backColor - the background color of the pane
 * @param barForeColor - the foreground color of the progress bar
 * @param barBackColor - the background color of the progress bar
 * @param borderColor - the border color of the pane
 * @param gradientStartColor - if using a gradient, the starting color
 * @param gradientEndColor - if using a gradient, the ending color
 * @param isGradient - does this pane use a gradient effect
 * @param text - The text of the instruction, used for comments. May be empty.
 */
    public ProgressBarData(int instructionId, Vector items,
                           int nUpdateInterval, int nTotalDuration, int nPlacement,
                           int nVerticalLineSpacing, int nBarWidth, int nBarHeight, int nBarGap,
                           Color backColor, Color barForeColor, Color barBackColor, Color borderColor,
                           Color gradientStartColor, Color gradientEndColor, boolean isGradient,
                           String text)
    {
        // Argument order differs from field order: the constructor takes barForeColor before
        // barBackColor, so callers must pass colors in the parameter order, not the field order.
        super(instructionId, items, text);
        this.nUpdateInterval = nUpdateInterval;
        this.nTotalDuration = nTotalDuration;
        this.nPlacement = nPlacement;
        this.nVerticalLineSpacing = nVerticalLineSpacing;
        // Width and height are taken as separate parameters in width-then-height order, even
        // though they are assigned here in the other order.
        this.nBarHeight = nBarHeight;
        this.nBarWidth = nBarWidth;
        this.nBarGap = nBarGap;
        this.backColor = backColor;
        this.barForeColor = barForeColor;
        this.barBackColor = barBackColor;
        this.borderColor = borderColor;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.isGradient = isGradient;
    }

    public int getUpdateInterval()
    {
        return nUpdateInterval;
    }

    public int getTotalDuration()
    {
        return nTotalDuration;
    }

    public int getPlacement()
    {
        return nPlacement;
    }

    public int getVerticalLineSpacing()
    {
        return nVerticalLineSpacing;
    }

    public int getBarWidth()
    {
        return nBarWidth;
    }

    public int getBarHeight()
    {
        return nBarHeight;
    }

    public void addDuration(long duration)
    {
        // The long is narrowed to int by the compound assignment, so a duration beyond the int
        // range wraps silently; a negative value shortens the total.
        nTotalDuration += duration;
    }

    public void setInterval(int nUpdateInterval)
    {
        this.nUpdateInterval = nUpdateInterval;
    }

    public int getBarGap()
    {
        return nBarGap;
    }

    public Color getBarBackColor()
    {
        return barBackColor;
    }

    public Color getBarForeColor()
    {
        return barForeColor;
    }

    public Color getPaneBackColor()
    {
        return backColor;
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public boolean isGradient()
    {
        return isGradient;
    }

    public Color getGradientStartColor()
    {
        return gradientStartColor;
    }

    public Color getGradientEndColor()
    {
        return gradientEndColor;
    }

    /**
     * Every field, including nTotalDuration, takes part in equality, so an object changed by
     * addDuration or setInterval stops equaling a copy made before the change.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ProgressBarData)) return false;
        if (!super.equals(o)) return false;

        final ProgressBarData data = (ProgressBarData) o;

        if (nBarGap != data.nBarGap) return false;
        if (nBarHeight != data.nBarHeight) return false;
        if (nBarWidth != data.nBarWidth) return false;
        if (nPlacement != data.nPlacement) return false;
        if (nTotalDuration != data.nTotalDuration) return false;
        if (nUpdateInterval != data.nUpdateInterval) return false;
        if (nVerticalLineSpacing != data.nVerticalLineSpacing) return false;
        // Colors are compared null-safely: two nulls are equal, a null and a non-null are not.
        if (backColor != null ? !backColor.equals(data.backColor) : data.backColor != null) return false;
        if (barBackColor != null ? !barBackColor.equals(data.barBackColor) : data.barBackColor != null) return false;
        if (barForeColor != null ? !barForeColor.equals(data.barForeColor) : data.barForeColor != null) return false;
        if (borderColor != null ? !borderColor.equals(data.borderColor) : data.borderColor != null) return false;
        if (gradientStartColor != null ? !gradientStartColor.equals(data.gradientStartColor) : data.gradientStartColor != null) return false;
        if (gradientEndColor != null ? !gradientEndColor.equals(data.gradientEndColor) : data.gradientEndColor != null) return false;
        if (isGradient != data.isGradient) return false;

        return true;
    }

    /**
     * Combines the inherited hash with the bar width and height, which equals() also compares;
     * the duration and interval are left out as addDuration and setInterval change them.
     */
    public int hashCode()
    {
        return 31 * (31 * super.hashCode() + nBarWidth) + nBarHeight;
    }

}
