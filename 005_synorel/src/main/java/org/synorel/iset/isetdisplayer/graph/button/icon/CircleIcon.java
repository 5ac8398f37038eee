/*
 * Paints a filled circle at the stored position, using the icon width as its diameter, optionally
 * over a line that extends 20 pixels past each side. The xPos and yPos arguments are ignored.
 */
package org.synorel.iset.isetdisplayer.graph.button.icon;

import java.awt.Component;
import java.awt.Graphics;

public class CircleIcon extends ShapeIcon
{
    public void paintIcon(Component c, Graphics g, int xPos, int yPos)
    {
        g.setColor(getColor());
        if (isDrawLineThrough()) 
            g.drawLine(getX() - 20, getY() + getIconHeight()/2, getX() + getIconWidth() + 20, getY() + getIconHeight()/2);
        g.fillOval(getX(), getY() , getIconWidth(), getIconWidth());
    }
}
