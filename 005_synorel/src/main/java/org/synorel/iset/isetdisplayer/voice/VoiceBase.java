/*
 * Base for voice items that draw nothing. Reset and drawing are no-ops and the draw area reports
 * zero width and height, so subclasses supply only instruction handling and voice text.
 */
package org.synorel.iset.isetdisplayer.voice;

import java.awt.Graphics;

import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.ItemDraw;

public abstract class VoiceBase extends ItemDraw {

  public VoiceBase() {
    super();
  }

  public VoiceBase(final int nAvailableWidth) throws DisplayException {
    super(nAvailableWidth);
  }

  @Override
  public void resetDrawArea() {

  }

  @Override
  public void drawBackground(final Graphics g, final int x, final int y, final int width, final int height) {

  }

  @Override
  public void draw(final Graphics g) {

  }

  @Override
  public int getDrawAreaWidth() {

    return 0;
  }

  @Override
  public int getDrawAreaHeight() {

    return 0;
  }

}
