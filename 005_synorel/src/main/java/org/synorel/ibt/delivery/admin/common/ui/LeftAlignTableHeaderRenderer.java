/*
 * Header cell renderer that takes its background and foreground colours from UISettings and always
 * reports a one-pixel white line border.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class LeftAlignTableHeaderRenderer extends DefaultTableCellRenderer
{
    public LeftAlignTableHeaderRenderer()
    {
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setBackground(UISettings.DEFAULT_TABLE_HEADER_BACKGROUND);
        setForeground(UISettings.DEFAULT_TABLE_HEADER_FOREGROUND);
    }
    public Border getBorder()
    {
		// A new border is built on every call, overriding any border set on the renderer.
		return new LineBorder(Color.WHITE, 1);
    }
}
