package org.synorel.iset.isetdisplayer.graph.button.icon;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Base of the small shape icons shown next to the graph object radio buttons. The shape is
 * painted at its own x/y position (set by {@link ShapeIconFactory}), optionally with a
 * horizontal line through it to mark line-type objects.
 */
public abstract class ShapeIcon implements Icon
{
    private int x;
    private int y;
    private int iconWidth = 10;
    private int iconHeight = 10;
    private Color color = Color.black;
    private boolean drawLineThrough = true;

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getIconWidth()
    {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth)
    {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight()
    {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight)
    {
        this.iconHeight = iconHeight;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = (color == null) ? Color.black : color;
    }

    public boolean isDrawLineThrough()
    {
        return drawLineThrough;
    }

    public void setDrawLineThrough(boolean drawLineThrough)
    {
        this.drawLineThrough = drawLineThrough;
    }
}
