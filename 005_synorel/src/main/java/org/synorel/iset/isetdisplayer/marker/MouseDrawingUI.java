/*
 * A JXLayer UI that paints each marking in its list as a translucent red band over the layer's
 * view. As an observer of the button model, it switches between default, marker and eraser modes.
 * The list is replaced through setPathList or clear, and both mark the layer dirty for repaint.
 */
package org.synorel.iset.isetdisplayer.marker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

import org.synorel.iset.isetdisplayer.RootItemDrawArea;
import org.synorel.iset.isetdisplayer.graph.util.Util;
import org.synorel.util.logging.Log;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

public class MouseDrawingUI<V extends JComponent> extends AbstractLayerUI<V> implements LayerObserver {

  private String layerName;
  /**
   * Painted in list order; clear and setPathList replace the list rather than change it.
   */
  private List<Marking> pathList = new ArrayList<Marking>();
  /**
   * Reset to null whenever the mode switches to Marker or Eraser.
   */
  private Marking currentMarking;

  private Marking pendingMarking;

  public RootItemDrawArea getRootItemDrawArea() {
    return rootItemDrawArea;
  }

  public void setRootItemDrawArea(RootItemDrawArea rootItemDrawArea) {
    this.rootItemDrawArea = rootItemDrawArea;
  }

  /**
   * Cached from the latest paintLayer call; drawMarkings with a non-empty list throws
   * NullPointerException before the first paint.
   */
  private Graphics2D g2;
  private RootItemDrawArea rootItemDrawArea;

  public MouseDrawingUI(final ModelInterface markingUI, final RootItemDrawArea rootItemDrawArea, final String layerName) {
    this.layerName = layerName;
    this.rootItemDrawArea = rootItemDrawArea;
    // Registering here means update runs on every later button click.
    markingUI.addModelObserver(this);
  }

  /**
   * Paints the layer's view, then the markings over it.
   */
  @Override
  protected void paintLayer(final Graphics2D g2, final JXLayer<? extends V> layer) {
    // The view is painted first so the markings overlay it.
    super.paintLayer(g2, layer);
    this.g2 = g2;
    drawMarkings();
  }

  /**
   * Draws on the graphics of the layer being painted, set by paintLayer.
   */
  public void drawMarkings() {
    Marking marking;
    for (Iterator<Marking> iterator = pathList.iterator(); iterator.hasNext();) {
      marking = iterator.next();
      // Red at 0.1 alpha keeps the content beneath visible.
      Color c = new Color(1f, 0f, 0f, .1f);
      g2.setPaint(c);

      // The band starts 10 pixels above y1, is LINE_LENGTH (20) high and ignores y2. Bounds
      // (10,30)(50,40) give rect x=10, y=20, w=40, h=20.
      Rectangle2D lin = new Rectangle2D.Double(marking.x1, marking.y1 - 10, marking.x2 - marking.x1, Util.LINE_LENGTH);
      g2.fill(lin);
    }
  }

  StringBuffer buffer = new StringBuffer();
  private boolean markerMode;

  /**
   * Copies each element through Marking.clone; the Points stay shared, and a marking without
   * points throws.
   */
  public static List<Marking> cloneList(final List<Marking> newPathList) {
    final List<Marking> tempList = new ArrayList<Marking>(newPathList.size());
    for (final Marking pathW : newPathList) {
      tempList.add(pathW.clone());
    }
    return tempList;
  }

  public void clear() {
    Log.info("Clearing All Markings.");
    pendingMarking = null;
    pathList = new ArrayList<Marking>();
    // setDirty comes from AbstractLayerUI and causes the layer to repaint without the old
    // markings.
    setDirty(true);
  }

  private boolean defaultMode = true;
  private boolean eraserMode;

  @SuppressWarnings("deprecation")
  @Override
  public void update(final Observable observable, final Object obj) {
    // An empty name selects default mode, and "Marker" or "Eraser" in any case select those modes.
    // Any other name, such as the model's initial "default", leaves the modes unchanged.
    if (observable instanceof ButtonModel) {
      ButtonModel bModel = (ButtonModel) observable;
      if (bModel.getButtonClicked().equalsIgnoreCase("")) {
        defaultMode = true;
        markerMode = false;
        eraserMode = false;
      } else if (bModel.getButtonClicked().equalsIgnoreCase("Marker")) {
        markerMode = true;
        eraserMode = false;
        defaultMode = false;
        currentMarking = null;
      } else if (bModel.getButtonClicked().equalsIgnoreCase("Eraser")) {
        eraserMode = true;
        markerMode = false;
        defaultMode = false;
        currentMarking = null;
      }
    }
  }

  public List<Marking> getPathList() {
    return pathList;
  }

  /**
   * The caller's list is kept as given, so later changes to it show on the next paint.
   */
  public void setPathList(final List<Marking> pathList) {
    this.pathList = pathList;
    setDirty(true);
  }
}
