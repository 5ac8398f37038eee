/*
 * Builds a ShapeIcon from a shape name, ignoring case, and places it at (20, 17) at 10 by 10.
 */
package org.synorel.iset.isetdisplayer.graph.button.icon;

public class ShapeIconFactory
{
    public static ShapeIcon getIcon(String str)
    {
        ShapeIcon ico = null;

        if (str.equalsIgnoreCase("Circle"))
            ico = new CircleIcon();
        if (str.equalsIgnoreCase("Square"))
            ico = new SquareIcon();
        if (str.equalsIgnoreCase("Diamond"))
            ico = new DiamondIcon();
        if (str.equalsIgnoreCase("Triangle"))
            ico = new TriangleIcon();

        // For a name other than the four listed, ico stays null, so this throws
        // NullPointerException.
        ico.setX(20);
        ico.setY(17);
        ico.setIconHeight(10);
        ico.setIconWidth(10);
        return ico;
    }
}
