/*
 * Maps a few color names, matched without regard to case, to AWT colors, and holds the shared
 * length constant that markings use for band height and the small-width test.
 */
package org.synorel.iset.isetdisplayer.graph.util;

import java.awt.Color;

public class Util {

  public final static int LINE_LENGTH = 20;

  /**
   * Any name other than the five checked returns null, so callers must handle that; a null
   * argument throws NullPointerException at the first equalsIgnoreCase.
   */
  public static Color getColor(String col) {
    if (col.equalsIgnoreCase("Red")) {
      return Color.RED;
    } else if (col.equalsIgnoreCase("Blue")) {
      return Color.BLUE;
    } else if (col.equalsIgnoreCase("Green")) {
      return Color.GREEN;
    } else if (col.equalsIgnoreCase("orange")) {
      return Color.ORANGE;
    } else if (col.equalsIgnoreCase("megenta")) {
      return Color.MAGENTA;
    }

    return null;
  }
}
