/*
 * Paints a filled diamond centred on the stored x. With the factory's 10-pixel size at (20, 17),
 * the vertices are (20,12), (15,22), (20,32) and (25,22), and the optional line crosses at y 22.
 */
package org.synorel.iset.isetdisplayer.graph.button.icon;

import java.awt.Component;
import java.awt.Graphics;

public class DiamondIcon extends ShapeIcon
{
    public void paintIcon(Component c, Graphics g, int xPos, int yPos)
    {
        g.setColor(getColor());
        if (isDrawLineThrough()) 
            g.drawLine(getX() - 20, getY() + getIconHeight()/2, getX() + getIconWidth() + 20, getY() + getIconHeight()/2);
        g.fillPolygon(new int [] { getX(), getX() - getIconWidth()/2, getX(), getX() + getIconWidth()/2 },
                new int [] { getY() - getIconHeight()/2, getY() + getIconHeight()/2, getY() + getIconHeight()*3/2, getY() + getIconHeight()/2 }, 4);
    }
}
