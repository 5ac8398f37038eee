/*
 * Declares read access to a line's thickness, colour, length and type.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public interface LineF {
    
    public int getLineThickness();
    public Color getLineColor();
    public int getLineLength();
    public int getLineType();
    
}
