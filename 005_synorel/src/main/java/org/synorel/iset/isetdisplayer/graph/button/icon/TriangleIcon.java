/*
 * Paints a filled upward triangle. At (20, 17) and size 10 the apex is (20,12) and the base runs
 * from (15,22) to (25,22), and the optional line crosses at y 19.
 */
package org.synorel.iset.isetdisplayer.graph.button.icon;

import java.awt.Component;
import java.awt.Graphics;

public class TriangleIcon extends ShapeIcon
{
    public void paintIcon(Component c, Graphics g, int xPos, int yPos)
    {
        g.setColor(getColor());
        if (isDrawLineThrough()) 
            g.drawLine(getX() - 20, getY() + getIconHeight()*1/5, getX() + getIconWidth() + 20, getY() + getIconHeight()*1/5);
        g.fillPolygon(new int [] { getX(), getX() - getIconWidth()/2, getX() + getIconWidth()/2 },
                new int [] { getY() - getIconHeight()/2, getY() + getIconHeight()/2, getY() + getIconHeight()/2 }, 3);
    }
}
