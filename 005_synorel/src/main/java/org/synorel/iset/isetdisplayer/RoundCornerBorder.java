/*
 * Paints a rounded-rectangle outline in one colour and stroke width, with corner arcs 2 × unit
 * across, drawn within the area passed to paintBorder.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

class RoundCornerBorder extends AbstractBorder {

    private BasicStroke stroke;
    private Color clr;
    private int thickness;
    private int unit;

    public RoundCornerBorder(Color clr, int thickness, int unit) {
        this.clr = clr;
        this.thickness = thickness;
        this.unit = unit;

        stroke = new BasicStroke(this.thickness,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
    }

    /**
     * The path is inset by half the stroke width so the centred stroke stays inside the bounds,
     * and an odd thickness loses one more pixel: thickness 3 on width 100 starts 1 in and is 96
     * wide. Antialiasing and the stroke are changed only for this drawing and then restored.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h){

        int nodd = thickness % 2;
        RoundRectangle2D.Float roundRect = new RoundRectangle2D.Float(x+
                thickness/2, y+thickness/2, w-thickness-nodd, h-thickness-nodd,
                unit*2, unit*2);
        
        RenderingHints redneringHintOrg = ((Graphics2D)g).getRenderingHints();
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                         RenderingHints.VALUE_ANTIALIAS_ON);
        Stroke orgStroke = ((Graphics2D)g).getStroke();
        ((Graphics2D)g).setStroke(stroke);
        g.setColor(clr);
        ((Graphics2D)g).draw(roundRect);
        ((Graphics2D)g).setStroke(orgStroke);
        ((Graphics2D)g).setRenderingHints(redneringHintOrg);
    }
}
