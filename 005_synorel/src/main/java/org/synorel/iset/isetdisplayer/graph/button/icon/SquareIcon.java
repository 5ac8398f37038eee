/*
 * Paints a filled rectangle with its top-left corner at the stored position and the icon's size,
 * optionally over a horizontal line through its middle.
 */
package org.synorel.iset.isetdisplayer.graph.button.icon;

import java.awt.Component;
import java.awt.Graphics;

public class SquareIcon extends ShapeIcon
{
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(getColor());
        if (isDrawLineThrough()) 
            g.drawLine(getX() - 20, getY() + getIconHeight()/2, getX() + getIconWidth() + 20, getY() + getIconHeight()/2);
        g.fillRect(getX(), getY(), getIconWidth(), getIconHeight());
    }
}
