/*
 * A serializable marked region. It keeps the raw start and end points and derives normalized
 * bounds from them. Equality, hashing and the hit test use only those bounds, so markings dragged
 * in opposite directions compare equal.
 */
package org.synorel.iset.isetdisplayer.marker;

import java.awt.Point;
import java.io.Serializable;

import org.synorel.iset.isetdisplayer.graph.util.Util;

public class Marking implements Serializable {

  /**
   * Package-private so MouseDrawingUI reads the bounds directly when painting.
   */
  Point startPoint;
  Point endPoint;
  /**
   * Normalized so that x1 <= x2 and y1 <= y2 after the two-point constructor or setEndPoint; the
   * no-arg constructor leaves all four at zero.
   */
  int x1, y1, x2, y2;

  public Marking() {
  }

  @Override
  public String toString() {
    return "(" + x1 + "," + y1 + ")" + "(" + x2 + "," + y2 + ")";
  }

  public Marking(final Point startPoint, final Point endPoint) {
    super();
    this.startPoint = startPoint;
    this.endPoint = endPoint;
    // Example: start (50,30) and end (10,40) give x1=10, x2=50, y1=30, y2=40.
    normalizeBounds(startPoint, endPoint);
  }

  private void normalizeBounds(final Point startPoint, final Point endPoint) {
    if (startPoint.x > endPoint.x) {
      x1 = endPoint.x;
      x2 = startPoint.x;
    } else {
      x1 = startPoint.x;
      x2 = endPoint.x;
    }
    if (startPoint.y > endPoint.y) {
      y1 = endPoint.y;
      y2 = startPoint.y;
    } else {
      y1 = startPoint.y;
      y2 = endPoint.y;
    }
  }

  /**
   * Only the horizontal span is tested against Util.LINE_LENGTH (20): x1=10, x2=25 spans 15, so it
   * is small; 10 to 30 spans 20, so it is not.
   */
  boolean isSmall() {
    if (Math.abs(x2 - x1) < Util.LINE_LENGTH) {
      return true;
    }
    return false;
  }

  public Point getStartPoint() {
    return startPoint;
  }

  /**
   * Bounds are recomputed only in setEndPoint, so set the start point before the end point.
   */
  public void setStartPoint(final Point startPoint) {
    this.startPoint = startPoint;
  }

  public Point getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(final Point endPoint) {
    this.endPoint = endPoint;
    if (startPoint != null && endPoint != null) {
      normalizeBounds(startPoint, endPoint);
    }
  }

  /**
   * The x range is inclusive; y gets 5 pixels of slack each side. With bounds (10,30)(50,40),
   * point (20,44) is inside because 44 <= 45, while (20,46) is not. A null point returns false.
   * The method prints a trace to standard output.
   */
  public boolean isPointInMarking(final Point c) {
    System.out.print("(x1,y1)(x2,y2)=" + "(" + x1 + "," + y1 + ")" + "(" + x2 + "," + y2 + ")");
    if (c != null) {
      System.out.print(" c=(" + c.x + "," + c.y + ")");
    }
    if (c != null && (x1 <= c.x && x2 >= c.x) && ((y1 - 5 <= c.y && y2 + 5 >= c.y))) {
      System.out.println("Point In Marking");
      return true;
    }
    return false;
  }

  /**
   * Built from the normalized bounds only, which keeps it consistent with equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + x1;
    result = prime * result + x2;
    result = prime * result + y1;
    result = prime * result + y2;
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Marking other = (Marking) obj;
    if (x1 != other.x1) {
      return false;
    }
    if (x2 != other.x2) {
      return false;
    }
    if (y1 != other.y1) {
      return false;
    }
    if (y2 != other.y2) {
      return false;
    }
    return true;
  }

  /**
   * The new Marking shares the same Point objects. Cloning a marking whose points are null throws
   * NullPointerException in normalizeBounds.
   */
  @Override
  protected Marking clone() {
    return new Marking(startPoint, endPoint);
  }

}
