package org.synorel.wnative.zoomtext;

/**
 * A ZoomText magnification mode: which part of the screen the magnified view covers.
 */
public final class ZoomMode {

    public static final ZoomMode FULL = new ZoomMode("Full Screen", 0);
    public static final ZoomMode OVERLAY = new ZoomMode("Overlay", 1);
    public static final ZoomMode LENS = new ZoomMode("Lens", 2);
    public static final ZoomMode LINE = new ZoomMode("Line", 3);
    public static final ZoomMode DOCKED = new ZoomMode("Docked", 4);

    /** All modes, in the order they are offered to the user. */
    public static final ZoomMode[] ZOOM_MODES = {FULL, OVERLAY, LENS, LINE, DOCKED};

    private final String name;
    private final int id;

    private ZoomMode(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * @return the mode number used by the ZoomText API
     */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
