package org.synorel.wnative.zoomtext;

import java.awt.Color;

/**
 * A ZoomText color filter: text and background are shown in the scheme's colors. A null color
 * leaves that part of the screen unchanged.
 */
public final class ZoomColorScheme {

    /** The schemes offered to the user. */
    public static final ZoomColorScheme[] COLOR_SCHEMES = {
        new ZoomColorScheme("Black on White", Color.BLACK, Color.WHITE),
        new ZoomColorScheme("White on Black", Color.WHITE, Color.BLACK),
        new ZoomColorScheme("Yellow on Black", Color.YELLOW, Color.BLACK),
        new ZoomColorScheme("Black on Yellow", Color.BLACK, Color.YELLOW),
        new ZoomColorScheme("Green on Black", Color.GREEN, Color.BLACK)
    };

    private final String name;
    private final Color foreground;
    private final Color background;

    public ZoomColorScheme(String name, Color foreground, Color background) {
        this.name = name;
        this.foreground = foreground;
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    @Override
    public String toString() {
        return name;
    }
}
