/*
 * Wraps a Swing component as a layout item whose size and baseline figures are set from outside
 * rather than measured. Layout reads back the width and height that were set. Drawing moves the
 * component to the item's start point instead of painting it, so the Graphics argument is not
 * used.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import javax.swing.JComponent;

public class ComponentDraw extends ItemDraw
{
	private int ascent;
	private int descent;
	/**
	 * Width and height stay zero until their setters run, so an unsized component reports a 0 by 0
	 * area.
	 */
	private int compWidth;
	private int compHeight;

	private JComponent component;

	public ComponentDraw(JComponent component)
	{
		this.component = component;
	}

	public int getAscent()
	{
		return ascent;
	}

    public int getDescent()
    {
        return descent;
    }

    public void setAscent(int ascent)
    {
        this.ascent = ascent;
    }

    /**
     * A component item supplies no voice text.
     */
    public  String getVoiceText()
     {
        return null;
     }

    public void setDescent(int descent)
    {
        this.descent = descent;
    }

    public void setCompWidth(int compWidth)
    {
        this.compWidth = compWidth;
    }

    public void setCompHeight(int compHeight)
    {
        this.compHeight = compHeight;
    }

    public int getDrawAreaWidth()
    {
        return compWidth;
    }

	public int getDrawAreaHeight()
	{
		return compHeight;
	}

    public void draw(Graphics pg)
	{
		int left = getPtStartPoint().x;
		int top = getPtStartPoint().y;
		// Sets the component's bounds from the start point and the stored size on each draw, so
		// later size changes take effect at the next draw.
		component.setBounds(left, top, compWidth, compHeight);
	}
}
